/*
 * Stand-in for the outside library's ar.org.bbva.util.IResourceLoader, which no registry serves:
 * only the members this project calls.
 */
package ar.org.bbva.util;

import java.io.InputStream;
import java.net.URL;

/**
 * Finds resources by name for ResourceUtils.
 */
public interface IResourceLoader {

	/**
	 * @return the URL of the resource, or null when this loader does not have it.
	 */
	URL getResource(String name);

	/**
	 * @return a stream of the resource, or null when this loader does not have it.
	 */
	InputStream getResourceAsStream(String name);
}
