/*
 * Stand-in for the outside library's ar.org.bbva.util.ResourceUtils, which no registry serves:
 * only the members this project calls.
 */
package ar.org.bbva.util;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Finds resources by asking the registered loaders in the order they were added, then the class
 * path. A loader that fails on a name is passed over.
 */
public final class ResourceUtils {

	private static final Log log = LogFactory.getLog(ResourceUtils.class);

	private static final List loaders = new CopyOnWriteArrayList();

	private ResourceUtils() {
	}

	public static void addResourceLoader(IResourceLoader loader) {
		loaders.add(loader);
	}

	public static URL getResourceURL(String name) {
		URL url = (URL) fromLoaders(name, false);
		return url != null ? url : classLoader().getResource(classPathName(name));
	}

	public static InputStream getConfigResource(String name) {
		InputStream is = (InputStream) fromLoaders(name, true);
		return is != null ? is : classLoader().getResourceAsStream(classPathName(name));
	}

	private static Object fromLoaders(String name, boolean asStream) {
		for (int i = 0; i < loaders.size(); i++) {
			IResourceLoader loader = (IResourceLoader) loaders.get(i);
			try {
				Object found = asStream ? loader.getResourceAsStream(name) : loader.getResource(name);
				if (found != null) {
					return found;
				}
			} catch (RuntimeException e) {
				log.debug("loader " + loader + " failed on " + name, e);
			}
		}
		return null;
	}

	private static String classPathName(String name) {
		return name.startsWith("/") ? name.substring(1) : name;
	}

	private static ClassLoader classLoader() {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		return cl != null ? cl : ResourceUtils.class.getClassLoader();
	}
}
