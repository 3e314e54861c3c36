package wt.inf.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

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
import wt.services.PartServices;

/** Job F2: the template service started by the services handler; create from business XML, copy, delete (refused while used). */
class TemplateJobTest {
	static {
		// the site of this server (the vault service asks for it; this JVM holds the caches) and the folder of load files
		wt.manager.RemoteServerManager.ServerFlag = true;
		new wt.method.MethodContext(null, null); // the vault service starts up in one
		System.setProperty("wt.intersvrcom.localSiteName", "master");
		System.setProperty("wt.intersvrcom.localSiteURL", "http://127.0.0.1:8080/wt");
		System.setProperty("wt.intersvrcom.masterURL", "http://127.0.0.1:8080/wt");
		System.setProperty("wt.load.defaultLoadDirectory", Path.of("target", "loadFiles").toAbsolutePath().toString());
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
			OrgContainer acme = (OrgContainer) WTContainerHelper.service.create(OrgContainer.newOrgContainer("Acme", exchange));
			WTContainerRef acmeRef = WTContainerRef.newWTContainerRef(acme);
			TemplateVault.make(Path.of("target", "vaults-templates").toAbsolutePath().toString());

			DefaultWTContainerTemplate template = DefaultWTContainerTemplate.newDefaultWTContainerTemplate("Org", OrgContainer.class.getName());
			WTContainerTemplate created = ContainerTemplateHelper.service.createContainerTemplate(acmeRef, template,
					new UploadBusinessXMLFromXMLFileRequest(xml.toFile()));
			WTContainerTemplateRef ref = WTContainerTemplateRef.newWTContainerTemplateRef(created);
			assertEquals(org, ContainerTemplateHelper.service.getBusinessXML(ref).getContents());
			assertEquals(ref, ContainerTemplateHelper.service.getContainerTemplateRef(acmeRef, "Org", OrgContainer.class));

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
}
