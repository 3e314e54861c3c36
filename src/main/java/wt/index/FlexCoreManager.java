/*
 * Indexes an object into a search core as Solr documents. It sends one base document for the
 * object and, when the core indexes content, one further document per content item that gives Solr
 * a download URL for the file. Content documents are copies of the base document whose keywords
 * field carries a marker plus the content ufid. updateSolrDocumentToSetContentProperties reads
 * that marker back through getContentObid and resolves it with getItem. For season link objects,
 * index also deletes older effectivity versions, and removed or non-latest links, from every
 * federated indexer.
 */
package wt.index;

import com.lcs.wc.foundation.LCSQuery;
import com.lcs.wc.season.LCSSeasonProductLink;
import com.lcs.wc.season.LCSSeasonQuery;
import com.lcs.wc.util.FormatHelper;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.SolrInputField;

import wt.content.ApplicationData;
import wt.content.ContentHolder;
import wt.fc.ReferenceFactory;
import wt.fc.WTReference;
import wt.fv.master.RedirectDownload;
import wt.index.builder.SolrDocumentBuilder;
import wt.index.builder.SolrDocumentBuilderFactory;
import wt.indexsearch.IndexSearchUtils;
import wt.util.WTException;
import wt.util.WTProperties;

public class FlexCoreManager extends SearchCoreManager{

	/**
	 * When the core is disabled, the object is still indexed only if classification search is
	 * enabled and the object is classified; otherwise the feedback carries an empty id set.
	 */
	public IndexFeedback index(String coreName, IndexingObject io) throws WTException {	  
		Set<Long> operationIds = new TreeSet<Long>();
		IndexFeedback feedback = new IndexFeedback();
		if( !CoreManagerFactory.getCoreManager(coreName).isIndexEnabled(coreName) ){
			if(indexLogger.isDebugEnabled()){
				indexLogger.debug("Indexing at " + coreName +" is disabled hence NOT indexing the indexing object: " + io);
			}
			if (!IndexConstants.isClassificationSearchEnabled()){
				feedback.setOperationsIds(operationIds);
				return feedback; 
			}else{
				if (!isClassified(io)){
					feedback.setOperationsIds(operationIds);
					return feedback; 
				}
			}
		}

		IndexLogger solrLogger = new IndexLogger("Solr", false);

		io.setIndexRequestId(IndexSearchUtils.getNextIndexRequestId());
		SolrService solrService = SolrServiceLocator.getSolrService(false);
		SolrDocumentBuilder solrDocumentBuilder = new SolrDocumentBuilderFactory().getSolrDocumentBuilder(solrService, io);
		SolrInputDocument indexDoc = (SolrInputDocument)solrDocumentBuilder.getSolrDocument(coreName, io);
		solrLogger.logPerformance("SolrInputDocument");
		indexLogger.debug("number of contentItems are "+ io.contentItems.size());
		try{
			int indexContent=0;
			// operationIds is a TreeSet, so this add and the add made for each content item
			// collapse, and the returned set holds the single value 0 once this point is reached.
			operationIds.add(new Long(0));
			if( isIndexContent(coreName) ) {
				for(Object oKey : io.contentItems.keySet()){
					String ufid = (String)oKey;
					// Each content document starts as a copy, so the per-item id, keywords and
					// contentType set below do not change the base document that is indexed
					// afterwards.
					SolrInputDocument contentSolrDoc = cloneSolrDoc(indexDoc);

					contentSolrDoc.setField("id",ufid);
					// This must be set before the next call, because
					// updateSolrDocumentToSetContentProperties finds the content by stripping this
					// marker off again.
					contentSolrDoc.setField("keywords", "PTC_CONTENT_OBID"+ufid);
					contentSolrDoc.setField("contentType",io.getMimeType(oKey));
					contentSolrDoc = updateSolrDocumentToSetContentProperties(io,contentSolrDoc);

					if( isIndexContent(coreName) ) {
						indexLogger.debug("Indexing object(with content) to core: " + coreName);
						// feedback is replaced on each call, so only the result for the base
						// document, indexed last, is returned.
						feedback = indexDocument(coreName,io,contentSolrDoc);   
						indexContent++; 
					}
					operationIds.add(new Long(0));
				}
			}
			// This is added only after the loop, so the content copies keep just the mime type set
			// on them.
			indexDoc.addField("contentType", "text/xml");            
			indexLogger.debug("Indexing object to core: " + coreName);
			feedback = indexDocument(coreName,io,indexDoc);

			// season links: remove older effectivity versions and removed/non-latest links from the federated indexes
			if( io.getUfid().indexOf(".LCSProductSeasonLink:") > -1 || io.getUfid().indexOf(".LCSSKUSeasonLink:") > -1 ){
				indexLogger.debug("CALLING removeIndex NOW with 1 object SPL to delete from index");
				ArrayList<String> deleteList = new ArrayList<String>(1);
				IndexingObject splio = new WCIndexingObject();
				LCSSeasonProductLink spl = (LCSSeasonProductLink)LCSQuery.findObjectById(io.getUfid());
				indexLogger.debug("SPL effectSequence=" + spl.getEffectSequence());
				if( spl.getEffectSequence() > 0 ){
					// Walks each earlier effect sequence down to 0: for an effectSequence of 3 it
					// looks up versions 2, 1 and 0, and deletes each one found from every
					// federated indexer.
					for(int x = spl.getEffectSequence() - 1; x > -1; x--){
						indexLogger.debug("Loop: x=" + x);
						// A new list each time means each delete call carries only the one older
						// ufid.
						deleteList = new ArrayList<String>(1);
						LCSSeasonProductLink olderSpl = LCSSeasonQuery.findSeasonProductLink(spl, x);
						if( olderSpl != null ){
							indexLogger.debug("deleting ufid is " + FormatHelper.getObjectId(olderSpl));
							splio.setUfid(FormatHelper.getObjectId(olderSpl));
							indexLogger.debug("Loop: splio.ufid=" + splio.getUfid());
							deleteList.add(splio.getUfid());
							Enumeration indexers = IndexPolicyHelper.manager.allIndexers();
							while(indexers.hasMoreElements()){
								String library = (String)indexers.nextElement();
								if( IndexConstants.isFederated(library) ){
									delete(library, deleteList);
								}
							}
						}
					}
				}
				// The current link itself is removed from the federated indexes when its season is
				// removed or it is no longer the latest effectivity.
				if( spl.isSeasonRemoved() || !spl.isEffectLatest() ){
					deleteList = new ArrayList<String>(1);
					splio.setUfid(FormatHelper.getObjectId(spl));
					deleteList.add(splio.getUfid());
					Enumeration indexers = IndexPolicyHelper.manager.allIndexers();
					while(indexers.hasMoreElements()){
						String library = (String)indexers.nextElement();
						if( IndexConstants.isFederated(library) ){
							delete(library, deleteList);
						}
					}
				}
			}

		}
		catch(Exception e){
			indexLogger.error("Failed to index: "+io.getobjectOid(), e);
			e.printStackTrace();
			// Any failure, including one in the season link cleanup after the base document was
			// sent, is logged and rethrown wrapped in WTException.
			throw new WTException(e);
		}
		feedback.setOperationsIds(operationIds);
		return feedback; 
	}


