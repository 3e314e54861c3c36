package wt.ixb.clientAccess;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.staging.IxbArtifactIXStatus;
import wt.facade.ixb.staging.IxbArtifactType;
import wt.facade.ixb.staging.IxbOldVsNewMappable;
import wt.facade.ixb.staging.IxbReadRepository;
import wt.fc.ObjectReference;
import wt.ixb.impl.doc.IxbDomDocument;
import wt.util.WTException;

/**
 * An import package read from a jar: the object documents are its XML entries that are not
 * content files. The statuses the import gives documents and content files, and the objects it
 * made for the documents' old ids, are kept here.
 */
public class IxbJarRepository implements IxbReadRepository, IxbOldVsNewMappable {

	private final IXBJarReader reader;

	private final Map<String, IxbDocument> documents = new LinkedHashMap<String, IxbDocument>();

	private final Map<Object, String> statuses = Collections.synchronizedMap(new HashMap<Object, String>());

	private final Map<String, ObjectReference> oldVsNew = Collections.synchronizedMap(new HashMap<String, ObjectReference>());

	public IxbJarRepository(IXBJarReader reader) {
		this.reader = reader;
	}

	public IxbJarRepository(File file) throws WTException, IOException {
		this(new IXBJarReader(file));
	}

	public IxbJarRepository(String fileName) throws WTException, IOException {
		this(new IXBJarReader(fileName));
	}

	public IXBJarReader getReader() {
		return reader;
	}

	public String[] getDocumentNames() throws WTException {
		return reader.getNonContentFileNamesByExtension("xml");
	}

	public synchronized IxbDocument getDocumentByName(String name) throws WTException {
		IxbDocument doc = documents.get(name);
		if (doc == null) {
			IxbDomDocument dom = new IxbDomDocument();
			try (InputStream in = reader.getStreamByName(name)) {
				dom.initialize(in, false, true);
			} catch (IOException e) {
				throw new WTException(e);
			}
			documents.put(name, dom);
			doc = dom;
		}
		return doc;
	}

	public List<IxbDocument> getDocuments() throws WTException {
		List<IxbDocument> list = new ArrayList<IxbDocument>();
		for (String name : getDocumentNames()) {
			list.add(getDocumentByName(name));
		}
		return list;
	}

	public InputStream getStreamByName(String name) throws WTException {
		return reader.getStreamByName(name);
	}

	public String[] getFileNamesByExtension(String extension) throws WTException {
		return reader.getFileNamesByExtension(extension);
	}

	public List<String> getNonContentFileNamesByExtension(String extension) throws WTException {
		return new ArrayList<String>(Arrays.asList(reader.getNonContentFileNamesByExtension(extension)));
	}

	public void setStatus(List documentList, String status) throws WTException {
		for (Object doc : documentList) {
			statuses.put(doc, status);
		}
	}

	public void setStatus(List contentNames, IxbArtifactType type, IxbArtifactIXStatus status) throws WTException {
		for (Object name : contentNames) {
			statuses.put(type + ":" + name, status.toString());
		}
	}

	/** Sets the documents' status and remembers the objects the import made for old ids. */
	public void setStatus(List documentList, Map<String, ObjectReference> oldNewObjects, String status) throws WTException {
		setStatus(documentList, status);
		if (oldNewObjects != null) {
			oldVsNew.putAll(oldNewObjects);
		}
	}

	/** The status given to a document, or to a content file as "WC_CONTENT:name"; null if none. */
	public String getStatus(Object documentOrKey) {
		return statuses.get(documentOrKey);
	}

	public Map<String, ObjectReference> getOldVsNewMap() {
		return oldVsNew;
	}

	public void closeRepository() throws WTException {
		reader.close();
	}
}
