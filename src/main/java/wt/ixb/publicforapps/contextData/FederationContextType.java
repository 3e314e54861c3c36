package wt.ixb.publicforapps.contextData;

import wt.util.WTInvalidParameterException;

/**
 * Whether an export or import is aware of, or intended for, collaboration between federated
 * systems. Values come from FederationContextTypeRB.
 */
public class FederationContextType extends _FederationContextType {

	static final long serialVersionUID = 1;

	public static final FederationContextType COLLABORATION_AWARE = value("COLLABORATION_AWARE");

	public static final FederationContextType COLLABORATION_INTENT = value("COLLABORATION_INTENT");

	FederationContextType() {
	}

	private static FederationContextType value(String key) {
		try {
			return toFederationContextType(key);
		} catch (WTInvalidParameterException e) {
			throw new ExceptionInInitializerError(e);
		}
	}
}
