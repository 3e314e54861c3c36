// Stand-in for the platform's registry of installed products: a product counts as installed when
// the settings say so in wt.installed.<product>=true.
package wt.util;

import java.io.IOException;

public class InstalledProperties {
	public static boolean isInstalled(String product) {
		try {
			return WTProperties.getLocalProperties().getProperty("wt.installed." + product, false);
		} catch (IOException e) {
			return false;
		}
	}
}
