package wt.index.builder;

import org.apache.solr.common.SolrInputDocument;

import wt.index.IndexAttributeInfo;
import wt.index.SolrIndexConstants;
import wt.index.WCIndexingObject;
import wt.util.WTException;

/**
 * The document of an object's metadata: id and ufid its reference string, name and number (also as
 * sort fields), type, creator and modifier, times, the cores it is indexed in, and keywords made of
 * name, number and metadata.
 */
public class WCSolrDocumentBuilder extends SolrDocumentBuilder {

	@Override
	public Object getSolrDocument(String coreName, WCIndexingObject io) throws WTException {
		SolrInputDocument doc = new SolrInputDocument();
		doc.addField("id", io.getUfid());
		doc.addField("ufid", io.getUfid());
		addField(doc, "name", io.getName());
		addField(doc, "number", io.getNumber());
		addField(doc, "nameString", io.getName());
		addField(doc, "numberString", io.getNumber());
		addField(doc, "businessType", io.getBusinessType());
		addField(doc, "creator", io.getCreator());
		addField(doc, "modifier", io.getModifier());
		addField(doc, "createTimestamp", io.getCreateTimestamp());
		addField(doc, "modifyTimestamp", io.getModifyTimestamp());
		for (String collection : io.getCollections()) {
			doc.addField("collections", collection);
		}
		for (IndexAttributeInfo info : io.getIbaInfo()) {
			addField(doc, info.getName(), info.getValue());
		}
		addField(doc, SolrIndexConstants.LEADING_WILDCARD_FIELD, io.getKeywordsLeadingWildcard());
		addField(doc, "keywords", (nonNull(io.getName()) + " " + nonNull(io.getNumber()) + " " + io.getMetadata()).trim());
		return doc;
	}

	private static void addField(SolrInputDocument doc, String name, Object value) {
		if (value != null && !"".equals(value)) {
			doc.addField(name, value);
		}
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
