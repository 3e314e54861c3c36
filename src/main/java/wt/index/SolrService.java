package wt.index;

import java.util.Collection;
import java.util.List;

import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.response.SolrPingResponse;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.params.SolrParams;

/**
 * Every operation declares plain Exception, so callers must catch broadly.
 */
public interface SolrService {
	
	/**
	 * Indexes a single document
	 * @param document
	 * @return UpdateResponse
	 * @throws Exception
	 */
	UpdateResponse indexDocument(SolrInputDocument document) throws Exception;
	
	
	/**
	 *
	 * Indexes multiple documents.
	 * @param inputDocuments
	 * @return UpdateResponse
	 * @throws Exception
	 */
	public UpdateResponse indexDocument(Collection<SolrInputDocument> inputDocuments) throws Exception;
	
	/**
	 * Runs a query
	 * @return QueryResponse
	 * @throws Exception
	 */
	public QueryResponse query(SolrParams params) throws Exception;

	/**
	 * Method to implement delete on the core 
	 * @return UpdateResponse
	 * @throws Exception 
	 */
	UpdateResponse deleteDocumentByID(String id) throws Exception;

	
	/**
	 * Method to implement delete on the core 
	 * @return UpdateResponse
	 * @throws Exception 
	 */
	UpdateResponse deleteDocumentByID(List<String> ids) throws Exception;
	/**
	 * Method to implement delete on the core 
	 * @return UpdateResponse
	 * @throws Exception 
	 */
	UpdateResponse deleteDocumentByQuery(String query) throws Exception;

	/**
	 * Method to implement the ping functionality to check the connection validity with the core 
	 * @return SolrPingResponse
	 * @throws Exception 
	 */
	SolrPingResponse pingSolr() throws Exception;

	
	/**
	 * Classifies a failure the caller has already caught, instead of throwing.
	 */
	public boolean isBadRequestToSolr(Throwable exception);
		
	UpdateResponse indexTestDocument(Collection<SolrInputDocument> testInputDocs) throws Exception;
	
	UpdateResponse commit() throws Exception;

	 
}
