// Stand-in for the import/export handler resource bundle; its entries are not in the project, so
// messages render as bundle name, key and arguments.
package wt.ixb.publicforhandlers;

import wt.util.resource.WTListResourceBundle;

public class ixbResource extends WTListResourceBundle {
}
