// Stand-in for the platform's keystore of encrypted settings: this installation keeps no keystore,
// so a setting's value is used as it stands in the settings file; a value that only names the
// setting's keystore entry ("encrypted." + name) is answered by the plain setting.
package com.ptc.windchill.keystore;

public class WTKeyStoreUtil {
	public static String decryptProperty(String propertyName, String value, String home) {
		if (value != null && value.equals("encrypted." + propertyName)) {
			try {
				return wt.util.WTProperties.getLocalProperties().getProperty(propertyName);
			} catch (java.io.IOException e) {
				return null;
			}
		}
		return value;
	}
}
