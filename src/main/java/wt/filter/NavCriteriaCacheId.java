package wt.filter;

import java.io.Serializable;

/** Names a cache of navigation criteria: the kind of client (its cookie type) that keeps them. */
public class NavCriteriaCacheId implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String cookieType;

	public NavCriteriaCacheId(String cookieType) {
		this.cookieType = cookieType;
	}

	public String getCookieType() {
		return cookieType;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof NavCriteriaCacheId && java.util.Objects.equals(cookieType, ((NavCriteriaCacheId) o).cookieType);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(cookieType);
	}
}
