// Stand-in for the project import/export resource bundle; its entries are not in the project, so
// messages render as bundle name, key and arguments.
package wt.ixb.handlers.netmarkets;

import wt.util.resource.WTListResourceBundle;

public class NMIxResources extends WTListResourceBundle {
}
