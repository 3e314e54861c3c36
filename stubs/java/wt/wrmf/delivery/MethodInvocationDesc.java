// Stand-in for the platform's description of a static method a site runs for a shipping item:
// class, method, argument type names and arguments.
package wt.wrmf.delivery;

import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import wt.util.WTPropertyVetoException;

public class MethodInvocationDesc implements Serializable {
	private static final long serialVersionUID = 1L;

	private String targetClass;
	private String targetMethod;
	private String[] argTypes = new String[0];
	private Serializable[] args = new Serializable[0];

	public static MethodInvocationDesc newMethodInvocationDesc() throws wt.util.WTException {
		return new MethodInvocationDesc();
	}

	public String getTargetClass() {
		return targetClass;
	}

	public void setTargetClass(String targetClass) throws WTPropertyVetoException {
		this.targetClass = targetClass;
	}

	public String getTargetMethod() {
		return targetMethod;
	}

	public void setTargetMethod(String targetMethod) throws WTPropertyVetoException {
		this.targetMethod = targetMethod;
	}

	public String[] getArgTypes() {
		return argTypes;
	}

	public void setArgTypes(String[] argTypes) throws WTPropertyVetoException {
		this.argTypes = argTypes == null ? new String[0] : argTypes;
	}

	public Serializable[] getArgs() {
		return args;
	}

	public void setArgs(Serializable[] args) throws WTPropertyVetoException {
		this.args = args == null ? new Serializable[0] : args;
	}

	/**
	 * Runs the static method; a stream payload, when there is one, is passed as an extra last
	 * InputStream argument.
	 */
	public Object invoke(InputStream payload) throws Exception {
		Class<?> c = Class.forName(targetClass);
		int n = argTypes.length + (payload == null ? 0 : 1);
		Class<?>[] types = new Class<?>[n];
		Object[] values = new Object[n];
		for (int i = 0; i < argTypes.length; i++) {
			types[i] = Class.forName(argTypes[i]);
			values[i] = i < args.length ? args[i] : null;
		}
		if (payload != null) {
			types[n - 1] = InputStream.class;
			values[n - 1] = payload;
		}
		Method m = c.getDeclaredMethod(targetMethod, types);
		if (!Modifier.isStatic(m.getModifiers())) {
			throw new NoSuchMethodException(targetClass + "." + targetMethod + " is not static");
		}
		m.setAccessible(true);
		try {
			return m.invoke(null, values);
		} catch (InvocationTargetException e) {
			Throwable t = e.getTargetException();
			throw t instanceof Exception ? (Exception) t : new Exception(t);
		}
	}

	@Override
	public String toString() {
		return targetClass + "." + targetMethod + java.util.Arrays.toString(argTypes);
	}
}
