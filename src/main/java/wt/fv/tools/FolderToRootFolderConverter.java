package wt.fv.tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.access.NotAuthorizedException;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fv.FileFolder;
import wt.fv.FvHelper;
import wt.fv.FvHost;
import wt.fv.FvMount;
import wt.fv.FvServerHelper;
import wt.fv.FvService;
import wt.fv.FvVault;
import wt.fv.RootFolder;
import wt.fv.RootMount;
import wt.fv.StandardFvService;
import wt.fv.Vault;
import wt.fv.master.MasterHelper;
import wt.intersvrcom.InterSvrComHelper;
import wt.intersvrcom.Site;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.method.RemoteAccess;
import wt.method.RemoteMethodServer;
import wt.objectstorage.ContentFile;
import wt.objectstorage.ContentFileFilter;
import wt.objectstorage.ContentManagerFactory;
import wt.objectstorage.ContentStorageManager;
import wt.objectstorage.exception.ObjectStorageException;
import wt.pds.StatementSpec;
import wt.pom.Transaction;
import wt.pom.TransactionListener;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.LightweightServiceHelper;
import wt.services.ManagerServiceFactory;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;
import wt.wrmf.delivery.ActionShippingItem;
import wt.wrmf.delivery.MethodInvocationDesc;
import wt.wrmf.delivery.ShippingHelper;
import wt.wrmf.delivery.SiteAddress;
import wt.wrmf.delivery.TransportType;
import wt.wrmf.delivery.WTDeliveryException;

/*
 * This tool is used to recreate folders as root folders.
 * For each folder in a selected vault, a root folder is created and
 * each mount of the folder is unmounted and recreated as a root mount
 * with the same path.
 * The original folder then becomes the sub-folder of the new root folder,
 * and its contents are moved to the path of the resulting sub-folder mount.
 */
public class FolderToRootFolderConverter {

	/**
	 * Names the nested Server class, because LightweightServiceHelper.invoke looks up
	 * _server_processVault on the class given here, and that method lives in Server.
	 */
	private static final String CLASSNAME = Server.class.getName();

	private static final String RESOURCE = "wt.fv.fvResource";

	private boolean checkWholeSystem = true;

	private static int DEBUG = 0;

	private ArrayList<Vault> vaultsList = null;
	private static WTProperties properties = null;
	private static boolean VERBOSE = false;
	private static final Logger logger = LogR.getLogger("wt.fv.tools");
	
	static {
		// A failure to read the local properties only logs a warning, and VERBOSE then stays
		// false. A later -debug argument replaces the logger level set here.
		try {
			properties = WTProperties.getLocalProperties();
			VERBOSE = properties.getProperty("wt.fv.verbose", false);
			if (VERBOSE)
				logger.setLevel(Level.ALL);
		} catch (Exception ex) {
			logger.warn("Error initializing " + FolderToRootFolderConverter.class.getName(), ex);
		}
	}

	// Delimiter separating the individual paths in a list of paths.
	private static final String BACKUPED_FILE_NAMES_DELIMITER = ";";

	/**
	 * Each vault is converted in its own server call. _server_processVault reports its own failure
	 * in the returned message, so a vault that fails does not stop the ones after it. A
	 * WTException from argument handling or from the call itself ends the run.
	 */
	public static void main(String args[]) {
		FolderToRootFolderConverter tfc = new FolderToRootFolderConverter();
		try {
			tfc.processArguments(args);
			if (tfc.vaultsList != null) {
				for (Vault vault : tfc.vaultsList) {
					String rvMsg = tfc._serverRequester_processVault(vault);
					System.out.println("\n" + rvMsg);
				}
			}
		} catch (WTException we) {
			logger.error(we.getLocalizedMessage());
			logger.debug("", we);
		}
	}

	/**
	 * Arguments are split at the first '=', and a bare name maps to null. A repeated name keeps
	 * only its last value. Options are handled in HashMap key order, not command-line order, so
	 * -usage and the listing options exit whenever they are reached, possibly after -vaults was
	 * already resolved.
	 */
	private void processArguments(String[] args) throws WTException {
		String argName, argValue;
		int index = -1;
		String user = null;
		String passwd = null;
		HashMap<String, String> argMap = new HashMap<String, String>(args.length * 2);
		if (logger.isInfoEnabled()) {
			for (int i = 0; i < args.length; i++) {
				logger.info(args[i].startsWith("-password") ? "-password=****" : args[i]);
			}
		}
		for (int i = 0; i < args.length; i++) {
			index = args[i].indexOf('=');
			// An argument starting with '=' would have an empty name.
			if (index == 0) {
				throw new WTException(
						"Argument \"" + args[i] + "\" is invalid.  Please run with -usage option for a list of valid command line arguments.");
			}
			if (index >= 0) {
				argMap.put(args[i].substring(0, index), args[i].substring(index + 1));
			} else {
				argMap.put(args[i], null);
			}
		}
		// User and password are applied to the default RemoteMethodServer and removed from the map
		// before processArg runs, which would otherwise reject them as unrecognized.
		if (argMap.containsKey("-user")) { // Get user name
			user = argMap.get("-user");
			if (user != null && !user.equals("")) {
				RemoteMethodServer rms = RemoteMethodServer.getDefault();
				rms.setUserName(user);
			}
			argMap.remove("-user");
		}
		if (argMap.containsKey("-password")) { // Get password
			passwd = argMap.get("-password");
			// Unlike the user name, only a missing password value is skipped.
			if (passwd != null) {
				RemoteMethodServer rms = RemoteMethodServer.getDefault();
				rms.setPassword(passwd);
			}
			argMap.remove("-password");
		}
		Iterator<String> argKeyList = argMap.keySet().iterator();
		while (argKeyList.hasNext()) {
			argName = argKeyList.next();
			argValue = argMap.get(argName);
			processArg(argName, argValue);
		}
		// Nothing is converted without -vaults. The whole system is never processed implicitly.
		if (checkWholeSystem) {
			throw new WTException("A list of vaults that need to be converted has to be supplied.");
		}
	}

