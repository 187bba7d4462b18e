// Stand-in for the host platform's API (package palio): the platform's logger, handing on to SLF4J.
package palio;

import org.slf4j.LoggerFactory;

public class Logger {

	public static org.slf4j.Logger getLogger(String name) {
		return LoggerFactory.getLogger("palio." + name);
	}

	public static void debug(String message) {
		LoggerFactory.getLogger("palio").debug(message);
	}
}
