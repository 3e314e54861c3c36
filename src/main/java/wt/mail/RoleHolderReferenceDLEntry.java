/*
 * Holds a reference to a role holder and a chosen subset of its roles, and on request turns them
 * into the distinct, enabled principals that fill those roles. getResolvedPrincipals fetches the
 * holder, walks the holder's own roles in order, keeps only those in the stored subset, and
 * collects each principal target, skipping any reference whose object no longer exists.
 * Serialization writes a version marker followed by the reference and the role list, except on PDS
 * streams, which carry only the marker. readVersion dispatches on the marker and also accepts one
 * older format with the same field layout.
 */
package wt.mail;

import java.io.InvalidClassException;
import java.util.Enumeration;
import java.util.Vector;

import wt.fc.EvolvableHelper;
import wt.fc.ObjectNoLongerExistsException;
import wt.fc.ObjectVector;
import wt.fc.WTReference;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.pds.PDSObjectInput;
import wt.pds.PDSObjectOutput;
import wt.project.Role;
import wt.team.RoleHolder2;
import wt.util.EnumeratorVector;
import wt.util.Evolvable;
import wt.util.WTException;
import wt.util.WTRuntimeException;

/**
 * This class wraps a references to a RoleHolder2 object and resolves to the
 * principals associated with a set of Roles that Role Holder contains.
 * 
 * @see wt.mail.EMailDistributionListEntry
 */
public class RoleHolderReferenceDLEntry implements EMailDistributionListEntry, Evolvable {
	private static final String RESOURCE = "wt.mail.mailResource";
	private static final String CLASSNAME = RoleHolderReferenceDLEntry.class.getName();

	private WTReference roleHolderReference;
	/**
	 * Roles to resolve. They are matched with contains, so a role produces principals only if the
	 * holder still lists it.
	 */
	private ObjectVector roles;

	static final long serialVersionUID = 1;

	public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException {
		// For PDS output only the marker is written,
		// matching the PDS skip in readVersion957977401221134810L.
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		if (!(output instanceof PDSObjectOutput)) {
			output.writeObject(roleHolderReference);
			output.writeObject(roles);
		}
	}

	public void readExternal(java.io.ObjectInput input) throws java.io.IOException, java.lang.ClassNotFoundException {
		// The marker is read here, before dispatch, with both flags false.
		readVersion(this, input, input.readLong(), false, false);
	}

	protected boolean readVersion(RoleHolderReferenceDLEntry vr, java.io.ObjectInput objectinput, long l, boolean supersCheck, boolean lookAheadOccurred) throws java.io.IOException, java.lang.ClassNotFoundException {
		if (l == EXTERNALIZATION_VERSION_UID) {
			return readVersion957977401221134810L(objectinput, l, lookAheadOccurred);
		} else {
			boolean needsRewrite = readOldVersion(objectinput, l, supersCheck, lookAheadOccurred);
			if (objectinput instanceof PDSObjectInput) {
				// Reached only for the accepted old format, because other markers throw in
				// readOldVersion; for PDS input it asks for the object to be rewritten in the
				// current format.
				EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
			}
			return needsRewrite;
		}
	}

	private boolean readOldVersion(java.io.ObjectInput objectinput, long l, boolean supersCheck, boolean lookAheadOccurred) throws java.io.IOException, java.lang.ClassNotFoundException {
		boolean flag = true;
		// The old format holds the same two objects in the same order as the current one; only the
		// marker differs.
		if (l == OLD_FORMAT_VERSION_UID) {
			roleHolderReference = (WTReference) objectinput.readObject();
			roles = (ObjectVector) objectinput.readObject();
		} else {
			throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + l + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
		}

		return flag;
	}

	static public final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;
	protected static final long OLD_FORMAT_VERSION_UID = 5014722617261753522L;

	/**
	 * Constructs the Entry
	 * 
	 * @param aRoleHolderReference
	 *            reference to the role holder
	 * @param roleHolderVector
	 *            roles to resolve
	 */
	public RoleHolderReferenceDLEntry(WTReference aRoleHolderReference, Vector roleHolderVector) {
		roleHolderReference = aRoleHolderReference;
		// Elements are copied into a new ObjectVector, so later changes to the caller's Vector do
		// not change this entry; a null roleHolderVector throws NullPointerException here.
		roles = new ObjectVector();
		Enumeration roleList = roleHolderVector.elements();
		while (roleList.hasMoreElements()) {
			roles.addElement(roleList.nextElement());
		}
	}

	/**
	 * Leaves both fields null until readExternal fills them; after a PDS read they stay null
	 * because nothing follows the marker.
	 */
	public RoleHolderReferenceDLEntry() {
	}

	/**
	 * Gets the EnumeratorVector of resolved principals member
	 * 
	 * @return EnumeratorVector.elements
	 * @exception WTException
	 */
	@Override
	public Enumeration getResolvedPrincipals() throws WTException {

		RoleHolder2 container;
		Role role;
		EnumeratorVector v = new EnumeratorVector();
		WTPrincipalReference principalRef;
		WTPrincipal principal;
		Enumeration principalEnum;

		try {
			container = (RoleHolder2) roleHolderReference.getObject();
		} catch (WTRuntimeException runtimeException) {
			// A deleted holder yields an empty enumeration instead of an error; any other runtime
			// failure propagates.
			if (runtimeException.getNestedThrowable() instanceof ObjectNoLongerExistsException) {
				// no principals, empty enumeration will be returned
				return v.elements();
			} else {
				throw runtimeException;
			}
		}

		Enumeration roleList = container.getRoles().elements();
		while (roleList.hasMoreElements()) {
			role = (Role) roleList.nextElement();
			// Example: if the holder has roles A, B, C and the stored roles are B and D, only B is
			// resolved, and D is ignored because the holder does not list it.
			if (!roles.contains(role)) {
				continue;
			}
			principalEnum = container.getPrincipalTarget(role);

			while (principalEnum.hasMoreElements()) {
				principalRef = (WTPrincipalReference) principalEnum.nextElement();

				try {
					// A deleted principal may show up here either directly as
					// ObjectNoLongerExistsException or wrapped in WTRuntimeException; both forms
					// skip only this reference and the loop goes on.
					principalRef.refresh();
					principal = principalRef.getPrincipal();
				} catch (ObjectNoLongerExistsException objectnoLongerExistsException) {
					// no principal for this reference, but continue with others
					continue;
				} catch (WTRuntimeException runtimeException) {
					if (runtimeException.getNestedThrowable() instanceof ObjectNoLongerExistsException) {
						// no principal for this reference, but continue with
						// others
						continue;
					} else {
						throw runtimeException;
					}
				}

				// Disabled principals are left out, and the contains check stops a principal
				// holding several selected roles from being added twice, keeping first-seen order.
				if (!principal.isDisabled() && !v.contains(principal)) {
					v.addElement(principal);
				}
			}
		}

		return v.elements();
	}

	private boolean readVersion957977401221134810L(java.io.ObjectInput objectinput, long l, boolean lookAheadOccurred) throws java.io.IOException, java.lang.ClassNotFoundException {
		// Mirrors writeExternal: PDS input carries no field data after the marker, so the fields
		// are left as they are.
		if (!(objectinput instanceof PDSObjectInput)) {
			roleHolderReference = (WTReference) objectinput.readObject();
			roles = (ObjectVector) objectinput.readObject();
		}
		return true;
	}
}