	/**
	 * Runs Server._server_processVault in the method server and returns its status message, for
	 * success and for failure alike.
	 */
	private String _serverRequester_processVault(Vault vault) throws WTException {
		String r_vaultName = null;
		r_vaultName = (String) LightweightServiceHelper.invoke("_server_processVault", CLASSNAME, new Class<?>[] { Vault.class }, new Object[] { vault });

		return r_vaultName;
	}

	private void printUsage() {
		System.out.println("To list existing vaults and folders, run the tool with the -listVaultsFolders");
		System.out.println("   or -listRemoteVaultsFolders option");
		System.out.println("To convert folders to root folders, run the tool with the -vaults option");
		System.out.println("For each folder of each vault passed in the -vaults argument:");
		System.out.println("   The folder is unmounted and in each folder's place, a new root folder");
		System.out.println("   is created with a root mount path corresponding to the original folder's");
		System.out.println("   mount path.\n");
		System.out.println("List of valid arguments:");
		System.out.println("  -user=<adminid>                     User Id of the Administrator user");
		System.out.println("  -password=<adminpassword>           Password of the Administrator user");
		System.out.println("  -vaults=<vault1,vault2..>           Only folders in specified local/remote");
		System.out.println("                                         vaults will be converted");
		System.out.println("  -listVaultsFolders                  Print vault and folder names and exit");
		System.out.println("  -listRemoteVaultsFolders            Print vault and folder names on remote");
		System.out.println("                                         sites and exit");
		System.out.println("  -usage                              Print list of valid arguments and exit");
		System.out.println("  -debug=<level>                      Print additional info/debug messages.");
		System.out.println("                                         Valid values range from 1 to 3");
		System.out.println("                                         (1 - least detailed, 3 - most detailed)");
	}

	private void processArg(String argName, String argValue) throws WTException {
		if (argName.equalsIgnoreCase("-vaults")) {
			checkWholeSystem = false;
			addVaultsToCheck(argValue);
		} else if (argName.equalsIgnoreCase("-listVaultsFolders")) {
			listVaultsFolders();
			System.exit(0);
		} else if (argName.equalsIgnoreCase("-listRemoteVaultsFolders")) {
			listRemoteVaultsFolders();
			System.exit(0);
		} else if (argName.equalsIgnoreCase("-usage")) {
			printUsage();
			System.exit(0);
		} else if (argName.equalsIgnoreCase("-debug")) {
			try {
				DEBUG = Integer.parseInt(argValue);
			} catch (NumberFormatException nfe) {
				DEBUG = 0;
			}
			// An out-of-range level is reported but still stored in DEBUG. The switch below then
			// leaves the logger level unchanged.
			if (DEBUG < 1 || DEBUG > 3) {
				System.out.println("Valid values for argument -debug are from 1 to 3. " + "Any other values are ignored.\n");
			}
			switch (DEBUG) {
				case 1:
					logger.setLevel(Level.INFO);
					break;
				case 2:
					logger.setLevel(Level.DEBUG);
					break;
				case 3:
					logger.setLevel(Level.TRACE);
					break;
			}
		} else {
			throw new WTException(
					"Argument \"" + argName + "\" is not recognized. " + "Please run with -usage option for a list of valid command line arguments.");
		}
	}

