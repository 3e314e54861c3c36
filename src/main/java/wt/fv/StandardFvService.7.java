package wt.fv;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import org.apache.log4j.Logger;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.intersvrcom.Site;
import wt.objectstorage.ContentFile;
import wt.objectstorage.ContentManagerFactory;
import wt.pom.Transaction;
import wt.query.ClassAttribute;
import wt.query.CompoundQuerySpec;
import wt.query.OrderBy;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.query.SetOperator;
import wt.services.ManagerServiceFactory;
import wt.services.StandardManager;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class StandardFvService extends StandardManager implements FvService, FvServiceSvr, Serializable {

	private static FvSurrogate surrogate = new FvSurrogate();
	private static final Logger logger;
	
	@Override
	public int validateRelatedFvMounts(FvMount fvMount, boolean writable, boolean fixError) throws WTException {
		// first verify the mount...
		if (FvClusterServerHelper.isDefaultNode(fvMount.getHost())) {
			// Mounts on the default node are not checked, and 1 is returned at once.
			return 1;  // for localhost there's no restriction, return
		}

		int returnValue = 0;
		HashMap mounts = getMountsForValidation(fvMount);

		if (mounts != null) {
			int numMountsOnPassedHost = getNumberOfMounts(mounts);
			// if for the passed host no mounts are defined then return otherwise get next
			// validation...
			if (numMountsOnPassedHost <= 0) {
				// A host with no mounts is reported as 0 without calling the validator.
				return 0;
			}

			try {
				returnValue = FvMountValidator.validateFvMounts(mounts, false);
			} catch (Exception exp) {
				throw new WTException(exp);
			}
		}
		return returnValue;
	}

	@Override
	public int validateRelMounts(java.util.Vector v, boolean valid, boolean writable) throws WTException {
		// An empty vector makes firstElement throw NoSuchElementException. Only the first element
		// decides which overload runs.
		Object obj = v.firstElement();

		StandardFvService gs = (StandardFvService) ManagerServiceFactory.getDefault()
				.getManager(StandardFvService.class);
		// The first matching type wins. -1 means no registered manager or an unsupported element
		// type.
		if (gs != null) {
			if (obj instanceof Vault)
				return gs.validateRelatedFvMounts((Vault) obj, valid, writable);
			if (obj instanceof FvMount)
				return gs.validateRelatedFvMounts((FvMount) obj, valid, writable);
			if (obj instanceof FileFolder)
				return gs.validateRelatedFvMounts((FileFolder) obj, valid, writable);
			if (obj instanceof FvHost)
				return gs.validateRelatedFvMounts((FvHost) obj, valid, writable);
			if (obj instanceof Site)
				return gs.validateRelatedFvMounts((Site) obj, valid, writable);
		}
		return -1;
	}

	@Override
	public Enumeration getAllHosts(Site site) throws WTException {
		QueryResult qr = new QueryResult();
		// A site that is not persistent yields an empty result instead of a query.
		if (PersistenceHelper.isPersistent(site)) {
			qr = PersistenceHelper.manager.navigate(site, "host", SiteHostLink.class);
		}
		return qr;
	}

	@Override
	public Vector getLocalVaults(Site aSite) throws WTException {
		Vector vaults = new Vector();
		// restricting the search to the FvVaults related to the site
		Enumeration enm = surrogate.doGetVaultsOfType(aSite, FvVault.class.getName());
		while (enm.hasMoreElements()) {
			vaults.addElement(enm.nextElement());
		}
		return vaults;
	}

	@Override
	public Vector getAllFolders(Site site, Vault vault) throws WTException {
		Vector vec = surrogate.doGetFolders(site, vault);
		return vec;
	}

	@Override
	public FvHost addHostToSite(Site s, FvHost h) throws WTException {
		FvHost fvh = null;
		Transaction transaction = new Transaction();
		try {
			// The host is locked before it is restored, so the site reference is set on the
			// current row and no concurrent update can interleave before commit.
			transaction.start();
			PersistenceServerHelper.manager.lock(h);
			fvh = (FvHost) PersistenceServerHelper.manager.restore(h);
			fvh.setSiteReference(ObjectReference.newObjectReference(s));
			PersistenceServerHelper.manager.update(fvh);
			transaction.commit();
			// Clearing transaction after commit makes the finally block roll back only when commit
			// was not reached, for any exception.
			transaction = null;
		} catch (WTPropertyVetoException wtpve) {
			throw new WTException(wtpve);
		} finally {
			if (transaction != null) {
				transaction.rollback();
			}
		}
		return fvh;
	}

	@Override
	public Vault addVaultToSite(Site s, Vault v) throws WTException {
		// Both objects are restored so the save works on their persisted state rather than the
		// caller's copies.
		Site site = (Site) PersistenceServerHelper.manager.restore(s);
		Vault vault = (Vault) PersistenceServerHelper.manager.restore(v);
		try {
			vault.setSite(site);
			return (Vault) PersistenceHelper.manager.save(vault);
		} catch (WTPropertyVetoException wtpve) {
			throw new WTException(wtpve);
		}
	}

	@Override
	public Enumeration getLocalFolders(Site site, Vault v) throws WTException {
		Vector vec = surrogate.doGetFolders(site, v);
		return vec.elements();
	}

	@Override
	public Vector getSiteMounts(Site aSite) throws WTException {
		Vector folderMountPair = new Vector();
		QuerySpec qs = new QuerySpec();
		int iMount = qs.addClassList(FvMount.class, true);
		int iHost = qs.addClassList(FvHost.class, true);
		int iFolder = qs.addClassList(FileFolder.class, true);

		// Joins mount, host and folder. The mount's role B is the host and role A is the folder,
		// and the host must belong to the site.
		SearchCondition searchcond = new SearchCondition(FvHost.class, "siteReference.key.id",
				"=", ((wt.fc.PersistenceHelper.getObjectIdentifier(aSite)).getId()));
		qs.appendWhere(searchcond, iHost, -1);
		qs.appendAnd();

		SearchCondition sc2 = new SearchCondition(FvHost.class, "thePersistInfo.theObjectIdentifier.id", FvMount.class,
				"roleBObjectRef.key.id");
		qs.appendWhere(sc2, iHost, iMount);
		qs.appendAnd();
		SearchCondition sc3 = new SearchCondition(FileFolder.class, "thePersistInfo.theObjectIdentifier.id",
				FvMount.class, "roleAObjectRef.key.id");
		qs.appendWhere(sc3, iFolder, iMount);

		QueryResult qr = PersistenceHelper.manager.find(qs);
		while (qr.hasMoreElements()) {
			Object[] o = (Object[]) qr.nextElement();
			FvMount fm = (FvMount) o[iMount];
			FvHost fh = (FvHost) o[iHost];
			FileFolder ff = (FileFolder) o[iFolder];
			try {
				// The joined host and folder are set on each mount, so callers get them without a
				// further fetch.
				fm.setFolder(ff);
				fm.setHost(fh);
			} catch (WTPropertyVetoException wtpve) {
				throw new WTException(wtpve);
			}
			folderMountPair.addElement(fm); // fetch only FvMount objects
		}
		qs = null;
		qr = null;
		return folderMountPair;
	}

	/**
	 * Returns the content items on the vault <b>v</b> that are to be revaulted,
	 * collected over the ContentHolder classes of the vault. The Vector queryInfo
	 * passed in records how far the search has progressed, so that it can be
	 * resumed by calling this method repeatedly.
	 * 
	 * @param v         The source vault
	 * @param maxObjs   the maximum number of objects that will be returned to be
	 *                  revaulted
	 * @param queryInfo a Vector containing information on what is to be searched
	 *                  for
	 * @return a Vector containing the found objects, followed by queryInfo
	 * @exception WTPropertyVetoException
	 */
	@Override
	public Vector getAllRevaultableItems(Vault v, java.util.Vector queryInfo, int maxObjs)
			throws WTException, WTPropertyVetoException {
		Vector classes = findAllContHolderClasses(v); // all the "ContentHolder" classes
		// Element 0 of queryInfo is the stage marker, a "class,offset" string such as
		// "wt.fv.FvItem,0". The rest are class names already started. queryInfo must hold at least
		// the marker.
		String startingInfo = (String) queryInfo.elementAt(0);
		logger.debug("\n\n ====== ENTERING getAllRevaultableItems, startingInfo: " + startingInfo + "; allNeeded: "
				+ classes);
		Vector toBeProcessed = new Vector();

		// When queryInfo holds more than the stage marker, its last element is the class a
		// previous call stopped in, so it is resumed before any new class.
		if (queryInfo.size() > 1) {
			toBeProcessed.addElement(queryInfo.lastElement());
		}
		// all classes except the one last done...
		for (int classCounter = 0; classCounter < classes.size(); classCounter++) {
			String aClass = (String) classes.elementAt(classCounter);
			// A class already named in queryInfo is skipped, which is how classes finished on
			// earlier calls stay finished. The class still in progress was added to toBeProcessed
			// ahead of this loop.
			if (!queryInfo.contains(aClass) && (queryInfo.size() == 1
					|| (queryInfo.size() > 1 && !aClass.equals(queryInfo.lastElement())))) {
				toBeProcessed.addElement(aClass);
			}
		}

		QueryResult qr = new QueryResult();
		logger.debug("ContentHolder classes for Vault: " + v.getName() + ": toBeProcessed: " + toBeProcessed);
		Vector result = new Vector();
		// the current number of objects read is zero
		int numObjs = maxObjs - result.size();

		for (Enumeration classesEn = toBeProcessed.elements(); classesEn.hasMoreElements() && (numObjs > 0);) {
			String aClass = (String) classesEn.nextElement();
			// a class not yet recorded in queryInfo is started from the StreamData stage
			if (!queryInfo.contains(aClass)) {
				queryInfo.addElement(aClass);
				queryInfo.setElementAt("wt.content.StreamData,0", 0);
			}

			qr = null;
			Class theClazz = null;
			try {
				// Class names are trimmed before loading. An unknown class name aborts the whole
				// call as a WTException.
				theClazz = Class.forName(aClass.trim());
			} catch (ClassNotFoundException cnfe) {
				throw new WTException(cnfe);
			}

			String startInfo = (String) queryInfo.elementAt(0);
			// StreamData items are collected before FvItem items. The marker moves to
			// "wt.fv.FvItem,0" only if budget is left. Otherwise it stays, so the next call
			// resumes the StreamData stage of this class.
			if (startInfo.startsWith("wt.content.StreamData")) {
				getAllRevaultableItems(v, theClazz, queryInfo, result, "wt.content.StreamData", maxObjs,
						numObjs);
				// For example, with maxObjs 100 and 60 StreamData items found, numObjs becomes 40
				// and the FvItem pass may add at most 40 more.
				numObjs = maxObjs - result.size();
				if (numObjs > 0) {
					queryInfo.setElementAt("wt.fv.FvItem,0", 0);
				}
			}
			if (numObjs > 0) {
				getAllRevaultableItems(v, theClazz, queryInfo, result, "wt.fv.FvItem", maxObjs,
						numObjs);
				numObjs = maxObjs - result.size();
			}

		}

		// add the queryInfo to the result
		result.addElement(queryInfo);
		logger.debug(" ====== leaving getAllRevaultableItems...size of returned: " + result + "; queryInfo: "
				+ queryInfo);
		qr = null;
		return result;
	}

	/**
	 * Returns an array of Strings with the names of the files in the directory
	 * of the given mount.
	 * 
	 * @param  mount   the fv mount
	 * @return the list of file names
	 * @exception WTException
	 * @deprecated
	 */
	@Override
	@Deprecated
	public String[] getFileLists(FvMount mount) throws WTException {
		final String srcMountFolder = mount.getPath();
		final ContentFile mountFolder = ContentManagerFactory.getContentManager(FvHelper.service.getMountType(mount))
				.createNewFile(srcMountFolder);
		if (mountFolder.exists() && mountFolder.isDirectory()) {
			ContentFile[] sourceFolder = mountFolder.listFiles(null);
			List<String> fileNames = new ArrayList<>();
			for (ContentFile aFile : sourceFolder) {
				fileNames.add(aFile.getName());
			}
			// A missing path, or one that is not a directory, is logged and raised as resource
			// message 44 with the absolute path.
			return fileNames.toArray(new String[1]);
		} else { // folder does not exist or is not a directory...
			logger.error("The mount folder: \"" + mountFolder.getAbsolutePath()
					+ "\" does not exist, or is not a directory.");
			throw new WTException("wt.fv.fvResource", "44",
					new Object[] { mountFolder.getAbsolutePath() });
		}
	}

	@Override
	public int validateRelatedFvMounts(Site site, boolean valid, boolean writable) throws WTException {
		int isValid = 0;
		boolean allGood = true;
		try {
			CompoundQuerySpec qSpec = new CompoundQuerySpec();
			// The MINUS leaves the folder/host pairs of this site that share a vault's site but
			// have no FvMount linking them. Each component selects exactly folder name and host
			// name, so every row of the difference has two columns.
			qSpec.setSetOperator(SetOperator.MINUS);
			qSpec.setAdvancedQueryEnabled(true);
			qSpec.setIncludeNestedParantheses(true);

			/* 1st qspec for finding Host & FileFolder having same Site in Site-FV mapping, 
			whether or not a link between FileFolder & FvHost exists in the FvMount linkage table 
			*/
			QuerySpec qSpecA = new QuerySpec();
			qSpecA.setAdvancedQueryEnabled(true);

			int iA_FileFolder = qSpecA.appendClassList(FileFolder.class, false);
			int iA_FvHost = qSpecA.appendClassList(FvHost.class, false);
			int iA_Site = qSpecA.appendClassList(Site.class, false);
			int iA_Vault = qSpecA.appendClassList(Vault.class, false);

			qSpecA.appendSelectAttribute("name", iA_FileFolder, false);
			qSpecA.appendSelectAttribute("hostName", iA_FvHost, false);

			int[] siteIndexes1 = { iA_FvHost, iA_Site };
			qSpecA.appendWhere(new SearchCondition(FvHost.class, "siteReference.key.id",
					Site.class, "thePersistInfo.theObjectIdentifier.id"), siteIndexes1);
			qSpecA.appendAnd();

			int[] siteIndexes2 = { iA_FileFolder, iA_Vault };
			qSpecA.appendWhere(new SearchCondition(FileFolder.class, "vaultReference.key.id",
					Vault.class, "thePersistInfo.theObjectIdentifier.id"), siteIndexes2);
			qSpecA.appendAnd();

			int[] siteIndexes3 = { iA_Vault, iA_Site };
			qSpecA.appendWhere(new SearchCondition(Vault.class, "siteReference.key.id",
					Site.class, "thePersistInfo.theObjectIdentifier.id"), siteIndexes3);
			qSpecA.appendAnd();

			int[] siteIndexes4 = { iA_Site, -1 };
			qSpecA.appendWhere(new SearchCondition(Site.class, "thePersistInfo.theObjectIdentifier.id",
					"=", new Long(((wt.fc.PersistenceHelper.getObjectIdentifier(site)).getId()))),
					siteIndexes4);
			qSpecA.appendAnd();

			int[] fvHost4 = { iA_FvHost, -1 };
			qSpecA.appendWhere(
					new SearchCondition(FvHost.class, "hostType", "<>",
							FvHostType.DEFAULT),
					fvHost4);

			/* 2nd qspec for finding Host & FileFolder having same Site in Site-FV mapping, 
			   where a link between FileFolder & FvHost is found in the FvMount linkage table 
			*/
			QuerySpec qSpecB = new QuerySpec();
			qSpecB.setAdvancedQueryEnabled(true);

			int iB_FvMount = qSpecB.appendClassList(FvMount.class, false);
			int iB_FileFolder = qSpecB.appendClassList(FileFolder.class, false);
			int iB_FvHost = qSpecB.appendClassList(FvHost.class, false);
			int iB_Site = qSpecB.appendClassList(Site.class, false);
			int iB_Vault = qSpecB.appendClassList(Vault.class, false);

			qSpecB.appendSelectAttribute("name", iB_FileFolder, false);
			qSpecB.appendSelectAttribute("hostName", iB_FvHost, false);

			int[] siteIndexesB = { iB_FvMount, iB_FileFolder };
			qSpecB.appendWhere(new SearchCondition(FvMount.class, "roleAObjectRef.key.id",
					FileFolder.class, "thePersistInfo.theObjectIdentifier.id"), siteIndexesB);
			qSpecB.appendAnd();

			int[] siteIndexes1B = { iB_FvMount, iB_FvHost };
			qSpecB.appendWhere(new SearchCondition(FvMount.class, "roleBObjectRef.key.id",
					FvHost.class, "thePersistInfo.theObjectIdentifier.id"), siteIndexes1B);
			qSpecB.appendAnd();

			int[] siteIndexes2B = { iB_FileFolder, iB_Vault };
			qSpecB.appendWhere(new SearchCondition(FileFolder.class, "vaultReference.key.id",
					Vault.class, "thePersistInfo.theObjectIdentifier.id"), siteIndexes2B);
			qSpecB.appendAnd();

			int[] siteIndexes3B = { iB_Vault, iB_Site };
			qSpecB.appendWhere(new SearchCondition(Vault.class, "siteReference.key.id",
					Site.class, "thePersistInfo.theObjectIdentifier.id"), siteIndexes3B);
			qSpecB.appendAnd();

			int[] siteIndexes4B = { iB_Site, -1 };
			qSpecB.appendWhere(new SearchCondition(Site.class, "thePersistInfo.theObjectIdentifier.id",
					"=", new Long(((wt.fc.PersistenceHelper.getObjectIdentifier(site)).getId()))),
					siteIndexes4B);
			qSpecB.appendAnd();

			int[] fvHost4B = { iB_FvHost, -1 };
			qSpecB.appendWhere(
					new SearchCondition(FvHost.class, "hostType", "<>",
							FvHostType.DEFAULT),
					fvHost4B);

			qSpec.addComponent(qSpecA);
			qSpec.addComponent(qSpecB);
			QueryResult queryResult = PersistenceServerHelper.manager.query(qSpec);
			if (queryResult != null) {
				int count = 0;
				while (queryResult.hasMoreElements()) {
					Object[] results = (Object[]) queryResult.nextElement();
					if (results != null && results.length == 2) {
						// count only guards the header line, so it never exceeds 1. The
						// folder/host line is logged for every row.
						if (count == 0) {
							allGood = false;
							logger.error("Mount is not created corresponding to :: ");
							count++;
						}
						String folderName = (String) results[0];
						String hostName = (String) results[1];
						logger.error("\t Folder :" + folderName + "& \t Host   :" + hostName);
					}
				}
				if (count > 0) {
					logger.error(
							"Create mount corresponding to above folder(s) and Host(s) to use them");
				}
			}
		} catch (WTPropertyVetoException wtpve) {
			logger.error(wtpve.getLocalizedMessage(), wtpve);
			throw new WTException(wtpve);
		}
		// Collects every mount whose host belongs to this site, whatever its folder, and validates
		// them as a set.
		QuerySpec qs = new QuerySpec();
		qs.setAdvancedQueryEnabled(true);
		int indexes1 = qs.addClassList(FvMount.class, true);
		int indexes2 = qs.addClassList(FvHost.class, false);
		SearchCondition sc1 = new SearchCondition(FvMount.class, "roleBObjectRef.key.id",
				FvHost.class, "thePersistInfo.theObjectIdentifier.id");
		qs.appendWhere(sc1, indexes1, indexes2);
		qs.appendAnd();

		SearchCondition sc2 = new SearchCondition(FvHost.class, "siteReference.key.id",
				"=", ((wt.fc.PersistenceHelper.getObjectIdentifier(site)).getId()));
		qs.appendWhere(sc2, indexes2, -1);

		QueryResult qr = PersistenceHelper.manager.find(qs);
		HashMap mounts = getMountsForValidation(qr, true);

		if (mounts != null) {
			int numMountsOnHosts = getNumberOfMounts(mounts);
			// if there are no mounts on the hosts then they are valid
			if (numMountsOnHosts <= 0) {
				return isValid;
			}

			try {
				isValid = FvMountValidator.validateFvMounts(mounts, true);
			} catch (Exception exp) {
				throw new WTException(exp);
			}
			// Unmounted pairs override the validator's result with -2. This happens only when the
			// site has mounts to validate. With no mounts, 0 is returned even if unmounted pairs
			// were logged.
			if (!allGood)
				isValid = -2; // Common Error code to Mount not Create
		}
		return isValid;
	}

	/**
	 * Returns the Collection of all the RootFolders in the vault vlt.
	 **/
	@Override
	public Collection getRootFolders(Vault vlt) throws WTException {
		QuerySpec qs = new QuerySpec();
		qs.setAdvancedQueryEnabled(true);
		int rootFolderIdx = qs.appendClassList(RootFolder.class, true);
		int vaultIdx = qs.appendClassList(Vault.class, false);
		qs.appendWhere(new SearchCondition(Vault.class, "thePersistInfo.theObjectIdentifier.id", "=",
				((PersistenceHelper.getObjectIdentifier(vlt)).getId())), vaultIdx);
		qs.appendAnd();
		qs.appendWhere(
				new SearchCondition(RootFolder.class, "vaultReference.key.id", Vault.class,
						"thePersistInfo.theObjectIdentifier.id"),
				rootFolderIdx, vaultIdx);
		OrderBy orderBy = new OrderBy(new ClassAttribute(RootFolder.class, "seqNumber") //$NON-NLS-1$
				, false);
		// Root folders are returned in seqNumber order.
		qs.appendOrderBy(orderBy, qs.getFromClause().getPosition(RootFolder.class));

		if (logger.isDebugEnabled()) {
			logger.debug("getRootFolders: Query=" + qs);
		}
		QueryResult qr = PersistenceHelper.manager.find(qs);
		List<RootFolder> rootFolders = new ArrayList<RootFolder>();

		while (qr.hasMoreElements()) {
			Object[] o = (Object[]) qr.nextElement();
			// RootFolder is the first class in the list, so it sits at index 0 of each row.
			RootFolder rootFolder = (RootFolder) o[0];
			rootFolders.add(rootFolder);
		}
		return rootFolders;
	}

	private List<RootFolder> getRootFoldersOfSite(Site aSite) throws WTException {
		List<RootFolder> rootFolders = new ArrayList<RootFolder>();
		// A null site gives an empty list rather than an exception.
		if (aSite == null) {
			return rootFolders;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("getRootFoldersOfSite: Retrieving RootFolders of the site " + aSite.getName());
		}
		QuerySpec qs = new QuerySpec();
		int rootFolderIdx = qs.appendClassList(RootFolder.class, true);
		int vaultIdx = qs.appendClassList(Vault.class, false);
		qs.appendWhere(
				new SearchCondition(Vault.class, "siteReference.key.id", "=",
						((PersistenceHelper.getObjectIdentifier(aSite)).getId())),
				new int[] { vaultIdx });
		qs.appendAnd();
		qs.appendWhere(
				new SearchCondition(RootFolder.class, "vaultReference.key.id", Vault.class,
						"thePersistInfo.theObjectIdentifier.id"),
				new int[] { rootFolderIdx, vaultIdx });

		QueryResult qr = PersistenceHelper.manager.find(qs);
		while (qr.hasMoreElements()) {
			Object[] o = (Object[]) qr.nextElement();
			RootFolder rootFolder = (RootFolder) o[rootFolderIdx];
			rootFolders.add(rootFolder);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("getRootFoldersOfSite: Found " + rootFolders.size() + " root folders for site.");
		}
		return rootFolders;
	}

	private List<FileFolder> getFoldersWithoutRootFolderOfSite(Site aSite) throws WTException {
		List<FileFolder> folders = new ArrayList<FileFolder>();
		if (aSite == null) {
			return folders;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("getFoldersWithoutRootFolderOfSite: Retrieving FileFolders of the site " + aSite.getName()
					+ " which do not have root folder");
		}

		QuerySpec qs = new QuerySpec();
		int folderIdx = qs.appendClassList(FileFolder.class, true);
		int vaultIdx = qs.appendClassList(Vault.class, false);
		qs.appendWhere(
				new SearchCondition(Vault.class, "siteReference.key.id", "=",
						((PersistenceHelper.getObjectIdentifier(aSite)).getId())),
				new int[] { vaultIdx });
		qs.appendAnd();
		qs.appendWhere(
				new SearchCondition(FileFolder.class, "vaultReference.key.id", Vault.class,
						"thePersistInfo.theObjectIdentifier.id"),
				new int[] { folderIdx, vaultIdx });
		qs.appendAnd();
		// A root folder reference id of 0 selects folders that have no root folder.
		qs.appendWhere(
				new SearchCondition(FileFolder.class, "rootFolderReference.key.id", "=",
						0L),
				new int[] { folderIdx });
		QueryResult qr = PersistenceHelper.manager.find(qs);

		while (qr.hasMoreElements()) {
			Object[] o = (Object[]) qr.nextElement();
			FileFolder fileFolder = (FileFolder) o[folderIdx];
			folders.add(fileFolder);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("getFoldersWithoutRootFolderOfSite: Found " + folders.size() + " folders for site.");
		}
		return folders;
	}

	/** Mounts a RootFolder on the host under the given folder name.
	 **/
	@Override
	public RootMount mountRootFolder(FvHost host, RootFolder rootFolder, String folderName) throws WTException {
		// Defaults to no replacement of an existing root folder and no folder creation.
		return mountRootFolder(host, rootFolder, folderName, false, false);
	} // end of mountRootFolder

	/**
	 * @param  replaceExisting  set to true, if the existing RootFolder has to be
	 *                          replaced
	 * @deprecated
	 **/
	@Override
	@Deprecated
	public RootMount mountRootFolder(FvHost host, RootFolder rootFolder, String folderName, boolean replaceExisting)
			throws WTException {
		return mountRootFolder(host, rootFolder, folderName, replaceExisting, false);
	} // end of mountRootFolder

	@Override
	public RootMount mountRootFolder(FvHost host, RootFolder rootFolder, String folderName, String mountType)
			throws WTException {
		return mountRootFolder(host, rootFolder, folderName, mountType, false, false, false);
	}

	/**
	 * @param replaceExisting	set to true, if the existing RootFolder has to be replaced
	 * @deprecated
	 */
	@Override
	@Deprecated
	public RootMount mountRootFolder(FvHost host, RootFolder rootFolder, String folderName, String mountType, boolean replaceExisting)
			throws WTException {
		return mountRootFolder(host, rootFolder, folderName, mountType, replaceExisting, false, false);
	}

	/**
	 * @param  replaceExisting  set to true, if the existing RootFolder has to be
	 *                          replaced
	 * @param  createFolder     set to true, if the folder has to be created, if it
	 *                          does not exists
	 **/
	public RootMount mountRootFolder(FvHost host, RootFolder rootFolder, String folderName, boolean replaceExisting,
			boolean createFolder) throws WTException {
		// The boolean-only overload passes a null mount type.
		return mountRootFolder(host, rootFolder, folderName, null, replaceExisting, createFolder, false);
	} // end of mountRootFolder

} // end of class StandardFvService
