/*
 * Writes three XML entries with IXBJarWriter and reopens the jar as an IxbJarRepository. Only the
 * two object documents are listed as documents, while all three count as xml files. Statuses are
 * then set on the documents and on the content file and read back.
 */
package wt.ixb.clientAccess;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.staging.IxbArtifactIXStatus;
import wt.facade.ixb.staging.IxbArtifactType;

/** A jar written by IXBJarWriter is read back as object documents and content files. */
class ExportJarRepositoryTest {

	@Test
	void documentsAndContentAreToldApart(@TempDir Path dir) throws Exception {
		File jar = dir.resolve("export.jar").toFile();
		IXBJarWriter w = new IXBJarWriter(jar);
		w.addEntry("<WTDocument><number>D1</number><contentItem><contentId>spec.xml</contentId></contentItem></WTDocument>".getBytes(StandardCharsets.UTF_8), "doc1.xml");
		w.addEntry("<WTPart><number>P1</number></WTPart>".getBytes(StandardCharsets.UTF_8), "part1.xml");
		w.addEntry("<spec/>".getBytes(StandardCharsets.UTF_8), "spec.xml");
		w.finalizeJar();

		IxbJarRepository repo = new IxbJarRepository(jar);
		String[] names = repo.getDocumentNames();
		// Sorted so the check does not depend on the order in which the repository lists names.
		Arrays.sort(names);
		assertArrayEquals(new String[] { "doc1.xml", "part1.xml" }, names);
		IxbDocument part = repo.getDocumentByName("part1.xml");
		assertEquals("WTPart", part.getTag());
		assertEquals("P1", part.getValue("number"));
		// spec.xml is referenced from the contentItem of doc1.xml and is not listed as a document,
		// yet it still counts among the three xml files.
		assertEquals(3, repo.getFileNamesByExtension("xml").length);

		List<IxbDocument> docs = repo.getDocuments();
		repo.setStatus(docs, IxbArtifactIXStatus.PROCESSED.toString());
		repo.setStatus(Arrays.asList("spec.xml"), IxbArtifactType.WC_CONTENT, IxbArtifactIXStatus.IGNORED);
		assertEquals("PROCESSED", repo.getStatus(part));
		// A content file's status is looked up by its artifact type and file name, joined by a
		// colon.
		assertEquals("IGNORED", repo.getStatus("WC_CONTENT:spec.xml"));
		repo.closeRepository();
	}
}
