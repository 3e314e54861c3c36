// Stand-in for the platform's preference client: a named application that preference values are set for.
package wt.preference;

import wt.fc.WTObject;

public class PreferenceClient extends WTObject {
	private static final long serialVersionUID = 1L;

	private String name;

	public static PreferenceClient newPreferenceClient(String name) {
		PreferenceClient client = new PreferenceClient();
		client.name = name;
		return client;
	}

	public String getName() {
		return name;
	}
}
