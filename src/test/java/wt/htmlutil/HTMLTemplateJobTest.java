/*
 * Builds a temporary codebase under target from a copy of wt.properties, a one-entry
 * service.properties and a few templates. It points wt.codebase.location at that codebase and
 * resets WTProperties so lookups read it; afterwards the property and the server flag are cleared.
 * The cases cover locale matching and listing through main, one-time script output, token
 * parameters on a following line, and a request whose template token runs on the processor itself.
 */
package wt.htmlutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wt.fc.PersistenceHelper;
import wt.fc.ReferenceFactory;
import wt.httpgw.HTTPRequest;
import wt.httpgw.HTTPResponse;
import wt.method.RemoteMethodServer;
import wt.org.WTUser;
import wt.util.WTProperties;

/** HTMLTemplate picks the template of the best locale and lists templates; the script manager and processor run templates. */
class HTMLTemplateJobTest {
	/**
	 * Set once before all cases; every template file lives under it.
	 */
	private static Path codebase;

	@BeforeAll
	static void templates() throws Exception {
		codebase = Files.createTempDirectory(new File("target").getAbsoluteFile().toPath(), "htmltemplates");
		Files.copy(Path.of("codebase", "wt.properties"), codebase.resolve("wt.properties"));
		// Maps the GreetingScript resource to templates/GreetingScript, and the script manager's
		// output below is GreetingScript.js's text.
		Files.writeString(codebase.resolve("service.properties"),
				"wt.services/rsc/default/wt.templateutil.DefaultHTMLTemplate/GreetingScript/java.lang.Object/0=templates/GreetingScript\n");
		// t is templates/IBA; the greeting files go in its parent, templates.
		Path t = Files.createDirectories(codebase.resolve("templates/IBA"));
		Files.writeString(t.getParent().resolve("Greeting.html"), "plain");
		Files.writeString(t.getParent().resolve("Greeting_de.html"), "deutsch");
		Files.writeString(t.getParent().resolve("GreetingScript.js"), "var greeting = 1;<SCRIPT LANGUAGE=Windchill><!-- testMethod x=\"y z\" --></SCRIPT>\n");
		Files.writeString(t.resolve("AttributeProperties.html"), "<b>attributes</b><script language=Windchill><!-- testMethod --></script>.");
		System.setProperty("wt.codebase.location", codebase.toString());
		// The reset makes the new codebase location take effect on the next property read.
		WTProperties.reset();
	}

	@AfterAll
	static void reset() {
		System.clearProperty("wt.codebase.location");
		WTProperties.reset();
		// Clears the server flag set by the processor case.
		RemoteMethodServer.ServerFlag = false;
	}

	@Test
	void mainPrintsBestMatchLocaleAndList() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// main prints to System.out, which is captured here and restored in finally.
		System.setOut(new PrintStream(bytes, true));
		try {
			// No French template exists, so the next preference, de-CH at 0.8, falls back to
			// Greeting_de and locale de.
			HTMLTemplate.main(new String[] { "templates/Greeting", "fr;q=0.9, de-CH;q=0.8, en;q=0.1" });
		} finally {
			System.setOut(out);
		}
		String printed = bytes.toString();
		assertTrue(printed.contains("match: templates/Greeting_de.html\nlocale = de\n"), printed);
		// Names are printed without their .html or .js extension.
		assertTrue(printed.contains("list: Greeting\nlist: GreetingScript\nlist: Greeting_de\n"), printed);
	}

	@Test
	void scriptManagerWritesEachScriptOnce() throws Exception {
		JavaScriptManager manager = new JavaScriptManager();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		manager.addScript("GreetingScript", Locale.ENGLISH, out, false);
		// The second add writes nothing, so the script appears once, with its Windchill token left
		// as written.
		manager.addScript("GreetingScript", Locale.ENGLISH, out, true);
		assertEquals("var greeting = 1;<SCRIPT LANGUAGE=Windchill><!-- testMethod x=\"y z\" --></SCRIPT>\n", out.toString(StandardCharsets.UTF_8));
	}

	/**
	 * Target of the template tokens: it writes the value of the token's x parameter.
	 */
	static class Echo {
		public void echo(Properties params, Locale locale, OutputStream out) throws IOException {
			out.write(params.getProperty("x").getBytes(StandardCharsets.UTF_8));
		}
	}

	@Test
	void tokenParametersMayStartOnTheNextLine() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The parameter list begins on the line after the method name.
		String template = "a<SCRIPT LANGUAGE=Windchill><!-- echo\n  x=\"y z\" --></SCRIPT>b";
		new ProcessTemplate().processTemplate(new ByteArrayInputStream(template.getBytes(StandardCharsets.UTF_8)), out, new Echo(), Locale.ENGLISH);
		// Text around the token is copied, and the token becomes the echoed value y z without its
		// quotes.
		assertEquals("ay zb", out.toString(StandardCharsets.UTF_8));
	}

	@Test
	void processorRunsTemplateTokensOnItself() throws Exception {
		// Set before storing the user; reset clears it after all cases.
		RemoteMethodServer.ServerFlag = true;
		WTUser user = (WTUser) PersistenceHelper.manager.store(WTUser.newWTUser("template-user"));
		HTTPRequest request = new HTTPRequest("http://localhost/wt/servlet/AttributeProperties?oid=" + new ReferenceFactory().getReferenceString(user));
		request.setProperty("cgi.http_accept_language", "en");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		JavaScriptTemplateProcessor processor = new JavaScriptTemplateProcessor();
		processor.handleRequest(request, new HTTPResponse(out));
		// The output matches templates/IBA/AttributeProperties.html with its token removed.
		assertEquals("<b>attributes</b>.", out.toString(StandardCharsets.UTF_8));
		// The processor's context object is the user named by the request's oid.
		assertEquals(user.getName(), ((WTUser) processor.getContextObj()).getName());
	}
}
