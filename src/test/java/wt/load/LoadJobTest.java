package wt.load;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import wt.fc.util.PersistedProperty;
import wt.recent.RecentlyVisitedHelper;
import wt.services.PartServices;
import wt.session.SessionHelper;
import wt.util.WTException;

/** The load service started from the settings runs a delimited data file through the map file, one line per transaction. */
class LoadJobTest {
	@RegisterExtension
	static final PartServices services = new PartServices("60");

	@Test
	void badLineReportedAndTheRestLoaded() throws Exception {
		PartServices.asAdministrator(() -> {
			Path data = Files.createTempFile(Path.of("target"), "load", ".csv");
			// line 3: an index rule without type, its loader answers false
			Files.writeString(data, "# properties and a bad rule\nPersistedProperty~load.a~one\nIndexRule~~/Default~~~\n\nPersistedProperty~load.b~two\n");
			WTException failed = assertThrows(WTException.class, () -> LoadServerHelper.service.load(data.toString(),
					Path.of("codebase", "wt", "load", "csvmapfile.txt").toString(), null, "~", "create", null, new Hashtable()));
			assertTrue(failed.getMessage().contains("[3, " + data), failed.getMessage());
			assertEquals("one", PersistedProperty.find("load.a").getValue());
			assertEquals("two", PersistedProperty.find("load.b").getValue());
			assertFalse(RecentlyVisitedHelper.service.getBypassRecentList());

			// a tag the map does not hold stops the file at that line
			Files.writeString(data, "PersistedProperty~load.c~three\nNoSuchTag~x\nPersistedProperty~load.d~four\n");
			assertThrows(WTException.class, () -> LoadServerHelper.service.load(data.toString(),
					Path.of("codebase", "wt", "load", "csvmapfile.txt").toString(), null, "~", "create", null, new Hashtable()));
			assertEquals("three", PersistedProperty.find("load.c").getValue());
			assertNull(PersistedProperty.find("load.d"));
		});
	}

	@Test
	void xmlLoadOfAMissingFileFails() throws Exception {
		PartServices.asAdministrator(() -> assertThrows(WTException.class, () -> ((StandardLoadService) LoadServerHelper.service)
				.load(Path.of("target", "no-such-load.xml").toString(), null, "create", null, new Hashtable(), null)));
	}

	@Test
	void nullTokenSplitsAtWhitespace() throws Exception {
		PartServices.asAdministrator(() -> {
			Path data = Files.createTempFile(Path.of("target"), "load", ".txt");
			Files.writeString(data, "PersistedProperty load.e five\n");
			LoadServerHelper.service.load(data.toString(), Path.of("codebase", "wt", "load", "csvmapfile.txt").toString(), null, null, "create", null, new Hashtable());
			assertEquals("five", PersistedProperty.find("load.e").getValue());
		});
	}
}
