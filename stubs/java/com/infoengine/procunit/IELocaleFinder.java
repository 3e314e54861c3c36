// Stand-in for the maker's integration engine locale of the current request.
package com.infoengine.procunit;

import java.util.Locale;

public class IELocaleFinder {
	private static final ThreadLocal<Locale> locale = new ThreadLocal<>();

	public static void setLocale(Locale l) {
		locale.set(l);
	}

	public static Locale getLocale() {
		Locale l = locale.get();
		return l != null ? l : Locale.getDefault();
	}
}
