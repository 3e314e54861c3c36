// Stand-in for the platform's collection helper: shared empty collections and the key type constants.
package wt.fc.collections;

public class CollectionsHelper {
	public static final int OBJECT_IDENTIFIER = 1;
	public static final int VERSION_FOREIGN_KEY = 2;

	public static final WTCollection EMPTY_COLLECTION = new WTArrayList();
	public static final WTSet EMPTY_SET = new WTHashSet();
	public static final WTList EMPTY_LIST = new WTArrayList();
	public static final WTKeyedMap EMPTY_MAP = new WTKeyedHashMap();
	public static final WTValuedMap EMPTY_VALUED_MAP = new WTValuedHashMap();
}
