// Stand-in for the master vault resource bundle; its entries are not in the project, so messages
// render as bundle name, key and arguments.
package wt.fv.master;

import wt.util.resource.WTListResourceBundle;

public class masterResource extends WTListResourceBundle {
}
