// Stand-in for the maker's installed-assembly exception (a WTException): no such assembly is installed.
package com.ptc.windchill.instassm;

public class ReleaseIdException extends wt.util.WTException {
	private static final long serialVersionUID = 1L;

	public ReleaseIdException(String message) {
		super(message);
	}
}
