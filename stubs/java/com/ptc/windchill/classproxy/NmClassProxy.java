// Stand-in for the maker's UI class proxy: the text of a UI component's access status.
package com.ptc.windchill.classproxy;

public class NmClassProxy {

	public static String getUIStatusString(Object status) {
		return String.valueOf(status);
	}
}
