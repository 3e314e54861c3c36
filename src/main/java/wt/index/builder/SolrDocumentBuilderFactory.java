package wt.index.builder;

import wt.index.IndexingObject;
import wt.index.SolrService;
import wt.services.applicationcontext.ApplicationContextFactory;
import wt.services.applicationcontext.UnableToCreateServiceException;

/**
 * The document builder for an indexing object: the one registered in the settings for the class of
 * its indexable (wt.index.builder.SolrDocumentBuilder), else the metadata document builder.
 */
public class SolrDocumentBuilderFactory {

	public SolrDocumentBuilder getSolrDocumentBuilder(SolrService solrService, IndexingObject io) {
		try {
			return (SolrDocumentBuilder) ApplicationContextFactory.getDefaultApplicationContextServices().getService(this,
					io.getIndexable(), SolrDocumentBuilder.class, null);
		} catch (UnableToCreateServiceException e) {
			return new WCSolrDocumentBuilder();
		}
	}
}
