/*
 * Holds shared string constants; PREFIX_METADATA is the only one.
 */
package ar.com.zenremex.sam;

public class SAMConstants {
	
	public static final String PREFIX_METADATA = "METADATA-";
	
}
