// Stand-in for the import/export client resource bundle; its entries are not in the project, so
// messages render as bundle name, key and arguments.
package wt.clients.ixb;

import wt.util.resource.WTListResourceBundle;

public class ixbResource extends WTListResourceBundle {
}
