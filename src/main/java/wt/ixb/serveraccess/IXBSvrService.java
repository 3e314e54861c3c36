package wt.ixb.serveraccess;

import java.io.File;
import java.io.IOException;

import wt.facade.ixb.staging.IxbReadRepository;
import wt.util.WTException;

/**
 * The import/export service as server-side code calls it (through IXBSvrHelper.service): the
 * files it saves results into and stopping a running import.
 */
public interface IXBSvrService {

	File getUniqueFileNameToSave() throws IOException;

	File getUniqueDirectoryNameToSave() throws IOException;

	boolean stopImport(IxbReadRepository jarRepository) throws WTException;
}
