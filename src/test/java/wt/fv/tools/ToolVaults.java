package wt.fv.tools;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomain;
import wt.admin.Selector;
import wt.content.ApplicationData;
import wt.content.ContentHolder;
import wt.content.HolderToContent;
import wt.content.Streamed;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fv.FvClusterHelper;
import wt.fv.FvHelper;
import wt.fv.FvHost;
import wt.fv.FvFolder;
import wt.fv.FvHostType;
import wt.fv.FvPolicyRule;
import wt.fv.FvVault;
import wt.fv.RootFolder;
import wt.fv.RootMount;
import wt.fv.StandardFvService;
import wt.inf.container.ExchangeContainer;
import wt.inf.container.WTContainerHelper;
import wt.intersvrcom.InterSvrComHelper;
import wt.intersvrcom.Site;
import wt.manager.Servers;
import wt.method.RemoteAccess;
import wt.method.RemoteMethodServer;
import wt.query.QuerySpec;
import wt.query.SearchCondition;

/**
 * Servers for the jobs of the vault tools, and vaults on this machine made in their method server
 * through the vault service, with content stored in them as the content service stores it.
 */
public class ToolVaults implements RemoteAccess {
	/** A business object holding content. */
	public static class Doc extends wt.enterprise.Simple implements ContentHolder {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Starts the method server with the vault service and the services it calls; this JVM's calls
	 * go to it as the administrator's.
	 */
	public static Servers servers(String... settings) throws Exception {
		Servers servers = new Servers();
		StringBuilder services = new StringBuilder();
		for (String line : Files.readAllLines(Path.of("codebase", "service.properties"))) {
			if (line.matches("wt\\.services\\.service\\.(1001|1500|1510|6000|10000|10001|10002)=.*")) {
				services.append(line).append('\n');
			}
		}
		Files.writeString(servers.codebase.resolve("service.properties"), services);
		Files.writeString(servers.codebase.resolve("wt.properties"), "\n" + String.join("\n", settings) + "\n",
				java.nio.file.StandardOpenOption.APPEND);
		Files.createDirectories(servers.home.resolve("target/tmp")); // wt.temp, as bin/start makes it
		copy(Path.of("codebase", "db"), servers.codebase.resolve("db"));
		copy(Path.of("codebase", "wt", "facade", "cli"), servers.codebase.resolve("wt/facade/cli"));
		servers.startBoth();
		RemoteMethodServer.getDefault().setUserName("Administrator");
		return servers;
	}

	/** Runs the tool logged in as the administrator; its output. */
	public static String run(Servers servers, String tool, String... args) throws Exception {
		return servers.runWith(java.util.List.of("-Dwt.auth.user=Administrator"), tool, args);
	}

	private static void copy(Path from, Path to) throws Exception {
		Files.createDirectories(to);
		try (var files = Files.list(from)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Files.copy(f, to.resolve(f.getFileName().toString()));
			}
		}
	}

	/**
	 * A vault with a root folder at the directory (its folders made as content comes), mounted on
	 * the site's default host and this machine (its node); the content of Doc objects goes to it,
	 * one file stored per text, as the content service stores a file of a holder (its application
	 * data and link to the holder stored with it).
	 *
	 * @return the name of the root folder
	 */
	public static String vault(String name, Path dir, String... texts) throws Exception {
		return (String) call("makeVault", new Class[] { String.class, String.class, Boolean.class, String[].class },
				new Object[] { name, dir.toAbsolutePath().toString(), Boolean.TRUE, texts });
	}

	/**
	 * A vault with one folder, name + "_1", mounted at the directory; content as above.
	 *
	 * @return the name of the folder
	 */
	public static String folderVault(String name, Path dir, String... texts) throws Exception {
		return (String) call("makeVault", new Class[] { String.class, String.class, Boolean.class, String[].class },
				new Object[] { name, dir.toAbsolutePath().toString(), Boolean.FALSE, texts });
	}

	/** Adds a folder, mounted nowhere, to the vault. */
	public static void unmountedFolder(String vault, String folder) throws Exception {
		call("addUnmountedFolder", new Class[] { String.class, String.class }, new Object[] { vault, folder });
	}

	/** The paths of the mounts of the folders of the vault on this machine, in folder order. */
	@SuppressWarnings("unchecked")
	public static Vector<String> folderPaths(String vault) throws Exception {
		return (Vector<String>) call("localFolderPaths", new Class[] { String.class }, new Object[] { vault });
	}

	/** The mounts of the root folder: "path type" each. */
	@SuppressWarnings("unchecked")
	public static Vector<String> rootMounts(String rootFolder) throws Exception {
		return (Vector<String>) call("rootMountsOf", new Class[] { String.class }, new Object[] { rootFolder });
	}

	public static void readOnly(String rootFolder) throws Exception {
		call("setReadOnly", new Class[] { String.class }, new Object[] { rootFolder });
	}

	private static Object call(String method, Class<?>[] types, Object[] args) throws Exception {
		try {
			return RemoteMethodServer.getDefault().invoke(method, ToolVaults.class.getName(), null, types, args);
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw (Exception) e.getTargetException();
		}
	}

