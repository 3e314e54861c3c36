// Stand-in for the platform's federation service: copies the settings wt.federation.ie.<name>
// into the integration engine's properties as <name>.
package wt.federation;

import java.io.IOException;
import java.util.Properties;

import com.infoengine.au.NamingService;

import wt.util.WTProperties;

public class StandardFederationService {
	private static final String PREFIX = "wt.federation.ie.";

	public static void setInfoEngineProperties() throws IOException {
		WTProperties wt = WTProperties.getLocalProperties();
		Properties ie = NamingService.getIEProperties();
		for (String name : wt.stringPropertyNames()) {
			if (name.startsWith(PREFIX)) {
				ie.setProperty(name.substring(PREFIX.length()), wt.getProperty(name));
			}
		}
	}
}
