package wt.ixb.publicforapps.contextData;

import java.io.Serializable;

import wt.util.WTInvalidParameterException;

/**
 * The application an export or import runs for (package, business administrative change, ...),
 * with an optional sub-context that refines it (synchronized or independent system, selective
 * mode). Two contexts are equal when their names are; the string form is "NAME" or "NAME:SUB".
 */
public final class IXApplicationContext implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final char SUB_SEPARATOR = ':';

	public static final IXApplicationContext PACKAGE = new IXApplicationContext("PACKAGE", null);

	public static final IXApplicationContext BAC = new IXApplicationContext("BAC", null);

	public static final IXApplicationContext SYNCHRONIZED = new IXApplicationContext("SYNCHRONIZED", null);

	public static final IXApplicationContext INDEPENDENT_SYSTEM = new IXApplicationContext("INDEPENDENT_SYSTEM", null);

	public static final IXApplicationContext SELECTIVEMODE = new IXApplicationContext("SELECTIVEMODE", null);

	private static final IXApplicationContext[] VALUES = { PACKAGE, BAC, SYNCHRONIZED, INDEPENDENT_SYSTEM, SELECTIVEMODE };

	private final String name;

	private final IXApplicationContext subContext;

	private IXApplicationContext(String name, IXApplicationContext subContext) {
		this.name = name;
		this.subContext = subContext;
	}

	/**
	 * Parses "NAME" or "NAME:SUB"; null gives null.
	 */
	public static IXApplicationContext toIXApplicationContext(String value) throws WTInvalidParameterException {
		if (value == null) {
			return null;
		}
		int i = value.indexOf(SUB_SEPARATOR);
		IXApplicationContext main = lookup(i < 0 ? value : value.substring(0, i));
		return i < 0 ? main : new IXApplicationContext(main.name, lookup(value.substring(i + 1)));
	}

	private static IXApplicationContext lookup(String name) throws WTInvalidParameterException {
		for (IXApplicationContext c : VALUES) {
			if (c.name.equals(name.trim())) {
				return c;
			}
		}
		throw new WTInvalidParameterException("Unknown application context: " + name);
	}

	public IXApplicationContext getSubContext() {
		return subContext;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof IXApplicationContext && ((IXApplicationContext) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return subContext == null ? name : name + SUB_SEPARATOR + subContext.name;
	}
}
