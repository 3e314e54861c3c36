// Stand-in for the platform's JMX message bundle of wt.manager.jmx, which is not in the project:
// every entry renders as the bundle name and its key.
package wt.manager.jmx;

import java.util.Collections;
import java.util.Enumeration;
import java.util.ResourceBundle;

public class jmxResource extends ResourceBundle {
	@Override
	protected Object handleGetObject(String key) {
		return jmxResource.class.getName() + "/" + key;
	}

	@Override
	public Enumeration<String> getKeys() {
		return Collections.emptyEnumeration();
	}
}
