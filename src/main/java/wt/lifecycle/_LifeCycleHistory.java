/*
 * Holds the recorded values of one lifecycle action and guards four string properties. setAction,
 * setActorName, setPhaseName and setComments run checkLength before they assign, so a vetoed value
 * leaves the field as it was; the other setters assign without checks. Reading an instance back
 * starts in readExternal, which takes a leading version number from the stream and hands it to the
 * subclass's readVersion. A false answer ends the read with InvalidClassException, and the super_
 * methods give that subclass reader access to this layer's parent handling.
 */
package wt.lifecycle;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;

import wt.fc.WTObject;
import wt.introspection.PropertyDisplayName;
import wt.org.WTPrincipalReference;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * The generated part of LifeCycleHistory: the properties of one lifecycle action on an object
 * (action, performer, resulting state, lifecycle and phase names, team template identity,
 * comments, imported flag) with their declared length limits, and the read entry points that
 * LifeCycleHistory's version readers are called through.
 */
public abstract class _LifeCycleHistory extends WTObject implements java.io.Externalizable {
	static final long serialVersionUID = 1;

	static final String RESOURCE = "wt.lifecycle.lifecycleResource";
	static final String CLASSNAME = LifeCycleHistory.class.getName();

	/**
	 * The property names below label the veto events and the display names in the messages that
	 * checkLength builds.
	 */
	public static final String ACTION = "action";
	public static final String ACTOR_NAME = "actorName";
	public static final String STATE = "state";
	public static final String LIFE_CYCLE_NAME = "lifeCycleName";
	public static final String PHASE_NAME = "phaseName";
	public static final String TEAM_TEMPLATE_IDENTITY = "teamTemplateIdentity";
	public static final String COMMENTS = "comments";
	public static final String IMPORTED = "imported";
	public static final String ACTOR_REFERENCE = "actorReference";

	String action;
	String actorName;
	State state;
	String lifeCycleName;
	String phaseName;
	String teamTemplateIdentity;
	String comments;
	/**
	 * Starts false, so a record counts as not imported until setImported says otherwise.
	 */
	boolean imported = false;
	WTPrincipalReference actorReference;

	protected void initialize() throws WTException {
	}

	/**
	 * The null test runs before the length test, so a required null is reported as missing, not as
	 * too long; an empty string passes both tests. Example: a 31-character action against the
	 * limit 30 fails the second test, and the message gets the display name and "30".
	 */
	private void checkLength(String property, String oldValue, String value, int upperLimit, boolean required) throws WTPropertyVetoException {
		if (required && value == null) {
			Object[] params = { new PropertyDisplayName(CLASSNAME, property) };
			throw new WTPropertyVetoException("wt.fc.fcResource", "22", params, new PropertyChangeEvent(this, property, oldValue, value));
		}
		if (value != null && value.length() > upperLimit) {
			Object[] params = { new PropertyDisplayName(CLASSNAME, property), String.valueOf(upperLimit) };
			throw new WTPropertyVetoException("wt.introspection.introspectionResource", "UPPER_LIMIT", params,
					new PropertyChangeEvent(this, property, oldValue, value));
		}
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) throws WTPropertyVetoException {
		// Action is required and at most 30 characters.
		checkLength(ACTION, this.action, action, 30, true);
		this.action = action;
	}

	public String getActorName() {
		return actorName;
	}

	public void setActorName(String actorName) throws WTPropertyVetoException {
		// Actor name is required and at most 2000 characters.
		checkLength(ACTOR_NAME, this.actorName, actorName, 2000, true);
		this.actorName = actorName;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public String getLifeCycleName() {
		return lifeCycleName;
	}

	public void setLifeCycleName(String lifeCycleName) {
		this.lifeCycleName = lifeCycleName;
	}

	public String getPhaseName() {
		return phaseName;
	}

	public void setPhaseName(String phaseName) throws WTPropertyVetoException {
		// Phase name may be null; a given name is at most 30 characters.
		checkLength(PHASE_NAME, this.phaseName, phaseName, 30, false);
		this.phaseName = phaseName;
	}

	public String getTeamTemplateIdentity() {
		return teamTemplateIdentity;
	}

	public void setTeamTemplateIdentity(String teamTemplateIdentity) {
		this.teamTemplateIdentity = teamTemplateIdentity;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) throws WTPropertyVetoException {
		// Comments may be null and, when given, hold at most 2000 characters.
		checkLength(COMMENTS, this.comments, comments, 2000, false);
		this.comments = comments;
	}

	public boolean isImported() {
		return imported;
	}

	public void setImported(boolean imported) {
		this.imported = imported;
	}

	public WTPrincipalReference getActorReference() {
		return actorReference;
	}

	public void setActorReference(WTPrincipalReference actorReference) {
		this.actorReference = actorReference;
	}

	protected abstract boolean readVersion(LifeCycleHistory o, ObjectInput input, long version, boolean superCalledFromChild, boolean skipSuper)
			throws IOException, ClassNotFoundException;

	@Override
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		long version = input.readLong();
		// The cast requires the runtime object to be a LifeCycleHistory, and both flags are passed
		// as false for this top-level call.
		if (!readVersion((LifeCycleHistory) this, input, version, false, false)) {
			throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + version);
		}
	}

	/** The parent (WTObject) keeps no versioned stream form, so no older parent version is known. */
	boolean super_readVersion_LifeCycleHistory(_LifeCycleHistory o, ObjectInput input, long version, boolean superCalledFromChild, boolean skipSuper)
			throws IOException, ClassNotFoundException {
		return false;
	}

	void super_readExternal_LifeCycleHistory(ObjectInput input) throws IOException, ClassNotFoundException {
		// Subclass readers call this to read the WTObject part of the stream through the parent's
		// readExternal.
		super.readExternal(input);
	}
}
