/*
 * Builds the export jar as documents and content arrive, each written as an entry right away
 * through the jar writer opened in the constructor. The store methods are synchronized and share
 * the document counter and the set of content names, so concurrent callers write one entry at a
 * time and a content name is written once. The manifest and the common attributes are added from
 * files by their own calls, and finalizeExport removes the jar when the export failed.
 */
package wt.ixb.publicforapps;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

import wt.content.ApplicationData;
import wt.content.ContentServerHelper;
import wt.facade.ixb.IxbCommonHelper;
import wt.facade.ixb.IxbDocument;
import wt.ixb.clientAccess.ExportImportFormatType;
import wt.ixb.clientAccess.IXBExpImpStatus;
import wt.ixb.clientAccess.IXBJarWriter;
import wt.ixb.publicforapps.contextData.IXApplicationContext;
import wt.log4j.LogR;
import wt.util.WTException;
import wt.util.WTMessage;

/**
 * Export handler that writes an export into one jar: an XML entry per exported document, the
 * manifest and the common attributes at the jar's root (where the importer reads them). Log messages at or above the user's level
 * go to the log and, when asked, into the export status.
 */
public class ApplicationExportHandlerTemplate implements ApplicationExportHandler {

	private static final Logger LOGGER = LogR.getLogger(ApplicationExportHandlerTemplate.class.getName());

	static final String COMMON_ATTRIBUTES_ENTRY_NAME = "common_attributes";

	private final IXBExpImpStatus ixbExpImpStatus;

	private final File jarFile;

	private final IXBJarWriter jarWriter;

	private final ExportImportFormatType formatType;

	/**
	 * Entry names of stored documents, in the order they were written.
	 */
	private final List<String> objectListForManifest = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Numbers document entries across all tags; the first document gets 1, so a part and then a
	 * document get "WTPart-1.xml" and "WTDocument-2.xml".
	 */
	private final AtomicInteger documentCount = new AtomicInteger();

	/**
	 * Content entry names already in the jar; storeContent and reallyStoreContent both consult it.
	 */
	private final java.util.Set<String> contentNames = Collections.synchronizedSet(new java.util.HashSet<String>());

	private String targetVersion;

	private IXApplicationContext ixApplicationContext;

	private boolean multiple;

	private boolean ixbWithGUI;

	private boolean saveMsgToResultVector;

	/**
	 * With the default of -1, every message whose importance is -1 or higher is logged.
	 */
	private int userLogLevel = -1;

	private Object jaxbObject;

	public ApplicationExportHandlerTemplate(IXBExpImpStatus status, File jarFile, ExportImportFormatType formatType) throws WTException {
		this.ixbExpImpStatus = status;
		this.jarFile = jarFile;
		this.formatType = formatType;
		try {
			// A failure to create the jar becomes a WTException naming the file.
			this.jarWriter = new IXBJarWriter(jarFile);
		} catch (IOException e) {
			throw new WTException(e, "Cannot create export jar " + jarFile);
		}
	}

	/** Adds the document as the jar's next XML entry and lists it for the manifest. */
	public String storeDocument(IxbDocument document) throws WTException {
		return storeDocument(document, null);
	}

	public synchronized String storeDocument(IxbDocument document, String dtd) throws WTException {
		// A document without a root element is stored under the tag "document".
		String tag = document.getRootElement() == null ? "document" : document.getRootElement().getTag();
		String name = tag + "-" + documentCount.incrementAndGet() + ".xml";
		try {
			jarWriter.addEntry(document.store("UTF-8").getBytes(StandardCharsets.UTF_8), name);
		} catch (IOException e) {
			throw new WTException(e, "Cannot add " + name + " to " + jarFile);
		}
		// Listed for the manifest only after its entry is written; a failed write throws first.
		objectListForManifest.add(name);
		return name;
	}

	/** The content's bytes as a jar entry named by the content item's id and its file name. */
	public synchronized String storeContent(ApplicationData content) throws WTException {
		// Named by the content item's id and its file name, for example id 1234 and "a.pdf" give
		// "1234_a.pdf"; asking again for the same item returns that name without writing anything.
		String name = content.getPersistInfo().getObjectIdentifier().getId() + "_" + content.getFileName();
		if (contentNames.contains(name)) {
			return name;
		}
		// The whole content is read into memory, and the stream is closed whether or not the write
		// succeeds.
		try (InputStream in = ContentServerHelper.service.findLocalContentStream(content)) {
			jarWriter.addEntry(in.readAllBytes(), name);
		} catch (IOException e) {
			throw new WTException(e, "Cannot add " + name + " to " + jarFile);
		}
		contentNames.add(name);
		return name;
	}

