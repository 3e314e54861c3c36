/*
 * Starts a method server and server manager in a scratch home from a filtered copy of
 * service.properties. It prepares a load directory holding an empty standard DTD, two identical
 * organization business XML files and a templates.xml that registers one Acme template. It then
 * runs LoadContainerTemplate twice as Administrator, first with templates.xml and then with no
 * argument. Finally it looks up the Acme and organization templates in the exchange and checks
 * that each business XML equals the written text. The vault is made after startBoth and before the
 * loads, so the templates' business content has a default target.
 */
package wt.inf.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import wt.inf.container.OrgContainer;
import wt.inf.container.WTContainerHelper;
import wt.manager.Servers;
import wt.method.RemoteMethodServer;

/** bin/run wt.inf.template.LoadContainerTemplate [file] against the running method server. */
class LoadContainerTemplateJobTest {
	@Test
	void loadsTheTemplateOfTheFileAndTheDefaultOne() throws Exception {
		// Keeps every line that is not a wt.services.service.N entry, and among those entries only
		// the listed numbers; the kept lines become the arguments of Servers.
		List<String> services = Files.readAllLines(Path.of("codebase", "service.properties")).stream()
				.filter(l -> !l.matches("wt\\.services\\.service\\.\\d+=.*") || l.matches("wt\\.services\\.service\\.(1001|1500|1510|4000|600\\d|6020|10000|10001|10002)=.*"))
				.toList();
		try (Servers servers = new Servers(services.toArray(new String[0]))) {
			Path load = Files.createDirectories(servers.home.resolve("loadFiles"));
			// Appended, so the existing wt.properties stays; the leading newline keeps the new
			// setting off the file's last existing line.
			Files.writeString(servers.codebase.resolve("wt.properties"), "\nwt.load.defaultLoadDirectory=" + load + "\n",
					java.nio.file.StandardOpenOption.APPEND);
			Path db = Files.createDirectories(servers.codebase.resolve("db"));
			// Files.list is not recursive, so only the direct entries of codebase/db are copied;
			// the try closes the directory stream.
			try (var files = Files.list(Path.of("codebase", "db"))) {
				for (Path f : (Iterable<Path>) files::iterator) {
					Files.copy(f, db.resolve(f.getFileName()));
				}
			}
			Files.createDirectories(servers.home.resolve("target/tmp"));
			// An empty file under the standard DTD name, because each XML written below declares
			// its own internal DTD.
			Files.writeString(load.resolve(wt.ixb.publicforapps.IxbHelper.STANDARD_DTD), "");
			String org = "<!DOCTYPE OrganizationConfig [<!ELEMENT OrganizationConfig EMPTY>]>\n<OrganizationConfig/>\n";
			Files.writeString(load.resolve("organization.xml"), org);
			Files.writeString(load.resolve("acme.xml"), org);
			// One csvCreateContainerTemplate row: name Acme, enabled true, business XML acme.xml,
			// class OrgContainer, matching the element structure its DOCTYPE declares.
			Files.writeString(load.resolve("templates.xml"), "<!DOCTYPE templates [<!ELEMENT templates (csvCreateContainerTemplate)>\n"
					+ "<!ELEMENT csvCreateContainerTemplate (csvname, csvenabled, csvxmlPath, csvcontainerClassName)>\n"
					+ "<!ELEMENT csvname (#PCDATA)> <!ELEMENT csvenabled (#PCDATA)> <!ELEMENT csvxmlPath (#PCDATA)> <!ELEMENT csvcontainerClassName (#PCDATA)>]>\n"
					+ "<templates><csvCreateContainerTemplate><csvname>Acme</csvname><csvenabled>true</csvenabled><csvxmlPath>acme.xml</csvxmlPath>"
					+ "<csvcontainerClassName>wt.inf.container.OrgContainer</csvcontainerClassName></csvCreateContainerTemplate></templates>\n");
			servers.startBoth();
			RemoteMethodServer.getDefault().setUserName("Administrator");
			// TemplateVault implements RemoteAccess, so make runs inside the method server as
			// Administrator.
			RemoteMethodServer.getDefault().invoke("make", TemplateVault.class.getName(), null, new Class[] { String.class },
					new Object[] { servers.home.resolve("vault").toString() });

			List<String> admin = List.of("-Dwt.auth.user=Administrator");
			// The loader runs in a separate process; its output must end with exit 0 and is shown
			// in full on failure.
			String out = servers.runWith(admin, LoadContainerTemplate.class.getName(), "templates.xml");
			assertTrue(out.endsWith("exit 0"), out);
			// With no file argument the loader uses its default template, which the loop below
			// finds under the name organization.
			assertTrue(servers.runWith(admin, LoadContainerTemplate.class.getName()).endsWith("exit 0"));
			for (String name : new String[] { "Acme", "organization" }) {
				wt.inf.container.WTContainerTemplate template = ContainerTemplateHelper.service
						.getContainerTemplateRef(WTContainerHelper.getExchangeRef(), name, OrgContainer.class).getTemplate();
				assertEquals(org, ContainerTemplateHelper.service.getBusinessXML(
						wt.inf.container.WTContainerTemplateRef.newWTContainerTemplateRef(template)).getContents());
			}
		}
	}
}
