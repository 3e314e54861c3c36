package wt.fv;

import java.util.Enumeration;

import org.apache.log4j.Logger;

import wt.admin.AdminDomainRef;
import wt.fc.ObjectIdentifier;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.intersvrcom.InterSvrComHelper;
import wt.intersvrcom.Site;
import wt.log4j.LogR;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * The cluster side of the vault configuration, in the method server: a folder or root folder
 * mounted on a site's DEFAULT host is mounted at the same path on each CLUSTER_NODE host of the
 * site, so every server machine finds the content.
 */
public class FvClusterServerHelper {

	private static final Logger logger = LogR.getLogger("wt.fv.FvMount");

	/** Name given to the DEFAULT host of a site: the site name with this suffix. */
	public static final String DEFAULT_HOST_SUFFIX = "_DefaultHost";

	public static boolean isDefaultNode(FvHost host) {
		return host != null && FvHostType.DEFAULT.equals(host.getHostType());
	}

	public static boolean isClusterNode(FvHost host) {
		return host != null && FvHostType.CLUSTER_NODE.equals(host.getHostType());
	}

	/**
	 * A host of a site that has no DEFAULT host, i.e. is not run as a cluster.
	 */
	public static boolean isStandaloneNode(FvHost host) throws WTException {
		return host != null && FvClusterHelper.getDefaultHost(host.getSite()) == null;
	}

	/**
	 * Creates and saves the DEFAULT host of the local site.
	 */
	public static FvHost createDefaultHost() throws WTException {
		Site site = InterSvrComHelper.service.getLocalSite();
		return createHost(site, site.getDomainRef(), FvHostType.DEFAULT, site.getName() + DEFAULT_HOST_SUFFIX);
	}

	/**
	 * Creates and saves a host of the given type for the site.
	 */
	public static FvHost createHost(Site site, AdminDomainRef domain, FvHostType type, String hostName) throws WTException {
		try {
			FvHost host = FvHost.newFvHost();
			host.setHostName(hostName);
			host.setHostType(type);
			host.setSite(site);
			host.setDomainRef(domain);
			host = (FvHost) PersistenceHelper.manager.save(host);
			logger.debug("Created host " + hostName + " of type " + type + " for site " + site);
			return host;
		}
		catch (WTPropertyVetoException e) {
			throw new WTException(e);
		}
	}

	/**
	 * The CLUSTER_NODE hosts of the site with the given id.
	 */
	public static WTCollection getAllClusterHosts(ObjectIdentifier siteId) throws WTException {
		WTHashSet hosts = new WTHashSet();
		if (siteId == null) {
			return hosts;
		}
		QuerySpec qs = new QuerySpec(FvHost.class);
		qs.appendWhere(new SearchCondition(FvHost.class, "siteReference.key.id", SearchCondition.EQUAL, siteId.getId()), new int[] { 0 });
		qs.appendAnd();
		qs.appendWhere(new SearchCondition(FvHost.class, FvHost.HOST_TYPE, SearchCondition.EQUAL, FvHostType.CLUSTER_NODE.toString()), new int[] { 0 });
		QueryResult qr = PersistenceHelper.manager.find((wt.pds.StatementSpec) qs);
		while (qr.hasMoreElements()) {
			hosts.add(qr.nextElement());
		}
		return hosts;
	}

	/**
	 * The mounts of the folder on the site's cluster node hosts.
	 */
	public static WTHashSet getAllClusterMounts(Site site, FileFolder folder) throws WTException {
		WTHashSet mounts = new WTHashSet();
		WTCollection hosts = getAllClusterHosts(PersistenceHelper.getObjectIdentifier(site));
		for (Object h : hosts.persistableCollection()) {
			FvMount mount = getFvMount(folder, (FvHost) h);
			if (mount != null) {
				mounts.add(mount);
			}
		}
		return mounts;
	}

	/**
	 * The mounts of the folder on the site's cluster node hosts, with its mount on the DEFAULT
	 * host too when includeDefaultMount.
	 */
	public static WTHashSet getAllClusterMounts(Site site, FileFolder folder, boolean includeDefaultMount) throws WTException {
		WTHashSet mounts = getAllClusterMounts(site, folder);
		if (includeDefaultMount) {
			FvMount defaultMount = getDefaultMount(site, folder);
			if (defaultMount != null) {
				mounts.add(defaultMount);
			}
		}
		return mounts;
	}

	/**
	 * The mounts of the root folder on the site's cluster node hosts.
	 */
	public static WTHashSet getAllClusterMounts(Site site, RootFolder rootFolder) throws WTException {
		WTHashSet mounts = new WTHashSet();
		WTCollection hosts = getAllClusterHosts(PersistenceHelper.getObjectIdentifier(site));
		for (Object h : hosts.persistableCollection()) {
			RootMount mount = getRootMount(rootFolder, (FvHost) h);
			if (mount != null) {
				mounts.add(mount);
			}
		}
		return mounts;
	}

	/**
	 * The mount of the folder on the host, or null.
	 */
	public static FvMount getFvMount(FileFolder folder, FvHost host) throws WTException {
		QuerySpec qs = new QuerySpec(FvMount.class);
		qs.appendWhere(new SearchCondition(FvMount.class, "roleAObjectRef.key.id", SearchCondition.EQUAL,
			PersistenceHelper.getObjectIdentifier(folder).getId()), new int[] { 0 });
		qs.appendAnd();
		qs.appendWhere(new SearchCondition(FvMount.class, "roleBObjectRef.key.id", SearchCondition.EQUAL,
			PersistenceHelper.getObjectIdentifier(host).getId()), new int[] { 0 });
		QueryResult qr = PersistenceHelper.manager.find((wt.pds.StatementSpec) qs);
		return qr.hasMoreElements() ? (FvMount) qr.nextElement() : null;
	}

