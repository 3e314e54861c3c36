package wt.fv;

import org.apache.log4j.Logger;

import wt.admin.AdminDomainRef;
import wt.admin.Selector;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.intersvrcom.Site;
import wt.log4j.LogR;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Resolves the vault policy rules into policy items: a policy item holds the selector (domain,
 * class, life cycle state) of a rule and the vault the rule names, for each site and vault type.
 */
public class FvPolicyRuleHelper {

	private static final Logger logger = LogR.getLogger("wt.fv");

	/**
	 * The policy item for the selector whose vault is of the type and (for a site given) at the
	 * site; made from the matching policy rule and stored when there is none yet. Null when no
	 * rule matches.
	 */
	public FvPolicyItem getPolicyItem(Selector selector, Site site, String vaultTypeName) throws WTException {
		QueryResult qr = PersistenceHelper.manager.find((wt.pds.StatementSpec) selector.getQuerySpec(FvPolicyItem.class));
		while (qr.hasMoreElements()) {
			FvPolicyItem item = (FvPolicyItem) qr.nextElement();
			if (matches(item.getVault(), site, vaultTypeName)) {
				return item;
			}
		}
		qr = PersistenceHelper.manager.find((wt.pds.StatementSpec) selector.getQuerySpec(FvPolicyRule.class));
		while (qr.hasMoreElements()) {
			FvPolicyRule rule = (FvPolicyRule) qr.nextElement();
			if (matches(rule.getVault(), site, vaultTypeName)) {
				return (FvPolicyItem) PersistenceHelper.manager.save(newItem(rule));
			}
		}
		logger.debug("No policy rule for " + selector);
		return null;
	}

	/**
	 * Appends to the query (over FvPolicyItem at policyIndex and the vault type at vaultIndex)
	 * the conditions of the selector.
	 *
	 * @return "class:state:eventKey:domainId", the key the caller groups the holders by
	 */
	public String appendPolicyItemQuerySpec(Selector selector, Site site, String vaultTypeName, int policyIndex, int vaultIndex,
			QuerySpec querySpec) throws WTException {
		long ownerId = selector.getOwnerRef().getKey().getId();
		querySpec.appendWhere(new SearchCondition(FvPolicyItem.class, "selector.ownerRef.key.id", SearchCondition.EQUAL, ownerId), new int[] { policyIndex });
		querySpec.appendAnd();
		querySpec.appendWhere(new SearchCondition(FvPolicyItem.class, "selector.typeId", SearchCondition.EQUAL, selector.getTypeId()), new int[] { policyIndex });
		querySpec.appendAnd();
		querySpec.appendWhere(new SearchCondition(FvPolicyItem.class, "selector.stateName", SearchCondition.EQUAL, selector.getStateName()), new int[] { policyIndex });
		querySpec.appendAnd();
		querySpec.appendWhere(new SearchCondition(FvPolicyItem.class, "vaultReference.key.id", Vault.class, "thePersistInfo.theObjectIdentifier.id"),
			new int[] { policyIndex, vaultIndex });
		if (site != null) {
			querySpec.appendAnd();
			querySpec.appendWhere(new SearchCondition(Vault.class, "siteReference.key.id", SearchCondition.EQUAL,
				PersistenceHelper.getObjectIdentifier(site).getId()), new int[] { vaultIndex });
		}
		return selector.getTypeId() + ":" + selector.getStateName() + ":" + selector.getEventKey() + ":" + ownerId;
	}

	/**
	 * Removes the policy items of the domain whose vault is of the type and at the site.
	 */
	public void deletePolicyItemsPerSiteDomain(Site site, String vaultTypeName, AdminDomainRef domain) throws WTException {
		Selector selector = Selector.newSelector();
		selector.setOwnerRef(domain);
		QueryResult qr = PersistenceHelper.manager.find((wt.pds.StatementSpec) selector.getQuerySpec(FvPolicyItem.class, false));
		while (qr.hasMoreElements()) {
			FvPolicyItem item = (FvPolicyItem) qr.nextElement();
			if (matches(item.getVault(), site, vaultTypeName)) {
				PersistenceHelper.manager.delete(item);
				StandardFvService.getPolicyItemCache().remove(item.getSelector());
			}
		}
	}

	/**
	 * Makes the policy items of the domain's rules whose vault is of the type and at the site.
	 */
	public void refreshPolicyItems(Site site, String vaultTypeName, AdminDomainRef domain) throws WTException {
		Selector selector = Selector.newSelector();
		selector.setOwnerRef(domain);
		QueryResult qr = PersistenceHelper.manager.find((wt.pds.StatementSpec) selector.getQuerySpec(FvPolicyRule.class, false));
		while (qr.hasMoreElements()) {
			FvPolicyRule rule = (FvPolicyRule) qr.nextElement();
			if (matches(rule.getVault(), site, vaultTypeName)) {
				PersistenceHelper.manager.save(newItem(rule));
			}
		}
	}

	private static boolean matches(Vault vault, Site site, String vaultTypeName) {
		if (vault == null) {
			return false;
		}
		if (vaultTypeName != null && !vault.getClass().getName().equals(vaultTypeName)) {
			return false;
		}
		return site == null || (vault.getSiteReference() != null
			&& PersistenceHelper.getObjectIdentifier(site).equals(vault.getSiteReference().getObjectId()));
	}

	private static FvPolicyItem newItem(FvPolicyRule rule) throws WTException {
		try {
			FvPolicyItem item = FvPolicyItem.newFvPolicyItem();
			item.setSelector(Selector.newSelector(rule.getSelector()));
			item.setDomainRef(rule.getSelector().getOwnerRef());
			item.setVaultReference(rule.getVaultReference());
			return item;
		}
		catch (WTPropertyVetoException e) {
			throw new WTException(e);
		}
	}
}
