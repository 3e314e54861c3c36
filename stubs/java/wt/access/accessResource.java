// Stand-in for the platform's access control message bundle; the bundle is not in the project, so
// its messages render as bundle key and arguments.
package wt.access;

import wt.util.resource.WTListResourceBundle;

public class accessResource extends WTListResourceBundle {
}
