package wt.fv;

/**
 * A vault of the master site; its folders hold FvItems.
 */
public class FvVault extends Vault {
	static final long serialVersionUID = 1L;
	static final String CLASSNAME = FvVault.class.getName();

	public static FvVault newFvVault() throws wt.util.WTException {
		FvVault instance = new FvVault();
		instance.initialize();
		return instance;
	}

	public StoredItem getNewStoredItemForMove() throws wt.util.WTException {
		return FvItem.newFvItem();
	}

}
