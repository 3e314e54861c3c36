// Stand-in for the platform's list of persistables.
package wt.fc.collections;

import java.util.List;

import wt.fc.Persistable;
import wt.fc.WTReference;

public interface WTList extends WTCollection, List {
	Persistable getPersistable(int index);

	WTReference getReference(int index);
}
