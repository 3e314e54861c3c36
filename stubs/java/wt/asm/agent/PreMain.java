// Stand-in for the platform's instrumentation agent: holds the Instrumentation handed to
// premain/agentmain when the jar is used as a -javaagent.
package wt.asm.agent;

import java.lang.instrument.Instrumentation;

public class PreMain {
	private static volatile Instrumentation instrumentation;

	public static void premain(String args, Instrumentation inst) {
		instrumentation = inst;
	}

	public static void agentmain(String args, Instrumentation inst) {
		instrumentation = inst;
	}

	public static Instrumentation getInstrumentation() {
		Instrumentation inst = instrumentation;
		if (inst == null) {
			throw new IllegalStateException("No instrumentation agent loaded (start the JVM with -javaagent)");
		}
		return inst;
	}
}
