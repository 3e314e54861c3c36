// Stand-in for the container template resource bundle; its entries are not in the project, so
// messages render as bundle name, key and arguments.
package wt.inf.template;

import wt.util.resource.WTListResourceBundle;

public class templateResource extends WTListResourceBundle {
}
