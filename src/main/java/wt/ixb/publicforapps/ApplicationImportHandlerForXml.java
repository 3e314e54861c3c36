package wt.ixb.publicforapps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.staging.IxbReadRepository;
import wt.ixb.clientAccess.ExportImportFormatType;
import wt.ixb.clientAccess.IXBExpImpStatus;
import wt.util.WTException;

/**
 * Import handler for an export jar of XML documents. A multiple export (all objects of one format
 * in documents that refer to each other) is read with the table of elements read so far.
 */
public class ApplicationImportHandlerForXml extends ApplicationImportHandlerTemplate {

	private final boolean multiple;

	private Map<String, Object> table;

	public ApplicationImportHandlerForXml(IXBExpImpStatus importResult, IxbReadRepository repository,
			ExportImportFormatType formatType, boolean multiple) {
		super(importResult, repository, formatType);
		this.multiple = multiple;
	}

	public boolean isMultiple() {
		return multiple;
	}

	public Map<String, Object> getTable() {
		return table;
	}

	public void setTable(Map<String, Object> table) {
		this.table = table;
	}

	/** The document of the named entry; documents read once are kept in the table. */
	public IxbDocument getContentAsElement(String name, boolean validate) throws WTException {
		Object known = table == null ? null : table.get(name);
		if (known instanceof IxbDocument) {
			return (IxbDocument) known;
		}
		IxbDocument doc = getJarRepository().getDocumentByName(name);
		if (table != null && doc != null) {
			table.put(name, doc);
		}
		return doc;
	}

	/** The names of the jar's object documents (its XML entries that are not content). */
	public List<String> getAllObjectsId(boolean validate) throws WTException {
		return new ArrayList<String>(getJarRepository().getNonContentFileNamesByExtension("xml"));
	}
}
