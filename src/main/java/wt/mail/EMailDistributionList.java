package wt.mail;

import java.io.InvalidClassException;
import java.util.Enumeration;

import wt.fc.EvolvableHelper;
import wt.fc.ObjectVector;
import wt.org.WTPrincipalReference;
import wt.pds.PDSObjectInput;
import wt.pds.PDSObjectOutput;
import wt.util.Evolvable;

/**
 * This class holds a list of e-mail recipients. A mix of simple
 * WTPrincipalReferences and EMailDistributionListEntry members can be added.
 */
public class EMailDistributionList implements Evolvable {
	private static final String RESOURCE = "wt.mail.mailResource";
	private static final String CLASSNAME = EMailDistributionList.class.getName();

	static final long serialVersionUID = 1;

	public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException {
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		// For PDS output only the marker is written. readVersion957977401221134810L skips members
		// for PDS input, so these two checks must stay in step.
		if (!(output instanceof PDSObjectOutput))
			output.writeObject(members);
	}

	public void readExternal(java.io.ObjectInput input) throws java.io.IOException, java.lang.ClassNotFoundException {
		readVersion(this, input, input.readLong(), false, false);
	}

	protected boolean readVersion(EMailDistributionList vr, java.io.ObjectInput objectinput, long l, boolean supersCheck, boolean lookAheadOccurred) throws java.io.IOException, java.lang.ClassNotFoundException {
		if (l == EXTERNALIZATION_VERSION_UID) {
			return readVersion957977401221134810L(objectinput, l, lookAheadOccurred);
		} else {
			boolean needsRewrite = readOldVersion(objectinput, l, supersCheck, lookAheadOccurred);
			if (objectinput instanceof PDSObjectInput) {
				EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
			}
			return needsRewrite;
		}
	}

	private boolean readOldVersion(java.io.ObjectInput objectinput, long l, boolean supersCheck, boolean lookAheadOccurred) throws java.io.IOException, java.lang.ClassNotFoundException {
		boolean flag = true;
		// The old format carried members on every stream, including PDS input.
		if (l == OLD_FORMAT_VERSION_UID) {
			members = (ObjectVector) objectinput.readObject();
		} else {
			throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + l + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
		}

		return flag;
	}

	private ObjectVector members;

	static public final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;
	protected static final long OLD_FORMAT_VERSION_UID = 3228942757173557986L;

	public EMailDistributionList() {
		// The list starts empty, so getMembers works on a new list before any member is added.
		members = new ObjectVector();
	}

	/**
	 * This method returns the Enumeration containing all EMail list members,
	 * as they were added.
	 * 
	 * @return Enumeration of WTPrincipalReference and
	 *         EMailDistributionListEntry members
	 */
	public Enumeration getMembers() {
		// Members come back in insertion order. Duplicates are not filtered.
		return members.elements();
	}

	/**
	 * This method adds a new member to the list
	 * 
	 * @param newMember
	 */
	public void addMember(WTPrincipalReference newMember) {
		members.addElement(newMember);
	}

	/**
	 * This method adds the new member entries to the EMail Distribution List
	 * 
	 * @param newMember
	 */
	public void addMember(EMailDistributionListEntry newMember) {
		members.addElement(newMember);
	}

	private boolean readVersion957977401221134810L(java.io.ObjectInput objectinput, long l, boolean lookAheadOccurred) throws java.io.IOException, java.lang.ClassNotFoundException {
		if (!(objectinput instanceof PDSObjectInput))
			members = (ObjectVector) objectinput.readObject();
		return true;
	}
}
