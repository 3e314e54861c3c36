package wt.ixb.parallelImport;

import java.util.List;
import java.util.concurrent.Callable;

import wt.facade.ixb.IxbDocument;

/**
 * Worker that repeatedly fetches a bucket of artifacts from its Dispatcher and imports it. It
 * keeps looping while its engine reports running, and stops early when the dispatcher reports
 * completion or an empty reservoir.
 */
public interface ImportThread extends Callable<Boolean>{

	/**
	 * Method to getArtifacts assigned to the thread
	 * @return List<IxbDocument> of artifacts
	 */
    public List<IxbDocument> getArtifacts();
    
    /**
     * Method to get the thread status
     * @return Status object of the bucket in process
     */
    public Status getStatus();
    
    /**
     * Method to get the dispatcher
     * @return dispatcher object
     */
    public Dispatcher getDispatcher();
    
    /**
     * Method to start import - calls fetch() from Dispatcher and makes import calls
     * @return Boolean Value
     */
    public Boolean call() throws Exception ;

	/**
	 * Method to get ImportEngine object linked to this thread
	 * @return ImportEngine object
	 */
    public ImportEngine getEngine();
	
    /**
     * Method to set the list of IxbDocuments to be processed by this thread
     * @param artifacts
     */
    public void setArtifacts(final List<IxbDocument> artifacts); 

}
