/*
 * Runs ValidateAnnotationsTool on the wt.introspection package against a temporary directory. A
 * create run writes the package's schema XML. Compare runs then report a match, and after the
 * stored column is edited they report a mismatch. The registry file and both system properties
 * point the tool at that directory, and compare captures standard output so the report text can be
 * searched.
 */
package wt.introspection;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import wt.fc.WTObject;

/** -create writes the attribute-to-column XML of a package, -compare checks it. */
class ValidateAnnotationsToolTest {

	public static class Sample extends WTObject {
		private static final long serialVersionUID = 1L;
		String number;
	}

	@Test
	void createThenCompareMatchesAndAChangedColumnDoesNot(@TempDir Path dir) throws Exception {
		// The registry key is the same package name passed to the tool, and its value is the
		// binary name of the nested Sample class.
		Files.writeString(dir.resolve("modelRegistry.properties"), "wt.introspection=ValidateAnnotationsToolTest$Sample\n");
		System.setProperty("wt.generation.bin.dir", dir.toString());
		System.setProperty("wt.temp", dir.toString());
		Path xml = dir.resolve("wt.introspection_schema.xml");

		ValidateAnnotationsTool create = new ValidateAnnotationsTool("wt.introspection", null);
		create.setCreate(true);
		create.executeApp();
		assertTrue(Files.readString(xml).contains("attribute=\"number\" dbcolumn=\"number\""));

		assertTrue(compare(xml).contains("MATCHES with earlier created schema"));
		// Renaming the column of number in the stored XML makes it differ from what the class maps
		// to, so the next compare must report a mismatch.
		Files.writeString(xml, Files.readString(xml).replace("dbcolumn=\"number\"", "dbcolumn=\"numberA2\""));
		assertTrue(compare(xml).contains("DOES NOT MATCH with earlier created schema"));
		System.clearProperty("wt.temp");
		System.clearProperty("wt.generation.bin.dir");
	}

	private static String compare(Path xml) throws Exception {
		ValidateAnnotationsTool tool = new ValidateAnnotationsTool("wt.introspection", xml.toString());
		tool.setCompare(true);
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush is on so each line printed reaches the buffer before it is read.
		System.setOut(new PrintStream(buffer, true));
		try {
			tool.executeApp();
		} finally {
			// Restored in finally so an exception from the run does not leave System.out captured.
			System.setOut(out);
		}
		return buffer.toString();
	}
}
