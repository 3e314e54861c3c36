package wt.index.builder;

import org.apache.solr.common.SolrInputDocument;

import wt.admin.DomainAdministered;
import wt.fc.ReferenceFactory;
import wt.index.IndexAttributeInfo;
import wt.index.SolrIndexConstants;
import wt.index.WCIndexingObject;
import wt.util.WTException;

/**
 * The document of an object's metadata: id and ufid its reference string, its type (also as businesstype) and domain (domainref)
 * for the search access checks, name and number (also as
 * sort fields), type, creator and modifier, times, the cores it is indexed in, and keywords made of
 * name, number and metadata.
 */
public class WCSolrDocumentBuilder extends SolrDocumentBuilder {
	private static final ReferenceFactory REFERENCES = new ReferenceFactory();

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
		// the fields the search delegates' access checks read
		addField(doc, "businesstype", io.getBusinessType());
		if (io.getIndexable() instanceof DomainAdministered && ((DomainAdministered) io.getIndexable()).getDomainRef() != null) {
			addField(doc, "domainref", REFERENCES.getReferenceString(((DomainAdministered) io.getIndexable()).getDomainRef()));
		}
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
