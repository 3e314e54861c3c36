/*
 * Factory methods that wrap a SolrJ client in a SolrServiceImpl. The client targets either a
 * single Solr URL or a SolrCloud cluster found through ZooKeeper hosts, and the private
 * constructor makes these methods the only way to create an instance.
 */
package wt.index.service;

import org.apache.log4j.Logger;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.impl.HttpSolrClient;

import wt.index.IndexConstants;
import wt.index.SolrService;
import wt.log4j.LogR;

public class HttpSolrService extends SolrServiceImpl {
	private static final Logger logger = LogR.getLogger(HttpSolrService.class.getName());
    /**
     * Credentials are passed to the parent, which attaches them to each request when neither is
     * empty.
     */
    private HttpSolrService(SolrClient solrServer, String adminUserName, String adminPassword) throws Exception {
        super(solrServer,adminUserName,adminPassword);
    }

    public static SolrService getService(String location, String adminUserName, String adminPassword) throws Exception {
    	// The socket timeout applies to every request made through this client.
    	HttpSolrClient solrClient = new HttpSolrClient(location);
    	solrClient.setSoTimeout(IndexConstants.SOLR_HTTP_TIMEOUT);
    	if(logger.isDebugEnabled()) {
    		logger.debug("location : "+location);
        	logger.debug("SOLR_HTTP_TIMEOUT : "+IndexConstants.SOLR_HTTP_TIMEOUT);
    	}
        return new HttpSolrService(solrClient, adminUserName, adminPassword);
    }
    
	public static SolrService getServiceFromZookeeperHosts(String zkHosts, String collection, String adminUserName, String adminPassword) throws Exception {
		// Requests go to the given default collection, with ZooKeeper client and connect timeouts
		// taken from IndexConstants.
		CloudSolrClient solrClient = new CloudSolrClient(zkHosts);
		solrClient.setDefaultCollection(collection);    	
		solrClient.setZkClientTimeout(IndexConstants.ZK_CLIENT_TIMEOUT);		
		solrClient.setZkConnectTimeout(IndexConstants.ZK_CONNECT_TIMEOUT);
		if (logger.isDebugEnabled()) {
			logger.debug("location : " + zkHosts);
			logger.debug("ZK_CLIENT_TIMEOUT : " + IndexConstants.ZK_CLIENT_TIMEOUT);
			logger.debug("ZK_CONNECT_TIMEOUT : " + IndexConstants.ZK_CONNECT_TIMEOUT);
		}
		
		return new HttpSolrService(solrClient, adminUserName, adminPassword);
	}
    
}
