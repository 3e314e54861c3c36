/*
 * Presents one bucket's documents as a repository of their own while forwarding every other read
 * and write to the full repository they were taken from. Only getDocuments is narrowed to the
 * bucket; name lookups, streams, file listings and status updates all reach the full repository,
 * so they see and change the whole package.
 */
package wt.ixb.parallelImport;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.staging.IxbArtifactIXStatus;
import wt.facade.ixb.staging.IxbArtifactType;
import wt.facade.ixb.staging.IxbReadRepository;
import wt.fc.ObjectReference;
import wt.util.WTException;

/**
 * The documents of one bucket as a repository of their own; everything else (streams, content,
 * statuses) is read from the full repository they came from.
 */
public class IxbProxyRepository implements IxbReadRepository {

	private final List<IxbDocument> documents;

	private final IxbReadRepository fullRepository;

	public IxbProxyRepository(List<IxbDocument> documents, IxbReadRepository fullRepository) {
		// The list is copied, so later changes to the caller's list do not change the bucket.
		this.documents = new ArrayList<IxbDocument>(documents);
		this.fullRepository = fullRepository;
	}

	/**
	 * Returns the names of every document in the full repository, not only this bucket's.
	 */
	public String[] getDocumentNames() throws WTException {
		return fullRepository.getDocumentNames();
	}

	public IxbDocument getDocumentByName(String name) throws WTException {
		return fullRepository.getDocumentByName(name);
	}

	public List<IxbDocument> getDocuments() throws WTException {
		return documents;
	}

	public InputStream getStreamByName(String name) throws WTException, java.io.IOException {
		return fullRepository.getStreamByName(name);
	}

	public String[] getFileNamesByExtension(String extension) throws WTException {
		return fullRepository.getFileNamesByExtension(extension);
	}

	public List<String> getNonContentFileNamesByExtension(String extension) throws WTException {
		return fullRepository.getNonContentFileNamesByExtension(extension);
	}

	/**
	 * Status changes are recorded on the full repository, where the other buckets' statuses are
	 * kept too.
	 */
	public void setStatus(List documents, String status) throws WTException {
		fullRepository.setStatus(documents, status);
	}

	public void setStatus(List contentNames, IxbArtifactType type, IxbArtifactIXStatus status) throws WTException {
		fullRepository.setStatus(contentNames, type, status);
	}

	public void setStatus(List documents, Map<String, ObjectReference> oldNewObjects, String status) throws WTException {
		fullRepository.setStatus(documents, oldNewObjects, status);
	}

	/**
	 * Closing the proxy does nothing, so the full repository stays open.
	 */
	public void closeRepository() throws WTException {
	}
}
