/*
 * Defines a persistable phase of a life cycle template. Its fields are declared through the
 * annotation and inherited from _PhaseTemplate: a required name of at most 30 characters, a
 * required State, a final-phase flag, a series range selector, and references to a gate workflow
 * definition and a phase workflow definition. New instances come from newPhaseTemplate, which runs
 * initialize after construction. Deserialization dispatches on the version number in the stream:
 * the current layout is read field by field, one older layout is mapped onto the current fields,
 * and other versions go to the superclass reader or are rejected when reading is strict.
 * checkAttributes rejects a missing name or state.
 */
package wt.lifecycle;

import com.ptc.windchill.annotations.metadata.Cardinality;
import com.ptc.windchill.annotations.metadata.ForeignKeyRole;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedForeignKey;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.MyRole;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;

import wt.fc.EnumeratedTypeUtil;
import wt.fc.InvalidAttributeException;
import wt.fc.ObjectReference;
import wt.project.WTIndirectRoleHolder;
import wt.series.SeriesRangeSelector;
import wt.util.WTException;
import wt.util.WTInvalidParameterException;
import wt.workflow.definer.WfProcessDefinition;

/**
 * versions holds the current externalization number, the same value tested in readOldVersion; each
 * foreign key points to a WfProcessDefinition, with this template in a role of cardinality one.
 */
@GenAsPersistable(superClass = WTIndirectRoleHolder.class, versions = 4435566718245430701L, properties = {
// Fixed list of fields
		@GeneratedProperty(name = "name", type = String.class, javaDoc = "Name for the context. "
				+ "Intialized to state name. " + "Required attribute.", constraints = @PropertyConstraints(upperLimit = 30, required = true)),
		@GeneratedProperty(name = "phaseState", type = State.class, javaDoc = "A unique state to be associated with objects in this phase. "
				+ "This is an enumerated type with localized values held in a resource bundle. " + "Required attribute.", constraints = @PropertyConstraints(required = true)),
		@GeneratedProperty(name = "finalPhase", type = boolean.class, javaDoc = "a flag to determine whether or not there is a successor to this phase"),
		@GeneratedProperty(name = "seriesSelector", type = SeriesRangeSelector.class, javaDoc = "Select the SeriesRangeSelector.") },

		foreignKeys = { @GeneratedForeignKey(name = "GateWorkflow", foreignKeyRole = @ForeignKeyRole(name = "gateWorkflowId", type = WfProcessDefinition.class), myRole = @MyRole(name = "thePhaseTemplate", cardinality = Cardinality.ONE)),
				@GeneratedForeignKey(name = "PhaseWorkflow", foreignKeyRole = @ForeignKeyRole(name = "phaseWorkflowId", type = WfProcessDefinition.class), myRole = @MyRole(name = "thePhaseTemplate", cardinality = Cardinality.ONE)) })

public final class PhaseTemplate extends _PhaseTemplate {

	/**
	 * Version UID. This is needed for serialization.
	 */
	static final long serialVersionUID = 1;

	/**
	 * Initializes this object.
	 * 
	 * @exception WTException
	 *                Indicates that this method failed.
	 */
	protected void initialize() throws wt.util.WTException {
		super.initialize();
	} // initialize

	/**
	 * Reads an older serialized form of this object.
	 */
	@Override
	boolean readOldVersion(java.io.ObjectInput input, long version, boolean skipSuper, boolean strict) throws java.io.IOException, java.lang.ClassNotFoundException {
		boolean localBoolean = true;

		// Older layout: a boolean, a dropped object, the name, the state as a string, then another
		// dropped object; the dropped objects sit where the current layout has the two workflow
		// references, so neither reference nor seriesSelector is restored.
		if (-6249567066869522868L == version) {
			finalPhase = input.readBoolean();
			input.readObject();
			name = (String) input.readObject();

			String versString = (String) input.readObject();
			phaseState = State.toState(versString);

			input.readObject();
		}
		else if (strict) {
			// Under strict reading, any other version reaching here is rejected, with both the
			// stream version number and the local version number in the message.
			throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=" + 4435566718245430701L);
		}
		else {
			// When the superclass reader succeeds, parents are not skipped and the version is not
			// current, a further version number for this class follows in the stream; with an
			// unknown version V, the next long is read as jj and readVersion is called with jj,
			// while version 4435566718245430701 reads no extra long.
			localBoolean = super_readVersion_PhaseTemplate(this, input, version, false, false);

			if ((localBoolean) && (!skipSuper) && (version != 4435566718245430701L)) {
				long jj;

				jj = input.readLong();
				readVersion(this, input, jj, false, true);
			}
		}

		return (localBoolean);

	}

	/**
	 * Static Factory method to return a new PhaseTemplate
	 */
	public static PhaseTemplate newPhaseTemplate() throws wt.util.WTException {
		// Use this factory rather than the constructor alone, since initialize runs only here.
		PhaseTemplate context = new PhaseTemplate();

		context.initialize();

		return (context);
	}

	/**
	 * Version method to read this object after a serialization.
	 */
	@Override
	boolean readVersion4435566718245430701L(java.io.ObjectInput paramObjectInput, long version, boolean skipPersistableParents) throws java.io.IOException, java.lang.ClassNotFoundException {
		// Inherited fields are read first when not skipped, so they come before this class's
		// fields in the stream.
		if (!skipPersistableParents) {
			super.super_readExternal_PhaseTemplate(paramObjectInput);
		}
		// The read order is fixed: finalPhase, gate reference, name, state, phase reference,
		// selector; a stream written in any other order makes the casts fail or puts values in the
		// wrong fields.
		finalPhase = paramObjectInput.readBoolean();
		gateWorkflowIdReference = ((ObjectReference) paramObjectInput.readObject());
		name = ((String) paramObjectInput.readObject());
		String state = ((String) paramObjectInput.readObject());
		try {
			// The string is first resolved as an enumerated type; only a
			// WTInvalidParameterException falls back to State.toState, and other exceptions
			// propagate.
			phaseState = ((State) EnumeratedTypeUtil.toEnumeratedType(state));
		}
		catch (WTInvalidParameterException exce) {
			phaseState = State.toState(state);
		}
		phaseWorkflowIdReference = ((ObjectReference) paramObjectInput.readObject());
		String selector = ((String) paramObjectInput.readObject());

		try {
			// Same two-step lookup as the state, with SeriesRangeSelector.toSeriesRangeSelector as
			// the fallback.
			seriesSelector = ((SeriesRangeSelector) (Object) EnumeratedTypeUtil.toEnumeratedType(selector));
		}
		catch (WTInvalidParameterException exce) {
			seriesSelector = SeriesRangeSelector.toSeriesRangeSelector(selector);
		}
		return true;
	}

	/**
	 * Checks that the required attributes are set.
	 */
	public void checkAttributes() throws wt.fc.InvalidAttributeException {
		// Parent checks run first, so their failures are reported before these.
		super.checkAttributes();

		// check for non-null
		if (getName() == null) {
			// Both checks raise fcResource message key 22 with the attribute name as its one
			// argument, which identifies the missing field.
			Object[] values = { "name" };
			throw new InvalidAttributeException(null, "wt.fc.fcResource", "22", values);
		}
		if (getPhaseState() == null) {
			Object[] values = { "phaseState" };
			throw new InvalidAttributeException(null, "wt.fc.fcResource", "22", values);
		}
	}

}
