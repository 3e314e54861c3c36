/*
 * Serializable snapshot of a content holder's identity (class name, id, name, number, CAD name,
 * lifecycle state, version, iteration, latest flag) together with the user who created the content
 * item. initWCV_DocInfo fills each field only when the holder supports it: by interface checks, by
 * reflective calls for name and number, and by an EPMDocument check for the CAD name. The version,
 * iteration and latest getters throw unless the matching flag was set, so callers should check
 * isDocumentVersioned or isDocumentIterated first.
 */
package wt.fv.tools;

import java.io.Serializable;

import wt.content.ApplicationData;
import wt.content.ContentHolder;
import wt.epm.EPMDocument;
import wt.fc.ObjectIdentifier;
import wt.fc.PersistenceHelper;
import wt.lifecycle.LifeCycleManaged;
import wt.org.WTPrincipalReference;
import wt.org.WTUser;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.Versioned;

public class WCV_DocInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String doc_classname;
	private long doc_id;
	private String doc_name;
	private String doc_number;
	private String doc_cadname;
	private String doc_version;
	private String doc_iteration;
	private WTUser doc_userInfo;
	private String doc_state;
	private boolean doc_isLatest = false;
	private boolean isVersioned = false;
	private boolean isIterated = false;

	
	public WCV_DocInfo ( ContentHolder cntntHldr , ApplicationData appDtDescRef ) throws WTException {
		initWCV_DocInfo( cntntHldr , appDtDescRef, false);
	}
	
	public WCV_DocInfo ( ContentHolder cntntHldr , ApplicationData appDtDescRef, boolean skipUserInfo ) throws WTException {
		initWCV_DocInfo( cntntHldr , appDtDescRef, skipUserInfo);
	}
	
	
	/**
	 * A null holder leaves all document fields at their defaults. The ApplicationData is
	 * dereferenced regardless, so it must not be null.
	 */
	private void initWCV_DocInfo( ContentHolder cntntHldr , ApplicationData appDtDescRef , boolean nouser ) throws WTException {
		Class contentHolderClass = null;
		
		if(cntntHldr != null) {
			
			if(cntntHldr instanceof LifeCycleManaged ) {
				LifeCycleManaged lcManged = (LifeCycleManaged) cntntHldr;
				doc_state = lcManged.getLifeCycleState().getDisplay();
			}
	
			ObjectIdentifier docHolder_oid = PersistenceHelper.getObjectIdentifier(cntntHldr);
			doc_classname = docHolder_oid.getClassname();
			doc_id = docHolder_oid.getId();
			
			contentHolderClass = cntntHldr.getClass();
			
			
			// Name at a minimum.
			//
			
			try{
				// Name and number are read by reflection so that any holder class with these
				// getters works. Any failure, such as a missing method or a non-String return,
				// leaves the field null.
				doc_name = (String) contentHolderClass.getMethod("getName", (Class[]) null).invoke(cntntHldr, (Object[]) null);
			}catch(Exception ne) {
			}
			
			try{
				doc_number = (String) contentHolderClass.getMethod("getNumber", (Class[]) null).invoke(cntntHldr, (Object[]) null);
			}catch(Exception ne) {
			}

			if(cntntHldr instanceof EPMDocument) {
				EPMDocument epmDoc = (EPMDocument) cntntHldr;
				doc_cadname = epmDoc.getCADName();
			}
			
			// If the contents are versioned
			
			if(cntntHldr instanceof Versioned) {
				isVersioned = true;	
				Versioned ver_obj = (Versioned) cntntHldr;
				doc_version = ver_obj.getVersionIdentifier().getValue();	
			}
			
			// Primary Iteration
			if(cntntHldr instanceof Iterated) {
				isIterated = true;	
				Iterated itr_obj = (Iterated) cntntHldr;
				doc_iteration = itr_obj.getIterationIdentifier().getValue();
				// The latest flag comes from iteration info, so it is meaningful only for Iterated
				// holders.
				doc_isLatest = itr_obj.getIterationInfo().isLatest();
			}
			
		}		
		
		WTPrincipalReference  uploaderPrincRef = appDtDescRef.getCreatedBy();
		// When nouser is true, doc_userInfo stays null and the full-name and e-mail getters return
		// null.
		if(nouser == false) {
			// The cast requires the creating principal to be a WTUser. A group or other principal
			// type throws ClassCastException.
			this.doc_userInfo = (WTUser) uploaderPrincRef.getPrincipal();
		}

		
	}
	
	
	//
	// Getters
	//	
	
	public String getDocClassname() {
		return doc_classname;
	}
	
	public void setDocClassname(String doc_classname) {
		this.doc_classname = doc_classname;
	}


	public long getDocId() {
		return doc_id;
	}
	
	public void setDocId(long doc_id) {
		this.doc_id = doc_id;
	}

	
	
	public String getDocName() {
		return this.doc_name;
	}
	
	public String getDocNumber() {
		return this.doc_number;
	}
	
	public String getDocCadName() {
		return this.doc_cadname;
	}

	
	public String getDocState() {
		return this.doc_state;
	}

	//
	// Versioning Getters
	//
	
	public boolean getDocIsLatest() {
		// Without this check the default false could not be told apart from a real "not latest"
		// answer.
		if(!isDocumentIterated()) {
			throw new RuntimeException("Document is not Iterated! Cannot determine whether it is latest!");
		}
		return doc_isLatest;
	}
	
	public String getDocVersion() {
		if(!isDocumentVersioned()) {
			throw new RuntimeException("Document is not Versioned!");
		}
		return doc_version;
	}
	
	public String getDocIteration() {
		if(!isDocumentIterated()) {
			throw new RuntimeException("Document is not Iterated!");
		}
		return doc_iteration;
	}

	
	public boolean isDocumentVersioned() {
		return isVersioned;
	}
	
	public boolean isDocumentIterated() {
		return isIterated;
	}
	
	//
	// User Info Getters
	//
	
	
	// The user that added the content
	public WTUser getDoc_userInfo() {
		return this.doc_userInfo;
	}
	
	public String getDoc_userFullName() {
		if(this.doc_userInfo != null) {
			return this.doc_userInfo.getFullName();
		}
		return null;
	}
	
	public String getDoc_userEmail() throws WTException {
		if(this.doc_userInfo != null) {
			return doc_userInfo.getEMail();
		}
		return null;
	}
	
}
