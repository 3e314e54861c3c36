package wt.index;

/**
 * Decides from three flags whether an object is routed to the bulk index queue; the decision is
 * fixed when the object is built.
 */
public class BulkIndexQueueDecider { 
	
	private boolean indexContent          = false;
	private boolean isFormatContentHolder = false;
	private boolean isContentHolder       = false;
	//default flagToRouteBulkIndexQueue value is false.  
	private boolean flagToRouteBulkIndexQueue = false;
	
	public BulkIndexQueueDecider(boolean indexContentVal, boolean isFormatHolderVal, boolean isContentHolderVal){
		indexContent          = indexContentVal;
		isFormatContentHolder = isFormatHolderVal;
		isContentHolder       = isContentHolderVal;
		
		// Runs after the fields are assigned. Only indexContent true with no plain (non-format)
		// content holder yields true.
		setflagToRouteBulkIndexQueue(indexContent, isFormatContentHolder, isContentHolder);
	}
	
	//figure out where to route with combination of parameters
	void setflagToRouteBulkIndexQueue(boolean indexContent, boolean isFormatContentHolder, boolean isContentHolder){
		
			if (indexContent){
				flagToRouteBulkIndexQueue = true;
			}
			
			// a content holder that is not a format content holder never goes to the bulk queue
			if ( (!isFormatContentHolder) && (isContentHolder) ) {
				flagToRouteBulkIndexQueue = false;
			}
	
	}
	
	public boolean getindexContent() {
		return indexContent;
	}
	
	public boolean getflagToRouteBulkIndexQueue() {
		return flagToRouteBulkIndexQueue;
	}
	
}
