// Stand-in for the import conflict resource bundle; its entries are not in the project, so
// messages render as bundle name, key and arguments.
package wt.ixb.publicforhandlers.imp;

import wt.util.resource.WTListResourceBundle;

public class IXBImpConflictRB extends WTListResourceBundle {
}
