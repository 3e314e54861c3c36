/*
 * A persistable item holding a selector, an administrative domain reference and a vault reference.
 * The vault is kept only as an object reference and is resolved again on each getVault call.
 */
package wt.fv;

/**
 * The resolved form of a policy rule kept in the policy item cache: selector, domain and vault.
 */
public class FvPolicyItem extends wt.fc.WTObject {
	static final long serialVersionUID = 1L;
	static final String CLASSNAME = FvPolicyItem.class.getName();

	public static final String SELECTOR = "selector";
	wt.admin.Selector selector;
	public wt.admin.Selector getSelector() {
		return selector;
	}
	public void setSelector(wt.admin.Selector _selector) throws wt.util.WTPropertyVetoException {
		selector = _selector;
	}

	public static final String DOMAIN_REF = "domainRef";
	wt.admin.AdminDomainRef domainRef;
	public wt.admin.AdminDomainRef getDomainRef() {
		return domainRef;
	}
	public void setDomainRef(wt.admin.AdminDomainRef _domainRef) {
		domainRef = _domainRef;
	}

	public static final String VAULT = "vault";
	public static final String VAULT_REFERENCE = "vaultReference";
	wt.fc.ObjectReference vaultReference;
	/**
	 * Returns null when no reference is set; otherwise casts the referenced object to Vault.
	 */
	public Vault getVault() {
		return vaultReference == null ? null : (Vault) vaultReference.getObject();
	}
	public wt.fc.ObjectReference getVaultReference() {
		return vaultReference;
	}
	public void setVault(Vault _vault) throws wt.util.WTPropertyVetoException {
		try {
			// A null vault clears the reference; any WTException raised while building the
			// reference is rethrown wrapped in a WTPropertyVetoException.
			vaultReference = _vault == null ? null : wt.fc.ObjectReference.newObjectReference(_vault);
		}
		catch (wt.util.WTException e) {
			throw new wt.util.WTPropertyVetoException(e);
		}
	}
	public void setVaultReference(wt.fc.ObjectReference _ref) throws wt.util.WTPropertyVetoException {
		// Stores the reference as given, without resolving it; getVault casts its object later.
		vaultReference = _ref;
	}

	public static FvPolicyItem newFvPolicyItem() throws wt.util.WTException {
		FvPolicyItem instance = new FvPolicyItem();
		instance.initialize();
		return instance;
	}

	/**
	 * Overridden to do nothing and without calling super, so newFvPolicyItem runs no setup from
	 * the parent's initialize.
	 */
	protected void initialize() throws wt.util.WTException {
	}

}
