// Stand-in for the platform's keystore of encrypted settings: this installation keeps no keystore,
// so a setting's value is used as it stands in the settings file.
package com.ptc.windchill.keystore;

public class WTKeyStoreUtil {
	public static String decryptProperty(String propertyName, String value, String home) {
		return value;
	}
}
