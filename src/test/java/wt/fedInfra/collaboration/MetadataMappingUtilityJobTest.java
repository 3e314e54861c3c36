/*
 * Starts both servers and runs MetadataMappingUtility as a command, checking its printed output
 * for create, a duplicate create, an update that renames by group id, an update of an unknown id,
 * and a refused name.
 */
package wt.fedInfra.collaboration;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import wt.manager.Servers;

/** MetadataMappingUtility creates and renames a collaboration source in the running method server. */
class MetadataMappingUtilityJobTest {
	@Test
	void createUpdateAndTheirErrorCases() throws Exception {
		// Try-with-resources stops both servers even when an assertion fails.
		try (Servers servers = new Servers().startBoth()) {
			String tool = MetadataMappingUtility.class.getName();
			assertTrue(servers.run(tool, "-create", "SrcA", "G-1", "acme.com").contains("has been created with the name SrcA."));
			assertTrue(servers.run(tool, "-create", "SrcA", "G-1").contains("There is already a collaboration source"));
			assertTrue(servers.run(tool, "-update", "SrcB", "G-1").contains("has been updated with the name SrcB."));
			assertTrue(servers.run(tool, "-update", "SrcX", "G-2").contains("There is no collaboration source"));
			// The literal string "null" as the source name is refused the same way as a missing
			// name.
			assertTrue(servers.run(tool, "-create", "null", "G-3").contains("[Source Name] cannot be null or empty."));
		}
	}
}
