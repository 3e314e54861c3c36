// Stand-in for the platform's persisted set of strings.
package wt.fc;

import java.util.LinkedHashSet;

public class WTStringSet extends LinkedHashSet<String> {
   private static final long serialVersionUID = 1L;
}
