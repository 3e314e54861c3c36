package wt.fv;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import org.apache.log4j.Logger;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.intersvrcom.Site;
import wt.pom.Transaction;
import wt.query.CompoundQuerySpec;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.query.SetOperator;
import wt.services.StandardManager;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Service for vault folders, mounts and hosts. The changes run in a Transaction and lock the rows
 * they touch. The checks log folder/host pairs that have no mount.
 */
public class StandardFvService extends StandardManager implements FvService, FvServiceSvr, Serializable {

	private static final Logger logger;

	/**
	 * Moves a folder to another vault and returns the same folder instance. Locks the folder, its
	 * current vault and the target vault first, so no other transaction changes any of them before
	 * the commit.
	 */
	@Override
	public FvFolder moveFolder(FvFolder folder, FvVault targetVault) throws WTException, WTPropertyVetoException {
		Transaction trx = new Transaction();
		try {
			trx.start();
			PersistenceServerHelper.manager.lock(folder);
			PersistenceServerHelper.manager.lock(folder.getVault());
			PersistenceServerHelper.manager.lock(targetVault);
			// Resets the sequence number before addFolder gives the folder its place in the target
			// vault.
			folder.setSeqNumber(-1);
			addFolder(targetVault, folder);
			trx.commit();
			// Clearing trx after commit means the finally block rolls back only when a step threw.
			trx = null;
		} finally {
			if (trx != null) {
				trx.rollback();
			}
		}
		return folder;
	}

	/**
	 * Saves each folder in the list under a lock on the vault. Any element that is neither a
	 * FileFolder nor a RootFolder is skipped without error.
	 */
	@Override
	public void updateFolderSeqNumbers(Vault vault, Vector folders) throws WTException, WTPropertyVetoException {
		Transaction trx = new Transaction();
		try {
			trx.start();
			PersistenceServerHelper.manager.lock(vault);
			for (Enumeration fd = folders.elements(); fd.hasMoreElements();) {
				Object obj = fd.nextElement();
				if (obj instanceof FileFolder) {
					FileFolder ff = (FileFolder)obj;
					PersistenceHelper.manager.save(ff);
				} else if (obj instanceof RootFolder) {
					RootFolder rf = (RootFolder)obj;
					PersistenceHelper.manager.save(rf);
				}
			}
			trx.commit();
			trx = null;
		} finally {
			if (trx != null) {
				trx.rollback();
			}
		}
	}
	
	/**
	 * Writes mount information for every FvHost to FvProperties.DUMP_FILE. FileWriter without
	 * append replaces any earlier dump. An IOException is rethrown as FvException.
	 */
	@Override
	public void dumpBackupInfo() throws WTException {
	
		try (FileWriter fw = new FileWriter(FvProperties.DUMP_FILE); BufferedWriter bw = new BufferedWriter(fw)) {
			QuerySpec spec = new QuerySpec(FvHost.class);
			for (Enumeration hosts = PersistenceHelper.manager.find(spec); hosts.hasMoreElements();) {
				FvHost host = (FvHost) hosts.nextElement();
				downloadMountInfo(host, bw);
			}
	
		} catch (IOException e) {
			throw new FvException(e);
		}
	}

	/**
	 * Passes null as the second argument of reVault.
	 */
	@Override
	public void revault(FvVault vault) throws WTException {
		reVault(vault, null);
	}
	
