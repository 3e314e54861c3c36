/*
 * Holds one lifecycle history record and reads it back from any of several stored stream layouts.
 * readVersion routes a stream's version number to a matching field reader. Unknown numbers go
 * through readOldVersion, which first lets the superclass read its part and then reads this
 * class's own version. Every layout stores the state as a string and turns it back into a State.
 * writeExternal always writes the newest layout, which readVersion7237178401374150609L reads back
 * field for field.
 */
package wt.lifecycle;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.OracleTableSize;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.fc.EnumeratedTypeUtil;
import wt.fc.EvolvableHelper;
import wt.fc.WTObject;
import wt.org.WTPrincipalReference;
import wt.org.WTUser;
import wt.pds.PDSObjectInput;
import wt.util.WTException;
import wt.util.WTInvalidParameterException;

/**
 * History record for LifeCycle operations.
 **/
@GenAsPersistable(superClass = WTObject.class,
                  versions = { -1603162877614266984L },
               interfaces = { Externalizable.class },
               properties = { @GeneratedProperty(name = "action", type = String.class, 
              javaDoc = "The action  associated with this object. Required attribute.",
                                constraints = @PropertyConstraints(upperLimit = 30,
                                                         required = true)),
                              @GeneratedProperty(name = "actorName", type = String.class, 
              javaDoc = "The name of the performer of the action. Required attribute.",
                                constraints = @PropertyConstraints(upperLimit = 2000,
                                                         required = true)),
                              @GeneratedProperty(name = "state", type = State.class,
                    javaDoc = "The state of the associated object after the action was performed."),
                              @GeneratedProperty(name = "lifeCycleName", type = String.class,
                            javaDoc = "The name of the LifeCycle"),
                              @GeneratedProperty(name = "phaseName", type = String.class,
                                    javaDoc = "The name of the Phase",
                                constraints = @PropertyConstraints(upperLimit = 30)),
                              @GeneratedProperty(name = "teamTemplateIdentity", type = String.class,
                            javaDoc = "The identity of the Team Template."),
                              @GeneratedProperty(name = "comments", type = String.class,
                                javaDoc = "Notes or comments for the lifecycle operation.",
                                constraints = @PropertyConstraints(upperLimit = 2000)),
                              @GeneratedProperty(name = "imported", type = boolean.class,
                                javaDoc = "Flag to check if this object is imported from another system. Default is false.",
                                initialValue = "false"),
                              @GeneratedProperty(name = "actorReference", type = WTPrincipalReference.class,
                            javaDoc = "Reference of the performer of the action.")
                   },
                      tableProperties = @TableProperties(oracleTableSize = OracleTableSize.LARGE))
public class LifeCycleHistory extends _LifeCycleHistory {

   // Version numbers of older stream layouts; readVersion and readOldVersion compare the leading
   // long of a stream against these.
   protected static final long OLD_FORMAT_VERSION_UID = -5200862723814756009L;
   public static final long OLD_VERSION_UID_1 = -8530777167431150726L;
   public static final long OLD_FORMAT_VERSION_UID_1 = -7237178401374150607L;
   static final long serialVersionUID = 1L;
   // The layout writeExternal writes, read back by readVersion7237178401374150609L in the same
   // field order.
   public static final long EXTERNALIZATION_VERSION_UID = 7237178401374150609L;

   public LifeCycleHistory() {
      super();
   }

   // The o argument is not used; all fields are assigned on this.
   protected boolean readVersion(LifeCycleHistory o,
        ObjectInput input, long version, boolean superCalledFromChild, boolean skipSuper)
        throws IOException, ClassNotFoundException {

    // This layout returns at once, so the rewrite request further down is never made for it.
    if (version == -1603162877614266984L) {
      return readVersion_1603162877614266984L( input, version, skipSuper );
    }

    boolean superSuccess;
    if (version == OLD_VERSION_UID_1) {
      superSuccess = readVersion_OLD_VERSION_UID_1( input, version, skipSuper );
    } else {
      // Every other version goes this way, including EXTERNALIZATION_VERSION_UID and
      // OLD_FORMAT_VERSION_UID_1.
      superSuccess = readOldVersion( input, version, superCalledFromChild, skipSuper );
    }

    // Reached for every version except -1603162877614266984L, so a read from PDSObjectInput asks
    // for the stored object to be rewritten.
    if ( input instanceof PDSObjectInput )
      EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();

    return superSuccess;
  }

