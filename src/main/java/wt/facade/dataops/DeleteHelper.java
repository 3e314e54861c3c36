package wt.facade.dataops;

import wt.conflict.ConflictException;
import wt.fc.PersistenceHelper;
import wt.fc.ReferentialIntegrityException;
import wt.fc.collections.WTSet;
import wt.pom.Transaction;
import wt.util.WTException;

/**
 * Deletes sets of objects in a transaction. A referential integrity or conflict failure of the
 * first attempt is handed to its exception delegate, which deletes again what it can.
 */
public final class DeleteHelper {

	private DeleteHelper() {
	}

	/**
	 * Deletes the objects; on a referential integrity or conflict failure the matching delegate
	 * handles it. Other failures are logged to the callback and thrown.
	 */
	public static boolean deleteObjects(WTSet deleteObjSet, DeleteCallbackIfc callback) throws WTException {
		Transaction trx = new Transaction();
		try {
			trx.start();
			PersistenceHelper.manager.delete(deleteObjSet);
			trx.commit();
			trx = null;
			return true;
		} catch (ReferentialIntegrityException e) {
			Transaction t = trx;
			trx = null;
			return new ReferentialDeleteHelperExceptionDelegate().deleteObjExceptionHandler(deleteObjSet, callback, e, t);
		} catch (ConflictException e) {
			Transaction t = trx;
			trx = null;
			return new ConflictDeleteHelperExceptionDelegate().deleteObjExceptionHandler(deleteObjSet, callback, e, t);
		} catch (WTException e) {
			callback.logException(e, deleteObjSet);
			throw e;
		} finally {
			if (trx != null) {
				trx.rollback();
			}
		}
	}

	/**
	 * Deletes the objects in a transaction of their own; a failure rolls it back, is logged to
	 * the callback and thrown.
	 */
	public static void removeObjectExecute(WTSet deleteObjSet, DeleteCallbackIfc callback) throws WTException {
		Transaction trx = new Transaction();
		try {
			trx.start();
			PersistenceHelper.manager.delete(deleteObjSet);
			trx.commit();
			trx = null;
		} catch (WTException e) {
			callback.logException(e, deleteObjSet);
			throw e;
		} finally {
			if (trx != null) {
				trx.rollback();
			}
		}
	}
}
