// Stand-in for the platform's launcher of one kind of server: its commands come from the
// settings wt.manager.cmd.<service>.java.command (the java command) and wt.manager.cmd.<service>
// (the command, default the java command); "$(wt.jvm.id)" in them becomes the server's id.
package wt.manager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import wt.util.WTProperties;

public class BaseServerLauncher {
	private final String serviceName;

	public BaseServerLauncher(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getJavaCmdForService(int serverId) throws IOException {
		String cmd = WTProperties.getLocalProperties().getProperty("wt.manager.cmd." + serviceName + ".java.command");
		if (cmd == null) {
			throw new IllegalArgumentException("No java command configured for service " + serviceName
					+ " (wt.manager.cmd." + serviceName + ".java.command)");
		}
		return cmd.replace("$(wt.jvm.id)", Integer.toString(serverId)).trim();
	}

	public String getCmdForService(int serverId) throws IOException {
		String cmd = WTProperties.getLocalProperties().getProperty("wt.manager.cmd." + serviceName);
		if (cmd == null) {
			return getJavaCmdForService(serverId);
		}
		return cmd.replace("$(wt.jvm.id)", Integer.toString(serverId)).trim();
	}

	/** Starts the server as a child process with the overridden environment; output goes to wt.logs.dir. */
	public Process launch(int serverId) throws IOException {
		List<String> command = new ArrayList<>();
		for (String s : getCmdForService(serverId).split("\\s+")) {
			command.add(s);
		}
		ProcessBuilder pb = new ProcessBuilder(command);
		pb.environment().putAll(ServerLauncher.getOverriddenEnv(serviceName));
		String logs = WTProperties.getLocalProperties().getProperty("wt.logs.dir", System.getProperty("java.io.tmpdir"));
		new File(logs).mkdirs();
		pb.redirectErrorStream(true);
		pb.redirectOutput(new File(logs, serviceName + "-" + serverId + ".log"));
		return pb.start();
	}
}
