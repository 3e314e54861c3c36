// Stand-in for the platform's persistence message bundle; the bundle is not in the project, so its
// messages render as bundle key and arguments.
package wt.fc;

import wt.util.resource.WTListResourceBundle;

public class fcResource extends WTListResourceBundle {
}
