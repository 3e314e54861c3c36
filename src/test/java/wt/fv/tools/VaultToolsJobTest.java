package wt.fv.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Duration;
import java.time.Instant;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wt.manager.Servers;

/** The vault tools run against the running method server on vaults filled there. */
class VaultToolsJobTest {
	private static Servers servers;

	@BeforeAll
	static void start() throws Exception {
		servers = ToolVaults.servers();
	}

	@AfterAll
	static void stop() throws Exception {
		servers.close();
	}

	@Test
	void removeUnreferencedFilesMovesThenDeletesStrayFiles() throws Exception {
		Path dir = servers.home.resolve("vaults/stray");
		String folder = ToolVaults.folderVault("Stray", dir, "kept");
		String kept = List.of(dir.toFile().list()).get(0);
		FileTime old = FileTime.from(Instant.now().minus(Duration.ofDays(2)));
		Files.setLastModifiedTime(Files.writeString(dir.resolve("00000000000abc"), "stray"), old);
		Files.setLastModifiedTime(dir.resolve(kept), old);
		String tool = RemoveUnreferencedFiles.class.getName();

		assertTrue(ToolVaults.run(servers, tool, "-move", "-folder=" + folder).contains("Log generated at"));
		assertTrue(Files.exists(dir.resolve(".unreferenced/00000000000abc")));
		Files.setLastModifiedTime(Files.writeString(dir.resolve("00000000000abd"), "stray"), old);
		ToolVaults.run(servers, tool, "-delete", "-vault=Stray");
		assertEquals(List.of(".unreferenced", kept), List.of(dir.toFile().list()).stream().sorted().toList());
		assertTrue(ToolVaults.run(servers, tool, "-move").contains("Usage: java wt.fv.tools.RemoveUnreferencedFiles"));
	}

	@Test
	void folderToRootFolderConverterMakesRootFolders() throws Exception {
		Path dir = servers.home.resolve("vaults/converted");
		ToolVaults.folderVault("Converted", dir, "one", "two");
		String tool = FolderToRootFolderConverter.class.getName();
		assertTrue(ToolVaults.run(servers, tool, "-listVaultsFolders").contains("   FV Vault [Converted]\n      Converted_1\n"));
		assertTrue(ToolVaults.run(servers, tool, "-vaults=Converted").contains("Converted all folders of vault \"Converted\" of site \"master\" to root folders successfully"));
		assertTrue(ToolVaults.run(servers, tool, "-listVaultsFolders").contains("   FV Vault [Converted]\n      Converted_RootFolder_1_Folder_1\n"));
		// the folder's mounts become the root folder's, on the site's default host and this machine
		assertEquals(List.of(dir.toAbsolutePath() + " null", dir.toAbsolutePath() + " null"), ToolVaults.rootMounts("Converted_RootFolder_1"));
		assertEquals(2, dir.resolve("Converted_RootFolder_1_Folder_1").toFile().list().length);
		assertTrue(ToolVaults.run(servers, tool, "-vaults=Converted").contains("\"Auto folder create\" option set to true"));
		assertTrue(ToolVaults.run(servers, tool, "-vaults=Unknown").contains("Vault with name[Unknown], specified in the arguments, cannot be found."));
		// a vault whose second folder has no mount is not converted: the first folder's file stays at its mount
		Path halted = servers.home.resolve("vaults/halted");
		ToolVaults.folderVault("Halted", halted, "kept");
		ToolVaults.unmountedFolder("Halted", "Halted_2");
		String file = halted.toFile().list()[0];
		assertTrue(ToolVaults.run(servers, tool, "-vaults=Halted").contains("Folders in vault \"Halted\" of site \"master\" could not be converted"));
		assertTrue(Files.exists(halted.resolve(file)));
	}

	@Test
	void wContentVerifyReportsMissingAndResizedFiles() throws Exception {
		Path dir = servers.home.resolve("vaults/verified");
		ToolVaults.folderVault("Verified", dir, "first", "second", "third");
		List<Path> files;
		try (var list = Files.list(dir)) {
			files = list.sorted().toList(); // in the order stored
		}
		Files.delete(files.get(0));
		Files.writeString(files.get(1), "other size");
		String out = ToolVaults.run(servers, WContentVerify.class.getName(), "-vaults=Verified", "-output=" + servers.home.resolve("wcv"));
		assertTrue(out.contains("Missing files: 1\nFile size mismatches: 1\n"), out);
		String report = Files.readString(Path.of(out.substring(out.indexOf("Report: ") + 8).lines().findFirst().get()));
		assertTrue(report.contains("<name>Verified_1</name>\n            <missing_files>1</missing_files>\n            <file_size_mismatch>1</file_size_mismatch>"), report);
		assertTrue(report.contains("<name>first.txt</name>") && report.contains("<refSize>6</refSize>\n      <actualSize>10</actualSize>"), report);
	}
}
