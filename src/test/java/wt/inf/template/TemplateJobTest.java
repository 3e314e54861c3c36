package wt.inf.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import wt.fc.PersistenceHelper;
import wt.inf.container.ExchangeContainer;
import wt.inf.container.OrgContainer;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.inf.container.WTContainerServerHelper;
import wt.inf.container.WTContainerTemplate;
import wt.inf.container.WTContainerTemplateRef;
import wt.inf.template.upload.UploadBusinessXMLFromXMLFileRequest;
import wt.projmgmt.admin.Project2;
import wt.services.PartServices;

/**
 * The template service started by the services handler; create from business XML, copy, delete (refused while used);
 * a project copied; a project saved as a template, exported to a template jar and imported back.
 */
class TemplateJobTest {
	static {
		// the site of this server (the vault service asks for it; this JVM holds the caches) and the folder of load files
		wt.manager.RemoteServerManager.ServerFlag = true;
		new wt.method.MethodContext(null, null); // the vault service starts up in one
		System.setProperty("wt.intersvrcom.localSiteName", "master");
		System.setProperty("wt.intersvrcom.localSiteURL", "http://127.0.0.1:8080/wt");
		System.setProperty("wt.intersvrcom.masterURL", "http://127.0.0.1:8080/wt");
		System.setProperty("wt.load.defaultLoadDirectory", Path.of("target", "loadFiles").toAbsolutePath().toString());
		System.setProperty("wt.temp", Path.of("target", "tmp").toAbsolutePath().toString()); // the template jars
	}

	@RegisterExtension
	static final PartServices services = new PartServices("60|4000|1000|1500|1510");

	@Test
	void createCopyAndDeleteTemplate() throws Exception {
		Path load = Files.createDirectories(Path.of("target", "loadFiles"));
		Files.writeString(load.resolve(wt.ixb.publicforapps.IxbHelper.STANDARD_DTD), "<!ELEMENT OrganizationConfig ANY>\n");
		String org = "<!DOCTYPE OrganizationConfig [<!ELEMENT OrganizationConfig EMPTY>]>\n<OrganizationConfig/>\n";
		Path xml = Files.writeString(load.resolve("org.xml"), org);
		PartServices.asAdministrator(() -> {
			ExchangeContainer exchange = WTContainerServerHelper.service.createExchange();
			WTContainerRef acmeRef = acme();

			DefaultWTContainerTemplate template = DefaultWTContainerTemplate.newDefaultWTContainerTemplate("Org", OrgContainer.class.getName());
			WTContainerTemplate created = ContainerTemplateHelper.service.createContainerTemplate(acmeRef, template,
					new UploadBusinessXMLFromXMLFileRequest(xml.toFile()));
			WTContainerTemplateRef ref = WTContainerTemplateRef.newWTContainerTemplateRef(created);
			assertEquals(org, ContainerTemplateHelper.service.getBusinessXML(ref).getContents());
			assertEquals(ref, ContainerTemplateHelper.service.getContainerTemplateRef(acmeRef, "Org", OrgContainer.class));

			// with overwrite, a template that does not exist yet is created
			WTContainerTemplate fresh = ContainerTemplateHelper.service.createContainerTemplate(acmeRef,
					DefaultWTContainerTemplate.newDefaultWTContainerTemplate("Org new", OrgContainer.class.getName()), new UploadBusinessXMLFromXMLFileRequest(xml.toFile()), true);
			assertEquals(org, ContainerTemplateHelper.service.getBusinessXML(WTContainerTemplateRef.newWTContainerTemplateRef(fresh)).getContents());

			WTContainerTemplate copy = ContainerTemplateHelper.copyTemplate(acmeRef, created, "Org copy");
			assertEquals(org, ContainerTemplateHelper.service.getBusinessXML(WTContainerTemplateRef.newWTContainerTemplateRef(copy)).getContents());
			ContainerTemplateHelper.service.deleteContainerTemplate(WTContainerTemplateRef.newWTContainerTemplateRef(copy));
			assertFalse(PersistenceHelper.isPersistent(copy));

			// a business XML of another container class is refused
			Path product = Files.writeString(load.resolve("product.xml"), "<!DOCTYPE ProductConfig [<!ELEMENT ProductConfig EMPTY>]>\n<ProductConfig/>\n");
			WTContainerTemplateException wrongClass = assertThrows(WTContainerTemplateException.class, () -> ContainerTemplateHelper.service.createContainerTemplate(acmeRef,
					DefaultWTContainerTemplate.newDefaultWTContainerTemplate("Bad", OrgContainer.class.getName()),
					new UploadBusinessXMLFromXMLFileRequest(product.toFile())));
			assertEquals("wt.inf.template.templateResource/500: [OrgContainer]", wrongClass.getMessage());

			// a template a container uses cannot be deleted
			OrgContainer beta = OrgContainer.newOrgContainer("Beta", exchange);
			beta.setContainerTemplateReference(ref);
			WTContainerHelper.service.create(beta);
			WTContainerTemplateException used = assertThrows(WTContainerTemplateException.class, () -> ContainerTemplateHelper.service.deleteContainerTemplate(ref));
			assertEquals("wt.inf.template.templateResource/50: [Org]", used.getMessage());
			assertNotNull(ContainerTemplateHelper.service.getContainerTemplateRef(acmeRef, "Org", OrgContainer.class));
		});
	}

