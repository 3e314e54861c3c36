// Stand-in for the platform's view: a named, stored view (for example Design, Manufacturing) of versioned objects.
package wt.vc.views;

import wt.fc.WTObject;

public class View extends WTObject {
	private static final long serialVersionUID = 1L;
	public static final String NAME = "name";

	private String name;

	public static View newView(String name) {
		View view = new View();
		view.name = name;
		return view;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
