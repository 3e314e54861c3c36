// Stand-in for the platform's JMX e-mailer: e-mail lists are read from the settings
// (wt.jmx.emailList.<name> = comma separated addresses); there is an instance only when
// wt.jmx.emailer.enabled is true.
package wt.jmx.core.mbeans;

import java.util.ArrayList;
import java.util.List;

import javax.management.ObjectName;

import wt.jmx.core.MBeanUtilities;

public class Emailer {
	private static Emailer instance;

	public static synchronized Emailer getInstance(ObjectName name, boolean create) {
		if (instance == null && (create || "true".equals(MBeanUtilities.getProperties().getProperty("wt.jmx.emailer.enabled")))) {
			instance = new Emailer();
		}
		return instance;
	}

	public String[] getEmailAddressesForList(String listName) {
		String value = MBeanUtilities.getProperties().getProperty("wt.jmx.emailList." + listName);
		if (value == null) {
			return null;
		}
		List<String> out = new ArrayList<>();
		for (String s : value.split(",")) {
			if (!s.trim().isEmpty()) {
				out.add(s.trim());
			}
		}
		return out.toArray(new String[0]);
	}
}