	public synchronized void reallyStoreContent(Object holder, Exporter exporter, InputStream in, long size, String name) throws WTException {
		try (InputStream stream = in) {
			// The name is recorded before the bytes are written; when it is already there the
			// stream is only closed.
			if (contentNames.add(name)) {
				jarWriter.addEntry(stream.readAllBytes(), name);
			}
		} catch (IOException e) {
			throw new WTException(e, "Cannot add " + name + " to " + jarFile);
		}
	}

	public void storeLogMessage(String resourceBundle, String messageKey, Object[] textInserts, int importanceLevel) throws WTException {
		// Messages below the user's log level are dropped before being localized.
		if (importanceLevel < userLogLevel) {
			return;
		}
		String message = WTMessage.getLocalizedMessage(resourceBundle, messageKey, textInserts);
		LOGGER.info(message);
		// Messages reach the export status only after setSaveMsgToResultVector(true) and when a
		// status was given.
		if (saveMsgToResultVector && ixbExpImpStatus != null) {
			ixbExpImpStatus.addMessage(message);
		}
	}

	/** The entries are written as they come; the jar is finished by {@link #getJarWriter()}. */
	public void finalizeStore() throws WTException {
	}

	public void finalizeAdditionalInfo() throws WTException {
	}

	public boolean isApplicableAttribute(Class attributeClass) throws WTException {
		return true;
	}

	/** After an export that failed, the unfinished jar is removed. */
	public void finalizeExport(boolean success) throws WTException {
		// A successful export keeps the jar.
		if (!success && jarFile.exists()) {
			jarFile.delete();
		}
	}

	public void createManifest(File manifestFile) throws WTException {
		addMetadataEntry(manifestFile, IxbCommonHelper.JAR_MANIFEST_NAME);
	}

	public void createCommonAttributeFile(File commonAttributeFile) throws WTException {
		addMetadataEntry(commonAttributeFile, COMMON_ATTRIBUTES_ENTRY_NAME);
	}

	private void addMetadataEntry(File file, String name) throws WTException {
		try {
			jarWriter.addEntry(file, name);
		} catch (IOException e) {
			throw new WTException(e, "Cannot add " + name + " to " + jarFile);
		}
	}

	public Collection getObjectListForManifest() {
		// A copy, so stores made later do not change what the caller holds.
		return new ArrayList<String>(objectListForManifest);
	}

	public IXBJarWriter getJarWriter() {
		return jarWriter;
	}

	public File getJarFile() {
		return jarFile;
	}

	public File getOutput() {
		return jarFile;
	}

	public List<File> getOutputs() {
		return Collections.singletonList(jarFile);
	}

	public IXBExpImpStatus getIXBExpImpStatus() {
		return ixbExpImpStatus;
	}

	public ExportImportFormatType getFormatType() {
		return formatType;
	}

	public String getTargetVersion() {
		return targetVersion;
	}

	public void setTargetVersion(String targetVersion) {
		this.targetVersion = targetVersion;
	}

	public IXApplicationContext getIXApplicationContext() {
		return ixApplicationContext;
	}

	public void setIXApplicationContext(IXApplicationContext ixApplicationContext) {
		this.ixApplicationContext = ixApplicationContext;
	}

	public boolean isMultiple() {
		return multiple;
	}

	public void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}

	public boolean isIxbWithGUI() {
		return ixbWithGUI;
	}

	public void setIxbWithGUI(boolean ixbWithGUI) {
		this.ixbWithGUI = ixbWithGUI;
	}

	public void setSaveMsgToResultVector(boolean save) {
		this.saveMsgToResultVector = save;
	}

	public void setUserLogLevel(int userLogLevel) {
		this.userLogLevel = userLogLevel;
	}

	public Object getJaxbObject() {
		return jaxbObject;
	}

	public void setJaxbObject(Object jaxbObject) {
		this.jaxbObject = jaxbObject;
	}
}