	private static WTContainerRef acme;

	/** The organisation Acme (in the exchange) and the vault of business jars, made once. */
	private static WTContainerRef acme() throws Exception {
		if (acme == null) {
			acme = WTContainerRef.newWTContainerRef(WTContainerHelper.service.create(OrgContainer.newOrgContainer("Acme", WTContainerServerHelper.service.createExchange())));
			TemplateVault.make(Path.of("target", "vaults-templates").toAbsolutePath().toString());
		}
		return acme;
	}

	private static Project2 apollo;

	/** The project Apollo of Acme, made once from the template "Project" whose business XML holds a folder. */
	private static Project2 apollo() throws Exception {
		if (apollo == null) {
			Path load = Files.createDirectories(Path.of("target", "loadFiles"));
			Files.writeString(load.resolve(wt.ixb.publicforapps.IxbHelper.STANDARD_DTD), "<!ELEMENT ProjectConfig ANY>\n");
			Path xml = Files.writeString(load.resolve("project.xml"), PROJECT);
			WTContainerTemplate template = ContainerTemplateHelper.service.createContainerTemplate(acme(),
					DefaultWTContainerTemplate.newDefaultWTContainerTemplate("Project", Project2.class.getName()), new UploadBusinessXMLFromXMLFileRequest(xml.toFile()));
			apollo = Project2.newProject2();
			apollo.setName("Apollo");
			apollo.setContainerReference(acme());
			apollo.setContainerTemplateReference(WTContainerTemplateRef.newWTContainerTemplateRef(template));
			apollo = (Project2) WTContainerHelper.service.create(apollo);
		}
		return apollo;
	}

	private static final String PROJECT = "<!DOCTYPE ProjectConfig [<!ELEMENT ProjectConfig ANY><!ELEMENT Folder EMPTY><!ATTLIST Folder name CDATA #REQUIRED>]>\n"
			+ "<ProjectConfig><Folder name=\"Specs\"/></ProjectConfig>\n";

	@Test
	void copyProject() throws Exception {
		PartServices.asAdministrator(() -> {
			Project2 apollo = apollo();
			WTContainerRef copyRef = ContainerTemplateHelper.service.copyContainer(WTContainerRef.newWTContainerRef(apollo),
					new ContainerCopyAttributes("Apollo 2", "copy of Apollo"), new ContainerWorklist("doProjectPlan"));
			Project2 copy = (Project2) copyRef.getReferencedContainer();
			assertNotEquals(apollo, copy);
			assertEquals("Apollo 2", copy.getName());
			assertEquals("copy of Apollo", copy.getDescription());
			assertEquals(acme(), copy.getContainerReference());
			assertEquals(apollo.getContainerTemplateReference(), copy.getContainerTemplateReference());
		});
	}

	@Test
	void saveExportAndImportProjectAsTemplate() throws Exception {
		PartServices.asAdministrator(() -> {
			Path registry = Path.of(System.getProperty("wt.codebase.location"), "registry");
			if (!Files.exists(registry)) { // the generator scripts and their DTD
				try (java.util.stream.Stream<Path> files = Files.walk(Path.of("codebase", "registry"))) {
					for (Path f : (Iterable<Path>) files::iterator) {
						Files.copy(f, registry.resolve(Path.of("codebase", "registry").relativize(f).toString()));
					}
				}
			}
			WTContainerRef apollo = WTContainerRef.newWTContainerRef(apollo());
			WTContainerTemplateRef saved = ContainerTemplateHelper.service.saveContainerAsTemplate(apollo,
					new GeneratedTemplateAttributes("Saved", Project2.class.getName()), new ContainerWorklist("doTemplateConfig"));
			assertTrue(ContainerTemplateHelper.service.getBusinessXML(saved).getContents().contains("<Folder name=\"Specs\"/>"));
			assertEquals(acme(), saved.getTemplate().getContainerReference());

			java.io.File jar = ContainerTemplateHelper.service.exportContainerAsTemplateToFile(apollo,
					new GeneratedTemplateAttributes("Exported", Project2.class.getName()), new ContainerWorklist("doTemplateConfig"));
			WTContainerTemplateRef imported = ContainerTemplateHelper.service.importContainerTemplate(ContainerTemplateHelper.service.getImportRequest(jar),
					acme(), new GeneratedTemplateAttributes("Exported", Project2.class.getName()));
			assertEquals("Exported", imported.getTemplate().getName());
			assertTrue(ContainerTemplateHelper.service.getBusinessXML(imported).getContents().contains("<Folder name=\"Specs\"/>"));

			// a template of a class that is no container is refused
			WTContainerTemplateException notContainer = assertThrows(WTContainerTemplateException.class, () -> ContainerTemplateHelper.service
					.exportContainerAsTemplateToFile(apollo, new GeneratedTemplateAttributes("Part", "wt.part.WTPart"), new ContainerWorklist("doTemplateConfig")));
			assertEquals("wt.inf.template.templateResource/210: [wt.part.WTPart, wt.inf.container.WTContainer]", notContainer.getMessage());
		});
	}
}