	/**
	 * Folders are grouped by their vault. Every vault of the local site, local and remote, is
	 * printed even when it has no folders, and a folder whose vault is not in that list is not
	 * printed.
	 */
	private void listVaultsFolders() throws WTException {
		try {
			SessionHelper.manager.setAdministrator();
		} catch (NotAuthorizedException nae) {
			throw new WTException(nae,
					"This tool can only be run by a user in the Administrators group, " + "please relogin with an administrator username and password");
		}
		Site localSite = InterSvrComHelper.service.getLocalSite();
		Enumeration<FileFolder> folders = FvHelper.service.getAllFolders(localSite, null).elements();
		Vault tmpVault = null;
		FileFolder tmpFolder = null;
		HashMap<Vault, Vector<FileFolder>> folderMap = new HashMap<Vault, Vector<FileFolder>>();
		Vector<FileFolder> fv = null;
		Vector<Vault> v = FvHelper.service.getLocalVaults(localSite);
		v.addAll(MasterHelper.service.getRemoteVaults(localSite));

		while (folders.hasMoreElements()) {
			tmpFolder = folders.nextElement();
			tmpVault = tmpFolder.getVault();
			fv = folderMap.get(tmpVault);
			if (fv == null) {
				fv = new Vector<FileFolder>();
				folderMap.put(tmpVault, fv);
			}
			fv.addElement(tmpFolder);
		}
		System.out.println("Listing vaults with their folders:");
		System.out.println("Site [" + localSite.getName() + "]");
		for (Vault vault : v) {
			if (vault instanceof FvVault) {
				System.out.println("   FV Vault [" + vault.getName() + "]" + ((vault.isForCachedItems()) ? "(Cache)" : ""));
			} else {
				System.out.println("   Replica Vault [" + vault.getName() + "]" + ((vault.isForCachedItems()) ? "(Cache)" : ""));
			}
			fv = folderMap.get(vault);
			if (fv != null) {
				for (FileFolder folder : fv) {
					System.out.println("      " + folder.getName());
				}
			}
		}
		System.out.println("---Listing complete.---");
	}

	/**
	 * The local master is skipped. Sites are printed in HashMap order, not in the order
	 * getAllSites returns them.
	 */
	private void listRemoteVaultsFolders() throws WTException {
		try {
			SessionHelper.manager.setAdministrator();
		} catch (NotAuthorizedException nae) {
			throw new WTException(nae,
					"This tool can only be run by a user in the Administrators group, " + "please relogin with an administrator username and password");
		}
		Enumeration<Site> sites = InterSvrComHelper.service.getAllSites();
		Vector<Vault> v = null;
		Enumeration<Vault> vaults = null;
		Enumeration<FileFolder> folders = null;

		System.out.println("Listing remote vaults with their folders:");
		System.out.println("==========================================");
		Site site = null;
		HashMap<Site, Vector<Vault>> siteVaultsMap = new HashMap<Site, Vector<Vault>>();
		HashMap<Vault, Vector<FileFolder>> vaultFoldersMap = new HashMap<Vault, Vector<FileFolder>>();

		Vault vault = null;
		FileFolder folder = null;
		Vector<FileFolder> fv = null;
		while (sites.hasMoreElements()) {
			site = sites.nextElement();
			if (site.isLocalMaster())
				continue;
			v = FvHelper.service.getLocalVaults(site);
			v.addAll(MasterHelper.service.getRemoteVaults(site));

			if (v != null) {
				siteVaultsMap.put(site, v);
			}
			folders = FvHelper.service.getAllFolders(site, null).elements();
			while (folders.hasMoreElements()) {
				folder = folders.nextElement();
				vault = folder.getVault();
				fv = vaultFoldersMap.get(vault);
				if (fv == null) {
					fv = new Vector<FileFolder>();
					vaultFoldersMap.put(vault, fv);
				}
				fv.addElement(folder);
			}
		}
		Set<Site> sitesSet = siteVaultsMap.keySet();
		Iterator<Site> sitesIter = sitesSet.iterator();
		while (sitesIter.hasNext()) {
			site = sitesIter.next();
			System.out.println("Site [" + site.getName() + "]");
			v = siteVaultsMap.get(site);
			if (v != null) {
				vaults = v.elements();
				while (vaults != null && vaults.hasMoreElements()) {
					folders = null;
					vault = vaults.nextElement();
					fv = vaultFoldersMap.get(vault);
					if (fv != null)
						folders = fv.elements();
					if (vault instanceof FvVault) {
						System.out.println("   FV Vault [" + vault.getName() + "]" + ((vault.isForCachedItems()) ? "(Cache)" : ""));
					} else {
						System.out.println("   Replica Vault [" + vault.getName() + "]" + ((vault.isForCachedItems()) ? "(Cache)" : ""));
					}
					while (folders != null && folders.hasMoreElements()) {
						folder = folders.nextElement();
						System.out.println("      " + folder.getName());
					}
				}
			}
			System.out.println("------------------------------------------");
		}
		System.out.println("---Listing complete.---");
	}

	/**
	 * Takes a comma-separated list such as "vaultA, vaultB". Names are trimmed, a name given twice
	 * is kept once, and the first unknown name aborts argument processing before any conversion.
	 */
	private void addVaultsToCheck(String vaultsStr) throws WTException {
		StringTokenizer st = new StringTokenizer(vaultsStr, ",", false);
		String tmpVaultStr;
		Vault tmpVault;
		while (st.hasMoreTokens()) {
			tmpVaultStr = st.nextToken().trim();
			tmpVault = getVaultByName(tmpVaultStr);
			if (tmpVault == null) {
				throw new WTException("Vault with name[" + tmpVaultStr + "], specified in the arguments, cannot be found.");
			} else {
				if (vaultsList == null) {
					vaultsList = new ArrayList<Vault>();
				}
				if (!vaultsList.contains(tmpVault)) {
					vaultsList.add(tmpVault);
				}
			}
		}
	}

