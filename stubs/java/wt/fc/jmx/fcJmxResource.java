// Stand-in for the platform's bundle of the DB connection monitor messages; the bundle is not in
// the project, so its messages render as bundle key and arguments.
package wt.fc.jmx;

import wt.util.resource.WTListResourceBundle;

public class fcJmxResource extends WTListResourceBundle {
}
