/*
 * Holds the three persisted properties of a lock (when it was placed, why, and by whom) and moves
 * them through both Java object streams and the persistent store. The setters are protected, so
 * only subclasses change the values. setNote and setLocker check their input first; instead of
 * storing a bad value they throw WTPropertyVetoException, carrying a PropertyChangeEvent with the
 * old and new values. The stream form is prefixed with a version number that reading checks before
 * any field is read.
 */
package wt.locks;

import java.sql.Timestamp;

import wt.org.WTPrincipalReference;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Generated base of {@link Lock}: the date, note and locker properties with protected setters;
 * the note is limited to 2000 characters and the locker is required.
 */
public abstract class _Lock implements wt.fc.ObjectMappable {
   static final long serialVersionUID = 1;

   static final String RESOURCE = "wt.locks.locksResource";

   public static final String DATE = "date";
   public static final String NOTE = "note";
   public static final String LOCKER = "locker";
   static final int NOTE_UPPER_LIMIT = 2000;

   java.sql.Timestamp date;
   /**
    * Starts empty rather than null, so a new lock has a note of length zero.
    */
   java.lang.String note = "";
   WTPrincipalReference locker;

   /**
    * The date when a lock had been placed on an object.
    */
   public Timestamp getDate() {
      return date;
   }

   protected void setDate(Timestamp date) throws WTPropertyVetoException {
      this.date = date;
   }

   /**
    * The note explaining why the object was locked.
    */
   public String getNote() {
      return note;
   }

   protected void setNote(String note) throws WTPropertyVetoException {
      noteValidate(note);
      this.note = note;
   }

   void noteValidate(String note) throws WTPropertyVetoException {
      // A null note passes; only a note longer than 2000 characters is refused. For example, 2001
      // characters throws and 2000 passes.
      if (note != null && note.length() > NOTE_UPPER_LIMIT) {
         Object[] args = { "note", String.valueOf(NOTE_UPPER_LIMIT) };
         throw new WTPropertyVetoException("wt.introspection.introspectionResource", "UpperLimit", args,
               new java.beans.PropertyChangeEvent(this, NOTE, this.note, note));
      }
   }

   /**
    * The reference to a persisted principal who placed the lock on the object.
    */
   public WTPrincipalReference getLocker() {
      return locker;
   }

   protected void setLocker(WTPrincipalReference locker) throws WTPropertyVetoException {
      // The locker is required: null is vetoed and the previous locker stays.
      if (locker == null) {
         throw new WTPropertyVetoException("wt.introspection.introspectionResource", "RequiredAttribute",
               new Object[] { "locker" }, new java.beans.PropertyChangeEvent(this, LOCKER, this.locker, locker));
      }
      this.locker = locker;
   }

   public String getConceptualClassname() {
      return Lock.class.getName();
   }

   static final long EXTERNALIZATION_VERSION_UID = -1572645052858684233L;

   public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException {
      // The version number goes first so readExternal can refuse a stream written under another
      // number before reading any field.
      output.writeLong(EXTERNALIZATION_VERSION_UID);
      output.writeObject(date);
      output.writeObject(locker);
      output.writeObject(note);
   }

   public void readExternal(java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException {
      long readSerialVersionUID = input.readLong();
      if (readSerialVersionUID != EXTERNALIZATION_VERSION_UID) {
         throw new java.io.InvalidClassException(Lock.class.getName(), "unknown version " + readSerialVersionUID);
      }
      ((Lock) this).readVersion_1572645052858684233L(input, readSerialVersionUID, false);
   }

   public void writeExternal(wt.pds.PersistentStoreIfc output) throws java.sql.SQLException, wt.pom.DatastoreException {
      output.setTimestamp("date", date);
      // Column names written here must match those read in readExternal below.
      output.writeObject("locker", locker, WTPrincipalReference.class, true);
      output.setString("note", note);
   }

   public void readExternal(wt.pds.PersistentRetrieveIfc input) throws java.sql.SQLException, wt.pom.DatastoreException {
      date = input.getTimestamp("date");
      locker = (WTPrincipalReference) input.readObject("locker", locker, WTPrincipalReference.class, true);
      note = input.getString("note");
   }
}