	/**
	 * Returns -2 when some folder/host pair in the vault's site has no mount and the vault has at
	 * least one mount. Returns 0 when the vault has no mounts, even if pairs are missing.
	 * Otherwise returns the count from FvMountValidator.
	 */
	@Override
	public int validateRelatedFvMounts(Vault vault, boolean failOnExp, boolean forceValidation) throws WTException {
		boolean valideDuplicateFolders = true;
		QuerySpec qspec = new QuerySpec();
		qspec.setAdvancedQueryEnabled(true);
		int idx1 = qspec.appendClassList(FvMount.class, true);
		int idx2 = qspec.appendClassList(FileFolder.class, false);
		// Mounts whose folder belongs to this vault; they are the input for the duplicate check.
		qspec.appendWhere(new SearchCondition(FileFolder.class, "vaultReference.key.id", "=", PersistenceHelper.getObjectIdentifier(vault).getId()), idx2);
		qspec.appendAnd();
		qspec.appendWhere(new SearchCondition(FileFolder.class, "thePersistInfo.theObjectIdentifier.id", FvMount.class, "roleAObjectRef.key.id"), new int[] {idx2, idx1});
		QueryResult result = PersistenceHelper.manager.find(qspec);
		try {
			// folder/host pairs of the site minus the pairs that already have a mount
			CompoundQuerySpec cqSpec = new CompoundQuerySpec();
			// MINUS leaves the pairs that have no mount. With folders F1 and F2, host H1 and only
			// the mount F1-H1, the single row is (F2, H1).
			cqSpec.setSetOperator(SetOperator.MINUS);
			cqSpec.setAdvancedQueryEnabled(true);
			cqSpec.setIncludeNestedParantheses(true);
			
			QuerySpec spec1 = new QuerySpec();
			spec1.setAdvancedQueryEnabled(true);
			
			int opi1 = spec1.appendClassList(FileFolder.class, false);
			int opi2 = spec1.appendClassList(FvHost.class, false);
			int opi3 = spec1.appendClassList(Site.class, false);
			int opi4 = spec1.appendClassList(Vault.class, false);
			spec1.appendSelectAttribute("name", opi1, false);
			spec1.appendSelectAttribute("hostName", opi2, false);
			spec1.appendWhere(new SearchCondition(FvHost.class, "siteReference.key.id", Site.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi2, opi3});
			spec1.appendAnd();
			spec1.appendWhere(new SearchCondition(FileFolder.class, "vaultReference.key.id", Vault.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi1, opi4});
			spec1.appendAnd();
			spec1.appendWhere(new SearchCondition(Vault.class, "siteReference.key.id", Site.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi4, opi3});
			spec1.appendAnd();
			spec1.appendWhere(new SearchCondition(Vault.class, "thePersistInfo.theObjectIdentifier.id", "=", new Long(PersistenceHelper.getObjectIdentifier(vault).getId())), new int[] {opi4, -1});
			spec1.appendAnd();
			// Hosts of type DEFAULT are left out of both sides, so they are never reported as
			// missing a mount.
			spec1.appendWhere(new SearchCondition(FvHost.class, "hostType", "<>", FvHostType.DEFAULT), new int[] {opi2, -1});
			
			
			QuerySpec spec2 = new QuerySpec();
			spec2.setAdvancedQueryEnabled(true);
			
			int opi11 = spec2.appendClassList(FvMount.class, false);
			int opi22 = spec2.appendClassList(FileFolder.class, false);
			int opi33 = spec2.appendClassList(FvHost.class, false);
			int opi44 = spec2.appendClassList(Site.class, false);
			int opi55 = spec2.appendClassList(Vault.class, false);
			
			spec2.appendSelectAttribute("name", opi22, false);
			spec2.appendSelectAttribute("hostName", opi33, false);

			spec2.appendWhere(new SearchCondition(FvMount.class, "roleAObjectRef.key.id", FileFolder.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi11, opi22});
			spec2.appendAnd();
			spec2.appendWhere(new SearchCondition(FvMount.class, "roleBObjectRef.key.id", FvHost.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi11, opi33});
			spec2.appendAnd();
			spec2.appendWhere(new SearchCondition(FileFolder.class, "vaultReference.key.id", Vault.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi22, opi55});
			spec2.appendAnd();
			spec2.appendWhere(new SearchCondition(Vault.class, "siteReference.key.id", Site.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi55, opi44});
			spec2.appendAnd();
			spec2.appendWhere(new SearchCondition(Vault.class, "thePersistInfo.theObjectIdentifier.id", "=", new Long(PersistenceHelper.getObjectIdentifier(vault).getId())), new int[] {opi55, -1});
			spec2.appendAnd();
			spec2.appendWhere(new SearchCondition(FvHost.class, "hostType", "<>", FvHostType.DEFAULT), new int[] {opi33, -1});
			
			cqSpec.addComponent(spec1);
			cqSpec.addComponent(spec2);
			
			QueryResult queryResult = PersistenceServerHelper.manager.query(cqSpec);
			if(queryResult != null) {
				boolean errorPrinted = false;
				while(queryResult.hasMoreElements()) {
					Object[] values = (Object[])queryResult.nextElement();
					// Each row holds exactly the two selected attributes, folder name and then
					// host name.
					if(values != null && values.length == 2) {
						// The header line is logged once, before the first missing pair.
						if(errorPrinted == false) {
							valideDuplicateFolders = false;
							logger.error("Mount is not created corresponding to :: ");
							errorPrinted = true;
						}
						String folderName = (String)values[0];
						String defaultHostName = (String)values[1];
						logger.error("\t Folder : " + folderName + "& \t Host   : " + defaultHostName);
					}
				}
				if(errorPrinted == true)
					logger.error("Create mount corresponding to above folder(s) and Host(s) to use them");
			}
		} catch(WTPropertyVetoException pv) {
			// A veto from building the specs is logged and then rethrown as WTException.
			logger.error(pv.getLocalizedMessage(), pv);
			throw new WTException(pv);
		}
		// Built only after the missing-mount scan, so valideDuplicateFolders is already set here.
		HashMap<FvHost, List<MountInfo>> validationMap = getMountsForValidation(result, true);
		int numberOfDups = 0;
		if (validationMap != null) {
			int numOfMounts = getNumberOfMounts(validationMap);
			// Returning here skips the -2 below, so missing pairs are only logged.
			if (numOfMounts <= 0) {
				return 0;
			}
			try {
				numberOfDups = FvMountValidator.validateFvMounts(validationMap, false);
			} catch (Exception e) {
				throw new WTException(e);
			}
		
			// A missing mount takes priority over the duplicate count, which is dropped.
			if(!valideDuplicateFolders) 
				numberOfDups = -2;
		}
		return numberOfDups;
	}

