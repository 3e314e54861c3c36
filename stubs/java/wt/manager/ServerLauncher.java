// Stand-in for the platform's server launcher: the environment a launched server gets on top of
// the manager's, from the settings wt.manager.cmd.<service>.env.<NAME> (and
// wt.manager.cmd.env.<NAME> for every service).
package wt.manager;

import java.util.Map;
import java.util.TreeMap;

import wt.util.WTProperties;

public class ServerLauncher {
	public static Map<String, String> getOverriddenEnv(String serviceName) {
		Map<String, String> env = new TreeMap<>();
		try {
			WTProperties p = WTProperties.getLocalProperties();
			String common = "wt.manager.cmd.env.";
			String own = "wt.manager.cmd." + serviceName + ".env.";
			for (String name : p.stringPropertyNames()) {
				if (name.startsWith(common)) {
					env.putIfAbsent(name.substring(common.length()), p.getProperty(name));
				}
			}
			for (String name : p.stringPropertyNames()) {
				if (name.startsWith(own)) {
					env.put(name.substring(own.length()), p.getProperty(name));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return env;
	}
}
