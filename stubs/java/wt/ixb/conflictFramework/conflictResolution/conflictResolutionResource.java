// Stand-in for the conflict resolution resource bundle; its entries are not in the project, so
// messages render as bundle name, key and arguments.
package wt.ixb.conflictFramework.conflictResolution;

import wt.util.resource.WTListResourceBundle;

public class conflictResolutionResource extends WTListResourceBundle {
}
