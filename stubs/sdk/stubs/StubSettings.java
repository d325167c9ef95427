// Stand-in support (no vendor counterpart): reads the stand-ins' own settings from /stubs.properties.
package stubs;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public final class StubSettings {

	private static Properties properties;

	private StubSettings() {
	}

	/** The value of key in /stubs.properties (UTF-8), or null when absent. */
	public static synchronized String get(String key) {
		if (properties == null) {
			Properties p = new Properties();
			try {
				InputStream in = StubSettings.class.getResourceAsStream("/stubs.properties");
				if (in != null) {
					try {
						p.load(new InputStreamReader(in, "UTF-8"));
					} finally {
						in.close();
					}
				}
			} catch (java.io.IOException e) {
				throw new IllegalStateException("cannot read /stubs.properties", e);
			}
			properties = p;
		}
		return properties.getProperty(key);
	}
}
