// Stand-in for the maker's apparel product loader: prepares the folder of the failed-line log under the temp directory.
package com.lcs.wc.load;

import java.io.File;

import com.lcs.wc.util.LCSProperties;

public class LoadProductSizeCategory {
   private static String failedLogPath;

   /** Creates the folder the failed-line log is written to (com.lcs.wc.load.failedLogPath, default target/load). */
   public static void initializeFailedLogPath() {
      File dir = new File(LCSProperties.get("com.lcs.wc.load.failedLogPath", "target/load"));
      dir.mkdirs();
      failedLogPath = dir.getAbsolutePath();
   }

   public static String getFailedLogPath() {
      return failedLogPath;
   }
}
