package wt.index;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.apache.solr.common.SolrInputDocument;

import wt.facade.classification.ClassificationFacade;
import wt.index.builder.SolrDocumentBuilder;
import wt.index.builder.SolrDocumentBuilderFactory;
import wt.log4j.LogR;
import wt.util.WTException;
import wt.util.WTProperties;

/**
 * The core manager of the search cores (the default core manager): indexes an object's metadata as
 * one Solr document, made by the document builder of the object, into the core's Solr service.
 */
public class SearchCoreManager implements CoreManager {
	protected static final Logger indexLogger = LogR.getLogger(SearchCoreManager.class.getName());

	/** Indexing of every core follows wt.index.enabled. */
	@Override
	public boolean isIndexEnabled(String coreName) {
		try {
			return WTProperties.getLocalProperties().getProperty("wt.index.enabled", false);
		} catch (IOException e) {
			return false;
		}
	}

	/** Content is indexed unless the settings index and search metadata only. */
	@Override
	public boolean isIndexContent(String coreName) {
		try {
			return !WTProperties.getLocalProperties().getProperty("wt.index.IndexAndSearchMetaDataOnly", false);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public IndexFeedback index(String coreName, IndexingObject io) throws WTException {
		Set<Long> operationIds = new TreeSet<Long>();
		IndexFeedback feedback = new IndexFeedback();
		if (isIndexEnabled(coreName)) {
			SolrService solrService = SolrServiceLocator.getSolrService(coreName);
			SolrDocumentBuilder builder = new SolrDocumentBuilderFactory().getSolrDocumentBuilder(solrService, io);
			SolrInputDocument doc = (SolrInputDocument) builder.getSolrDocument(coreName, (WCIndexingObject) io);
			for (IndexAttributeInfo info : io.getUnmappedAttInfo()) {
				addField(doc, info.getName(), info.getValue());
			}
			indexDocument(coreName, io, doc);
			operationIds.add(Long.valueOf(0));
		}
		feedback.setOperationsIds(operationIds);
		return feedback;
	}

	/** Sends the document to the core and commits it, so it can be searched at once. */
	protected IndexFeedback indexDocument(String coreName, IndexingObject io, SolrInputDocument doc) throws WTException {
		try {
			SolrService solrService = SolrServiceLocator.getSolrService(coreName);
			solrService.indexDocument(doc);
			solrService.commit();
		} catch (WTException e) {
			throw e;
		} catch (Exception e) {
			throw new IndexingException(e);
		}
		indexLogger.debug("Indexed " + io.getUfid() + " into " + coreName);
		return new IndexFeedback();
	}

	@Override
	public void delete(String coreName, ArrayList<String> ufids) throws WTException {
		if (ufids.isEmpty()) {
			return;
		}
		try {
			SolrService solrService = SolrServiceLocator.getSolrService(coreName);
			solrService.deleteDocumentByID(ufids);
			solrService.commit();
		} catch (WTException e) {
			throw e;
		} catch (Exception e) {
			throw new IndexingException(e);
		}
	}

	/** True when the classification facade finds the object's type instance classified. */
	protected boolean isClassified(IndexingObject io) throws WTException {
		ClassificationFacade facade = ClassificationFacade.getInstance();
		return facade != null && io.getTypeInstance() != null && facade.isObjectClassified(io.getTypeInstance());
	}

	private static void addField(SolrInputDocument doc, String name, Object value) {
		if (value != null && !"".equals(value)) {
			doc.addField(name, value);
		}
	}

}
