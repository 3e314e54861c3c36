package wt.index;

import java.util.List;
import java.util.Set;

import com.ptc.core.meta.common.AttributeDefinitionReadViewInterface;

import wt.fc.Persistable;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.util.WTException;

/**
 * Does the indexing work the index policy service hands on: builds and sends the index documents
 * of objects to their cores, removes index entries and records each object's indexing status.
 * Registered in the settings for Indexable under "wt.index.IndexServiceDelegate".
 */
public interface IndexServiceDelegate {
	/** Whether the content of the objects is indexed along with their attributes. */
	void setIndexContent(boolean indexContent);

	/** Indexes the objects into the cores of their indexer sets; returns those that failed. */
	WTCollection index(WTArrayList objects, boolean forceToSecondary) throws WTException;

	/** Removes the entries from the target core (every federated core when null). */
	void delete(List<IndexDeleteInfo> deleteRecords, String targetIndex) throws WTException;

	/** Records the status of the objects in the core. */
	void updateIndexerSet(List<Persistable> objects, String coreName, String batchId, String status, String errorDesc)
			throws WTException;

	/** Re-indexes the objects that carry any of the attributes. */
	void indexAffectedObjects(Set<AttributeDefinitionReadViewInterface> affectedAttributes) throws Exception;

	/** Registers the check of which external types may be indexed. */
	void registerIndexingExternalTypeValidator();
}