	/**
	 * Returns the first vault whose name matches exactly, or null when none does.
	 */
	private Vault getVaultByName(String vaultName) throws WTException {
		QuerySpec qs = new QuerySpec(Vault.class);
		SearchCondition vaultByNameSC = new SearchCondition(Vault.class, "name", "=", vaultName);
		qs.appendWhere(vaultByNameSC, new int[] { 0 });
		QueryResult qr = PersistenceHelper.manager.find((StatementSpec) qs);
		if (qr != null && qr.hasMoreElements()) {
			return (Vault) qr.nextElement();
		}
		return null;
	}

	/**
	 * Server-side entry points, invoked remotely through LightweightServiceHelper.
	 */
	public static class Server implements RemoteAccess {
		/*
		 * Server-side processVault method, invoked by the processVault
		 * method of the server requester.
		 */
		public static String _server_processVault(Vault vault) throws WTException, WTPropertyVetoException {
			try {
				SessionHelper.manager.setAdministrator();
			} catch (NotAuthorizedException nae) {
				throw new WTException(nae,
						"This tool can only be run by a user in the Administrators group, " + "please relogin with an administrator username and password");
			}
			FileFolder ff = null;
			String result = null;
			// Don't process a vault that already has "Auto folder create" set to true;
			// its folders are assumed to be root folders already.
			if (vault.isAutoFolderCreate()) {
				result = "Vault \"" + vault.getName() + "\" in site \"" + vault.getSite().getName() + "\" " + "has \"Auto folder create\" " + "option set to true, "
						+ "hence, assuming it already has root folders, " + "it is not processed";
				return result;
			}
			Site site = vault.getSite();
			Vector<FileFolder> folders = FvHelper.service.getAllFolders(site, vault);
			Transaction t = new Transaction();
			try {
				t.start();
				// The vault stays locked for the whole conversion. Auto folder create is set
				// before the folders are processed but saved only at the end, so the flag persists
				// only when every folder converted. A rerun then skips the vault, while a failed
				// run leaves it eligible again.
				PersistenceServerHelper.manager.lock(vault);
				vault.setAutoFolderCreate(true);
				// An empty vault fails inside the transaction, so nothing is changed and the
				// caller gets a failure message.
				if (folders.size() == 0) {
					throw new WTException("Vault \"" + vault.getName() + "\" of site \"" + vault.getSite().getName() + "\" has no folders");
				}
				for (int i = 0; i < folders.size(); i++) {
					ff = folders.elementAt(i);
					_server_processFolder(ff);
				}
				PersistenceHelper.manager.save(vault);
				t.commit();
				// Clearing t keeps the finally block from rolling back a committed transaction.
				t = null;
				result = "Converted all folders of vault \"" + vault.getName() + "\" of site \"" + vault.getSite().getName() + "\" "
						+ "to root folders successfully";
			} catch (WTException we) {
				result = "Folders in vault \"" + vault.getName() + "\" of site \"" + vault.getSite().getName() + "\" "
						+ "could not be converted\n";
				result += ("Exception: " + we);
				logger.error(result);
				if (logger.isDebugEnabled()) {
					we.printStackTrace();
				}
				result += "\nPlease check method server logs for details.";
			} finally {
				if (t != null) {
					t.rollback();
				}
			}

			return result;
		}
	}

