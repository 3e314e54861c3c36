/*
 * Sets the JVM default locale to France, which is not restored afterwards, and checks the links
 * built. A mapped selector gets its mapped id and an unmapped one is used as is. A path-like
 * selector falls back to the categories topic, and every link carries locale fr-FR. Asking the
 * provider for a String context gives null.
 */
package wt.help;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Locale;

import org.junit.jupiter.api.Test;

import com.ptc.core.common.help.HelpCenterService;

import wt.help.rest.provider.HelpCenterProvider;

/** The REST provider's help service builds the help center link of a topic. */
class HelpLinkJobTest {

	@Test
	void mappedUnmappedAndInvalidSelectors() {
		Locale.setDefault(Locale.FRANCE);
		HelpCenterService help = new HelpCenterProvider().getContext(HelpCenterService.class);
		assertEquals("http://localhost:8080/wt/help/index.html?id=OviewFolderCreate&locale=fr-FR", help.getHelpLink("FolderCreate"));
		assertEquals("http://localhost:8080/wt/help/index.html?id=PartCreate&locale=fr-FR", help.getHelpLink("PartCreate"));
		assertEquals("http://localhost:8080/wt/help/index.html?id=WHCCategories&locale=fr-FR", help.getHelpLink("../etc/passwd"));
		assertNull(new HelpCenterProvider().getContext(String.class));
	}
}
