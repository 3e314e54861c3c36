package wt.load;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Splits a load-file line at any of the delimiter characters. Unlike java.util.StringTokenizer an
 * empty field between two delimiters is returned as an empty token, so values keep their
 * positions; a delimiter at the very end yields no further token (the load service adds that
 * trailing empty value itself).
 */
public class wtStringTokenizer implements Enumeration<Object> {
   private final String str;
   private final String delimiters;
   private int position;

   public wtStringTokenizer(String str) {
      this(str, " \t\n\r\f");
   }

   public wtStringTokenizer(String str, String delimiters) {
      this.str = str;
      this.delimiters = delimiters;
      this.position = 0;
   }

   public boolean hasMoreTokens() {
      return position < str.length();
   }

   public String nextToken() {
      if (!hasMoreTokens()) {
         throw new NoSuchElementException();
      }
      int end = position;
      while (end < str.length() && delimiters.indexOf(str.charAt(end)) < 0) {
         end++;
      }
      String token = str.substring(position, end);
      // skip the one delimiter that ended this token
      position = end + 1;
      return token;
   }

   public int countTokens() {
      int count = 0;
      int p = position;
      while (p < str.length()) {
         while (p < str.length() && delimiters.indexOf(str.charAt(p)) < 0) {
            p++;
         }
         p++;
         count++;
      }
      return count;
   }

   @Override
   public boolean hasMoreElements() {
      return hasMoreTokens();
   }

   @Override
   public Object nextElement() {
      return nextToken();
   }
}
