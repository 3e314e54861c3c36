package wt.ixb.publicforapps.contextData;

import wt.util.WTInvalidParameterException;

/**
 * How faithfully an export keeps object identity and history. Values come from IXFidelityRB.
 */
public class IXFidelity extends _IXFidelity {

	static final long serialVersionUID = 1;

	public static final IXFidelity HIGH = value("HIGH");

	IXFidelity() {
	}

	private static IXFidelity value(String key) {
		try {
			return toIXFidelity(key);
		} catch (WTInvalidParameterException e) {
			throw new ExceptionInInitializerError(e);
		}
	}
}
