package wt.fv;

import java.util.Enumeration;
import java.util.Vector;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.intersvrcom.Site;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * The database side of the vault configuration calls: stores folders and policy rules and finds
 * the vaults, folders and rules of a site.
 */
public class FvSurrogate {

	/**
	 * Stores the folder in the vault; a folder without a sequence number is put after the
	 * vault's other folders.
	 */
	public static FileFolder doAddFolder(Vault vault, FileFolder folder) throws WTException {
		try {
			folder.setVault(vault);
			if (folder.getSeqNumber() == 0) {
				folder.setSeqNumber(doGetFolders(vault.getSite(), vault).size() + 1);
			}
		}
		catch (WTPropertyVetoException e) {
			throw new WTException(e);
		}
		return (FileFolder) PersistenceHelper.manager.save(folder);
	}

	public static FvPolicyRule doAddPolicyRule(FvPolicyRule rule) throws WTException {
		return (FvPolicyRule) PersistenceHelper.manager.save(rule);
	}

	/**
	 * The policy rules for objects of the given class (all rules for a null class) whose vault is
	 * of the given vault class.
	 */
	public static Vector doGetPolicyRulesOfType(String policyType, String vaultClassName) throws WTException {
		Vector rules = new Vector();
		QueryResult qr = PersistenceHelper.manager.find((wt.pds.StatementSpec) new QuerySpec(FvPolicyRule.class));
		while (qr.hasMoreElements()) {
			FvPolicyRule rule = (FvPolicyRule) qr.nextElement();
			boolean typeMatches = policyType == null
				|| (rule.getSelector() != null && policyType.equals(rule.getSelector().getTypeId()));
			Vault vault = rule.getVault();
			if (typeMatches && vault != null && vault.getClass().getName().equals(vaultClassName)) {
				rules.addElement(rule);
			}
		}
		return rules;
	}

	/**
	 * The vaults of the site that are of the given class.
	 */
	public static Enumeration doGetVaultsOfType(Site site, String vaultClassName) throws WTException {
		Vector vaults = new Vector();
		QuerySpec qs = new QuerySpec(Vault.class);
		qs.appendWhere(new SearchCondition(Vault.class, "siteReference.key.id", SearchCondition.EQUAL,
			PersistenceHelper.getObjectIdentifier(site).getId()), new int[] { 0 });
		QueryResult qr = PersistenceHelper.manager.find((wt.pds.StatementSpec) qs);
		while (qr.hasMoreElements()) {
			Object vault = qr.nextElement();
			if (vault.getClass().getName().equals(vaultClassName)) {
				vaults.addElement(vault);
			}
		}
		return vaults.elements();
	}

	/**
	 * The folders of the vault, in sequence order; with no vault, those of every vault of the site.
	 */
	public static Vector doGetFolders(Site site, Vault vault) throws WTException {
		Vector folders = new Vector();
		if (vault == null) {
			QuerySpec vaults = new QuerySpec(Vault.class);
			vaults.appendWhere(new SearchCondition(Vault.class, "siteReference.key.id", SearchCondition.EQUAL,
				PersistenceHelper.getObjectIdentifier(site).getId()), new int[] { 0 });
			for (QueryResult qr = PersistenceHelper.manager.find((wt.pds.StatementSpec) vaults); qr.hasMoreElements();) {
				folders.addAll(doGetFolders(site, (Vault) qr.nextElement()));
			}
			return folders;
		}
		QuerySpec qs = new QuerySpec(FileFolder.class);
		qs.appendWhere(new SearchCondition(FileFolder.class, "vaultReference.key.id", SearchCondition.EQUAL,
			PersistenceHelper.getObjectIdentifier(vault).getId()), new int[] { 0 });
		QueryResult qr = PersistenceHelper.manager.find((wt.pds.StatementSpec) qs);
		while (qr.hasMoreElements()) {
			folders.addElement(qr.nextElement());
		}
		folders.sort((a, b) -> ((FileFolder) a).getSeqNumber() - ((FileFolder) b).getSeqNumber());
		return folders;
	}
}
