package wt.fv.master;

/**
 * A vault of a replica site; its folders hold ReplicatedItems.
 */
public class ReplicaVault extends wt.fv.Vault {
	static final long serialVersionUID = 1L;
	static final String CLASSNAME = ReplicaVault.class.getName();

	public static ReplicaVault newReplicaVault() throws wt.util.WTException {
		ReplicaVault instance = new ReplicaVault();
		instance.initialize();
		return instance;
	}


	public wt.fv.StoredItem getNewStoredItemForMove() throws wt.util.WTException {
		return ReplicatedItem.newReplicatedItem();
	}

}