	/**
	 * Builds a new document from each field name and value of baseDoc, so fields later set on the
	 * copy replace entries only in the copy.
	 */
	private SolrInputDocument cloneSolrDoc(SolrInputDocument baseDoc) throws WTException {
		indexLogger.debug("Cloning Solr Input Document");
		SolrInputDocument indexContentDoc = new SolrInputDocument(new String[]{});
		Iterator fields = baseDoc.iterator();

		while(fields.hasNext()){
			SolrInputField field = (SolrInputField)fields.next();
			indexContentDoc.addField(field.getName(), field.getValue());              
		}
		return  indexContentDoc;
	}

	/**
	 * Adds download properties only when the indexable is a ContentHolder and the keywords marker
	 * resolves to ApplicationData. Any failure is logged, and the document is returned with
	 * whatever fields were added before it.
	 */
	private SolrInputDocument updateSolrDocumentToSetContentProperties(IndexingObject io, SolrInputDocument solrDoc) {
		try{
			Indexable indexable = io.getIndexable();
			if( indexable instanceof ContentHolder ) {
				ApplicationData appData = null;
				String obid = getContentObid(solrDoc);
				if (obid != null){
					appData = getItem(obid);
					if (appData != null){
						URL url = RedirectDownload.getPreferredURL(appData,(ContentHolder) indexable);
						// route the download through trusted auth
						String urlString = getEffectiveContentDownloadUrlString(url.toString());
						if(indexLogger.isDebugEnabled()){
							indexLogger.debug("Effective URL string for solr hosts to download content: " + urlString);
						}
						solrDoc.addField("contentURL", urlString);
						solrDoc.addField("fileName", appData.getFileName());
						solrDoc.addField("maxContentSize", IndexConstants.MAX_CONTENT_SIZE);
						// isPlainText is true only when the data format is exactly text/plain.
						solrDoc.addField("isPlainText", (appData.getFormat().getDataFormat().equals("text/plain") ? true : false));                   
					}
				}
			}
		}catch(Exception e){
			indexLogger.error("Error while updating SolrInputDocument for document content :::",e);
		}
		return solrDoc;
	}

	/**
	 * Only viewContent URLs are rewritten: the text up to and including the web app segment is
	 * kept, trustedAuth/ is inserted after it, and the effective uid parameter is appended. So
	 * /app/x/viewContent/f?a=1 with web app app becomes
	 * /app/trustedAuth/x/viewContent/f?a=1&wt.effectiveUid= plus the configured uid.
	 */
	protected String getEffectiveContentDownloadUrlString(String urlString) throws IOException{

		if( urlString.contains("/viewContent/")){
			String webAppName = WTProperties.getServerProperties().getProperty("wt.webapp.name");
			String webAppSegment = "/" + webAppName + "/";
			int windchillIndexInUrl= urlString.indexOf(webAppSegment);
			String urlString_part1 = urlString.substring(0,windchillIndexInUrl+webAppSegment.length());
			String urlString_part2 = urlString.substring(urlString_part1.length(), urlString.length());  
			String finalUrlString = urlString_part1+"trustedAuth/"+urlString_part2+"&wt.effectiveUid="+IndexConstants.WT_SOLR_EFFECTIVEUID;
			return finalUrlString;
		}
		return urlString;
	}

	/**
	 * Returns the text after the marker prefix, or null when keywords is missing or lacks the
	 * prefix.
	 */
	private String getContentObid(SolrInputDocument doc){
		String keywordsValue =(String)doc.getFieldValue("keywords") ;
		if ( keywordsValue != null && keywordsValue.startsWith("PTC_CONTENT_OBID") ){
			return keywordsValue.substring("PTC_CONTENT_OBID".length());
		}
		return null;
	}

	/**
	 * Any failure to resolve the ufid prints the trace and yields null, which callers check before
	 * use.
	 */
	public static ApplicationData getItem(String ufid) {
		ApplicationData appData = null;
		WTReference reference = null;
		try {
			ReferenceFactory referenceFactory = new ReferenceFactory();
			reference = referenceFactory.getReference(ufid);
			appData = (ApplicationData) reference .getObject();
		} catch (Exception e) {
			e.printStackTrace();
			appData = null;
		}
		return appData;
	}


}
