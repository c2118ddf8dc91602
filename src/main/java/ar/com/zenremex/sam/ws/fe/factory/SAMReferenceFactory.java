package ar.com.zenremex.sam.ws.fe.factory;

import ar.com.zenremex.sam.factory.SAMReference;

import java.util.Properties;

/**
 * Sets up the default SAM reference from the web services file: the SAM is built from the SAM
 * file named by <code>filename</code>.
 */
public class SAMReferenceFactory implements ISAMReferenceFactory {

	private String filename;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public SAMReference createSAMReference() {
		Properties props = new Properties();
		props.setProperty("filename", filename);
		return new SAMReference(props);
	}
}
