package wt.ixb.handlers.netmarkets;

import java.util.HashMap;
import java.util.Map;

import wt.facade.ixb.staging.IxbReadRepository;
import wt.ixb.clientAccess.ExportImportFormatType;
import wt.ixb.clientAccess.IXBExpImpStatus;
import wt.ixb.publicforapps.ApplicationImportHandlerForXml;

/**
 * The application import handler of project (netmarkets) imports: it reads the export jar and keeps,
 * for each object the import made, the identifier of the new object under the old object's local id,
 * so that later elements (ad hoc ACLs) find the object they belong to.
 */
public class NMHandler extends ApplicationImportHandlerForXml {
	private final Map<String, String> objectIdentifiers = new HashMap<>();

	public NMHandler(IXBExpImpStatus importResult, IxbReadRepository repository) {
		super(importResult, repository, ExportImportFormatType.WNC_FORMAT, false);
	}

	public void setObjectIdentifier(String localId, String objectIdentifier) {
		objectIdentifiers.put(localId, objectIdentifier);
	}

	/** The identifier of the object made for the old local id; null when none was made. */
	public String getObjectIdentifier(String localId) {
		return objectIdentifiers.get(localId);
	}
}
