/*
 * Runs one migration scenario end to end, inside a server started for this case alone with
 * FileSystem and Archive allowed as mount types. A root-folder vault is filled, its directory tree
 * is copied to a target, and two copies are damaged. The verification tool's report is then
 * checked. The mount migration tool is run through its refusals and then a successful migration,
 * and the root folder's mounts are read back.
 */
package wt.fv.tools.datamigration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import wt.fv.tools.ToolVaults;
import wt.manager.Servers;

/**
 * Against the running method server: the files of a root folder's vault folders,
 * copied to a new place, are verified there (one missing, one of another size), then the root
 * folder's mounts are repointed to the new place and mount type.
 */
class DataMigrationToolsJobTest {

	@Test
	void verifyMigratedFilesThenRepointTheRootFolder() throws Exception {
		// try-with-resources closes the servers even when an assertion fails.
		try (Servers servers = ToolVaults.servers("wt.fv.mountTypes=FileSystem,Archive")) {
			Path source = servers.home.resolve("vaults/v1");
			Path target = servers.home.resolve("vaults/migrated");
			String root = ToolVaults.vault("V1", source, "first file", "second file", "third file");
			// Polls up to 100 times, 100 ms apart, about ten seconds in all, until two local
			// folders exist; the loop ends silently if the second never appears.
			for (int i = 0; i < 100 && ToolVaults.folderPaths("V1").size() < 2; i++) {
				Thread.sleep(100); // the vault makes its spare folder in the background
			}
			try (Stream<Path> tree = Files.walk(source)) {
				for (Path p : (Iterable<Path>) tree::iterator) {
					// Files.walk yields each directory before its contents, so parent directories
					// are made before their files are copied. The first entry, source itself, maps
					// to target.
					Files.copy(p, target.resolve(source.relativize(p).toString()));
				}
			}
			// The copied folder is the one named like the vault's first local folder.
			Path folder = target.resolve(Path.of(ToolVaults.folderPaths("V1").get(0)).getFileName());
			List<Path> files;
			try (Stream<Path> list = Files.list(folder)) {
				files = list.sorted().toList();
			}
			// Three texts were stored, so three files are expected in that folder.
			assertEquals(3, files.size());
			Files.delete(files.get(0));
			Files.writeString(files.get(1), "another size");

			String out = ToolVaults.run(servers, DataMigrationVerificationTool.class.getName(), "validateMigratedData", "-u",
					"Administrator", "-p", "x", "-r", root, "-m", target.toString(), "-t", "FileSystem");
			// 13 is the length of "Report path: "; the rest of that line is the report's path.
			String report = Files.readString(Path.of(out.substring(out.indexOf("Report path: ") + 13).lines().findFirst().get()));
			assertTrue(report.contains("Number of missing files: 1") && report.contains("Number of file size mismatches: 1"), report);
			assertTrue(report.contains("File " + files.get(0).getFileName() + " not found"), report);
			// The original size 11 is the length of "second file"; "another size" is 12 bytes.
			assertTrue(report.contains(files.get(1).getFileName() + " size mismatch detected. Original file size: 11, new file size: 12"), report);

			String tool = MountMigrationTool.class.getName();
			String[] migrate = { "migrate", "-u", "Administrator", "-r", root, "-m", target.toString(), "-t", "Archive" };
			// Migration is refused while the root folder is writable, which is why readOnly is
			// called before the remaining runs.
			assertTrue(ToolVaults.run(servers, tool, migrate).contains("ROOTFOLDER_NOT_READ_ONLY: [" + root + "]"));
			ToolVaults.readOnly(root);
			// Cloud is not among the types in wt.fv.mountTypes, so it is rejected.
			assertTrue(ToolVaults.run(servers, tool, "migrate", "-r", root, "-m", target.toString(), "-t", "Cloud").contains("INVALID_MOUNT_TYPE: [Cloud]"));
			assertTrue(ToolVaults.run(servers, tool, "migrate", "-r", root, "-m", target.toString()).contains("Missing required option: -t"));
			assertTrue(ToolVaults.run(servers, tool, migrate).contains("Root Folder [" + root + "] migrated successfully to Archive"));
			// Both mounts now point at target with type Archive.
			assertEquals(List.of(target + " Archive", target + " Archive"), ToolVaults.rootMounts(root));
		}
	}
}
