// Stand-in for the platform's site code level: a checksum per code archive (*.jar) under the codebase,
// compared between a master and a replica to find what the replica lacks.
package wt.intersvrcom;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;

import wt.util.WTException;
import wt.util.WTProperties;

public class SiteChecksumLevel implements Serializable {
	private static final long serialVersionUID = 1L;

	private final TreeMap<String, Long> entries = new TreeMap<>();
	private boolean updateRequired;

	public SiteChecksumLevel() {
	}

	/** A new level with the checksums of the code archives found now under wt.codebase.location. */
	public SiteChecksumLevel populateSiteChecksumLevel(boolean updateRequired) throws WTException {
		SiteChecksumLevel level = new SiteChecksumLevel();
		level.updateRequired = updateRequired;
		try {
			String codebase = WTProperties.getLocalProperties().getProperty("wt.codebase.location");
			if (codebase != null)
				level.scan(new File(codebase), "");
		}
		catch (IOException e) {
			throw new WTException(e);
		}
		return level;
	}

	private void scan(File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory())
				scan(f, prefix + f.getName() + "/");
			else if (f.getName().endsWith(".jar"))
				entries.put(prefix + f.getName(), checksum(f));
		}
	}

	private static long checksum(File f) throws IOException {
		CRC32 crc = new CRC32();
		byte[] buf = new byte[8192];
		try (InputStream in = new FileInputStream(f)) {
			int n;
			while ((n = in.read(buf)) > 0)
				crc.update(buf, 0, n);
		}
		return crc.getValue();
	}

	/** The entries of this level that the other level lacks or holds with another checksum. */
	public SiteChecksumLevel getMissingEntriesModified(SiteChecksumLevel other) {
		SiteChecksumLevel diff = new SiteChecksumLevel();
		diff.updateRequired = other == null || other.updateRequired;
		for (Map.Entry<String, Long> e : entries.entrySet())
			if (other == null || !e.getValue().equals(other.entries.get(e.getKey())))
				diff.entries.put(e.getKey(), e.getValue());
		return diff;
	}

	public Map<String, Long> getEntries() {
		return entries;
	}

	public boolean isUpdateRequired() {
		return updateRequired;
	}

	public void setUpdateRequired(boolean updateRequired) {
		this.updateRequired = updateRequired;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SiteChecksumLevel && entries.equals(((SiteChecksumLevel) o).entries);
	}

	@Override
	public int hashCode() {
		return entries.hashCode();
	}

	@Override
	public String toString() {
		return "SiteChecksumLevel" + entries + (updateRequired ? " (update required)" : "");
	}
}
