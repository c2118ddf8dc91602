package ar.com.zenremex.sam.example;

import ar.com.zenremex.sam.struts.SAMPlugin;

/**
 * A SAMPlugin declared under another class name, so that no SAMPlugin configuration is found.
 */
public class UnconfiguredPlugin extends SAMPlugin {
}