	/**
	 * Same as the vault overload, but limited to one folder and its mounts. Returns -2, 0 or the
	 * validator count under the same rules.
	 */
	@Override
	public int validateRelatedFvMounts(FileFolder folder, boolean failOnExp, boolean forceValidation) throws WTException {
		QuerySpec spec = new QuerySpec(FvMount.class);
		spec.appendWhere(new SearchCondition(FvMount.class, "roleAObjectRef.key.id", "=", PersistenceHelper.getObjectIdentifier(folder).getId()));
		QueryResult result = PersistenceHelper.manager.find(spec);
		boolean valideDuplicateFolders = true;
		
		try {
			// folder/host pairs of the site minus the pairs that already have a mount
			CompoundQuerySpec cqSpec = new CompoundQuerySpec();
			cqSpec.setSetOperator(SetOperator.MINUS);
			cqSpec.setAdvancedQueryEnabled(true);
			cqSpec.setIncludeNestedParantheses(true);
			
			QuerySpec spec1 = new QuerySpec();
			spec1.setAdvancedQueryEnabled(true);
			
			int opi1 = spec1.appendClassList(FileFolder.class, false);
			int opi2 = spec1.appendClassList(FvHost.class, false);
			int opi3 = spec1.appendClassList(Site.class, false);
			int opi4 = spec1.appendClassList(Vault.class, false);
			spec1.appendSelectAttribute("name", opi1, false);
			spec1.appendSelectAttribute("hostName", opi2, false);
			spec1.appendWhere(new SearchCondition(FvHost.class, "siteReference.key.id", Site.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi2, opi3});
			spec1.appendAnd();
			spec1.appendWhere(new SearchCondition(FileFolder.class, "vaultReference.key.id", Vault.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi1, opi4});
			spec1.appendAnd();
			spec1.appendWhere(new SearchCondition(Vault.class, "siteReference.key.id", Site.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi4, opi3});
			spec1.appendAnd();
			// Both sides of MINUS are limited to this folder, so only its missing hosts are
			// listed.
			spec1.appendWhere(new SearchCondition(FileFolder.class, "thePersistInfo.theObjectIdentifier.id", "=", new Long(PersistenceHelper.getObjectIdentifier(folder).getId())), new int[] {opi1, -1});
			spec1.appendAnd();
			spec1.appendWhere(new SearchCondition(FvHost.class, "hostType", "<>", FvHostType.DEFAULT), new int[] {opi2, -1});
			
			
			QuerySpec spec2 = new QuerySpec();
			spec2.setAdvancedQueryEnabled(true);
			
			int opi11 = spec2.appendClassList(FvMount.class, false);
			int opi22 = spec2.appendClassList(FileFolder.class, false);
			int opi33 = spec2.appendClassList(FvHost.class, false);
			int opi44 = spec2.appendClassList(Site.class, false);
			int opi55 = spec2.appendClassList(Vault.class, false);
			
			spec2.appendSelectAttribute("name", opi22, false);
			spec2.appendSelectAttribute("hostName", opi33, false);

			spec2.appendWhere(new SearchCondition(FvMount.class, "roleAObjectRef.key.id", FileFolder.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi11, opi22});
			spec2.appendAnd();
			spec2.appendWhere(new SearchCondition(FvMount.class, "roleBObjectRef.key.id", FvHost.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi11, opi33});
			spec2.appendAnd();
			spec2.appendWhere(new SearchCondition(FileFolder.class, "vaultReference.key.id", Vault.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi22, opi55});
			spec2.appendAnd();
			spec2.appendWhere(new SearchCondition(Vault.class, "siteReference.key.id", Site.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi55, opi44});
			spec2.appendAnd();
			spec2.appendWhere(new SearchCondition(FileFolder.class, "thePersistInfo.theObjectIdentifier.id", "=", new Long(PersistenceHelper.getObjectIdentifier(folder).getId())), new int[] {opi22, -1});
			spec2.appendAnd();
			spec2.appendWhere(new SearchCondition(FvHost.class, "hostType", "<>", FvHostType.DEFAULT), new int[] {opi33, -1});
			
			cqSpec.addComponent(spec1);
			cqSpec.addComponent(spec2);
			
			QueryResult queryResult = PersistenceServerHelper.manager.query(cqSpec);
			if(queryResult != null) {
				boolean errorPrinted = false;
				while(queryResult.hasMoreElements()) {
					Object[] values = (Object[])queryResult.nextElement();
					if(values != null && values.length == 2) {
						if(errorPrinted == false) {
							valideDuplicateFolders = false;
							logger.error("Mount is not created corresponding to :: ");
							errorPrinted = true;
						}
						String folderName = (String)values[0];
						String defaultHostName = (String)values[1];
						logger.error("\t Folder : " + folderName + "& \t Host   : " + defaultHostName);
					}
				}
				if(errorPrinted == true)
					logger.error("Create mount corresponding to above folder(s) and Host(s) to use them");
			}
		} catch(WTPropertyVetoException pv) {
			logger.error(pv.getLocalizedMessage(), pv);
			throw new WTException(pv);
		}
		Enumeration hosts = getAllHosts(folder.getVault().getSite());
		ArrayList hostList = null;
		int numOfHosts = -1;
		if(hosts != null) {
			hostList = Collections.list(hosts);
			numOfHosts = hostList.size();
		}
		HashMap<FvHost, List<MountInfo>> validationMap = getMountsForValidation(result, false);
		int numberOfDups = 0;
		if (validationMap != null) {
			int numOfMounts = getNumberOfMounts(validationMap);
			// Returning here skips the -2 below, so missing pairs for this folder are only logged.
			if (numOfMounts <= 0) {
				return 0;
			}
			try {
				numberOfDups = FvMountValidator.validateFvMounts(validationMap, false);
			} catch (Exception e) {
				throw new WTException(e);
			}
			
			if(!valideDuplicateFolders) 
				numberOfDups = -2;
		}
		return numberOfDups;
	}

