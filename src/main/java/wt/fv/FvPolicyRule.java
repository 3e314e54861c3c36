/*
 * A stored rule that pairs a selector with a vault, keeping the vault as an ObjectReference.
 * FvPolicyRuleHelper copies both the selector and the vault reference into the policy items it
 * builds, and FvSurrogate stores rules. Create instances through newFvPolicyRule so that
 * initialize runs.
 */
package wt.fv;

/**
 * A rule that sends the content of objects matching its selector (class, state) in its domain to a vault.
 */
public class FvPolicyRule extends wt.enterprise.Simple {
	static final long serialVersionUID = 1L;
	static final String CLASSNAME = FvPolicyRule.class.getName();

	public static final String SELECTOR = "selector";
	wt.admin.Selector selector;
	public wt.admin.Selector getSelector() {
		return selector;
	}
	public void setSelector(wt.admin.Selector _selector) throws wt.util.WTPropertyVetoException {
		selector = _selector;
	}

	public static final String VAULT = "vault";
	public static final String VAULT_REFERENCE = "vaultReference";
	wt.fc.ObjectReference vaultReference;
	public Vault getVault() {
		// Resolves the reference on every call; returns null when no vault is set.
		return vaultReference == null ? null : (Vault) vaultReference.getObject();
	}
	public wt.fc.ObjectReference getVaultReference() {
		return vaultReference;
	}
	public void setVault(Vault _vault) throws wt.util.WTPropertyVetoException {
		try {
			vaultReference = _vault == null ? null : wt.fc.ObjectReference.newObjectReference(_vault);
		}
		catch (wt.util.WTException e) {
			// If building the reference fails, the error is raised as a veto, and the previous
			// reference stays in place.
			throw new wt.util.WTPropertyVetoException(e);
		}
	}
	public void setVaultReference(wt.fc.ObjectReference _ref) throws wt.util.WTPropertyVetoException {
		vaultReference = _ref;
	}

	public static FvPolicyRule newFvPolicyRule() throws wt.util.WTException {
		FvPolicyRule instance = new FvPolicyRule();
		instance.initialize();
		return instance;
	}
}
