/*
 * Opens the jar once in the constructor and answers name and stream queries against it until close
 * is called. The name queries build on each other: every non-directory entry, then those with a
 * given extension, then those that are not content. The content set is built lazily by parsing
 * each XML entry and walking its whole element tree, and is then cached for the life of the
 * reader.
 */
package wt.ixb.clientAccess;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import wt.facade.ixb.IxbElement;
import wt.ixb.impl.doc.IxbDomDocument;
import wt.util.WTException;

/**
 * Reads an export jar: its entries by name, and which XML entries are object documents rather
 * than content files (a content file is one that a document names as the contentId of a
 * contentItem or icon, or as the zipEntry of a ContainerTemplate).
 */
public class IXBJarReader {

	private final File file;

	private final JarFile jar;

	/**
	 * Null until getContentNames first runs; afterwards it holds the cached unmodifiable set,
	 * which is returned without parsing again.
	 */
	private Set<String> contentNames;

	public IXBJarReader(File file) throws IOException {
		this.file = file;
		this.jar = new JarFile(file);
	}

	public IXBJarReader(String fileName) throws IOException {
		this(new File(fileName));
	}

	public File getFile() {
		return file;
	}

	public String[] getFileNames() {
		List<String> names = new ArrayList<String>();
		for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
			JarEntry entry = e.nextElement();
			if (!entry.isDirectory()) {
				names.add(entry.getName());
			}
		}
		return names.toArray(new String[names.size()]);
	}

	public String[] getFileNamesByExtension(String extension) {
		List<String> names = new ArrayList<String>();
		// The dot is added here, so callers pass the extension without it. Both sides are
		// lower-cased, so "xml" matches both a.xml and B.XML.
		String suffix = "." + extension.toLowerCase();
		for (String name : getFileNames()) {
			if (name.toLowerCase().endsWith(suffix)) {
				names.add(name);
			}
		}
		return names.toArray(new String[names.size()]);
	}

	public String[] getNonContentFileNamesByExtension(String extension) throws WTException {
		// On the first call anywhere on this reader, this may parse every XML entry in the jar.
		Set<String> content = getContentNames();
		List<String> names = new ArrayList<String>();
		for (String name : getFileNamesByExtension(extension)) {
			if (!content.contains(name)) {
				names.add(name);
			}
		}
		return names.toArray(new String[names.size()]);
	}

	/** The entry's content; null when the jar has no entry of that name (callers then try another). */
	public InputStream getStreamByName(String name) throws WTException {
		JarEntry entry = jar.getJarEntry(name);
		if (entry == null) {
			return null;
		}
		try {
			return jar.getInputStream(entry);
		} catch (IOException e) {
			throw new WTException(e);
		}
	}

	/**
	 * Synchronized so that concurrent first calls parse the jar only once and no caller sees a
	 * half-filled set.
	 */
	public synchronized Set<String> getContentNames() throws WTException {
		if (contentNames == null) {
			Set<String> names = new HashSet<String>();
			for (String xml : getFileNamesByExtension("xml")) {
				IxbDomDocument doc = new IxbDomDocument();
				try (InputStream in = getStreamByName(xml)) {
					doc.initialize(in, false, true);
				} catch (IOException | WTException e) {
					// An entry that cannot be read or parsed is skipped. It adds no content names,
					// and the scan of the other entries goes on instead of failing.
					continue;
				}
				collectContentIds(doc.getRootElement(), names);
			}
			contentNames = Collections.unmodifiableSet(names);
		}
		return contentNames;
	}

	private static void collectContentIds(IxbElement element, Set<String> names) throws WTException {
		if (element == null) {
			return;
		}
		String tag = element.getTag();
		// Ids are trimmed, so whitespace around a contentId in the XML still matches the entry
		// name.
		if ("contentItem".equals(tag) || "icon".equals(tag)) {
			String id = element.getValue("contentId");
			if (id != null) {
				names.add(id.trim());
			}
		}
		if ("ContainerTemplate".equals(tag) && element.getValue("zipEntry") != null) {
			names.add(element.getValue("zipEntry").trim());
		}
		// Recurses into every child, so content references count at any depth of the document.
		for (Enumeration e = element.getElements(); e.hasMoreElements();) {
			collectContentIds((IxbElement) e.nextElement(), names);
		}
	}

	public void close() throws WTException {
		try {
			jar.close();
		} catch (IOException e) {
			throw new WTException(e);
		}
	}
}
