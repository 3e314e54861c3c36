// Stand-in for the platform's tracing class transformer. Without a bytecode library in the build
// it leaves class bytes unchanged; subclasses name the methods they trace.
package wt.asm.trace;

import java.lang.instrument.ClassFileTransformer;
import java.security.ProtectionDomain;

public abstract class SimpleTraceTransformer implements ClassFileTransformer {
	public interface MethodFilter {
		boolean accept(int access, String name, String desc);
	}

	public abstract MethodFilter getMethodFilter(ClassLoader loader, String className);

	public abstract Object onMethodEntry(String className, String methodName, String methodDesc);

	public abstract void onMethodExit(Object methodEntryData);

	@Override
	public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined, ProtectionDomain pd, byte[] bytes) {
		return null;
	}
}