	private static void _server_processFolder(FileFolder folder) throws WTException, WTPropertyVetoException {
		logger.info("Processing folder \"" + folder.getName() + "\" of vault \"" + folder.getVault() + "\"");
		// Validate the folder before processing
		int i = FvHelper.service.validateRelatedFvMounts(folder, !folder.isEnabled(), folder.isReadOnly());
		if (i == -1) {
			throw new WTException("Folder \"" + folder.getName() + "\" of vault \"" + folder.getVault().getName() + "\" has invalid mounts");
		}
		Vector<FvMount> folderMounts = StandardFvService.getMountsToFolder(folder);
		if (folderMounts == null || folderMounts.size() == 0) {
			throw new WTException("Folder \"" + folder.getName() + "\" of vault \"" + folder.getVault().getName() + "\" has no mounts");
		}
		Vault vault = folder.getVault();
		RootFolder rootFolder = FvHelper.service.createRootFolder(vault);
		if (rootFolder == null) {
			throw new WTException(RESOURCE, "40", null);
		}
		logger.debug("Created RootFolder");

		Iterator<FvMount> folderMountIter = folderMounts.iterator();
		FvHost localHost = StandardFvService.getMyFvHost();
		FvMount mountToUseForRootFolder = null;
		logger.debug("localHost = " + localHost);
		// Only the first mount found on this host is converted in this pass, as a non-remote
		// mount. Its path is the one the sub-folder is attached to.
		while (folderMountIter.hasNext()) {
			FvMount folderMount = folderMountIter.next();
			logger.debug("folderMount.getHost() = " + folderMount.getHost());
			if (localHost.equals(folderMount.getHost())) {
				// The mount on this host is converted first.
				mountToUseForRootFolder = folderMount;
				logger.debug(">>calling _server_convertMountToRootMount [" + folderMount.getHost() + ", " + false + "]");
				_server_convertMountToRootMount(folderMount, false, rootFolder);
				logger.debug(">>done " + folderMount.getHost());
				break;
			}
		}
		// Now, handle mounts on the other hosts.
		folderMountIter = folderMounts.iterator();
		// Every mount on another host is converted as remote. On a replica site, where this host
		// may hold no mount, the first such mount takes the place of a local one.
		while (folderMountIter.hasNext()) {
			FvMount folderMount = folderMountIter.next();

			if (localHost.equals(folderMount.getHost())) {
				continue;
			}
			if (mountToUseForRootFolder == null && vault.getSite().isReplica()) {
				mountToUseForRootFolder = folderMount;
			}
			logger.debug(">>calling _server_convertMountToRootMount [" + folderMount.getHost() + ", " + true + "]");
			_server_convertMountToRootMount(folderMount, true, rootFolder);
			logger.debug(">>done " + folderMount.getHost());
		}
		// This is reached after the other hosts' mounts are already converted. Only the
		// surrounding vault transaction undoes them.
		if (mountToUseForRootFolder == null) {
			// No mount on the local host and, for a replica, none on any other host either.
			throw new WTException(RESOURCE, "5", null);
		}
		// Attach the original folder to the new root folder as its sub-folder.
		_server_mountFolder(rootFolder, folder, mountToUseForRootFolder.getPath(), false);
		// Move the contents of the original mount path into the sub-folder's mount path.
		String toPath = mountToUseForRootFolder.getPath();
		String mountType = FvHelper.service.getMountType(rootFolder, localHost);
		// Moves files from the original mount path, which is now the root mount's path, into the
		// sub-folder's mount on the same host.
		_server_processContent(rootFolder, folder.getVault(), mountToUseForRootFolder.getHost(), toPath, mountType);

	}

	// Unmounts the passed in folder mount and recreates it as a root mount on the same host and path.
	private static void _server_convertMountToRootMount(FvMount mount, boolean remote, RootFolder rootFolder) throws WTException {
		logger.trace("In _server_convertMountToRootMount");
		// Folder, path, host and local flag are read before the unmount, so the root mount can be
		// recreated with the same host and path after the folder mount is removed.
		FileFolder folder = mount.getFolder();
		Vault vault = folder.getVault();
		String path = mount.getPath();
		FvHost host = mount.getHost();
		boolean isLocal = mount.isLocal();

		getFvService().unmountFolder(host, folder, true);
		_server_createRootFolder(vault, host, path, folder, isLocal, remote, rootFolder);
	}

	/*
	 * Moves the files (not the directories) found under each path of fromPath
	 * to the corresponding path of toPath.
	 */
	public static void _server_copyFolderContentsToRootSubFolder(String fromPath, String toPath, String mountType) throws ObjectStorageException {
		// Public because a remote site invokes it by name through a shipped MethodInvocationDesc.
		// The name and the three String parameters must match that description. Both paths are
		// ';'-separated lists paired by position: fromPath "a;b" with toPath "c;d" moves the files
		// of a into c and those of b into d. toPath needs at least as many entries as fromPath.
		logger.debug("_server_copyFolderContentsToRootSubFolder method input argument String fromPath value: " + fromPath);
		logger.debug("_server_copyFolderContentsToRootSubFolder method input argument String toPath value: " + toPath);
		logger.debug("_server_copyFolderContentsToRootSubFolder method input argument String mountType value: " + mountType);
		ContentFile[] fromFiles = getPaths(fromPath, mountType);
		ContentFile[] toFiles = getPaths(toPath, mountType);
		ContentFile fromFile = null;
		for (int fromFilesIndex = 0; fromFilesIndex < fromFiles.length; fromFilesIndex++) {
			fromFile = fromFiles[fromFilesIndex];
			ContentFile toFile = toFiles[fromFilesIndex];
			String fromAbsolutePath = fromFile.getAbsolutePath();
			String toAbsolutePath = toFile.getAbsolutePath();
			// The separator lets a file name be joined directly: "/x/y" becomes "/x/y/", and file
			// "f" goes to "/x/y/f".
			if (!toAbsolutePath.endsWith(toFile.getSeparator())) {
				toAbsolutePath = toAbsolutePath.concat(toFile.getSeparator());
			}
			// For each path from which we want to move all the contents to the
			// to-file, first obtain a list of all the content files residing on that path.
			ContentFile[] allFilesUnderFromFilePath = fromFile.listFiles(new ContentFileFilter() {
				public boolean accept(ContentFile file) throws ObjectStorageException {
					// Only files directly under the path are moved. Subdirectories and their
					// contents stay where they are.
					if (file.isDirectory()) {
						return false;
					}
					return true;
				}
			});

			for (int i = 0; i < allFilesUnderFromFilePath.length; i++) {
				ContentFile allFilePath = allFilesUnderFromFilePath[i];
				String allFileName = allFilePath.getName();
				ContentFile allFile = ContentManagerFactory.getContentManager(mountType).createNewFile(toAbsolutePath + allFileName);
				// A file the storage manager cannot create is skipped, and a failed rename is only
				// logged at debug level. The move continues with the next file and never fails the
				// conversion.
				if (allFile != null) {
					boolean result = allFilePath.renameTo(allFile);
					if (!result) {
						logger.debug("Could not move file " + allFileName + " from path " + fromAbsolutePath + " to path " + toAbsolutePath);
					}
				}
			}
		}
	}

