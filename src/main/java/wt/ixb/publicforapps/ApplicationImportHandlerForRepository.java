package wt.ixb.publicforapps;

import wt.facade.ixb.staging.IxbReadRepository;
import wt.ixb.clientAccess.ExportImportFormatType;
import wt.ixb.clientAccess.IXBExpImpStatus;

/**
 * Import handler over a repository the caller hands in (for example one taken apart by a parallel
 * import); the documents are read from it by name.
 */
public class ApplicationImportHandlerForRepository extends ApplicationImportHandlerTemplate {

	public ApplicationImportHandlerForRepository(IXBExpImpStatus importResult, IxbReadRepository repository,
			ExportImportFormatType formatType) {
		super(importResult, repository, formatType);
	}
}
