// Stand-in for the platform's build target: an object (a part) built from build sources.
package wt.build;

import wt.fc.Persistable;

public interface BuildTarget extends Persistable {
}
