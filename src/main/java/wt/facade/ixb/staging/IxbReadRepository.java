package wt.facade.ixb.staging;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import wt.facade.ixb.IxbDocument;
import wt.fc.ObjectReference;
import wt.util.WTException;

/**
 * Read side of an import package: the object documents, the content files and other entries by
 * name, and the status the import gives each of them.
 */
public interface IxbReadRepository {

	String[] getDocumentNames() throws WTException;

	IxbDocument getDocumentByName(String name) throws WTException;

	List<IxbDocument> getDocuments() throws WTException;

	InputStream getStreamByName(String name) throws WTException, IOException;

	String[] getFileNamesByExtension(String extension) throws WTException;

	List<String> getNonContentFileNamesByExtension(String extension) throws WTException;

	void setStatus(List documents, String status) throws WTException;

	void setStatus(List contentNames, IxbArtifactType type, IxbArtifactIXStatus status) throws WTException;

	void setStatus(List documents, Map<String, ObjectReference> oldNewObjects, String status) throws WTException;

	void closeRepository() throws WTException;
}
