package wt.fv;

/**
 * The foreign key link of a vault (Vault.siteReference) to its site.
 */
public class SiteVaultLink extends wt.fc.ForeignKeyLink {
	static final long serialVersionUID = 1L;
	static final String CLASSNAME = SiteVaultLink.class.getName();

	public static final String VAULT_ROLE = "vault";
	public static final String SITE_ROLE = "site";

	public Vault getVault() {
		return (Vault) getRoleAObject();
	}

	public wt.intersvrcom.Site getSite() {
		return (wt.intersvrcom.Site) getRoleBObject();
	}

}