	/**
	 * Same check for one host. A default cluster node is checked against all cluster mounts of its
	 * site. Any other host is checked only against its own mounts.
	 */
	@Override
	public int validateRelatedFvMounts(FvHost host, boolean failOnExp, boolean forceValidation) throws WTException {
		QuerySpec mountSpec = null;
		QueryResult result = null;
		// A default node is checked against every cluster mount of the site, not only its own.
		if (FvClusterServerHelper.isDefaultNode(host)) {
			mountSpec = FvClusterServerHelper.getSpecForAllClusterMounts(host.getSite());
			// With no cluster spec there is nothing to check. The method returns 0 before the
			// missing-mount scan runs.
			if (mountSpec == null) {
				return 0;
			}
		} else {
			mountSpec = new QuerySpec(FvMount.class);
			mountSpec.appendWhere(new SearchCondition(FvMount.class, "roleBObjectRef.key.id", "=", PersistenceHelper.getObjectIdentifier(host).getId()));
		}
		result = PersistenceHelper.manager.find(mountSpec);
		boolean valideDuplicateFolders = true;
		try {
			// folder/host pairs of the site minus the pairs that already have a mount
			CompoundQuerySpec cqSpec = new CompoundQuerySpec();
			cqSpec.setSetOperator(SetOperator.MINUS);
			cqSpec.setAdvancedQueryEnabled(true);
			cqSpec.setIncludeNestedParantheses(true);
			
			QuerySpec spec1 = new QuerySpec();
			spec1.setAdvancedQueryEnabled(true);
			
			int opi1 = spec1.appendClassList(FileFolder.class, false);
			int opi2 = spec1.appendClassList(FvHost.class, false);
			int opi3 = spec1.appendClassList(Site.class, false);
			int opi4 = spec1.appendClassList(Vault.class, false);
			spec1.appendSelectAttribute("name", opi1, false);
			spec1.appendSelectAttribute("hostName", opi2, false);
			spec1.appendWhere(new SearchCondition(FvHost.class, "siteReference.key.id", Site.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi2, opi3});
			spec1.appendAnd();
			spec1.appendWhere(new SearchCondition(FileFolder.class, "vaultReference.key.id", Vault.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi1, opi4});
			spec1.appendAnd();
			spec1.appendWhere(new SearchCondition(Vault.class, "siteReference.key.id", Site.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi4, opi3});
			spec1.appendAnd();
			// The host is fixed here, so the host type filter used by the other overloads does not
			// apply. This host is listed even if it is of type DEFAULT.
			spec1.appendWhere(new SearchCondition(FvHost.class, "thePersistInfo.theObjectIdentifier.id", "=", new Long(PersistenceHelper.getObjectIdentifier(host).getId())), new int[] {opi2, -1});
			
			
			QuerySpec spec2 = new QuerySpec();
			spec2.setAdvancedQueryEnabled(true);
			
			int opi11 = spec2.appendClassList(FvMount.class, false);
			int opi22 = spec2.appendClassList(FileFolder.class, false);
			int opi33 = spec2.appendClassList(FvHost.class, false);
			int opi44 = spec2.appendClassList(Site.class, false);
			int opi55 = spec2.appendClassList(Vault.class, false);
			
			spec2.appendSelectAttribute("name", opi22, false);
			spec2.appendSelectAttribute("hostName", opi33, false);

			spec2.appendWhere(new SearchCondition(FvMount.class, "roleAObjectRef.key.id", FileFolder.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi11, opi22});
			spec2.appendAnd();
			spec2.appendWhere(new SearchCondition(FvMount.class, "roleBObjectRef.key.id", FvHost.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi11, opi33});
			spec2.appendAnd();
			spec2.appendWhere(new SearchCondition(FileFolder.class, "vaultReference.key.id", Vault.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi22, opi55});
			spec2.appendAnd();
			spec2.appendWhere(new SearchCondition(Vault.class, "siteReference.key.id", Site.class, "thePersistInfo.theObjectIdentifier.id"), new int[] {opi55, opi44});
			spec2.appendAnd();
			spec2.appendWhere(new SearchCondition(FvHost.class, "thePersistInfo.theObjectIdentifier.id", "=", new Long(PersistenceHelper.getObjectIdentifier(host).getId())), new int[] {opi33, -1});
			
			cqSpec.addComponent(spec1);
			cqSpec.addComponent(spec2);
			
			QueryResult queryResult = PersistenceServerHelper.manager.query(cqSpec);
			if(queryResult != null) {
				boolean errorPrinted = false;
				while(queryResult.hasMoreElements()) {
					Object[] values = (Object[])queryResult.nextElement();
					if(values != null && values.length == 2) {
						if(errorPrinted == false) {
							valideDuplicateFolders = false;
							logger.error("Mount is not created corresponding to :: ");
							errorPrinted = true;
						}
						String folderName = (String)values[0];
						String defaultHostName = (String)values[1];
						logger.error("\t Folder : " + folderName + "& \t Host   : " + defaultHostName);
					}
				}
				if(errorPrinted == true)
					logger.error("Create mount corresponding to above folder(s) and Host(s) to use them");
			}
		} catch(WTPropertyVetoException pv) {
			logger.error(pv.getLocalizedMessage(), pv);
			throw new WTException(pv);
		}
		// For a default node, result holds the cluster-wide mounts from the spec above.
		HashMap<FvHost, List<MountInfo>> validationMap = getMountsForValidation(result, false);
		int numberOfDups = 0;
		if (validationMap != null) {
			int numOfMounts = getNumberOfMounts(validationMap);
			// Returning here skips the -2 below, so missing pairs for this host are only logged.
			if (numOfMounts <= 0) {
				return 0;
			}
			try {
				numberOfDups = FvMountValidator.validateFvMounts(validationMap, false);
			} catch (Exception e) {
				throw new WTException(e);
			}
			
			if(!valideDuplicateFolders) 
				numberOfDups = -2;
		}
		return numberOfDups;
	}	
}
