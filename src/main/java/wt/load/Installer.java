package wt.load;

import java.io.File;

import wt.util.WTException;
import wt.util.WTProperties;

/**
 * Resolves the data files named by a load file set.
 */
public class Installer {
   /**
    * An existing file name is returned as it is; a relative one that does not exist is resolved
    * against wt.load.defaultLoadDirectory (default: $wt.home/loadFiles). Fails when neither exists.
    */
   public static String validateDataFilename(String filename) throws WTException {
      File file = new File(filename);
      if (file.exists()) {
         return file.getPath();
      }
      try {
         WTProperties props = WTProperties.getLocalProperties();
         String dir = props.getProperty("wt.load.defaultLoadDirectory",
               props.getProperty("wt.home", ".") + File.separator + "loadFiles");
         File resolved = new File(dir, filename);
         if (!file.isAbsolute() && resolved.exists()) {
            return resolved.getPath();
         }
      } catch (java.io.IOException e) {
         throw new WTException(e);
      }
      throw new WTException("wt.load.loadResource", "cannot_find_file", new Object[] { filename });
   }
}
