/*
 * Builds a throwaway codebase under target holding the generator-script DTD, service.properties
 * and two generated scripts. It points wt.codebase.location at that codebase and resets
 * WTProperties, so a new TemplateGeneratorRegistry reads those scripts. The two stub handlers
 * differ only by class, so instanceof checks show which handler the registry chose for an item and
 * script. The finally block clears the property and resets again, so later tests see the normal
 * codebase.
 */
package wt.inf.template.ix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import wt.inf.container.OrgContainer;
import wt.inf.template.TemplateFragmentGenerator;
import wt.inf.template.WTContainerTemplateException;
import wt.ixb.publicforapps.IxbHelper;
import wt.util.WTProperties;

/** The template generator registry: the scripts of codebase/registry/inf/template/ix give each work list item its handler. */
class TemplateGeneratorRegistryTest {
	/**
	 * Stub: both setters ignore their argument and generateFragment returns the element unchanged.
	 */
	abstract static class Handler implements TemplateFragmentGenerator {
		public void setGenerator(AbstractWorklistDrivenGenerator generator) {
		}

		public void setWorkList(wt.inf.template.TemplateGeneratorWorklist worklist) {
		}

		public wt.facade.ixb.IxbElement generateFragment(wt.facade.ixb.IxbElement element, wt.ixb.publicforapps.Exporter exporter) {
			return element;
		}
	}

	public static class TeamHandler extends Handler {
	}

	public static class FolderHandler extends Handler {
	}

	/**
	 * The items are key and handler pairs; for example, script("shared", "doTeam", X) gives
	 * scriptId shared, topElement sharedTemplate and one scriptElement, while an odd count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static String script(String id, String... items) {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\"?>\n<!DOCTYPE templateGeneratorScript SYSTEM \"templateGeneratorScript.dtd\">\n"
				+ "<templateGeneratorScript containerClass=\"wt.inf.container.OrgContainer\" scriptId=\"" + id + "\" topElement=\"" + id + "Template\">\n");
		for (int i = 0; i < items.length; i += 2) {
			b.append("<scriptElement workListItemKey=\"").append(items[i]).append("\" itemHandler=\"").append(items[i + 1]).append("\"/>\n");
		}
		return b.append("</templateGeneratorScript>\n").toString();
	}

	@Test
	void scriptsGiveEachItemItsHandler() throws Exception {
		Path codebase = Files.createTempDirectory(Path.of("target"), "templates");
		Path dir = Files.createDirectories(codebase.resolve("registry/inf/template/ix"));
		Files.createDirectories(codebase.resolve("registry/ixb/dtds"));
		Files.copy(Path.of("codebase/registry/ixb/dtds/templateGeneratorScript.dtd"), codebase.resolve("registry/ixb/dtds/templateGeneratorScript.dtd"));
		Files.copy(Path.of("codebase/service.properties"), codebase.resolve("service.properties"));
		Files.writeString(dir.resolve("org.xml"), script("org", "doFolders", FolderHandler.class.getName(), "doTeam", TeamHandler.class.getName()));
		// the same work list item in another script has its own handler
		Files.writeString(dir.resolve("shared.xml"), script("shared", "doTeam", FolderHandler.class.getName()));
		System.setProperty("wt.codebase.location", codebase.toString());
		WTProperties.reset();
		try {
			TemplateGeneratorRegistry registry = new TemplateGeneratorRegistry();
			assertTrue(registry.getTemplateGenerator(OrgContainer.class, "doTeam", "org") instanceof TeamHandler);
			assertTrue(registry.getTemplateGenerator(OrgContainer.class, "doTeam", "shared") instanceof FolderHandler);
			// Keeps only the items the org script names, in the script's order: doPlan is dropped
			// and doFolders moves ahead of doTeam.
			assertEquals(List.of("doFolders", "doTeam"), registry.massageToDoList(OrgContainer.class, "org", List.of("doTeam", "doPlan", "doFolders")));
			// The root tag is the script's topElement; for a script id with no script, an
			// exception is thrown rather than null returned.
			assertEquals("orgTemplate", registry.getRootElement(OrgContainer.class, "org", IxbHelper.newIxbDocument()).getTag());
			assertThrows(WTContainerTemplateException.class, () -> registry.getRootElement(OrgContainer.class, "none", IxbHelper.newIxbDocument()));
		} finally {
			System.clearProperty("wt.codebase.location");
			WTProperties.reset();
		}
	}
}
