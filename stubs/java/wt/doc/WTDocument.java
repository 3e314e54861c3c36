// Stand-in for the platform's WTDocument: a revision-controlled iteration of a WTDocumentMaster, of a document type and a
// soft type, holding content, ad hoc access entries and notebooks.
package wt.doc;

import wt.enterprise.RevisionControlled;
import wt.type.TypeDefinitionReference;
import wt.util.WTException;
import wt.vc.Mastered;

/**
 * Document whose number and name live in its WTDocumentMaster, so setName and setNumber write to
 * the master; docType starts as $$Document.
 */
public class WTDocument extends RevisionControlled implements wt.vc.baseline.Baselineable, wt.content.ContentHolder, wt.access.AdHocControlled,
		wt.workflow.notebook.SubjectOfNotebook, wt.type.Typed, wt.inf.container.WTContained {
	private static final long serialVersionUID = 1L;

	private WTDocumentMaster master;
	private String description;
	private DocumentType docType = DocumentType.toDocumentType("$$Document");
	private TypeDefinitionReference typeDefinitionReference;

	public static WTDocument newWTDocument(String number, String name) throws WTException {
		WTDocument object = new WTDocument();
		object.master = WTDocumentMaster.newWTDocumentMaster(number, name);
		return object;
	}

	public static WTDocument newWTDocument() throws WTException {
		return newWTDocument(null, null);
	}

	@Override
	public Mastered getMaster() {
		return master;
	}

	public void setMaster(WTDocumentMaster master) {
		this.master = master;
	}

	public void setName(String name) {
		master.setName(name);
	}

	public void setNumber(String number) {
		master.setNumber(number);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public DocumentType getDocType() {
		return docType;
	}

	public void setDocType(DocumentType docType) {
		this.docType = docType;
	}

	@Override
	public TypeDefinitionReference getTypeDefinitionReference() {
		return typeDefinitionReference;
	}

	@Override
	public void setTypeDefinitionReference(TypeDefinitionReference typeDefinitionReference) {
		this.typeDefinitionReference = typeDefinitionReference;
	}
}
