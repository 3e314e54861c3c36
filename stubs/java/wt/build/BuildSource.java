// Stand-in for the platform's build source: an object (a CAD document or model item) parts are built from.
package wt.build;

import wt.fc.Persistable;

public interface BuildSource extends Persistable {
}
