package wt.ixb.handlers.netmarkets;

import wt.facade.ixb.IxbElement;
import wt.fc.PersistenceHelper;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.util.WTException;
import wt.workflow.notebook.Notebook;
import wt.workflow.notebook.SubjectOfNotebook;

/**
 * Writes a notebook of a template document into its NotebookSpec element and makes it again for the
 * imported document.
 */
public class NotebookIXHandler {

	public void exportNotebook(Notebook notebook, IxbElement element, Exporter exporter) throws WTException {
		element.addValue("name", notebook.getName());
		element.addValue("description", notebook.getDescription());
	}

	public Notebook importNotebook(IxbElement element, SubjectOfNotebook subject, Importer importer) throws WTException {
		Notebook notebook = Notebook.newNotebook(element.getValue("name"), subject);
		notebook.setDescription(element.getValue("description"));
		return (Notebook) PersistenceHelper.manager.store(notebook);
	}
}
