/*
 * Runs IgnorableElementsHolder as a separate process in a fresh Servers codebase and checks its
 * printed report. The first test copies the project's ignorableAttributes.xml. The second writes a
 * file in which ExchangeContainer has an empty ignore list. Each test places service.properties
 * and the registry file, runs the tool and checks its output.
 */
package wt.ixb.publicforhandlers.imp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.Test;

import wt.manager.Servers;

/** The tool prints, per container class, the elements its registry file lets an import ignore. */
class IgnorableElementsHolderJobTest {

	@Test
	void printsIgnorableElementsPerContainerClass() throws Exception {
		try (Servers s = new Servers()) {
			// The fresh codebase gets only service.properties and the one registry file.
			Files.copy(Path.of("codebase", "service.properties"), s.codebase.resolve("service.properties"), StandardCopyOption.REPLACE_EXISTING);
			Path filter = Files.createDirectories(s.codebase.resolve("registry/ixb/container_filter"));
			Files.copy(Path.of("codebase/registry/ixb/container_filter/ignorableAttributes.xml"), filter.resolve("ignorableAttributes.xml"));

			// Returns the tool's console output, which every assertion searches.
			String out = s.run("wt.ixb.publicforhandlers.imp.IgnorableElementsHolder");
			assertTrue(out.contains("There are 2 classes registered"), out);
			assertTrue(out.contains("wt.inf.container.OrgContainer ignores the following attributes."), out);
			// Cuts the output at the OrgContainer heading so folderPath and description are looked
			// for only after it.
			String org = out.substring(out.indexOf("wt.inf.container.OrgContainer ignores"));
			assertTrue(org.contains("folderPath") && org.contains("description"), out);
			// The ExchangeContainer heading is followed directly by folderPath on the next line.
			assertTrue(out.contains("wt.inf.container.ExchangeContainer ignores the following attributes.\nfolderPath"), out);
		}
	}

	@Test
	void anEmptyIgnoreListDoesNotStopThePrint() throws Exception {
		try (Servers s = new Servers()) {
			Files.copy(Path.of("codebase", "service.properties"), s.codebase.resolve("service.properties"), StandardCopyOption.REPLACE_EXISTING);
			Path filter = Files.createDirectories(s.codebase.resolve("registry/ixb/container_filter"));
			// ExchangeContainer has an IgnoreList with no Ignore children. The print must still
			// reach OrgContainer's single folderPath entry.
			Files.writeString(filter.resolve("ignorableAttributes.xml"), "<IgnorableAttributes><IgnoreList containerClass=\"wt.inf.container.ExchangeContainer\"/>"
					+ "<IgnoreList containerClass=\"wt.inf.container.OrgContainer\"><Ignore element=\"folderPath\"/></IgnoreList></IgnorableAttributes>");

			String out = s.run("wt.ixb.publicforhandlers.imp.IgnorableElementsHolder");
			assertTrue(out.contains("wt.inf.container.OrgContainer ignores the following attributes.\nfolderPath"), out);
		}
	}
}