  // Falls back to treating an unmatched version as the superclass's version. For example, a stream
  // holding a parent version and then -1603162877614266984L goes:
  // super_readVersion_LifeCycleHistory reads the parent part, the next long is read, and
  // readVersion is called again with skipSuper true, so only this class's fields are read.
  boolean readOldVersion(ObjectInput input, long version,
        boolean superCalledFromChild, boolean skipSuper) 
        throws IOException, ClassNotFoundException {
    boolean superSuccess = true;

    // This layout has neither comments nor imported and reads no superclass data.
    if (version == OLD_FORMAT_VERSION_UID_1) {
      this.action = (String)input.readObject();
      this.actorName = (String)input.readObject();
      this.lifeCycleName = (String)input.readObject();
      this.phaseName = (String)input.readObject();
        // The state is stored as a string; the enumerated-type lookup is tried first, and
        // State.toState is used only if it throws WTInvalidParameterException.
        String stateString = (String) input.readObject(); 
        try {
          this.state = (State)EnumeratedTypeUtil.toEnumeratedType(stateString);
        } catch (WTInvalidParameterException e) {
          this.state = State.toState(stateString);
        }
      this.teamTemplateIdentity = (String)input.readObject();

    } else 
        if (version == EXTERNALIZATION_VERSION_UID ) {
              readVersion7237178401374150609L( input, version, skipSuper );
    } else {

      // skipSuper is true only on the second, recursive dispatch, so a version that is still
      // unmatched at that point fails instead of looping.
      if ( skipSuper )
      {
        throw new InvalidClassException( CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
      }


      superSuccess = super_readVersion_LifeCycleHistory( this, input, version, false, false );


      if ( superSuccess ) {
        // When a subclass is driving the read, control goes back to it after the superclass part
        // instead of reading this class's version here.
        if (superCalledFromChild  )
          return superSuccess;
        // For any version other than this fixed constant, a further version long for this class's
        // own fields follows in the stream.
        if (version != -7535707741542928914L)
        {
           long ver = input.readLong();
           readVersion( this, input, ver, false, true );
        }
      }
    }

    return superSuccess;
  }

  /**
   * Creates a new instance of LifeCycleHistory with all attributes
   * set to default values.
   **/
  static public LifeCycleHistory newLifeCycleHistory() throws WTException {
    // Runs initialize() after construction; the public constructor does not call it.
    LifeCycleHistory lchistory = new LifeCycleHistory();
    lchistory.initialize();
    return lchistory;
  }

  // Reads comments third, between actorName and lifeCycleName, unlike the newest layout, where it
  // comes after teamTemplateIdentity.
  boolean readVersion_1603162877614266984L( ObjectInput input, long version, boolean skipSuper ) 
        throws IOException, ClassNotFoundException {
    boolean superSuccess = true;
    // With skipSuper false the superclass fields come first in the stream; on the recursive call
    // they were already consumed.
    if ( !skipSuper )
      super_readExternal_LifeCycleHistory( input );

    this.action = (String)input.readObject();
      this.actorName = (String)input.readObject();
      this.comments = (String)input.readObject();
      this.lifeCycleName = (String)input.readObject();
      this.phaseName = (String)input.readObject();
      String stateString = (String)input.readObject(); 
      try {
        this.state = (State)EnumeratedTypeUtil.toEnumeratedType(stateString);
      } catch (WTInvalidParameterException e) {
        this.state = State.toState(stateString);
      }
      this.teamTemplateIdentity = (String)input.readObject();

    return superSuccess;
  }

  // The same field order as OLD_FORMAT_VERSION_UID_1, but preceded by the superclass data unless
  // skipSuper is set.
  private boolean readVersion_OLD_VERSION_UID_1(ObjectInput input, long version, boolean skipSuper) throws IOException, ClassNotFoundException {
    boolean superSuccess = true;
    if ( !skipSuper )
      super_readExternal_LifeCycleHistory(input);

    this.action = ((String) (input.readObject()));
      this.actorName = ((String) (input.readObject()));

      this.lifeCycleName = ((String) (input.readObject()));
      this.phaseName = ((String) (input.readObject()));

        String stateString = (String) input.readObject();

        try {
          this.state = (State)EnumeratedTypeUtil.toEnumeratedType(stateString);
        } catch (WTInvalidParameterException e) {
          this.state = State.toState(stateString);

        }
      this.teamTemplateIdentity = ((String) (input.readObject()));


    return superSuccess;
  }

  // Writes no superclass data, only this version long and then eight values;
  // readVersion7237178401374150609L reads none either.
  public void writeExternal(ObjectOutput output) throws IOException {
      output.writeLong( EXTERNALIZATION_VERSION_UID);
    output.writeObject(this.action);
    output.writeObject(this.actorName);
      output.writeObject(this.lifeCycleName);
      output.writeObject(this.phaseName);
        // A null state is written as null; its string form is turned back into a State when read.
        output.writeObject(this.state == null ? null : this.state.toString());
        output.writeObject(this.teamTemplateIdentity);
      output.writeObject(this.comments);
      // The boolean is boxed as a Boolean object here, which the reader casts back.
      output.writeObject(this.imported);
  }

  // Reads exactly what writeExternal writes, in the same order; skipSuper has no effect because
  // this layout carries no superclass block.
  private boolean readVersion7237178401374150609L(ObjectInput input, long version, boolean skipSuper) throws IOException, ClassNotFoundException {
    boolean superSuccess = true;
    this.action = ((String) (input.readObject()));
    this.actorName = ((String) (input.readObject()));

    this.lifeCycleName = ((String) (input.readObject()));
    this.phaseName = ((String) (input.readObject()));

      String stateString = (String) input.readObject();
      try {
        this.state = (State)EnumeratedTypeUtil.toEnumeratedType(stateString);
      } catch (WTInvalidParameterException e) {
        this.state = State.toState(stateString);
      }

    this.teamTemplateIdentity = ((String)input.readObject());
      this.comments = (String)input.readObject();

      // Unboxing requires a non-null Boolean at this position, which writeExternal always writes.
      this.imported = ((Boolean) (input.readObject())).booleanValue();
    return superSuccess;
  }

    // Prefers the live name of the referenced principal over the stored actorName. It requires
    // that principal to resolve to a WTUser; otherwise the stored string is returned.
    public String getActorName() {
        if (actorReference != null)
            return ((WTUser) actorReference.getObject()).getName();

        return actorName;
    }
}
