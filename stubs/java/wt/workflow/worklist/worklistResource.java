// Stand-in for the work list resource bundle; its entries are not in the project, so messages
// render as bundle name, key and arguments.
package wt.workflow.worklist;

import wt.util.resource.WTListResourceBundle;

public class worklistResource extends WTListResourceBundle {
}
