/*
 * Abstract persistent storage folder with a unique name, enabled and read-only flags, a sequence
 * number, capacity and threshold. It links through generated foreign keys to a required vault and
 * a required root folder. Its identity is its name, and subclasses supply purge and delete. The
 * version-specific reader restores every field from a serialized stream, and nameValidate adds a
 * character rule to the generated name check.
 */
package wt.fv;

import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.ForeignKeyRole;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedForeignKey;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.MyRole;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.ObjectInput;

import wt.enterprise.Simple;
import wt.fc.ObjectReference;
import wt.intersvrcom.InterSvrComHelper;
import wt.intersvrcom.intersvrcomResource;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * The name column is unique and enabled starts false. The setters for enabled, readOnly,
 * seqNumber, capacity and threshold declare no exceptions.
 */
@GenAsPersistable(
    superClass = Simple.class,
    interfaces = {Storage.class},
    properties = {
      @GeneratedProperty(
          name = "name",
          type = String.class,
          columnProperties = @ColumnProperties(unique = true)),
      @GeneratedProperty(
          name = "enabled",
          type = boolean.class,
          initialValue = "false",
          accessors = @PropertyAccessors(setExceptions = {})),
      @GeneratedProperty(
          name = "readOnly",
          type = boolean.class,
          accessors = @PropertyAccessors(setExceptions = {})),
      @GeneratedProperty(
          name = "seqNumber",
          type = int.class,
          accessors = @PropertyAccessors(setExceptions = {})),
      @GeneratedProperty(
          name = "capacity",
          type = long.class,
          accessors = @PropertyAccessors(setExceptions = {})),
      @GeneratedProperty(
          name = "threshold",
          type = long.class,
          accessors = @PropertyAccessors(setExceptions = {}))
    },
    foreignKeys = {
      @GeneratedForeignKey(
          name = "FvVaultFolderLink",
          myRoleIsRoleA = false,
          foreignKeyRole =
          @ForeignKeyRole(
              name = "vault",
              type = Vault.class,
              constraints = @PropertyConstraints(required = true)),
          myRole = @MyRole(name = "folder")),
      @GeneratedForeignKey(
          name = "RootFolderFileFolderLink",
          myRoleIsRoleA = false,
          foreignKeyRole =
          @ForeignKeyRole(
              name = "rootFolder",
              type = RootFolder.class,
              constraints = @PropertyConstraints(required = true)),
          myRole = @MyRole(name = "fileFolder"))
    },
    versions = -3286694660429651657L)
public abstract class FileFolder extends _FileFolder {
  static final long serialVersionUID = 1L;

  @Override
  public String getIdentity() {
    return getName();
  }

  @Override
  protected void initialize() throws WTException {
    super.initialize();
  }

  @Override
  public abstract void purge() throws WTException;

  @Override
  public abstract void delete() throws WTException;

  // Fields are read in a fixed alphabetical order that must match the stream layout for this
  // version ID. Reordering these reads would scramble stored instances. The number in the method
  // name matches the versions value in the annotation.
  @Override
  boolean readVersion_3286694660429651657L(
      ObjectInput input, long version, boolean withSupers)
      throws IOException, ClassNotFoundException {
    // When withSupers is false, the superclass state is read here first, so it comes before this
    // class's fields in the stream.
    if (!withSupers) {
      super_readExternal_FileFolder(input);
    }

    this.capacity = input.readLong();
    this.enabled = input.readBoolean();
    this.name = (String) input.readObject();
    this.readOnly = input.readBoolean();
    this.rootFolderReference = (ObjectReference) input.readObject();
    this.seqNumber = input.readInt();
    this.threshold = input.readLong();
    this.vaultReference = (ObjectReference) input.readObject();

    // Returning true tells the caller that this version was handled.
    return true;
  }

  @Override
  void nameValidate(String value)
      throws WTPropertyVetoException {

    // The inherited name check runs first, so its vetoes come before this rule.
    super.nameValidate(value);

    PropertyChangeEvent event = new PropertyChangeEvent(this, "name", name, value);
    try {
      // A name that fails containsOnlyHypenAndUnderscore is accepted only when a root folder
      // reference with a key is set. Otherwise it is vetoed with NAME_INVALID, with the name
      // passed as the message argument.
      if (!InterSvrComHelper.containsOnlyHypenAndUnderscore(value)) {
        ObjectReference rootFolderRef = getRootFolderReference();
        if ((rootFolderRef != null) && (rootFolderRef.getKey() != null)) {
          // a root folder is set, other special characters are allowed
        } else {
          // without a root folder, other special characters are not allowed
          throw new WTPropertyVetoException(
              intersvrcomResource.class.getName(),
              "NAME_INVALID",
              new String[]{value},
              event);
        }
      }
    } catch (WTException wte) {
      // A WTException raised during the check is rethrown as a veto carrying the same name-change
      // event.
      WTPropertyVetoException wtpve = new WTPropertyVetoException(wte, null, event);
      throw wtpve;
    }
  }
}
