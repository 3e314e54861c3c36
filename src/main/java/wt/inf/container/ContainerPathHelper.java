package wt.inf.container;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Container paths: "/" for the exchange, else one "/ClassName=Name" segment per container below
 * the exchange, e.g. "/wt.inf.container.OrgContainer=Acme/wt.pdmlink.PDMLinkProduct=Drill".
 */
public final class ContainerPathHelper {
   static final String SEPARATOR = "/";
   static final char NAME_SEPARATOR = '=';

   private ContainerPathHelper() {
   }

   /**
    * The class names and names of the path, alternating: class, name, class, name ... A segment
    * without '=' gives only its class name.
    */
   public static Iterator parse(String path) {
      List<String> parts = new ArrayList<>();
      for (String segment : path.split(SEPARATOR)) {
         if (segment.length() == 0) {
            continue;
         }
         int eq = segment.indexOf(NAME_SEPARATOR);
         if (eq < 0) {
            parts.add(segment);
         } else {
            parts.add(segment.substring(0, eq));
            parts.add(segment.substring(eq + 1));
         }
      }
      return parts.iterator();
   }

   /**
    * The path of a container whose ancestors (excluding the exchange) are given from the top.
    */
   static String format(List<WTContainer> fromTop) {
      if (fromTop.isEmpty()) {
         return SEPARATOR;
      }
      StringBuilder sb = new StringBuilder();
      for (WTContainer c : fromTop) {
         sb.append(SEPARATOR).append(c.getClass().getName()).append(NAME_SEPARATOR).append(c.getName());
      }
      return sb.toString();
   }
}
