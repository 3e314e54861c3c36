// Stand-in for the platform's enumerated type utility: the value of a "classname.VALUE" string (none for none).
package wt.fc;

import java.lang.reflect.Method;

import wt.util.WTInvalidParameterException;

public class EnumeratedTypeUtil {
	public static EnumeratedType toEnumeratedType(String stringValue) throws WTInvalidParameterException {
		if (stringValue == null) {
			return null;
		}
		int dot = stringValue == null ? -1 : stringValue.lastIndexOf('.');
		if (dot <= 0) {
			throw new WTInvalidParameterException("wt.fc.fcResource", "INVALID_ENUMERATED_VALUE", new Object[] { stringValue });
		}
		String className = stringValue.substring(0, dot);
		String key = stringValue.substring(dot + 1);
		try {
			Class<?> c = Class.forName(className);
			String simple = c.getSimpleName();
			Method m = c.getMethod("to" + simple, String.class);
			return (EnumeratedType) m.invoke(null, key);
		} catch (java.lang.reflect.InvocationTargetException e) {
			if (e.getTargetException() instanceof WTInvalidParameterException) {
				throw (WTInvalidParameterException) e.getTargetException();
			}
			throw new WTInvalidParameterException("wt.fc.fcResource", "INVALID_ENUMERATED_VALUE", new Object[] { stringValue });
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new WTInvalidParameterException("wt.fc.fcResource", "INVALID_ENUMERATED_VALUE", new Object[] { stringValue });
		}
	}
}