	private static ContentFile[] getPaths(String path, String mountType) throws ObjectStorageException {
		logger.debug("getPathsObjectStorage method input argument String path value: " + path);
		logger.debug("getPathsObjectStorage method input argument String mountType value: " + mountType);
		// StringTokenizer skips empty entries, so "a;;b" yields two paths, and countTokens sizes
		// the array exactly.
		StringTokenizer pathsTokenizer = new StringTokenizer(path, BACKUPED_FILE_NAMES_DELIMITER);
		int NUM_OF_PATHS = pathsTokenizer.countTokens();
		ContentStorageManager contentManager = ContentManagerFactory.getContentManager(mountType);
		ContentFile[] files = new ContentFile[NUM_OF_PATHS];
		int index = 0;
		while (pathsTokenizer.hasMoreTokens()) {
			files[index++] = contentManager.createNewFile(pathsTokenizer.nextToken());
		}
		return files;
	}

	private static void _serverRequester_copyFolderContentsToRootSubFolder(String hostURL, String fromPath, String toPath, String mountType)
			throws WTException {
		// Ships a call of _server_copyFolderContentsToRootSubFolder to the site at hostURL and
		// sends it at once. A delivery failure is rethrown, so the folder and its vault fail.
		ActionShippingItem shipping = ShippingHelper.service.createActionShippingItem();
		try {
			SiteAddress siteAddress = SiteAddress.newSiteAddress();
			siteAddress.setAddress(hostURL);
			MethodInvocationDesc desc = MethodInvocationDesc.newMethodInvocationDesc();
			desc.setTargetClass("wt.fv.tools.FolderToRootFolderConverter");
			desc.setTargetMethod("_server_copyFolderContentsToRootSubFolder");
			desc.setArgTypes(new String[] { String.class.getName(), String.class.getName(), String.class.getName() });
			desc.setArgs(new Serializable[] { fromPath, toPath, mountType });
			shipping.setDesc(desc);

			try {
				TransportType tt = TransportType.newTransportType();
				tt.setTransportType((String) null);
				ShippingHelper.service.sendImmediateItem(shipping, siteAddress, tt);
			} catch (WTDeliveryException ex) {
				if (logger.isDebugEnabled()) {
					logger.debug(" *** ActionShippingItem - DELIVERY_FAILED " + hostURL);
					logger.debug("Failure msg [" + ex.getLocalizedMessage() + "]");
				}
				throw ex;
			}
		} catch (WTPropertyVetoException ex) {
			logger.error("", ex);
			throw new WTException(ex);
		}
	}

	/*
	 * Creates, validates and saves a root mount of the root folder on the given host and path.
	 */
	private static RootMount _server_mountRootFolder(FvHost host, RootFolder rootFolder, String path, FileFolder folder, boolean isLocal, boolean isRemote)
			throws WTException {
		logger.trace("In _server_mountRootFolder to mount root folder \"" + rootFolder.getName() + "\" to path \"" + path + "\"");
		RootMount rootMount = null;
		Transaction t = new Transaction();
		try {
			t.start();

			// Root folder and host are locked first, and the mount is saved only after
			// validateRootMount passes. A validation or save failure is rethrown with a message
			// naming the root folder.
			PersistenceServerHelper.manager.lock(rootFolder);
			PersistenceServerHelper.manager.lock(host);
			// First make entry of this mount
			rootMount = RootMount.newRootMount(host, rootFolder);

			rootMount.setPath(path);
			rootMount.setLocal(isLocal);
			StandardFvService.validateRootMount(rootMount);
			rootMount = (RootMount) PersistenceHelper.manager.save(rootMount);
			t.commit();
			t = null;
		} catch (WTPropertyVetoException ex) {
			logger.error(ex.getLocalizedMessage(), ex);
		} catch (WTException ex) {
			logger.error(ex.getLocalizedMessage());
			WTMessage wmsg = new WTMessage("wt.fv.fvResource", "54", new Object[] { rootFolder.getName() });
			throw new WTException(ex, wmsg.getLocalizedMessage());
		} finally {
			if (t != null)
				t.rollback();
		}

		return rootMount;
	}

