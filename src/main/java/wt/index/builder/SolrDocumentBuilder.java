package wt.index.builder;

import wt.index.IndexingObject;
import wt.index.WCIndexingObject;
import wt.util.WTException;

/**
 * Builds the Solr input document of an indexing object for a core.
 */
public abstract class SolrDocumentBuilder {
	public abstract Object getSolrDocument(String coreName, WCIndexingObject io) throws WTException;

	/** The indexing objects of this system are WCIndexingObjects. */
	public Object getSolrDocument(String coreName, IndexingObject io) throws WTException {
		return getSolrDocument(coreName, (WCIndexingObject) io);
	}
}
