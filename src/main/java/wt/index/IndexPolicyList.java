package wt.index;

import wt.admin.Selector;
import wt.fc.WTObject;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * The indexers that apply to objects matching one selector (domain, type, state, event), merged
 * from the rules of the domain and its ancestors.
 */
public class IndexPolicyList extends WTObject {
	private static final long serialVersionUID = 1L;

	public static final String SELECTOR = "selector";
	public static final String INDEXERS = "indexers";

	private Selector selector;
	private IndexerSet indexers;

	public static IndexPolicyList newIndexPolicyList(Selector selector) throws WTException {
		IndexPolicyList list = new IndexPolicyList();
		list.selector = selector;
		list.indexers = new IndexerSet();
		return list;
	}

	public Selector getSelector() {
		return selector;
	}

	public IndexerSet getIndexers() {
		return indexers;
	}

	public void setIndexers(IndexerSet indexers) {
		this.indexers = indexers;
	}

	@Override
	public String toString() {
		return selector + " -> " + indexers;
	}
}