	private static void _server_mountFolder(RootFolder rootFolder, FileFolder folder, String path, boolean subFolderPathAdded) throws WTException {
		if (folder == null) {
			throw new WTException("Subfolder of root folder \"" + rootFolder.getName() + "\" should not be null");
		}
		Transaction t = new Transaction();
		try {
			t.start();
			PersistenceServerHelper.manager.lock(folder);
			try {
				folder.setRootFolder(rootFolder);
			} catch (WTPropertyVetoException ex) {
				throw new WTException(ex);
			}

			Vault siteVault = rootFolder.getVault();
			Site siteForVault = siteVault.getSite();

			System.out.println("siteForVault.isLocalMaster() = " + siteForVault.isLocalMaster());
			// On the local master the physical sub-folder is created here directly. On other sites
			// the folder is put into the method context under the root folder's object identifier
			// before the configuration is broadcast and the remote auto folder is added.
			if (siteForVault.isLocalMaster()) {
				_server_addLocalAutoFolder(rootFolder, folder);
			} else if (!subFolderPathAdded) {
				String rootFolderName = rootFolder.getPersistInfo().getObjectIdentifier().toString();
				MethodContext.getContext().put(rootFolderName, folder);

				logger.debug("Broadcasting Config...");
				MasterHelper.service.broadcastConfig(siteVault.getSite());
				logger.debug("Broadcasting Config...Done.");
				// Any failure here is reported with a message naming the path, and the original
				// exception is dropped.
				try {
					StandardFvService.addRemoteAutoFolder(siteVault, rootFolder);
				} catch (WTException mve) {
					throw new WTException(RESOURCE, "55", new Object[] { path });
				}
			} else {
				_server_formAndMountAutoFolder(path, rootFolder, folder);
			}
			// The folder's new root folder and name are saved only after its sub-folder mounts
			// were added.
			PersistenceHelper.manager.save(folder);
			t.commit();
			t = null;
		} finally {
			if (t != null)
				t.rollback();
		}
	}

	private static void _server_processContent(RootFolder rootFolder, Vault sourceVault, FvHost host, String path, String mountType) throws WTException {
		Enumeration<FileFolder> autoFolders = FvServerHelper.service.getAllFoldersForRootFolder(rootFolder);
		// Returns without moving anything when the root folder has no sub-folder, the sub-folder
		// has no mounts, or none of its mounts is on host with a path. None of these cases is
		// reported as an error.
		if (!autoFolders.hasMoreElements()) {
			return;
		}
		// Only the first sub-folder of the root folder is used.
		FileFolder autoFolder = autoFolders.nextElement();
		Vector<FvMount> autoFolderMounts = StandardFvService.getMountsToFolder(autoFolder);
		if (autoFolderMounts == null) {
			return; // All done.
		}
		Iterator<FvMount> autoFolderMountsIter = autoFolderMounts.iterator();
		FvMount autoFolderMount = null;
		while (autoFolderMountsIter.hasNext()) {
			FvMount tmp = autoFolderMountsIter.next();
			if (tmp.getHost().equals(host) && tmp.getPath() != null) {
				autoFolderMount = tmp;
				break;
			}
		}
		if (autoFolderMount == null) {
			return;
		}
		String toPath = autoFolderMount.getPath();
		// Should the vault's transaction roll back, the files are moved back to the path the
		// restored folder is mounted on.
		Transaction.addTransactionListener(new TransactionListener() {
			public void notifyCommit() {
			}

			public void notifyRollback() {
				try {
					if (sourceVault.getSite().isLocalMaster()) {
						_server_copyFolderContentsToRootSubFolder(toPath, path, mountType);
					} else {
						_serverRequester_copyFolderContentsToRootSubFolder(sourceVault.getSite().getUrl(), toPath, path, mountType);
					}
				} catch (WTException e) {
					logger.error("", e);
				}
			}
		});
		// On the local master the files are moved directly; otherwise the move is shipped to the vault's site.
		if (sourceVault.getSite().isLocalMaster()) {
			_server_copyFolderContentsToRootSubFolder(path, toPath, mountType);
		} else {
			_serverRequester_copyFolderContentsToRootSubFolder(sourceVault.getSite().getUrl(), path, toPath, mountType);
		}
	}

