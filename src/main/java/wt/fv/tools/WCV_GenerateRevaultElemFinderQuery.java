/*
 * Thin protected wrappers around RevaultElemFinder's four query builders. Each passes the vault,
 * tmCn and tmHr through unchanged and returns the QuerySpec without running it, so callers choose
 * when to execute it and how to read the rows.
 */
package wt.fv.tools;

import wt.fv.FvVault;
import wt.fv.RevaultElemFinder;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class WCV_GenerateRevaultElemFinderQuery {

	/**
	 * Builds the query that covers database-held (PDS) items to be moved into the given vault.
	 */
	protected QuerySpec findPDSToVaultItems( FvVault vaultRef, long tmCn, String tmHr )
			throws QueryException, WTException, WTPropertyVetoException {
		
		QuerySpec qSpec1 = RevaultElemFinder.constructFindPDSToVaultItemsQuery( vaultRef, tmCn, tmHr );
		return qSpec1;
	}
	
	
	protected QuerySpec findOtherVaultsToCurVaultItems( FvVault vaultRef, long tmCn, String tmHr ) throws QueryException, WTException, WTPropertyVetoException {

		QuerySpec qSpec2 = RevaultElemFinder.constructFindOtherVaultsToCurVaultItemsQuery( vaultRef, tmCn, tmHr);
		
		return qSpec2;
	}
	
	protected QuerySpec findForceToSingleVaultItems( FvVault vaultRef, long tmCn, String tmHr ) throws QueryException, WTException, WTPropertyVetoException {
		QuerySpec qSpec3 = RevaultElemFinder.constructFindForceToSingleVaultItemsQuery( vaultRef, tmCn, tmHr);
		
		  return qSpec3;
	}
	
	protected QuerySpec findPDSToTargetForSiteVault( FvVault vaultRef, long tmCn, String tmHr ) throws QueryException, WTException, WTPropertyVetoException {
		
		QuerySpec qSpec4 = RevaultElemFinder.constructFindPDSToTargetForSiteVaultQuery( vaultRef, tmCn, tmHr);
		  return qSpec4;
	}
	
}
