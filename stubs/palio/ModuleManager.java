// Stand-in for the host platform's API (package palio): the registry of module classes by name.
package palio;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModuleManager {

	private static final Map<String, Class<?>> modules = new ConcurrentHashMap<String, Class<?>>();

	public static void registerModule(String name, Class<?> moduleClass, int version) {
		modules.put(name, moduleClass);
	}

	public static Class<?> getModule(String name) {
		return modules.get(name);
	}
}
