// Stand-in for the platform's object collection graph: a collection of objects with their structure.
package wt.facade.dataops.objectcol;

import wt.fc.collections.WTCollection;

public interface BaseCollectionGraph extends WTCollection {
}
