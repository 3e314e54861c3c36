package wt.load;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import wt.util.WTException;

/**
 * The map file of a load: one line per entry, fields separated by the delimiter ("~"): the tag
 * named by the first field of a data line, the command (e.g. "create"), the loader method as
 * "package.Class.method", then the attribute names that the data line's values are given under,
 * in order. Lines starting with '#' and blank lines are skipped.
 */
public class DataMap {
   private final Hashtable<String, String> calls = new Hashtable<>();
   private final Hashtable<String, String[]> names = new Hashtable<>();

   public DataMap(String mapFilename, String delimiter) throws WTException {
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(mapFilename), "UTF-8"))) {
         String line;
         while ((line = reader.readLine()) != null) {
            if (line.startsWith("#") || line.trim().length() == 0) {
               continue;
            }
            wtStringTokenizer st = new wtStringTokenizer(line.trim(), delimiter);
            Vector<String> fields = new Vector<>();
            while (st.hasMoreTokens()) {
               fields.addElement(st.nextToken().trim());
            }
            if (fields.size() < 3) {
               LoadServerHelper.printMessage("DataMap: skipping map line without tag, command and method: " + line);
               continue;
            }
            String key = key(fields.elementAt(0), fields.elementAt(1));
            calls.put(key, fields.elementAt(2));
            names.put(key, fields.subList(3, fields.size()).toArray(new String[0]));
         }
      } catch (IOException e) {
         throw new WTException(e, "wt.load.loadResource", "cannot_find_file", new Object[] { mapFilename });
      }
   }

   private static String key(String classname, String method) {
      return classname + "~" + method;
   }

   /**
    * The loader method mapped to the tag and command, or "" when the map has no such entry.
    */
   public String getCallMap(String classname, String method) {
      String call = calls.get(key(classname, method));
      return call == null ? "" : call;
   }

   /**
    * Pairs the map entry's attribute names with the line's values by position; a name without a
    * value gets "". Null when the map has no entry for the tag and command.
    */
   public Hashtable makeNvHash(String classname, String method, Vector valuelist) {
      String[] attributeNames = names.get(key(classname, method));
      if (attributeNames == null) {
         return null;
      }
      Hashtable nv = new Hashtable();
      for (int i = 0; i < attributeNames.length; i++) {
         Object value = i < valuelist.size() ? valuelist.elementAt(i) : null;
         nv.put(attributeNames[i], value == null ? "" : value);
      }
      return nv;
   }
}
