package wt.fv;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomain;
import wt.admin.Selector;
import wt.content.ApplicationData;
import wt.content.ContentHolder;
import wt.content.HolderToContent;
import wt.fc.ObjectReference;
import wt.content.Streamed;
import wt.fc.PersistenceHelper;
import wt.inf.container.ExchangeContainer;
import wt.inf.container.WTContainerRef;
import wt.inf.container.WTContainerServerHelper;
import wt.intersvrcom.InterSvrComHelper;
import wt.intersvrcom.Site;
import wt.method.MethodContext;
import wt.method.RemoteMethodServer;
import wt.scheduler.PersistantArg;
import wt.scheduler.ScheduleItem;
import wt.scheduler.ScheduleMethodArg;
import wt.scheduler.SchedulingHelper;
import wt.scheduler.StandardSchedulingService;
import wt.services.StandardServicesHandler;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTProperties;

/**
 * The file vault service, started by the services handler from the
 * settings with the services it calls, configures a vault on this machine and stores content in it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class VaultJobTest {
	/** A business object holding content, in a domain. */
	public static class Doc extends wt.enterprise.Simple implements ContentHolder {
		private static final long serialVersionUID = 1L;

		public String getIdentity() {
			return "doc";
		}
	}

	static Path base;
	static Site site;
	static FvHost defaultHost;
	static FvHost node;
	static WTContainerRef exchange;
	static AdminDomainRef domain;

	@BeforeAll
	static void start() throws Exception {
		RemoteMethodServer.ServerFlag = true;
		wt.manager.RemoteServerManager.ServerFlag = true;
		System.setProperty("wt.fv.fvFileThreshold", "2");
		System.setProperty("wt.fv.purgeUnreferencedFvItemOlderThan", "0");
		System.setProperty("wt.fv.revaultQuerySize", "1"); // revaulting queues its rows one batch each
		base = Files.createTempDirectory(Files.createDirectories(Path.of("target")), "vaults").toAbsolutePath();
		Path codebase = Files.createDirectories(base.resolve("codebase"));
		Files.copy(Path.of("codebase", "wt.properties"), codebase.resolve("wt.properties"));
		Files.writeString(codebase.resolve("service.properties"), String.join("\n",
				"wt.services.service.1001=wt.fc.PersistenceManager/wt.fc.StandardPersistenceManager",
				"wt.services.service.1500=wt.queue.QueueService/wt.queue.StandardQueueService",
				"wt.services.service.1510=wt.scheduler.SchedulingService/wt.scheduler.StandardSchedulingService",
				"wt.services.service.3000=wt.wrmf.delivery.ShippingService/wt.wrmf.delivery.StandardShippingService",
				"wt.services.service.6000=wt.inf.container.WTContainerService/wt.inf.container.StandardWTContainerService",
				"wt.services.service.10000=wt.intersvrcom.InterSvrComService/wt.intersvrcom.StandardInterSvrComService",
				"wt.services.service.10001=wt.fv.FvService/wt.fv.StandardFvService",
				"wt.services.service.10002=wt.fv.master.MasterService/wt.fv.master.StandardMasterService", ""));
		System.setProperty("wt.codebase.location", codebase.toString());
		try (java.net.ServerSocket port = new java.net.ServerSocket(0)) {
			System.setProperty("wt.wrmf.http.port", Integer.toString(port.getLocalPort())); // the HTTP gateway's
		}
		WTProperties.reset();
		new MethodContext(null, null);
		new StandardServicesHandler().start();
		SessionServerHelper.manager.setAccessEnforced(false);
		site = InterSvrComHelper.service.getLocalSite();
		defaultHost = FvClusterHelper.getDefaultHost(site);
		// this machine, a node of the site's cluster
		node = FvHost.newFvHost();
		node.setHostName("127.0.0.1");
		node.setHostType(FvHostType.CLUSTER_NODE);
		node = FvHelper.service.addHostToSite(site, FvHelper.service.saveHost(node));
		exchange = WTContainerRef.newWTContainerRef(WTContainerServerHelper.service.createExchange());
	}

	static FvVault vault(String name) throws Exception {
		return vault(FvVault.newFvVault(), name);
	}

	static <V extends Vault> V vault(V vault, String name) throws Exception {
		vault.setName(name);
		vault.setEnabled(true);
		vault.setContainerReference(exchange);
		return (V) FvHelper.service.addVaultToSite(site, (Vault) PersistenceHelper.manager.save(vault));
	}

	static FvFolder folder(FvVault vault, String name) throws Exception {
		return folder(vault, FvFolder.newFvFolder(), name);
	}

	/** The folder, added to the vault and mounted under base/vault/folder. */
	static <F extends FileFolder> F folder(Vault vault, F folder, String name) throws Exception {
		folder.setName(name);
		folder.setEnabled(true);
		folder = (F) FvHelper.service.addFolder(vault, folder);
		FvHelper.service.mountFolder(defaultHost, folder, Files.createDirectories(base.resolve(vault.getName()).resolve(name)).toString());
		return folder;
	}

	/** A vault with one folder, where a rule sends content. */
	static FvVault ruled(String name, String folder) throws Exception {
		FvVault vault = vault(name);
		folder(vault, folder);
		rule(vault);
		return vault;
	}

	static Selector selector() throws Exception {
		Selector selector = Selector.newSelector();
		selector.setOwnerRef(domain);
		selector.setTypeId(Doc.class.getName());
		selector.setStateName("n/a");
		return selector;
	}

	/** A rule sending the content of the Doc objects of a new domain to the vault. */
	static void rule(Vault vault) throws Exception {
		// the Doc objects of a domain of the vault's own
		ExchangeContainer ex = (ExchangeContainer) exchange.getReferencedContainer();
		domain = AdminDomainRef.newAdminDomainRef((AdministrativeDomain) PersistenceHelper.manager.store(
				AdministrativeDomain.newAdministrativeDomain(vault.getName(), ex.getDefaultDomainReference(), exchange)));
		FvPolicyRule rule = FvPolicyRule.newFvPolicyRule();
		rule.setSelector(selector());
		rule.setVault(vault);
		rule.setDomainRef(domain);
		FvHelper.service.addPolicyRule(rule);
	}

	/** The event the revaulting mover's queued move of an item between vaults is dispatched as. */
	static final String MOVE_EVENT = RevaultingEvent.generateEventKey(RevaultElemMover.class.getName() + ".moveItemVaultToVault");

	/** The domain's rule now sends the content of its Doc objects to the vault. */
	static void ruleSendsTo(FvVault vault) throws Exception {
		FvPolicyRule rule = FvHelper.service.getPolicyRule(selector());
		rule.setVault(vault);
		FvHelper.service.updateFvPolicyRule(rule);
	}

	/** Stores the text as the file of a new Doc, as the content service does. */
	static StoredItem store(String text) throws Exception {
		return (StoredItem) content(text).getStreamData().getObject();
	}

	/** The stored file (ApplicationData) of a new Doc holding the text. */
	static ApplicationData content(String text) throws Exception {
		Doc doc = new Doc();
		doc.setDomainRef(domain);
		doc = (Doc) PersistenceHelper.manager.store(doc);
		ApplicationData data = ApplicationData.newApplicationData(doc);
		Streamed streamed = streamOnly(doc, data, text);
		data.setStreamData(ObjectReference.newObjectReference(streamed));
		data = (ApplicationData) PersistenceHelper.manager.store(data);
		data.setHolderLink((HolderToContent) PersistenceHelper.manager.store(HolderToContent.newHolderToContent(doc, data)));
		return (ApplicationData) PersistenceHelper.manager.modify(data);
	}

	/** The text stored in the vault for the holder, without the application data that refers to it. */
	static Streamed streamOnly(Doc doc, ApplicationData data, String text) throws Exception {
		return StandardFvService.getStreamedObject(doc).storeStream(doc, data, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
	}

	static File file(StoredItem item) throws Exception {
		return new File(StandardFvService.getLocalMount(item.getFolder()).getPath(), item.getName());
	}

	@Test
	@Order(1)
	void configureHostVaultFoldersAndMounts() throws Exception {
		assertTrue(Collections.list(FvHelper.service.getAllHosts(site)).contains(node));
		FvVault vault = vault("configured");
		FvFolder folder = folder(vault, "f1");
		// mounted on the site's default host, the folder is mounted on the node at the same path
		FvMount onNode = FvClusterServerHelper.getFvMount(folder, node);
		assertEquals(FvClusterServerHelper.getDefaultMount(site, folder).getPath(), onNode.getPath());
		WTException twice = assertThrows(WTException.class, () -> FvHelper.service.mountFolder(defaultHost, folder, base.toString()));
		assertTrue(twice.getMessage().contains("wt.fv.fvResource/9"), twice.getMessage());
		assertThrows(WTException.class, () -> FvHelper.service.mountFolder(node, folder, base.toString()), "not on a node alone");
		String moved = Files.createDirectories(base.resolve("moved")).toString();
		FvHelper.service.updateMount(FvClusterServerHelper.getDefaultMount(site, folder), moved);
		assertEquals(moved, FvClusterServerHelper.getFvMount(folder, node).getPath());
		FvHelper.service.unmountFolder(defaultHost, folder);
		assertNull(FvClusterServerHelper.getFvMount(folder, node));
		assertTrue(FvHelper.service.getRootFolders(vault).isEmpty());
		RootFolder root = FvHelper.service.createRootFolder(vault, defaultHost, Files.createDirectories(base.resolve("root")).toString());
		assertEquals(Collections.singletonList(root), FvHelper.service.getRootFolders(vault));
		// a mount status given a description is a copy: the shared value and other copies keep their own
		FvMountStatus invalid = FvMountStatus.newFvMountStatus(FvMountStatus.INVALID, "not here");
		FvMountStatus.newFvMountStatus(FvMountStatus.INVALID, "nor here");
		assertEquals("not here", invalid.getMessage());
		assertNull(FvMountStatus.INVALID.getMessage());
	}

	@Test
	@Order(2)
	void storeReadBackAndRemove() throws Exception {
		ruled("store", "s1");
		StoredItem a = store("first file");
		StoredItem b = store("second file");
		assertTrue(a instanceof FvItem);
		assertFalse(a.getName().equals(b.getName()));
		assertEquals("first file", Files.readString(file(a).toPath()));
		assertArrayEquals("second file".getBytes(), ((Streamed) b).retrieveStream().readAllBytes());
		((Streamed) a).removeStream();
		assertThrows(wt.fc.ObjectNoLongerExistsException.class, () -> PersistenceHelper.manager.refresh(a));
		assertTrue(file(b).isFile());
	}

	@Test
	@Order(3)
	void ruleSendsContentToItsVaultAndAFullFolderIsMadeReadOnly() throws Exception {
		FvVault vault = vault("policy");
		FvFolder p1 = folder(vault, "p1");
		FvFolder p2 = folder(vault, "p2");
		rule(vault);
		assertEquals(vault, StandardFvService.getVault(Doc.class.getName(), "n/a", domain));
		assertEquals(p1, store("one").getFolder());
		assertEquals(p1, store("two").getFolder());
		// p1 holds the threshold's 2 files: it is made read-only and the next folder is used
		assertEquals(p2, store("three").getFolder());
		assertTrue(((FileFolder) PersistenceHelper.manager.refresh(p1)).isReadOnly());
		// a vault that creates its folders: a new folder under its root folder once p2 is full
		vault.setAutoFolderCreate(true);
		vault = (FvVault) PersistenceHelper.manager.save(vault);
		RootFolder root = FvHelper.service.createRootFolder(vault, defaultHost, Files.createDirectories(base.resolve("policyroot")).toString());
		store("four");
		// with one folder left, the vault makes the next one (and its mount) in a thread of its own
		for (int i = 0; i < 100 && !mountedFolders(root, 2); i++) {
			Thread.sleep(100);
		}
		StoredItem five = store("five");
		assertEquals(root, five.getFolder().getRootFolder());
		assertTrue(file(five).getPath().startsWith(base.resolve("policyroot").toString()));
	}

	/** A store into the vault whose last folder is full fails at once and leaves the vault read-only. */
	@Test
	@Order(3)
	void storeIntoAFullVaultFailsAtOnceAndMakesItReadOnly() throws Exception {
		FvVault vault = ruled("full", "last1");
		store("one");
		store("two");
		long start = System.currentTimeMillis();
		WTException full = assertThrows(WTException.class, () -> new wt.fv.contentmover.LocalVaultItem(vault, StreamIdPool.getStreamId(), -1)
				.storeStream(new ByteArrayInputStream("three".getBytes(StandardCharsets.UTF_8))));
		assertTrue(System.currentTimeMillis() - start < 20000, "waited " + (System.currentTimeMillis() - start) + " ms");
		assertTrue(full.getMessage().contains("wt.fv.fvResource/11"), full.getMessage());
		assertFalse(((Vault) PersistenceHelper.manager.refresh(vault)).isWriteEnabled());
	}

	static boolean mountedFolders(RootFolder root, int count) throws Exception {
		java.util.Enumeration folders = FvServerHelper.service.getAllFoldersForRootFolder(root);
		for (; folders.hasMoreElements(); count--) {
			if (FvClusterServerHelper.getFvMount((FileFolder) folders.nextElement(), defaultHost) == null) {
				return false;
			}
		}
		return count <= 0;
	}

	/**
	 * Revaulting finds the content whose rule now names another vault; the mover, queued on
	 * commonProcessQueue, moves it there.
	 */
	@Test
	@Order(4)
	void revaultMovesContentToTheVaultOfItsRule() throws Exception {
		FvVault from = ruled("old", "o1");
		ApplicationData data = content("moved content");
		FvVault to = vault("new");
		FvFolder n1 = folder(to, "n1");
		ruleSendsTo(to);
		StoredItem old = (StoredItem) data.getStreamData().getObject();
		FvHelper.service.revault(from);
		StoredItem moved = movedTo(data, n1);
		assertTrue(file(moved).getPath().startsWith(base.resolve("new").resolve("n1").toString()));
		assertEquals("moved content", new String(((Streamed) moved).retrieveStream().readAllBytes(), StandardCharsets.UTF_8));
		assertThrows(wt.fc.ObjectNoLongerExistsException.class, () -> PersistenceHelper.manager.refresh(old));
	}

	/** A rule changed while revaulting queues its moves aborts the run, which then ends with rows left. */
	@Test
	@Order(4)
	void revaultingAbortedByARuleChangeEnds() throws Exception {
		FvVault from = ruled("abort", "ab1");
		folder(from, "ab2"); // the folders hold 2 files each
		content("a1");
		content("a2");
		content("a3");
		Selector docs = selector();
		ruleSendsTo((FvVault) folder(vault("abortto"), "abt1").getVault());
		RevaultingSession session = (RevaultingSession) PersistenceHelper.manager.save(RevaultingSession.newRevaultingSession());
		wt.services.ManagerService services = ((wt.services.StandardManager) FvHelper.service).getManagerService();
		wt.services.ServiceEventListenerAdapter ruleChange = new wt.services.ServiceEventListenerAdapter("test") {
			@Override
			public void notifyVetoableEvent(Object event) throws WTException {
				services.removeEventListener(this, MOVE_EVENT);
				FvHelper.service.updateFvPolicyRule(FvHelper.service.getPolicyRule(docs));
			}
		};
		services.addEventListener(ruleChange, MOVE_EVENT);
		try {
			org.junit.jupiter.api.Assertions.assertTimeoutPreemptively(java.time.Duration.ofSeconds(20), () -> StandardFvService.reVaulting(from, session));
		} finally {
			services.removeEventListener(ruleChange, MOVE_EVENT);
		}
	}

	/** Revaulting whose queued moves are refused reports the failure rather than ending as if they were queued. */
	@Test
	@Order(4)
	void revaultingWhoseMovesAreRefusedReportsIt() throws Exception {
		FvVault from = ruled("refused", "rf1");
		content("r1");
		content("r2");
		ruleSendsTo((FvVault) folder(vault("refusedto"), "rft1").getVault());
		wt.services.ManagerService services = ((wt.services.StandardManager) FvHelper.service).getManagerService();
		wt.services.ServiceEventListenerAdapter refuse = new wt.services.ServiceEventListenerAdapter("test") {
			@Override
			public void notifyVetoableEvent(Object event) throws WTException {
				throw new WTException("refused");
			}
		};
		java.util.List<org.apache.log4j.spi.LoggingEvent> errors = new java.util.ArrayList<>();
		org.apache.log4j.AppenderSkeleton log = new org.apache.log4j.AppenderSkeleton() {
			@Override
			protected void append(org.apache.log4j.spi.LoggingEvent event) {
				if (event.getLevel().equals(org.apache.log4j.Level.ERROR)) {
					errors.add(event);
				}
			}

			@Override
			public void close() {
			}

			@Override
			public boolean requiresLayout() {
				return false;
			}
		};
		services.addEventListener(refuse, MOVE_EVENT);
		org.apache.log4j.Logger.getLogger(StandardFvService.class.getName()).addAppender(log);
		try {
			FvHelper.service.revault(from);
		} finally {
			services.removeEventListener(refuse, MOVE_EVENT);
			org.apache.log4j.Logger.getLogger(StandardFvService.class.getName()).removeAppender(log);
		}
		assertEquals(1, errors.size());
	}

	/** The data's stored item once the queued move put it in the folder (waits up to 30 s). */
	static StoredItem movedTo(ApplicationData data, FvFolder folder) throws Exception {
		StoredItem moved = null;
		for (int i = 0; i < 300 && (moved == null || !moved.getFolder().equals(folder)); i++) {
			Thread.sleep(100);
			moved = (StoredItem) ((ApplicationData) PersistenceHelper.manager.refresh(data)).getStreamData().getObject();
		}
		assertEquals(folder, moved.getFolder());
		return moved;
	}

	/** The scheduled reVaulting of a vault runs in a revaulting session that counts the queued move done. */
	@Test
	@Order(4)
	void scheduledRevaultingCompletesItsSession() throws Exception {
		FvVault from = ruled("sched", "sc1");
		ApplicationData data = content("scheduled");
		FvFolder sn1 = folder(vault("schedto"), "sn1");
		ruleSendsTo((FvVault) sn1.getVault());
		ScheduleItem item = ScheduleItem.newScheduleItem();
		item.setItemName("reVaulting");
		item.setQueueName("commonScheduleQueue");
		item.setMethod(StandardFvService.class.getName(), "reVaulting");
		item.setToBeRun(1);
		PersistantArg arg = PersistantArg.newPersistantArg();
		arg.setClassName(FvVault.class.getName());
		arg.setArgRef(ObjectReference.newObjectReference(from));
		item = StandardSchedulingService.addItemUnique(item, new ScheduleMethodArg[] { arg }, null);
		((wt.queue.StandardQueueService) wt.queue.QueueHelper.manager).createScheduleQueue("commonScheduleQueue", true);
		movedTo(data, sn1);
		RevaultingSession session = (RevaultingSession) SchedulingHelper.service.getItemHistories(item).nextElement();
		assertEquals("COMPLETED", session.getInstanceStatus().getCode());
		assertEquals(0, session.getTotalRuns());
	}

	@Test
	@Order(5)
	void cleanupRemovesFilesThatNoItemReferences() throws Exception {
		FvVault vault = ruled("clean", "c1");
		StoredItem kept = store("kept");
		StoredItem removed = store("removed");
		File removedFile = file(removed);
		((Streamed) removed).removeStream();
		Path dir = base.resolve("clean").resolve("c1");
		Files.writeString(dir.resolve("0000000000ffff"), "stray");
		Files.writeString(dir.resolve("readme"), "not a vault file");
		DeletedFilesStatistics stats = FvHelper.service.cleanUpFolders(vault);
		assertEquals(2, stats.getDeletedNum());
		assertFalse(removedFile.exists());
		assertFalse(Files.exists(dir.resolve("0000000000ffff")));
		assertTrue(file(kept).exists());
		assertTrue(Files.exists(dir.resolve("readme")));
	}

	/** The site's automatic cleanup rule for files older than the days, run weekly from tomorrow. */
	static wt.clients.filevault.AutoVaultCleanupMaster cleanupRule(int ageDays) {
		wt.clients.filevault.AutoVaultCleanupMaster rule = new wt.clients.filevault.AutoVaultCleanupMaster(site.getName(), java.util.Locale.ENGLISH, "UTC");
		rule.setAgeBasedRule(true);
		rule.setAgeBasedValue(ageDays);
		rule.setScheduleEnabled(true);
		rule.setScheduleStartDate(new java.sql.Timestamp(System.currentTimeMillis() + 86400000L));
		rule.setSchedulePeriodicityInDays(7);
		return rule;
	}

	@Test
	@Order(5)
	void automaticCleanupRuleAndItsSchedule() throws Exception {
		wt.session.SessionHelper.manager.setAdministrator(); // the administrator sets the rule up
		FvHelper.service.createAutoCleanupRuleAndSchedule(cleanupRule(14));
		wt.clients.filevault.AutoVaultCleanupMaster read = FvHelper.service.getAutoCleanupRuleAndSchedule(
				new wt.clients.filevault.AutoVaultCleanupMaster(site.getName(), java.util.Locale.ENGLISH, "UTC"));
		assertFalse(read.isNewRuleAndSchedule());
		assertTrue(read.isAgeBasedRule() && read.isScheduleEnabled());
		assertEquals(2, read.getAgeBasedValue());
		assertEquals(wt.clients.filevault.AutoVaultCleanupMaster.ageBasedUnitsEnum.weeks, read.getAgeBasedUnits());
		assertEquals(7, read.getSchedulePeriodicityInDays());
	}

	/** A user who edits the automatic cleanup rule acts as himself again once the edit is done. */
	@Test
	@Order(6)
	void editingTheCleanupRuleLeavesTheUserAsHeWas() throws Exception {
		wt.org.WTUser vera = (wt.org.WTUser) wt.org.OrganizationServicesHelper.manager.createPrincipal(wt.org.WTUser.newWTUser("vera"));
		wt.org.WTPrincipal before = wt.session.SessionContext.setEffectivePrincipal(vera);
		try {
			FvHelper.service.editAutoCleanupRuleAndSchedule(cleanupRule(21));
			assertEquals(vera, wt.session.SessionHelper.manager.getPrincipal());
		} finally {
			wt.session.SessionContext.setEffectivePrincipal(before);
		}
	}

	@Test
	@Order(5)
	void purgeRemovesTheFvItemsNoContentRefersTo() throws Exception {
		ruled("purge", "pu1");
		ApplicationData kept = content("kept");
		Doc doc = (Doc) PersistenceHelper.manager.navigate(kept, HolderToContent.CONTENT_HOLDER_ROLE, HolderToContent.class).nextElement();
		Streamed orphan = streamOnly(doc, ApplicationData.newApplicationData(doc), "orphan");
		Thread.sleep(10);
		StandardFvService.purgeUnreferencedFvItems();
		assertThrows(wt.fc.ObjectNoLongerExistsException.class, () -> PersistenceHelper.manager.refresh(orphan));
		assertNotNull(PersistenceHelper.manager.refresh((StoredItem) kept.getStreamData().getObject()));
	}

	/** A change of two attributes of a vault (a copy, as a client sends it) records each of them in the vault's history. */
	@Test
	@Order(9)
	void vaultChangeRecordsEachChangedAttribute() throws Exception {
		java.io.ByteArrayOutputStream sent = new java.io.ByteArrayOutputStream();
		try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(sent)) {
			out.writeObject(vault("recorded"));
		}
		FvVault vault = (FvVault) new java.io.ObjectInputStream(new ByteArrayInputStream(sent.toByteArray())).readObject();
		vault.setName("recorded again");
		vault.setAutoFolderCreate(true);
		PersistenceHelper.manager.modify(vault);
		wt.query.QuerySpec changes = new wt.query.QuerySpec(RecordedHistory.class);
		changes.appendWhere(new wt.query.SearchCondition(RecordedHistory.class, "recordedId", wt.query.SearchCondition.EQUAL,
				PersistenceHelper.getObjectIdentifier(vault).getId()), new int[] { 0 });
		java.util.Set<String> changed = new java.util.HashSet<>();
		for (wt.fc.QueryResult qr = PersistenceHelper.manager.find((wt.pds.StatementSpec) changes); qr.hasMoreElements();) {
			changed.add(((RecordedHistory) qr.nextElement()).getChangedAttribute());
		}
		assertTrue(changed.containsAll(java.util.Set.of("name", "autoFolderCreate")), changed.toString());
	}

	@Test
	@Order(9)
	void fileLocationsAndBackupInfo() throws Exception {
		ruled("located", "l1");
		ApplicationData data = content("located content");
		String path = file((StoredItem) data.getStreamData().getObject()).getPath();
		java.util.Vector locations = StandardFvService.getFileLocation(data);
		assertTrue(locations.stream().anyMatch(l -> l.toString().contains(path)), locations.toString());
		FvHelper.service.dumpBackupInfo();
		assertTrue(Files.readString(Path.of(FvProperties.DUMP_FILE)).contains(base.resolve("located").resolve("l1").toString()));
	}

	/** Posts the files (content file name, content) through the upload handler's two stages; the bytes it answers. */
	private static byte[] upload(String url, long[] names, String... contents) throws Exception {
		java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
		java.io.ObjectOutputStream header = new java.io.ObjectOutputStream(body);
		header.writeObject("http://127.0.0.1:8080/wt");
		header.writeObject(java.util.Arrays.stream(contents).mapToLong(String::length).toArray());
		header.writeObject(new long[names.length]);
		header.writeObject(names);
		header.flush();
		body.write(String.join("", contents).getBytes());
		wt.httpgw.HTTPRequest request = new wt.httpgw.HTTPRequest(url);
		java.io.ByteArrayOutputStream answer = new java.io.ByteArrayOutputStream();
		wt.httpgw.HTTPResponse response = new wt.httpgw.HTTPResponse(answer);
		wt.fv.uploadtocache.DoUploadToCache_Server.doUploadToChache_Master(request, response, new ByteArrayInputStream(body.toByteArray()));
		wt.fv.uploadtocache.DoUploadToCache_Server.doUploadToChache_Master(request, response);
		return answer.toByteArray();
	}

	@Test
	@Order(7)
	void uploadToCacheStoresEachFileAndAnswersItsFolder() throws Exception {
		// the site's vault for cached content
		wt.fv.master.ReplicaVault cache = wt.fv.master.ReplicaVault.newReplicaVault();
		cache.setForCachedItems(true);
		Vault vault = vault(cache, "upload");
		FileFolder u1 = folder(vault, wt.fv.master.ReplicaFolder.newReplicaFolder(), "u1");
		long id = PersistenceHelper.getObjectIdentifier(u1).getId();
		long other = PersistenceHelper.getObjectIdentifier(folder(vault, wt.fv.master.ReplicaFolder.newReplicaFolder(), "u2")).getId();
		String query = "http://127.0.0.1:8080/wt/servlet/WindchillGW/wt.fv.uploadtocache.DoUploadToCache_Server/doUploadToChache_Master?VaultId="
				+ PersistenceHelper.getObjectIdentifier(vault).getId() + "&FolderId=";
		String url = wt.intersvrcom.URLAuthenticator.sign(query + id, true);
		long[] folders = (long[]) new java.io.ObjectInputStream(new ByteArrayInputStream(
				upload(url, new long[] { 0x7e57, 0x7e58 }, "uploaded", "second"))).readObject();
		assertArrayEquals(new long[] { id, id }, folders);
		assertEquals("uploaded", Files.readString(base.resolve("upload").resolve("u1").resolve(StoredItem.buildFileName(0x7e57))));
		assertEquals("second", Files.readString(base.resolve("upload").resolve("u1").resolve(StoredItem.buildFileName(0x7e58))));
		// an unsigned upload, and one whose folder was changed after signing, store nothing and answer no folder
		assertEquals(0, upload(query + id, new long[] { 0x7e59 }, "unsigned").length);
		assertEquals(0, upload(url.replace("FolderId=" + id, "FolderId=" + other), new long[] { 0x7e5a }, "tampered").length);
		assertFalse(Files.exists(base.resolve("upload").resolve("u1").resolve(StoredItem.buildFileName(0x7e59))));
		assertFalse(Files.exists(base.resolve("upload").resolve("u2").resolve(StoredItem.buildFileName(0x7e5a))));
	}

	@Test
	@Order(8)
	void downloadOfMasterContentIsStreamedToTheUserOfTheRequest() throws Exception {
		ruled("download", "d1");
		ApplicationData data = content("downloaded content");
		Doc holder = (Doc) PersistenceHelper.manager.navigate(data, HolderToContent.CONTENT_HOLDER_ROLE, HolderToContent.class).nextElement();
		String url = "http://127.0.0.1:" + System.getProperty("wt.wrmf.http.port") + "/wt/wt.fv.master.RedirectDownload/redirectDownload/d.txt?HttpOperationItem="
				+ PersistenceHelper.getObjectIdentifier(data) + "&ContentHolder=" + PersistenceHelper.getObjectIdentifier(holder);
		java.net.HttpURLConnection download = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		download.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString("Administrator:".getBytes()));
		assertEquals(200, download.getResponseCode());
		assertEquals("downloaded content", new String(download.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		// a request that authenticates as no user has no principal to check the download for
		assertEquals(500, ((java.net.HttpURLConnection) new java.net.URL(url).openConnection()).getResponseCode());
	}
}
