// Stand-in for the search preferences reader: a preference's site value, node path and key joined (wt.preference.<node>/<key> in the settings).
package com.ptc.windchill.enterprise.prefs.server.processors;

import wt.preference.PreferenceHelper;
import wt.util.WTException;

public class SearchPreferences {
	public static String getPreferenceValue(String node, String key) {
		try {
			Object value = PreferenceHelper.service.getValue(node + "/" + key, null);
			return value == null ? null : value.toString();
		} catch (WTException e) {
			return null;
		}
	}
}
