package wt.facade.dataops;

import wt.fc.collections.WTSet;
import wt.pom.Transaction;
import wt.util.WTException;

/**
 * Handles an exception of a kind raised when a set of objects is deleted: it rolls the
 * transaction back and deletes again what can be deleted.
 */
public interface DeleteHelperExceptionDelegate {

	boolean deleteObjExceptionHandler(WTSet deleteObjSet, DeleteCallbackIfc callback, WTException wte, Transaction trx) throws WTException;
}