	private static void _server_formAndMountAutoFolder(String oRootPath, RootFolder rootFolder, FileFolder autoFolder) throws WTException {
		logger.trace("In _server_findAndMountAutoFolder for root folder \"" + rootFolder.getName() + "\" and created subfolder \"" + autoFolder.getName()
				+ "\"");

		// The sub-folder is renamed to "<root folder name>_Folder_<counter>", so a root folder
		// named R with counter 2 gives "R_Folder_2". No physical directory is created here, unlike
		// in _server_addLocalAutoFolder.
		int autoFolderNameCounter = StandardFvService.getAutoFolderNameAppend(rootFolder);
		String loopBackDirName = rootFolder.getName();
		loopBackDirName = loopBackDirName + "_" + "Folder" + "_" + autoFolderNameCounter;
		FvHost fvhost = StandardFvService.getMyFvHost();
		String mountType = FvHelper.service.getMountType(rootFolder, fvhost);

		ContentStorageManager cm = ContentManagerFactory.getContentManager(mountType);

		logger.trace("Setting name of subfolder " + autoFolder.getName() + "\" to \"" + loopBackDirName + "\"");
		try {
			autoFolder.setName(loopBackDirName);
		} catch (WTPropertyVetoException ex) {
			throw new WTException(ex);
		}

		logger.trace("Calling StandardFvService.addAutoMounts() to mount sub folder " + "\"" + autoFolder + "\"");
		StandardFvService.addAutoMounts(rootFolder, autoFolder, cm.getPathSeperator());
	}

	private static void _server_addLocalAutoFolder(RootFolder rootFolder, FileFolder autoFolder) throws WTException {
		String result = null;
		FvHost fvhost = StandardFvService.getMyFvHost();
		String mountType = FvHelper.service.getMountType(rootFolder, fvhost);

		ContentStorageManager cm = ContentManagerFactory.getContentManager(mountType);

		logger.trace("In _server_addLocalAutoFolder for root folder \"" + rootFolder.getName() + "\" and created subfolder " + "\""
				+ autoFolder.getName() + "\"");

		// A physical folder is created only for an enabled, writable root folder; otherwise result
		// stays null and the conversion fails. The name returned by createPhysicalFolder becomes
		// the sub-folder's name.
		if (rootFolder.isEnabled() && !rootFolder.isReadOnly()) {
			result = StandardFvService.createPhysicalFolder(rootFolder, StandardFvService.getAutoFolderNameAppend(rootFolder));
		}

		if (result == null)
		{
			logger.error("Creation of folder for vault " + rootFolder.getVault().getName() + " failed. Physical file cannot be created.");
			// Creation of folder for vault failed. Physical file cannot be
			// created.
			throw new WTException(RESOURCE, "41", new Object[] { rootFolder.getVault().getName() });
		}
		logger.trace("Setting name of subfolder " + autoFolder.getName() + "\" to \"" + result + "\"");
		try {
			autoFolder.setName(result);
		} catch (WTPropertyVetoException ex) {
			throw new WTException(ex);
		}

		logger.trace("Calling StandardFvService.addAutoMounts() to mount sub folder " + "\"" + autoFolder + "\"");
		StandardFvService.addAutoMounts(rootFolder, autoFolder, cm.getPathSeperator());
	}

	/*
	 * Checks that the vault's site is online and writable, then mounts the
	 * root folder on the given host and path.
	 */
	private static RootFolder _server_createRootFolder(Vault vault, FvHost localHost, String rootMountPath, FileFolder folderToAssociate, boolean isLocal,
			boolean mountIsRemote, RootFolder rootFolder) throws WTException {
		logger.trace("In _server_createRootFolder for vault \"" + vault.getName() + "\"");
		Site site = vault.getSite();

		if (site.getStatus() == Site.OFFLINE) {
			// Cannot add a new root folder. Site is not online.
			logger.error("Cannot add a new root folder. Site " + site.getName() + " is not online");
			throw new WTException(RESOURCE, "38", new Object[] { site.getName() });
		}
		if (site.isReadOnly()) {
			// Cannot add a new root folder. Site is set to read only
			logger.error("Cannot add a new root folder. " + "Site " + site.getName() + " is set to read only");
			throw new WTException(RESOURCE, "39", new Object[] { site.getName() });
		}

		// Any WTException from mounting is replaced by a generic root folder creation message, and
		// the cause is only logged.
		Transaction t = new Transaction();
		try {
			t.start();
			Object obj = null;

			// With a folder, this class builds and validates the root mount itself. Without one,
			// the service mounts the root folder.
			if (folderToAssociate != null) {
				_server_mountRootFolder(localHost, rootFolder, rootMountPath, folderToAssociate, isLocal, mountIsRemote);
			} else {
				FvHelper.service.mountRootFolder(localHost, rootFolder, rootMountPath, false);
			}
			t.commit();
			t = null;

		} catch (WTException ex) {
			logger.error("Root Folder Creation failed. " + ex.getLocalizedMessage());
			if (logger.isDebugEnabled())
				ex.printStackTrace();

			throw new WTException(RESOURCE, "40", null);
		} finally {
			if (t != null)
				t.rollback();
		}
		return rootFolder;
	}

	private static StandardFvService getFvService() {
		// Cast because unmountFolder is called on StandardFvService.
		return (StandardFvService) ManagerServiceFactory.getDefault().getManager(FvService.class);
	}
}
