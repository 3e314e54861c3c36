// Stand-in for the lifecycle resource bundle; its entries are not in the project, so messages
// render as bundle name, key and arguments.
package wt.lifecycle;

import wt.util.resource.WTListResourceBundle;

public class lifecycleResource extends WTListResourceBundle {
}
