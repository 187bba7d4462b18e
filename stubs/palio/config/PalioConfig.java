// Stand-in for the host platform's API (package palio): its settings, read from system properties.
package palio.config;

public class PalioConfig {

	public static String getCharset() {
		return System.getProperty("palio.charset", "UTF-8");
	}
}
