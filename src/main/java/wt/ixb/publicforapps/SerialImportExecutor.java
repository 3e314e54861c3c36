package wt.ixb.publicforapps;

import wt.ixb.parallelImport.IxRespositoryStream;
import wt.util.WTException;

/**
 * Runs the import engine of one repository stream with a single import thread.
 */
public class SerialImportExecutor extends MultiThreadedSingleTxnExecutor {

	public SerialImportExecutor(Importer importer, IxRespositoryStream ixRepoStream, ImportContext importContext) throws WTException {
		super(importer, ixRepoStream, importContext);
	}

	@Override
	public int getNoOfThreads() throws WTException {
		return 1;
	}
}
