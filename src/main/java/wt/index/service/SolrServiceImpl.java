/*
 * Wraps a SolrJ client to index, delete, query and commit documents. Each update method builds its
 * request through getUpdateRequest, which adds the min_rf parameter, optional basic-auth
 * credentials and a negative commitWithin, and then sends it through the shared client. Only
 * indexTestDocument and commit issue a commit. Queries attach the credentials themselves, while
 * pingSolr sets them on the client's underlying HTTP client.
 */
package wt.index.service;

import java.util.Collection;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.log4j.Logger;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.impl.HttpClientUtil;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.request.AbstractUpdateRequest;
import org.apache.solr.client.solrj.request.QueryRequest;
import org.apache.solr.client.solrj.request.UpdateRequest;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.response.SolrPingResponse;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.params.SolrParams;

import wt.index.IndexConstants;
import wt.index.SolrService;
import wt.log4j.LogR;

public class SolrServiceImpl implements SolrService {

    private static final String CLASSNAME = SolrServiceImpl.class.getName();
    protected static final Logger logger = LogR.getLogger(CLASSNAME);
    /**
     * The single client that every request in this class is sent through.
     */
    private final SolrClient solrServer;
    private String solrAdminUser;
    private String solrAdminPassword;

    /**
     * Both credentials must be non-empty for them to be attached to requests.
     */
    protected SolrServiceImpl(SolrClient solrServer, String adminUserName, String adminPassword) {
        this.solrServer = solrServer;
        this.solrAdminUser = adminUserName;
        this.solrAdminPassword = adminPassword;

    }

    @Override
    public UpdateResponse indexDocument(SolrInputDocument document) throws Exception {

        UpdateRequest updateRequest = getUpdateRequest();

        updateRequest.add(document);

        // No commit is issued, so the added document becomes searchable only after a later commit
        // or the server's own commit policy.
        UpdateResponse response = updateRequest.process(solrServer, null);

        return response;
    }

    @Override
    public UpdateResponse indexDocument(Collection<SolrInputDocument> docs) throws Exception {

        UpdateRequest updateRequest = getUpdateRequest();

        updateRequest.add(docs);

        UpdateResponse response = updateRequest.process(solrServer, null);

        return response;
    }

    @Override
    public UpdateResponse indexTestDocument(Collection<SolrInputDocument> docs) throws Exception {

        UpdateRequest updateRequest = getUpdateRequest();

        updateRequest.add(docs);

        UpdateResponse response = updateRequest.process(solrServer, null);

        // The test variant commits right after adding, so the documents can be searched as soon as
        // this returns.
        commit();

        return response;
    }

    @Override
    public QueryResponse query(SolrParams params) throws Exception {
        // Sent as POST, so long parameter lists travel in the request body rather than the URL.
        QueryRequest request = new QueryRequest(params, SolrRequest.METHOD.POST);

        // Forward the Basic Authorization to the request
        if (!solrAdminUser.isEmpty() && !solrAdminPassword.isEmpty()) {
            request.setBasicAuthCredentials(solrAdminUser, solrAdminPassword);
        }
        QueryResponse response = request.process(solrServer, null);

        return response;
    }

    @Override
    public UpdateResponse deleteDocumentByID(String id) throws Exception {

        UpdateRequest updateRequest = getUpdateRequest();

        updateRequest.deleteById(id);

        UpdateResponse response = updateRequest.process(solrServer, null);

        return response;
    }

    @Override
    public UpdateResponse deleteDocumentByID(List<String> ids) throws Exception {

        UpdateRequest updateRequest = getUpdateRequest();

        updateRequest.deleteById(ids);

        UpdateResponse response = updateRequest.process(solrServer, null);

        return response;
    }

    @Override
    public UpdateResponse deleteDocumentByQuery(String query) throws Exception {

        UpdateRequest updateRequest = getUpdateRequest();

        updateRequest.deleteByQuery(query);

        UpdateResponse response = updateRequest.process(solrServer, null);

        return response;

    }

    @Override
    public SolrPingResponse pingSolr() throws Exception {
        if (solrServer instanceof HttpSolrClient) {
            // The credentials are set on the underlying HTTP client because ping() builds its own
            // request; the cast requires that client to be a DefaultHttpClient.
            HttpClientUtil.setBasicAuth((DefaultHttpClient) ((HttpSolrClient) solrServer).getHttpClient(),
                    solrAdminUser, solrAdminPassword);
        } else if (solrServer instanceof CloudSolrClient) {
            HttpClientUtil.setBasicAuth(
                    (DefaultHttpClient) ((CloudSolrClient) solrServer).getLbClient().getHttpClient(), solrAdminUser,
                    solrAdminPassword);
        }
        SolrPingResponse response = solrServer.ping();
        return response;
    }

    @Override
    public boolean isBadRequestToSolr(Throwable t) {
        Throwable th = t;

        // Walks the cause chain, so a SolrException with code 400 wrapped inside other exceptions
        // still counts as a bad request.
        for (; th != null; th = th.getCause()) {
            if (th instanceof org.apache.solr.common.SolrException && org.apache.solr.common.SolrException.ErrorCode
                    .getErrorCode(((org.apache.solr.common.SolrException) (th)).code()) == org.apache.solr.common.SolrException.ErrorCode.BAD_REQUEST) {
                return true;
            }

        }

        return false;
    }

    @Override
    public UpdateResponse commit() throws Exception {
        // The two true flags ask Solr to wait for the flush and for a new searcher before
        // answering.
        UpdateRequest req = (UpdateRequest) getUpdateRequest().setAction(AbstractUpdateRequest.ACTION.COMMIT, true, true);
        UpdateResponse response = req.process(solrServer, null);
        return response;

    }

    private UpdateRequest getUpdateRequest() {
        UpdateRequest updateRequest = new UpdateRequest();

        // Minimum replication factor checked during updates; defaults to 1.
        String replicationFactor = IndexConstants.INDEX_REPLICATION_FACTOR;
        if (replicationFactor == null) {
            replicationFactor = "1";
        }
        // Solr reports the replication factor reached for each update, and min_rf, for example
        // "2", is the threshold it compares that result against.
        updateRequest.setParam("min_rf", replicationFactor);

        // Forward the Basic Authorization to the request

        if (!solrAdminUser.isEmpty() && !solrAdminPassword.isEmpty()) {
            updateRequest.setBasicAuthCredentials(solrAdminUser, solrAdminPassword);
        }
        // A negative commitWithin requests no commit deadline, leaving commits to explicit commit
        // calls or the server configuration.
        updateRequest.setCommitWithin(-1);
        return updateRequest;
    }
}
