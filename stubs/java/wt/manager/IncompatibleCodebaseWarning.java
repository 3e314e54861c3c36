// Stand-in for the platform's warning that client and server settings differ.
package wt.manager;

import wt.log4j.LogR;

class IncompatibleCodebaseWarning {
	static void show(String localValue, String serverValue) {
		LogR.getLogger(RemoteServerManager.class.getName())
				.warn("Incompatible codebase: local \"" + localValue + "\", server \"" + serverValue + "\"");
	}
}
