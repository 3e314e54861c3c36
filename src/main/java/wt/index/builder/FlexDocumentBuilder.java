/*
 * Adds flex-type attributes to Solr documents that the parent builder creates. getSolrDocument
 * lets the superclass build the SolrInputDocument first. processAttMap then copies each unmapped
 * attribute of the indexing object whose type is "flextype" onto it as an extra field.
 */
package wt.index.builder;

import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.solr.common.SolrInputDocument;

import wt.index.IndexAttributeInfo;
import wt.index.WCIndexingObject;
import wt.log4j.LogR;
import wt.util.WTException;

public class FlexDocumentBuilder extends wt.index.builder.WCSolrDocumentBuilder {
	protected static final Logger indexLogger = LogR.getLogger(FlexDocumentBuilder.class.getName());

	@Override
	public Object getSolrDocument(String coreName, WCIndexingObject io)
			throws WTException {
		indexLogger.debug("Indexing at " + coreName + " is indexing the indexing object: " + io);
		SolrInputDocument doc = (SolrInputDocument) super.getSolrDocument(coreName, io);
		Set<IndexAttributeInfo> unmappedAttInfo = io.getUnmappedAttInfo();
		processAttMap(unmappedAttInfo, doc);
		return doc;
	}

	private void processAttMap(Set<IndexAttributeInfo> attInfos, SolrInputDocument doc) throws WTException {
		for (IndexAttributeInfo attInfo : attInfos) {
		  // Only entries tagged "flextype" are copied, each under its name plus "_flex", so
		  // "flextyperef" becomes "flextyperef_flex".
		  if (attInfo.getType().equals("flextype")) {
            doc.addField(attInfo.getName() + "_flex", attInfo.getValue());
        }
		}
	}
}
