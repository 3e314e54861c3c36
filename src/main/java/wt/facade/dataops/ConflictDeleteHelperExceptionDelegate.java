/*
 * Handles a failed delete by retrying it with each conflict's default resolution. The caught
 * exception must be a ConflictException; the handler rolls back the transaction, reports the
 * conflict to the callback, and registers one resolution per conflict element with
 * ConflictServerHelper. It then calls DeleteHelper.removeObjectExecute again on the whole original
 * set and returns true when that call does not throw.
 */
package wt.facade.dataops;

import org.apache.log4j.Logger;

import wt.conflict.ConflictElement;
import wt.conflict.ConflictException;
import wt.conflict.ConflictResolution;
import wt.conflict.ConflictServerHelper;
import wt.conflict.ConflictType;
import wt.fc.collections.WTSet;
import wt.log4j.LogR;
import wt.pom.Transaction;
import wt.util.WTException;

/**
 * This class can help catch <code>ConflictException</code>
 *  from <code>deleteObject</code> method of 
 * <code>DataOperationsService</code> 
 *
 * 
 */
public class ConflictDeleteHelperExceptionDelegate implements
		DeleteHelperExceptionDelegate {

	private static Logger logger= LogR.getLogger(ConflictDeleteHelperExceptionDelegate.class.getName());

	public ConflictDeleteHelperExceptionDelegate() {
	}

	/**
	 * This API can process <code>ConflictException</code> 
	 * when trying to delete objects from <code>DataOperationsService</code>. 
	 */
	public  boolean deleteObjExceptionHandler(WTSet deleteObjSet, DeleteCallbackIfc callback, WTException wte,
			Transaction trx) throws WTException
			{
		    boolean result=false;
			// A WTException of any other type fails here with a ClassCastException, so callers
			// must route only conflict failures to this delegate.
			ConflictException conflictEx1 = (ConflictException)wte;
			// The failed transaction is undone before resolutions are registered and the retry
			// opens its own work.
			trx.rollback();				
			
			ConflictResolution[] resolutions = null;

			callback.logConflict(conflictEx1);
			
			ConflictElement[] conEle = conflictEx1.getConflictElements();
			conflictEx1.printStackTrace();
			
			// apply the default resolution of each conflict element
			resolutions = new ConflictResolution[conEle.length];
			// Resolutions line up with elements by index; with no conflict elements the array is
			// empty and the retry runs with no resolutions.
			for(int i=0;i<conEle.length;i++)
			{
				ConflictElement element = conEle[i];
				ConflictType type = (ConflictType) element.getCode();
				resolutions[i] = new ConflictResolution (type,element.getDefaultResolution(),element.getObjectCollection()); 
			}			
			ConflictServerHelper.setInputConflictResolutions(resolutions);
			callback.logResolutions(resolutions);
			
			logger.trace("ready to delete objects again after ConflictException handle ");
			// The same set is deleted again, and a new failure propagates as a WTException rather
			// than being handled here.
			DeleteHelper.removeObjectExecute(deleteObjSet,callback);
			result=true;
			return result;
			}
	
}
