/*
 * Describes one generator or filter that clients are offered, as a serializable value that can
 * only be built through the two static factories, which set its kind to GENERATOR or FILTER. After
 * construction every field is final except the display flag.
 */
package wt.ixb.clientAccess;

import java.io.Serializable;
import java.util.Locale;

/**
 * What a client shows for an object-set generator or filter: its id, localized name and the class
 * of the client panel that edits its parameters. Two descriptions are equal when kind and id are.
 */
public class IXBHandlerDescription implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String GENERATOR = "generator";

	public static final String FILTER = "filter";

	private final String kind;

	private final String id;

	private final String localizedName;

	private final String appletClassName;

	private final Locale locale;

	/**
	 * Defaults to true. It is left out of equals and hashCode, so changing it does not change
	 * where a description sits in a set or map.
	 */
	private boolean display = true;

	/**
	 * Private so that kind is always one of the two constants and never null, which equals and
	 * hashCode rely on when they call kind without a null check.
	 */
	private IXBHandlerDescription(String kind, String id, String localizedName, String appletClassName, Locale locale) {
		this.kind = kind;
		this.id = id;
		this.localizedName = localizedName;
		this.appletClassName = appletClassName;
		this.locale = locale;
	}

	public static IXBHandlerDescription newGeneratorDesc(String id, String localizedName, String appletClassName, Locale locale) {
		return new IXBHandlerDescription(GENERATOR, id, localizedName, appletClassName, locale);
	}

	public static IXBHandlerDescription newFilterDesc(String id, String localizedName, String appletClassName, Locale locale) {
		return new IXBHandlerDescription(FILTER, id, localizedName, appletClassName, locale);
	}

	public String getKind() {
		return kind;
	}

	public String getId() {
		return id;
	}

	public String getLocalizedName() {
		return localizedName;
	}

	public String getAppletClassName() {
		return appletClassName;
	}

	public Locale getLocale() {
		return locale;
	}

	public boolean isDisplay() {
		return display;
	}

	public void setDisplay(boolean display) {
		this.display = display;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof IXBHandlerDescription)) {
			return false;
		}
		IXBHandlerDescription d = (IXBHandlerDescription) o;
		// A null id is allowed, and two null ids match. For example, two generator descriptions
		// with null ids are equal whatever their names, applet classes or locales.
		return kind.equals(d.kind) && (id == null ? d.id == null : id.equals(d.id));
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, counting a null id as 0, so equal
		// descriptions always get equal hashes.
		return kind.hashCode() * 31 + (id == null ? 0 : id.hashCode());
	}

	@Override
	public String toString() {
		return kind + ":" + id + " (" + localizedName + ")";
	}
}
