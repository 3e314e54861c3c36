/*
 * Holds a phase's definition and its versioned stream form. setName and setPhaseState veto bad
 * input before they assign. Each workflow can be set as a process definition, which is wrapped in
 * an ObjectReference, or as the reference itself, and the matching getter resolves it back through
 * getObject. writeExternal puts EXTERNALIZATION_VERSION_UID first, then the parent's data, then
 * this class's fields in a fixed order; readExternal reads that number, and readVersion routes it
 * to the subclass reader for the current layout or to readOldVersion for any other.
 */
package wt.lifecycle;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.fc.ObjectReference;
import wt.introspection.PropertyDisplayName;
import wt.project.WTIndirectRoleHolder;
import wt.series.SeriesRangeSelector;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.workflow.definer.WfProcessDefinition;

/**
 * The generated part of PhaseTemplate: the phase's name (at most 30 characters, required), its
 * state, whether it is the final phase, its series selector and the references to its phase and
 * gate workflows, with the stream form that PhaseTemplate's version readers read back.
 */
public abstract class _PhaseTemplate extends WTIndirectRoleHolder implements java.io.Externalizable {
	static final long serialVersionUID = 1;

	static final String RESOURCE = "wt.lifecycle.lifecycleResource";
	static final String CLASSNAME = PhaseTemplate.class.getName();

	public static final String NAME = "name";
	public static final String PHASE_STATE = "phaseState";
	public static final String FINAL_PHASE = "finalPhase";
	public static final String SERIES_SELECTOR = "seriesSelector";
	public static final String GATE_WORKFLOW_ID = "gateWorkflowId";
	public static final String PHASE_WORKFLOW_ID = "phaseWorkflowId";

	/**
	 * Written first by writeExternal and compared by readVersion; the field order in writeExternal
	 * and the current-version reader must stay in step with it.
	 */
	public static final long EXTERNALIZATION_VERSION_UID = 4435566718245430701L;

	String name;
	State phaseState;
	boolean finalPhase;
	SeriesRangeSelector seriesSelector;
	ObjectReference gateWorkflowIdReference;
	ObjectReference phaseWorkflowIdReference;

	public String getName() {
		return name;
	}

	public void setName(String name) throws WTPropertyVetoException {
		// A name of only spaces is vetoed as missing, with the same "22" message as null.
		if (name == null || name.trim().length() == 0) {
			throw new WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] { new PropertyDisplayName(CLASSNAME, NAME) },
					new PropertyChangeEvent(this, NAME, this.name, name));
		}
		// The limit counts the untrimmed name, so leading and trailing spaces count: a
		// 30-character name passes, and one of 31 is vetoed with "30" in the message.
		if (name.length() > 30) {
			throw new WTPropertyVetoException("wt.introspection.introspectionResource", "UPPER_LIMIT",
					new Object[] { new PropertyDisplayName(CLASSNAME, NAME), "30" }, new PropertyChangeEvent(this, NAME, this.name, name));
		}
		this.name = name;
	}

	public State getPhaseState() {
		return phaseState;
	}

	public void setPhaseState(State phaseState) throws WTPropertyVetoException {
		// Null is refused; any non-null state is accepted.
		if (phaseState == null) {
			throw new WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] { new PropertyDisplayName(CLASSNAME, PHASE_STATE) },
					new PropertyChangeEvent(this, PHASE_STATE, this.phaseState, phaseState));
		}
		this.phaseState = phaseState;
	}

	public boolean isFinalPhase() {
		return finalPhase;
	}

	public void setFinalPhase(boolean finalPhase) {
		this.finalPhase = finalPhase;
	}

	public SeriesRangeSelector getSeriesSelector() {
		return seriesSelector;
	}

	public void setSeriesSelector(SeriesRangeSelector seriesSelector) {
		this.seriesSelector = seriesSelector;
	}

	public ObjectReference getGateWorkflowIdReference() {
		return gateWorkflowIdReference;
	}

	public WfProcessDefinition getGateWorkflowId() {
		// Resolves the reference through getObject and casts the result to WfProcessDefinition;
		// with no reference set, it returns null.
		return gateWorkflowIdReference == null ? null : (WfProcessDefinition) gateWorkflowIdReference.getObject();
	}

	public void setGateWorkflowId(WfProcessDefinition workflow) throws WTException {
		// Passing null clears the reference rather than being vetoed.
		gateWorkflowIdReference = workflow == null ? null : ObjectReference.newObjectReference(workflow);
	}

	public void setGateWorkflowIdReference(ObjectReference gateWorkflowIdReference) {
		this.gateWorkflowIdReference = gateWorkflowIdReference;
	}

	public ObjectReference getPhaseWorkflowIdReference() {
		return phaseWorkflowIdReference;
	}

	public WfProcessDefinition getPhaseWorkflowId() {
		return phaseWorkflowIdReference == null ? null : (WfProcessDefinition) phaseWorkflowIdReference.getObject();
	}

	public void setPhaseWorkflowId(WfProcessDefinition workflow) throws WTException {
		phaseWorkflowIdReference = workflow == null ? null : ObjectReference.newObjectReference(workflow);
	}

	public void setPhaseWorkflowIdReference(ObjectReference phaseWorkflowIdReference) {
		this.phaseWorkflowIdReference = phaseWorkflowIdReference;
	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		// The parent's data comes between the version number and this class's fields, so a reader
		// must consume it in that position.
		super.writeExternal(output);
		// The fields follow in a fixed order: finalPhase, gate workflow reference, name, phase
		// state, phase workflow reference, series selector.
		output.writeBoolean(finalPhase);
		output.writeObject(gateWorkflowIdReference);
		output.writeObject(name);
		// State and selector are written as their string values, with null kept as null, so a
		// reader has to rebuild the objects from those strings.
		output.writeObject(phaseState == null ? null : phaseState.getStringValue());
		output.writeObject(phaseWorkflowIdReference);
		output.writeObject(seriesSelector == null ? null : seriesSelector.getStringValue());
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		long version = input.readLong();
		readVersion((PhaseTemplate) this, input, version, false, false);
	}

	protected boolean readVersion(PhaseTemplate thisObject, ObjectInput input, long version, boolean passThrough, boolean superDone)
			throws IOException, ClassNotFoundException {
		// Only an exact match with the current UID goes to the current-layout reader, which gets
		// superDone as its skip-parents flag.
		if (version == EXTERNALIZATION_VERSION_UID) {
			return readVersion4435566718245430701L(input, version, superDone);
		}
		// Every other version goes to readOldVersion, with passThrough as skipSuper and superDone
		// as strict.
		return readOldVersion(input, version, passThrough, superDone);
	}

	abstract boolean readVersion4435566718245430701L(ObjectInput input, long version, boolean skipPersistableParents)
			throws IOException, ClassNotFoundException;

	abstract boolean readOldVersion(ObjectInput input, long version, boolean skipSuper, boolean strict) throws IOException, ClassNotFoundException;

	/** The parent (WTIndirectRoleHolder) keeps no versioned stream form, so no older parent version is known. */
	boolean super_readVersion_PhaseTemplate(_PhaseTemplate thisObject, ObjectInput input, long version, boolean passThrough, boolean superDone)
			throws IOException, ClassNotFoundException {
		// Reaching this always fails, and the message names both the stream's version number and
		// the local one.
		throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + version
				+ " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
	}

	void super_readExternal_PhaseTemplate(ObjectInput input) throws IOException, ClassNotFoundException {
		// Lets subclass readers read the WTIndirectRoleHolder part of the stream through the
		// parent's readExternal.
		super.readExternal(input);
	}
}