	private static RootMount getRootMount(RootFolder rootFolder, FvHost host) throws WTException {
		QuerySpec qs = new QuerySpec(RootMount.class);
		qs.appendWhere(new SearchCondition(RootMount.class, "roleAObjectRef.key.id", SearchCondition.EQUAL,
			PersistenceHelper.getObjectIdentifier(host).getId()), new int[] { 0 });
		qs.appendAnd();
		qs.appendWhere(new SearchCondition(RootMount.class, "roleBObjectRef.key.id", SearchCondition.EQUAL,
			PersistenceHelper.getObjectIdentifier(rootFolder).getId()), new int[] { 0 });
		QueryResult qr = PersistenceHelper.manager.find((wt.pds.StatementSpec) qs);
		return qr.hasMoreElements() ? (RootMount) qr.nextElement() : null;
	}

	/**
	 * The mount of the root folder on the site's DEFAULT host, or null.
	 */
	public static RootMount getDefaultMount(Site site, RootFolder rootFolder) throws WTException {
		FvHost defaultHost = FvClusterHelper.getDefaultHost(site);
		return defaultHost == null ? null : getRootMount(rootFolder, defaultHost);
	}

	/**
	 * The mount of the folder on the site's DEFAULT host, or null.
	 */
	public static FvMount getDefaultMount(Site site, FileFolder folder) throws WTException {
		FvHost defaultHost = FvClusterHelper.getDefaultHost(site);
		return defaultHost == null ? null : getFvMount(folder, defaultHost);
	}

	/**
	 * A query for the folder mounts on the site's cluster node hosts; null when the site has no
	 * cluster node.
	 */
	public static QuerySpec getSpecForAllClusterMounts(Site site) throws WTException {
		WTCollection hosts = getAllClusterHosts(PersistenceHelper.getObjectIdentifier(site));
		if (hosts.isEmpty()) {
			return null;
		}
		long[] ids = new long[hosts.size()];
		int i = 0;
		for (Object h : hosts.persistableCollection()) {
			ids[i++] = PersistenceHelper.getObjectIdentifier((FvHost) h).getId();
		}
		QuerySpec qs = new QuerySpec(FvMount.class);
		qs.appendWhere(new SearchCondition(FvMount.class, "roleBObjectRef.key.id", ids), new int[] { 0 });
		return qs;
	}

	/**
	 * Mounts the folder at the path on the DEFAULT host alone: the caller (addAutoMounts) mounts
	 * it on each cluster node host through that node's own root mount.
	 *
	 * @return the mount on the DEFAULT host
	 */
	public static FvMount mountFolderOnDefaultHost(FvHost defaultHost, FileFolder folder, String path, boolean local) throws WTException {
		return saveMount(folder, defaultHost, path, local);
	}

	/**
	 * Gives the local host a mount, at the DEFAULT host's path, for every folder mounted on the
	 * DEFAULT host but not on the local host.
	 */
	public static void createMountsForUnmountedFolders(Site site, FvHost localHost) throws WTException {
		FvHost defaultHost = FvClusterHelper.getDefaultHost(site);
		if (defaultHost == null || localHost == null || !isClusterNode(localHost)) {
			return;
		}
		QuerySpec qs = new QuerySpec(FvMount.class);
		qs.appendWhere(new SearchCondition(FvMount.class, "roleBObjectRef.key.id", SearchCondition.EQUAL,
			PersistenceHelper.getObjectIdentifier(defaultHost).getId()), new int[] { 0 });
		QueryResult qr = PersistenceHelper.manager.find((wt.pds.StatementSpec) qs);
		while (qr.hasMoreElements()) {
			FvMount mount = (FvMount) qr.nextElement();
			if (getFvMount(mount.getFolder(), localHost) == null) {
				saveMount(mount.getFolder(), localHost, mount.getPath(), mount.isLocal());
			}
		}
	}

	/**
	 * Gives the local host a root mount, at the DEFAULT host's path and mount type, for every root
	 * folder mounted on the DEFAULT host but not on the local host.
	 */
	public static void createMountsForUnmountedRootFolders(Site site, FvHost localHost) throws WTException {
		FvHost defaultHost = FvClusterHelper.getDefaultHost(site);
		if (defaultHost == null || localHost == null || !isClusterNode(localHost)) {
			return;
		}
		QuerySpec qs = new QuerySpec(RootMount.class);
		qs.appendWhere(new SearchCondition(RootMount.class, "roleAObjectRef.key.id", SearchCondition.EQUAL,
			PersistenceHelper.getObjectIdentifier(defaultHost).getId()), new int[] { 0 });
		QueryResult qr = PersistenceHelper.manager.find((wt.pds.StatementSpec) qs);
		try {
			while (qr.hasMoreElements()) {
				RootMount mount = (RootMount) qr.nextElement();
				if (getRootMount(mount.getRootFolder(), localHost) == null) {
					RootMount m = RootMount.newRootMount(localHost, mount.getRootFolder());
					m.setPath(mount.getPath());
					m.setMountType(mount.getMountType());
					m.setLocal(mount.isLocal());
					PersistenceHelper.manager.save(m);
				}
			}
		}
		catch (WTPropertyVetoException e) {
			throw new WTException(e);
		}
	}

	private static FvMount saveMount(FileFolder folder, FvHost host, String path, boolean local) throws WTException {
		try {
			FvMount mount = FvMount.newFvMount(folder, host);
			mount.setPath(path);
			mount.setLocal(local);
			mount.setStatus(FvMountStatus.UNKNOWN);
			return (FvMount) PersistenceHelper.manager.save(mount);
		}
		catch (WTPropertyVetoException e) {
			throw new WTException(e);
		}
	}
}
