// Stand-in for the platform's server-side collection helper: reads the objects a collection holds by reference.
package wt.fc.collections;

import wt.util.WTException;

public class CollectionsServerHelper {
	public static void inflate(WTCollection collection) throws WTException {
		collection.inflate();
	}
}