	public static String makeVault(String name, String dir, Boolean withRootFolder, String[] texts) throws Exception {
		Site site = InterSvrComHelper.service.getLocalSite();
		FvHost defaultHost = FvClusterHelper.getDefaultHost(site);
		if (!((java.util.List<?>) Collections.list(FvHelper.service.getAllHosts(site))).stream().anyMatch(h -> "127.0.0.1".equals(((FvHost) h).getHostName()))) {
			FvHost node = FvHost.newFvHost();
			node.setHostName("127.0.0.1");
			node.setHostType(FvHostType.CLUSTER_NODE);
			FvHelper.service.addHostToSite(site, FvHelper.service.saveHost(node));
		}
		ExchangeContainer exchange = (ExchangeContainer) WTContainerHelper.getExchangeRef().getObject();
		FvVault vault = FvVault.newFvVault();
		vault.setName(name);
		vault.setEnabled(true);
		vault.setAutoFolderCreate(withRootFolder.booleanValue());
		vault.setContainerReference(WTContainerHelper.getExchangeRef());
		vault = (FvVault) FvHelper.service.addVaultToSite(site, (FvVault) PersistenceHelper.manager.save(vault));
		Files.createDirectories(Path.of(dir));
		String made;
		if (withRootFolder.booleanValue()) {
			made = FvHelper.service.createRootFolder(vault, defaultHost, dir).getName();
		} else {
			FvFolder folder = FvFolder.newFvFolder();
			folder.setName(name + "_1");
			folder.setEnabled(true);
			folder = (FvFolder) FvHelper.service.addFolder(vault, folder);
			FvHelper.service.mountFolder(defaultHost, folder, dir);
			made = folder.getName();
		}

		AdminDomainRef domain = AdminDomainRef.newAdminDomainRef((AdministrativeDomain) PersistenceHelper.manager.store(
				AdministrativeDomain.newAdministrativeDomain(name, exchange.getDefaultDomainReference(), WTContainerHelper.getExchangeRef())));
		Selector selector = Selector.newSelector();
		selector.setOwnerRef(domain);
		selector.setTypeId(Doc.class.getName());
		selector.setStateName("n/a");
		FvPolicyRule rule = FvPolicyRule.newFvPolicyRule();
		rule.setSelector(selector);
		rule.setVault(vault);
		rule.setDomainRef(domain);
		FvHelper.service.addPolicyRule(rule);

		for (String text : texts) {
			Doc doc = new Doc();
			doc.setDomainRef(domain);
			doc = (Doc) PersistenceHelper.manager.store(doc);
			byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
			ApplicationData data = ApplicationData.newApplicationData(doc);
			data.setFileName(text + ".txt");
			data.setFileSize(bytes.length);
			Streamed stored = StandardFvService.getStreamedObject(doc).storeStream(doc, data, new ByteArrayInputStream(bytes));
			data.setStreamData(ObjectReference.newObjectReference(stored));
			data.setStreamId(stored.getStreamId());
			data = (ApplicationData) PersistenceHelper.manager.store(data);
			data.setHolderLink((HolderToContent) PersistenceHelper.manager.store(HolderToContent.newHolderToContent(doc, data)));
			PersistenceHelper.manager.modify(data);
		}
		return made;
	}

	public static void addUnmountedFolder(String vaultName, String name) throws Exception {
		FvFolder folder = FvFolder.newFvFolder();
		folder.setName(name);
		folder.setEnabled(true);
		FvHelper.service.addFolder((FvVault) named(FvVault.class, vaultName), folder);
	}

	public static Vector<String> localFolderPaths(String vaultName) throws Exception {
		Vector<String> paths = new Vector<>();
		FvVault vault = (FvVault) named(FvVault.class, vaultName);
		for (Enumeration<?> e = FvHelper.service.getLocalFolders(InterSvrComHelper.service.getLocalSite(), vault); e.hasMoreElements();) {
			paths.add(StandardFvService.getLocalMount((wt.fv.FileFolder) e.nextElement()).getPath());
		}
		return paths;
	}

	public static Vector<String> rootMountsOf(String rootFolder) throws Exception {
		Vector<String> mounts = new Vector<>();
		for (Object o : StandardFvService.getMountsToRootFolder((RootFolder) named(RootFolder.class, rootFolder))) {
			RootMount m = (RootMount) o;
			mounts.add(m.getPath() + " " + m.getMountType());
		}
		return mounts;
	}

	public static void setReadOnly(String rootFolder) throws Exception {
		FvHelper.service.updateRootFolder((RootFolder) named(RootFolder.class, rootFolder), true, true);
	}

	private static Object named(Class<?> type, String name) throws Exception {
		QuerySpec qs = new QuerySpec(type);
		qs.appendWhere(new SearchCondition(type, "name", SearchCondition.EQUAL, name), new int[] { 0 });
		return PersistenceHelper.manager.find(qs).nextElement();
	}
}
