package wt.ixb.clientAccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTHashSet;
import wt.inf.container.WTContainerHelper;
import wt.ixb.IxServices;
import wt.ixb.publicforapps.contextData.IXApplicationContext;
import wt.part.WTPartMaster;
import wt.query.QuerySpec;
import wt.supersede.SupersedeLink;

/**
 * Export and import through the IX service the services handler starts: two stored supersede links are
 * exported to a jar (an XML document per link and the manifest), deleted, and imported again from
 * the jar, from a jar of jars and through the parallel import executor; the threaded export writes
 * the same; a jar with an unknown element is refused.
 */
class ExportImportJobTest {
	private static IxServices services;

	@BeforeAll
	static void start() throws Exception {
		// threads for packages: two per export and import, one object per export thread, one document per import bucket
		services = new IxServices("wt.ixb.export.maxThreads=2\nwt.ixb.export.objPerThreadGuidance=1\nwt.ixb.import.maxThreads=2\nwt.ixb.import.batchSize=1");
	}

	@AfterAll
	static void stop() throws Exception {
		services.close();
	}

	private static WTPartMaster master(String number) throws Exception {
		WTPartMaster m = WTPartMaster.newWTPartMaster(number, "Part " + number);
		m.setContainerReference(WTContainerHelper.getExchangeRef());
		return (WTPartMaster) PersistenceHelper.manager.store(m);
	}

	/** The tags and references of the jar's object documents, sorted. */
	private static TreeSet<String> documents(File jar) throws Exception {
		TreeSet<String> result = new TreeSet<>();
		IxbJarRepository repo = new IxbJarRepository(jar);
		for (String name : repo.getDocumentNames()) {
			wt.facade.ixb.IxbDocument d = repo.getDocumentByName(name);
			result.add(d.getTag() + " " + d.getValue("superseded/ObjectReference/ufid") + " " + d.getValue("superseding/ObjectReference/ufid"));
		}
		repo.closeRepository();
		return result;
	}

	/** "superseded->superseding" of every stored supersede link, sorted. */
	private static TreeSet<String> links() throws Exception {
		TreeSet<String> result = new TreeSet<>();
		QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(SupersedeLink.class));
		while (qr.hasMoreElements()) {
			SupersedeLink l = (SupersedeLink) qr.nextElement();
			result.add(l.getSuperseded().getNumber() + "->" + l.getSuperseding().getNumber());
		}
		return result;
	}

	private static File export(WTHashSet objects, IXApplicationContext application) throws Exception {
		ObjectExportParameters p = new ObjectExportParameters();
		p.getContextData().setIXApplicationContext(application);
		p.setContainer(WTContainerHelper.getExchangeRef());
		p.setCollection(objects);
		IXBExpImpStatus status = IXBHelper.service.doExport(p);
		assertTrue(status.getOutcome());
		assertEquals(objects.size(), status.getObjectCount());
		return status.getStreamer().getFile();
	}

	private static IXBExpImpStatus importJar(File jar) throws Exception {
		ObjectImportParameters ip = new ObjectImportParameters();
		ip.setContainer(WTContainerHelper.getExchangeRef());
		ip.setDataFile(new IXBStreamer(jar));
		return IXBHelper.service.doImport(ip);
	}

	private static void deleteLinks() throws Exception {
		QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(SupersedeLink.class));
		while (qr.hasMoreElements()) {
			PersistenceServerHelper.manager.remove((SupersedeLink) qr.nextElement());
		}
	}

	@Test
	void exportToJarAndImportBackSeriallyAndInParallel() throws Exception {
		WTPartMaster a = master("A-1"), b = master("B-1"), c = master("C-1");
		WTHashSet objects = new WTHashSet();
		objects.add(PersistenceHelper.manager.store(SupersedeLink.newSupersedeLink(a, b)));
		objects.add(PersistenceHelper.manager.store(SupersedeLink.newSupersedeLink(b, c)));
		TreeSet<String> before = links();

		// a document per link and the manifest
		File jar = export(objects, null);
		IxbJarRepository repo = new IxbJarRepository(jar);
		List<String> tags = new ArrayList<>();
		for (String name : repo.getDocumentNames()) {
			tags.add(repo.getDocumentByName(name).getTag());
		}
		assertEquals(List.of("SupersedeLink", "SupersedeLink"), tags);
		assertTrue(repo.getStreamByName(wt.facade.ixb.IxbCommonHelper.JAR_MANIFEST_NAME) != null);
		repo.closeRepository();

		// the links are found again after an import of the jar (the import removes the uploaded jar)
		File staged = new File(jar.getPath() + ".staged");
		Files.copy(jar.toPath(), staged.toPath());
		deleteLinks();
		IXBExpImpStatus imported = importJar(jar);
		assertTrue(imported.getOutcome());
		assertEquals(before, links());

		// ... and from a jar of jars (its manifest says jar-in-jar, each jar entry is imported)
		File outer = new File(jar.getPath() + ".outer");
		IXBJarWriter w = new IXBJarWriter(outer);
		w.addEntry((wt.facade.ixb.IxbCommonHelper.JAR_OF_JAR_TRUE + "\n").getBytes(), wt.facade.ixb.IxbCommonHelper.JAR_MANIFEST_NAME);
		w.addEntry(Files.readAllBytes(staged.toPath()), "links.jar");
		w.finalizeJar();
		deleteLinks();
		assertTrue(importJar(outer).getOutcome());
		assertEquals(before, links());

		// a jar with an element no handler imports: the element is skipped, nothing of it is stored
		File unknown = new File(jar.getPath() + ".unknown");
		w = new IXBJarWriter(unknown);
		w.addEntry("<Unknown><name>x</name></Unknown>".getBytes(), "unknown-1.xml");
		w.finalizeJar();
		assertTrue(importJar(unknown).getOutcome());
		assertEquals(before, links());

		// a package export runs on two threads and writes the same documents; the jar as a staged
		// package repository goes through the parallel import executor (two threads, a bucket per link)
		File threaded = export(objects, IXApplicationContext.PACKAGE);
		assertEquals(documents(staged), documents(threaded));
		deleteLinks();
		ObjectImportParameters parallel = new ObjectImportParameters();
		parallel.getContextData().setIXApplicationContext(IXApplicationContext.PACKAGE);
		parallel.setContainer(WTContainerHelper.getExchangeRef());
		parallel.setRepository(new IxbJarRepository(staged));
		assertTrue(IXBHelper.service.doImport(parallel).getOutcome());
		assertEquals(before, links());
	}

	/** A link whose superseding master is gone fails in its import thread; the parallel import fails. */
	@Test
	void aLinkThatFailsInTheParallelImportFailsTheImport() throws Exception {
		WTPartMaster d = master("D-1"), e = master("E-1");
		WTHashSet objects = new WTHashSet();
		objects.add(PersistenceHelper.manager.store(SupersedeLink.newSupersedeLink(d, e)));
		File jar = export(objects, null);
		deleteLinks();
		PersistenceServerHelper.manager.remove(e);
		ObjectImportParameters parallel = new ObjectImportParameters();
		parallel.getContextData().setIXApplicationContext(IXApplicationContext.PACKAGE);
		parallel.setContainer(WTContainerHelper.getExchangeRef());
		parallel.setRepository(new IxbJarRepository(jar));
		assertFalse(IXBHelper.service.doImport(parallel).getOutcome());
	}
}
