// Stand-in for the settings reader of the maker's apparel product: reads the platform's local properties.
package com.lcs.wc.util;

import wt.util.WTProperties;

public class LCSProperties {
   public static boolean getBoolean(String key) {
      return Boolean.parseBoolean(get(key, "false"));
   }

   public static String get(String key, String defaultValue) {
      try {
         return WTProperties.getLocalProperties().getProperty(key, defaultValue);
      } catch (java.io.IOException e) {
         return defaultValue;
      }
   }
}
