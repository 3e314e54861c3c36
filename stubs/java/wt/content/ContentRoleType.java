// Stand-in for the platform's content role enumeration (PRIMARY, SECONDARY, ...); values from wt.content.ContentRoleTypeRB.
package wt.content;

import java.util.Locale;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public class ContentRoleType extends EnumeratedType {
	private static final long serialVersionUID = 1L;

	private static volatile EnumeratedType[] valueSet;

	private static EnumeratedType[] _valueSet() {
		if (valueSet == null) {
			synchronized (ContentRoleType.class) {
				if (valueSet == null) {
					valueSet = initializeLocaleSet(null);
				}
			}
		}
		return valueSet;
	}

	public static ContentRoleType newContentRoleType(int id) throws IllegalAccessException {
		validateFriendship(id);
		return new ContentRoleType();
	}

	public static ContentRoleType toContentRoleType(String value) throws WTInvalidParameterException {
		return (ContentRoleType) toEnumeratedType(value, _valueSet());
	}

	public static final ContentRoleType PRIMARY = value("PRIMARY");
	public static final ContentRoleType SECONDARY = value("SECONDARY");
	public static final ContentRoleType THUMBNAIL = value("THUMBNAIL");
	public static final ContentRoleType BUSINESS_JAR = value("BUSINESS_JAR");
	public static final ContentRoleType MULTI_PRIMARY = value("MULTI_PRIMARY");

	private static ContentRoleType value(String v) {
		try {
			return toContentRoleType(v);
		}
		catch (WTInvalidParameterException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public EnumeratedType[] getValueSet() {
		return _valueSet().clone();
	}

	@Override
	protected EnumeratedType[] valueSet() {
		return _valueSet();
	}

	@Override
	protected EnumeratedType[] getLocaleSet(Locale locale) {
		return initializeLocaleSet(locale);
	}

	private static EnumeratedType[] initializeLocaleSet(Locale locale) {
		try {
			return instantiateSet(ContentRoleType.class.getMethod("newContentRoleType", Integer.TYPE), "wt.content.ContentRoleTypeRB", locale);
		}
		catch (Throwable t) {
			throw new ExceptionInInitializerError(t);
		}
	}
}
