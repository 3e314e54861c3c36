/*
 * Holds eleven string attributes for a delete record, checks each one when it is set, and moves
 * all of them to and from object streams and the datastore. Each setter runs its validate method
 * before assigning. Each validate method reads its length limit from introspection once and caches
 * it in a static field that every instance shares. Stream writes put a version long first, then
 * the superclass state, then the eleven fields, and readExternal uses that long to choose a
 * decoder. Datastore reads and writes use named columns and carry no version.
 */
package wt.lifecycle.bac;

import com.ptc.windchill.bac.BACDeleteRecord;
import com.ptc.windchill.bac.search.SearchableByContainer;
import com.ptc.windchill.bac.search.SearchableByCreator;
import com.ptc.windchill.bac.search.SearchableByISEnabled;
import com.ptc.windchill.bac.search.SearchableByModifier;
import com.ptc.windchill.bac.search.SearchableByName;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.fc.PersistenceHelper;
import wt.introspection.ClassInfo;
import wt.introspection.PropertyDisplayName;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.lifecycle.bac.search.SearchableByBasic;
import wt.lifecycle.bac.search.SearchableByRouting;
import wt.lifecycle.bac.search.SearchableBySupportedClass;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.util.WTStringUtilities;

/**
 * Abstract, and readExternal casts this to BACLCTDeleteRecord, so every instance must be of that
 * subclass or a subclass of it. Otherwise deserialization fails with ClassCastException.
 */
public abstract class _BACLCTDeleteRecord extends BACDeleteRecord implements SearchableByContainer,SearchableByName,SearchableByISEnabled,SearchableBySupportedClass,SearchableByBasic,SearchableByCreator,SearchableByModifier,SearchableByRouting,Externalizable
{
 static final long serialVersionUID = 1L;
 static final String RESOURCE = "wt.lifecycle.bac.bacResource";
 /**
  * Holds the subclass name, not this abstract class's name, so introspection lookups and veto
  * messages use the subclass's property metadata and display names.
  */
 static final String CLASSNAME = BACLCTDeleteRecord.class.getName();


   /**
    * required getter for name
    **/
    public String getName() { return name; }

   /**
    * required setter for name.  limit = 200
    **/
    public void setName(String value) throws wt.util.WTPropertyVetoException
   {
      // Validation runs before the assignment, so a vetoed value leaves the old name in place.
      nameValidate(value);
      this.name = value;
   }

    /**
     * Any value below 1 counts as not loaded. The first validation stores either the introspected
     * limit or the fallback. Because the field is static, one load serves all instances. If
     * introspection returned a value below 1, the lookup would repeat on every call.
     */
    static int NAME_UPPER_LIMIT = -1;

   /**
    * validation for name.  limit = 200
    **/
    void nameValidate(String value) throws wt.util.WTPropertyVetoException
   {
      // Trimming first means a blank value such as three spaces has length 0 and is vetoed the
      // same way as null. The PropertyChangeEvent carries the current field value and the rejected
      // value.
      if (value == null || value.trim().length() == 0) {throw new wt.util.WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] {new PropertyDisplayName(CLASSNAME, "name")}, new java.beans.PropertyChangeEvent(this, "name", this.name , value));};
      if (NAME_UPPER_LIMIT < 1)
      {
         // Reads the "UpperLimit" entry of the name property descriptor. Only
         // WTIntrospectionException is caught and replaced by 200. Any other failure in this chain
         // propagates to the setter's caller.
         try { NAME_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("name").getValue("UpperLimit")).intValue();  }
         catch (wt.introspection.WTIntrospectionException e) {NAME_UPPER_LIMIT = 200;}
      }
      // If the stored length exceeds the limit, the veto message reports the smaller of the limit
      // and DB_MAX_SQL_STRING_SIZE / DB_MAX_BYTES_PER_CHAR. For example, if that quotient were
      // 1000, a 4000 limit would be reported as 1000.
      if (value != null && ! PersistenceHelper.checkStoredLength(value.toString(), NAME_UPPER_LIMIT, true)) { throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource", "20", new Object[] {new PropertyDisplayName(CLASSNAME, "name"), String.valueOf (Math.min(NAME_UPPER_LIMIT, PersistenceHelper.DB_MAX_SQL_STRING_SIZE/PersistenceHelper.DB_MAX_BYTES_PER_CHAR))}, new java.beans.PropertyChangeEvent(this, "name", this.name , value));};
   }
      /**
       * Package-private and left null until set. The read paths assign it directly, so values
       * loaded from a stream or the datastore skip nameValidate.
       */
      String name;


   /**
    * required getter for isEnabled
    **/
    public String getIsEnabled() { return isEnabled; }

   /**
    * required setter for isEnabled.  limit = 200
    **/
    public void setIsEnabled(String value) throws wt.util.WTPropertyVetoException
   {
      // Same order as setName: a veto keeps the previous isEnabled value.
      isEnabledValidate(value);
      this.isEnabled = value;
   }

    static int IS_ENABLED_UPPER_LIMIT = -1;

   /**
    * validation for isEnabled.  limit = 200
    **/
    void isEnabledValidate(String value) throws wt.util.WTPropertyVetoException
   {
      // Null or blank isEnabled is vetoed with the same resource key as a blank name. Only the
      // property name in the message differs.
      if (value == null || value.trim().length() == 0) {throw new wt.util.WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] {new PropertyDisplayName(CLASSNAME, "isEnabled")}, new java.beans.PropertyChangeEvent(this, "isEnabled", this.isEnabled , value));};
      if (IS_ENABLED_UPPER_LIMIT < 1)
      {
         // The fallback is 200 if introspection throws WTIntrospectionException.
         try { IS_ENABLED_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("isEnabled").getValue("UpperLimit")).intValue();  }
         catch (wt.introspection.WTIntrospectionException e) {IS_ENABLED_UPPER_LIMIT = 200;}
      }
      if (value != null && ! PersistenceHelper.checkStoredLength(value.toString(), IS_ENABLED_UPPER_LIMIT, true)) { throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource", "20", new Object[] {new PropertyDisplayName(CLASSNAME, "isEnabled"), String.valueOf (Math.min(IS_ENABLED_UPPER_LIMIT, PersistenceHelper.DB_MAX_SQL_STRING_SIZE/PersistenceHelper.DB_MAX_BYTES_PER_CHAR))}, new java.beans.PropertyChangeEvent(this, "isEnabled", this.isEnabled , value));};
   }
    String isEnabled;


   /**
    * required getter for supportedClass
    **/
    @Override
    public String getSupportedClass() { return supportedClass; }

   /**
    * required setter for supportedClass.  limit = 1333
    **/
    @Override
    public void setSupportedClass(String value) throws wt.util.WTPropertyVetoException
   {
      // Validation before assignment, so a rejected class string never reaches the field.
      supportedClassValidate(value);
      this.supportedClass = value;
   }

    /**
     * Shares the lazy-load pattern of NAME_UPPER_LIMIT, but its fallback is 1333 rather than 200.
     */
    static int SUPPORTED_CLASS_UPPER_LIMIT = -1;

   /**
    * validation for supportedClass.  limit = 1333
    **/
    void supportedClassValidate(String value) throws wt.util.WTPropertyVetoException
   {
      // supportedClass is required: null or whitespace-only values are rejected before any length
      // check.
      if (value == null || value.trim().length() == 0) {throw new wt.util.WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] {new PropertyDisplayName(CLASSNAME, "supportedClass")}, new java.beans.PropertyChangeEvent(this, "supportedClass", this.supportedClass , value));};
      if (SUPPORTED_CLASS_UPPER_LIMIT < 1)
      {
         try { SUPPORTED_CLASS_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("supportedClass").getValue("UpperLimit")).intValue();  }
         catch (wt.introspection.WTIntrospectionException e) {SUPPORTED_CLASS_UPPER_LIMIT = 1333;}
      }
      // With the fallback limit, a 1334-character value fails here unless introspection supplied a
      // larger limit.
      if (value != null && ! PersistenceHelper.checkStoredLength(value.toString(), SUPPORTED_CLASS_UPPER_LIMIT, true)) { throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource", "20", new Object[] {new PropertyDisplayName(CLASSNAME, "supportedClass"), String.valueOf (Math.min(SUPPORTED_CLASS_UPPER_LIMIT, PersistenceHelper.DB_MAX_SQL_STRING_SIZE/PersistenceHelper.DB_MAX_BYTES_PER_CHAR))}, new java.beans.PropertyChangeEvent(this, "supportedClass", this.supportedClass , value));};
   }
    String supportedClass;


   /**
    * required getter for basic
    **/
    @Override
    public String getBasic() { return basic; }

   /**
    * required setter for basic.  limit = 200
    **/
    @Override
    public void setBasic(String value) throws wt.util.WTPropertyVetoException
   {
      // Assignment happens only after basicValidate returns without a veto.
      basicValidate(value);
      this.basic = value;
   }

    static int BASIC_UPPER_LIMIT = -1;

   /**
    * validation for basic.  limit = 200
    **/
    void basicValidate(String value) throws wt.util.WTPropertyVetoException
   {
      // basic is one of the five required attributes, with name, isEnabled, supportedClass and
      // routing. A blank value is vetoed.
      if (value == null || value.trim().length() == 0) {throw new wt.util.WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] {new PropertyDisplayName(CLASSNAME, "basic")}, new java.beans.PropertyChangeEvent(this, "basic", this.basic , value));};
      if (BASIC_UPPER_LIMIT < 1)
      {
         // The fallback is 200, matching the limit stated in the setter's doc comment.
         try { BASIC_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("basic").getValue("UpperLimit")).intValue();  }
         catch (wt.introspection.WTIntrospectionException e) {BASIC_UPPER_LIMIT = 200;}
      }
      if (value != null && ! PersistenceHelper.checkStoredLength(value.toString(), BASIC_UPPER_LIMIT, true)) { throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource", "20", new Object[] {new PropertyDisplayName(CLASSNAME, "basic"), String.valueOf (Math.min(BASIC_UPPER_LIMIT, PersistenceHelper.DB_MAX_SQL_STRING_SIZE/PersistenceHelper.DB_MAX_BYTES_PER_CHAR))}, new java.beans.PropertyChangeEvent(this, "basic", this.basic , value));};
   }
    String basic;


   /**
    * required getter for creator
    **/
    public String getCreator() { return creator; }

   /**
    * required setter for creator.  limit = 200
    **/
    public void setCreator(String value) throws wt.util.WTPropertyVetoException
   {
      // creatorValidate has no blank check, so null or an empty string is assigned here.
      creatorValidate(value);
      this.creator = value;
   }

    static int CREATOR_UPPER_LIMIT = -1;

   /**
    * validation for creator.  limit = 200
    **/
    void creatorValidate(String value) throws wt.util.WTPropertyVetoException
   {
      // No null or blank test precedes the limit load, so the creator attributes can be cleared
      // with null.
      if (CREATOR_UPPER_LIMIT < 1)
      {
         try { CREATOR_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("creator").getValue("UpperLimit")).intValue();  }
         catch (wt.introspection.WTIntrospectionException e) {CREATOR_UPPER_LIMIT = 200;}
      }
      // The null guard skips the length check for null, so only non-null values are measured
      // against the limit.
      if (value != null && ! PersistenceHelper.checkStoredLength(value.toString(), CREATOR_UPPER_LIMIT, true)) { throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource", "20", new Object[] {new PropertyDisplayName(CLASSNAME, "creator"), String.valueOf (Math.min(CREATOR_UPPER_LIMIT, PersistenceHelper.DB_MAX_SQL_STRING_SIZE/PersistenceHelper.DB_MAX_BYTES_PER_CHAR))}, new java.beans.PropertyChangeEvent(this, "creator", this.creator , value));};
   }
    String creator;


   /**
    * required getter for creatorEmail
    **/
    public String getCreatorEmail() { return creatorEmail; }

   /**
    * required setter for creatorEmail.  limit = 256
    **/
    public void setCreatorEmail(String value) throws wt.util.WTPropertyVetoException
   {
      // Like setCreator, accepts null, because creatorEmailValidate only checks length.
      creatorEmailValidate(value);
      this.creatorEmail = value;
   }

    /**
     * The fallback is 256 when introspection fails.
     */
    static int CREATOR_EMAIL_UPPER_LIMIT = -1;

   /**
    * validation for creatorEmail.  limit = 256
    **/
    void creatorEmailValidate(String value) throws wt.util.WTPropertyVetoException
   {
      if (CREATOR_EMAIL_UPPER_LIMIT < 1)
      {
         try { CREATOR_EMAIL_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("creatorEmail").getValue("UpperLimit")).intValue();  }
         catch (wt.introspection.WTIntrospectionException e) {CREATOR_EMAIL_UPPER_LIMIT = 256;}
      }
      // A non-null value longer than the loaded limit is vetoed. With the 256 fallback, a
      // 257-character address fails.
      if (value != null && ! PersistenceHelper.checkStoredLength(value.toString(), CREATOR_EMAIL_UPPER_LIMIT, true)) { throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource", "20", new Object[] {new PropertyDisplayName(CLASSNAME, "creatorEmail"), String.valueOf (Math.min(CREATOR_EMAIL_UPPER_LIMIT, PersistenceHelper.DB_MAX_SQL_STRING_SIZE/PersistenceHelper.DB_MAX_BYTES_PER_CHAR))}, new java.beans.PropertyChangeEvent(this, "creatorEmail", this.creatorEmail , value));};
   }
    String creatorEmail;


   /**
    * required getter for creatorDn
    **/
    public String getCreatorDn() { return creatorDn; }

   /**
    * required setter for creatorDn.  limit = 4000
    **/
    public void setCreatorDn(String value) throws wt.util.WTPropertyVetoException
   {
      // Accepts null. A non-null value is length-checked against CREATOR_DN_UPPER_LIMIT.
      creatorDnValidate(value);
      this.creatorDn = value;
   }

    /**
     * The fallback is 4000, the largest of the per-field fallbacks here. The veto message may
     * still show a smaller number through the Math.min cap.
     */
    static int CREATOR_DN_UPPER_LIMIT = -1;

   /**
    * validation for creatorDn.  limit = 4000
    **/
    void creatorDnValidate(String value) throws wt.util.WTPropertyVetoException
   {
      if (CREATOR_DN_UPPER_LIMIT < 1)
      {
         try { CREATOR_DN_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("creatorDn").getValue("UpperLimit")).intValue();  }
         catch (wt.introspection.WTIntrospectionException e) {CREATOR_DN_UPPER_LIMIT = 4000;}
      }
      if (value != null && ! PersistenceHelper.checkStoredLength(value.toString(), CREATOR_DN_UPPER_LIMIT, true)) { throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource", "20", new Object[] {new PropertyDisplayName(CLASSNAME, "creatorDn"), String.valueOf (Math.min(CREATOR_DN_UPPER_LIMIT, PersistenceHelper.DB_MAX_SQL_STRING_SIZE/PersistenceHelper.DB_MAX_BYTES_PER_CHAR))}, new java.beans.PropertyChangeEvent(this, "creatorDn", this.creatorDn , value));};
   }
    String creatorDn;


   /**
    * required getter for modifier
    **/
    public String getModifier() { return modifier; }

   /**
    * required setter for modifier.  limit = 200
    **/
    public void setModifier(String value) throws wt.util.WTPropertyVetoException
   {
      // Assigns only after modifierValidate, which permits null.
      modifierValidate(value);
      this.modifier = value;
   }

    static int MODIFIER_UPPER_LIMIT = -1;

   /**
    * validation for modifier.  limit = 200
    **/
    void modifierValidate(String value) throws wt.util.WTPropertyVetoException
   {
      // Same lazy load as the creator limit, with a 200 fallback.
      if (MODIFIER_UPPER_LIMIT < 1)
      {
         try { MODIFIER_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("modifier").getValue("UpperLimit")).intValue();  }
         catch (wt.introspection.WTIntrospectionException e) {MODIFIER_UPPER_LIMIT = 200;}
      }
      if (value != null && ! PersistenceHelper.checkStoredLength(value.toString(), MODIFIER_UPPER_LIMIT, true)) { throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource", "20", new Object[] {new PropertyDisplayName(CLASSNAME, "modifier"), String.valueOf (Math.min(MODIFIER_UPPER_LIMIT, PersistenceHelper.DB_MAX_SQL_STRING_SIZE/PersistenceHelper.DB_MAX_BYTES_PER_CHAR))}, new java.beans.PropertyChangeEvent(this, "modifier", this.modifier , value));};
   }
    String modifier;


   /**
    * required getter for modifierEmail
    **/
    public String getModifierEmail() { return modifierEmail; }

   /**
    * required setter for modifierEmail.  limit = 256
    **/
    public void setModifierEmail(String value) throws wt.util.WTPropertyVetoException
   {
      // Null is allowed, and non-null values are bounded by MODIFIER_EMAIL_UPPER_LIMIT.
      modifierEmailValidate(value);
      this.modifierEmail = value;
   }

    static int MODIFIER_EMAIL_UPPER_LIMIT = -1;

   /**
    * validation for modifierEmail.  limit = 256
    **/
    void modifierEmailValidate(String value) throws wt.util.WTPropertyVetoException
   {
      if (MODIFIER_EMAIL_UPPER_LIMIT < 1)
      {
         // The fallback is 256 if the introspection lookup throws.
         try { MODIFIER_EMAIL_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("modifierEmail").getValue("UpperLimit")).intValue();  }
         catch (wt.introspection.WTIntrospectionException e) {MODIFIER_EMAIL_UPPER_LIMIT = 256;}
      }
      if (value != null && ! PersistenceHelper.checkStoredLength(value.toString(), MODIFIER_EMAIL_UPPER_LIMIT, true)) { throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource", "20", new Object[] {new PropertyDisplayName(CLASSNAME, "modifierEmail"), String.valueOf (Math.min(MODIFIER_EMAIL_UPPER_LIMIT, PersistenceHelper.DB_MAX_SQL_STRING_SIZE/PersistenceHelper.DB_MAX_BYTES_PER_CHAR))}, new java.beans.PropertyChangeEvent(this, "modifierEmail", this.modifierEmail , value));};
   }
    String modifierEmail;


   /**
    * required getter for modifierDn
    **/
    public String getModifierDn() { return modifierDn; }

   /**
    * required setter for modifierDn.  limit = 4000
    **/
    public void setModifierDn(String value) throws wt.util.WTPropertyVetoException
   {
      // Null is accepted here as with the other creator and modifier fields.
      modifierDnValidate(value);
      this.modifierDn = value;
   }

    static int MODIFIER_DN_UPPER_LIMIT = -1;

   /**
    * validation for modifierDn.  limit = 4000
    **/
    void modifierDnValidate(String value) throws wt.util.WTPropertyVetoException
   {
      if (MODIFIER_DN_UPPER_LIMIT < 1)
      {
         // The fallback is 4000 on WTIntrospectionException.
         try { MODIFIER_DN_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("modifierDn").getValue("UpperLimit")).intValue();  }
         catch (wt.introspection.WTIntrospectionException e) {MODIFIER_DN_UPPER_LIMIT = 4000;}
      }
      if (value != null && ! PersistenceHelper.checkStoredLength(value.toString(), MODIFIER_DN_UPPER_LIMIT, true)) { throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource", "20", new Object[] {new PropertyDisplayName(CLASSNAME, "modifierDn"), String.valueOf (Math.min(MODIFIER_DN_UPPER_LIMIT, PersistenceHelper.DB_MAX_SQL_STRING_SIZE/PersistenceHelper.DB_MAX_BYTES_PER_CHAR))}, new java.beans.PropertyChangeEvent(this, "modifierDn", this.modifierDn , value));};
   }
    String modifierDn;


   /**
    * required getter for routing
    **/
    @Override
    public String getRouting() { return routing; }

   /**
    * required setter for routing.  limit = 200
    **/
    @Override
    public void setRouting(String value) throws wt.util.WTPropertyVetoException
   {
      // routingValidate rejects null and blank, so routing can never be cleared through this
      // setter.
      routingValidate(value);
      this.routing = value;
   }

    static int ROUTING_UPPER_LIMIT = -1;

   /**
    * validation for routing.  limit = 200
    **/
    void routingValidate(String value) throws wt.util.WTPropertyVetoException
   {
      // The required-value check runs before the limit is loaded, so a blank routing is vetoed
      // even on the first call.
      if (value == null || value.trim().length() == 0) {throw new wt.util.WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] {new PropertyDisplayName(CLASSNAME, "routing")}, new java.beans.PropertyChangeEvent(this, "routing", this.routing , value));};
      if (ROUTING_UPPER_LIMIT < 1)
      {
         // The fallback is 200 if introspection cannot supply the limit.
         try { ROUTING_UPPER_LIMIT = ((Integer)wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("routing").getValue("UpperLimit")).intValue();  }
         catch (wt.introspection.WTIntrospectionException e) {ROUTING_UPPER_LIMIT = 200;}
      }
      if (value != null && ! PersistenceHelper.checkStoredLength(value.toString(), ROUTING_UPPER_LIMIT, true)) { throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource", "20", new Object[] {new PropertyDisplayName(CLASSNAME, "routing"), String.valueOf (Math.min(ROUTING_UPPER_LIMIT, PersistenceHelper.DB_MAX_SQL_STRING_SIZE/PersistenceHelper.DB_MAX_BYTES_PER_CHAR))}, new java.beans.PropertyChangeEvent(this, "routing", this.routing , value));};
   }
    String routing;


   /**
    * gets the conceptual class name for this object.
    **/
    @Override
    public String getConceptualClassname()
   {
      // Returns the subclass name held in CLASSNAME even when called on this abstract type, so
      // introspection always resolves against BACLCTDeleteRecord.
      return CLASSNAME;
   }

   /**
    * gets the introspection class info for this object.
    **/
    @Override
    public ClassInfo getClassInfo() throws WTIntrospectionException
   {
      // Looks up class info by the conceptual name, not by getClass(), so a further subclass still
      // gets BACLCTDeleteRecord's metadata unless it overrides getConceptualClassname.
      return WTIntrospector.getClassInfo(getConceptualClassname());
   }

    @Override
    public String getType()
   {
      // Prefers the introspected display name. If introspection throws, the exception is discarded
      // and the method falls through to a name built from the class name.
      try
      {
         ClassInfo ci = getClassInfo();
         return ci.getDisplayName();
      }
      catch (WTIntrospectionException e){}
      // Uses WTStringUtilities.tail on the class name with '.' as the separator, giving the
      // fallback type label.
      return WTStringUtilities.tail(getConceptualClassname(), '.');
   }


   // add the global externalization version ID

   public static final long EXTERNALIZATION_VERSION_UID = -5986082355153687994L;
   @Override
   public void writeExternal(ObjectOutput output) throws IOException
   {
      // The version long goes first so that readExternal can read it and choose a decoder before
      // it touches any other data.
      output.writeLong(EXTERNALIZATION_VERSION_UID);

      // Superclass state is written before this class's fields. readVersion_5986082355153687994L
      // reads it back in the same position.
      super.writeExternal(output);

      // Fields are written in alphabetical order, starting with basic. Because all eleven are
      // Strings, reading them in a different order would not fail; it would silently put values in
      // the wrong fields.
      output.writeObject(this.basic);
      output.writeObject(this.creator);
      output.writeObject(this.creatorDn);
      output.writeObject(this.creatorEmail);
      output.writeObject(this.isEnabled);
      output.writeObject(this.modifier);
      output.writeObject(this.modifierDn);
      output.writeObject(this.modifierEmail);
      output.writeObject(this.name);
      output.writeObject(this.routing);
      output.writeObject(this.supportedClass);
   }

   /**
    * special accessor for superclass writeExternal() method.
    **/

   protected void super_writeExternal_BACLCTDeleteRecord(ObjectOutput output) throws IOException
   {
      // Calls BACDeleteRecord's writeExternal directly. It writes neither the version long nor
      // this class's fields, even when a subclass overrides writeExternal.
      super.writeExternal(output);
   }


   @Override
   public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException
   {
      // Consumes the long that writeExternal wrote first. Every later read depends on this step
      // having advanced the stream.
      long version = input.readLong();

      // Passes false for both flags. Because readVersion forwards ACTION as the decoder's OVERRIDE
      // flag, the decoder then reads superclass state before this class's fields.
      readVersion((BACLCTDeleteRecord) this, input, version, false, false);
   }

   protected void super_readExternal_BACLCTDeleteRecord(ObjectInput input) throws IOException, ClassNotFoundException
   {
      // Calls BACDeleteRecord's readExternal directly for the superclass part of the stream only.
      super.readExternal(input);
   }



   @Override
   public void writeExternal(PersistentStoreIfc output) throws java.sql.SQLException, wt.pom.DatastoreException
   {
      // Superclass columns are set first, and this class adds one string column per field, named
      // exactly as the field. No version marker is written on this path.
      super.writeExternal(output);

      output.setString("basic", this.basic);
      output.setString("creator", this.creator);
      output.setString("creatorDn", this.creatorDn);
      output.setString("creatorEmail", this.creatorEmail);
      output.setString("isEnabled", this.isEnabled);
      output.setString("modifier", this.modifier);
      output.setString("modifierDn", this.modifierDn);
      output.setString("modifierEmail", this.modifierEmail);
      output.setString("name", this.name);
      output.setString("routing", this.routing);
      output.setString("supportedClass", this.supportedClass);
   }

   @Override
   public void readExternal(PersistentRetrieveIfc input) throws java.sql.SQLException, wt.pom.DatastoreException
   {
      // Loads superclass columns, then assigns each field directly. Values bypass the validate
      // methods, so null or overlong strings from the datastore are kept as they are.
      super.readExternal(input);

      this.basic = input.getString("basic");
      this.creator = input.getString("creator");
      this.creatorDn = input.getString("creatorDn");
      this.creatorEmail = input.getString("creatorEmail");
      this.isEnabled = input.getString("isEnabled");
      this.modifier = input.getString("modifier");
      this.modifierDn = input.getString("modifierDn");
      this.modifierEmail = input.getString("modifierEmail");
      this.name = input.getString("name");
      this.routing = input.getString("routing");
      this.supportedClass = input.getString("supportedClass");
   }

   /**
    * Decodes the stream layout tagged with EXTERNALIZATION_VERSION_UID. It must read the
    * superclass state and the eleven strings in exactly the order writeExternal wrote them.
    */
   boolean readVersion_5986082355153687994L(ObjectInput input, long readVersion, boolean OVERRIDE) throws IOException, ClassNotFoundException
   {
      // When OVERRIDE is true, the caller has already consumed the superclass state, so it is not
      // read again here.
      if (! OVERRIDE) {super.readExternal(input);}

      // Each readObject result is cast to String. A non-String object at this position throws
      // ClassCastException.
      this.basic = (String) input.readObject();
      this.creator = (String) input.readObject();
      this.creatorDn = (String) input.readObject();
      this.creatorEmail = (String) input.readObject();
      this.isEnabled = (String) input.readObject();
      this.modifier = (String) input.readObject();
      this.modifierDn = (String) input.readObject();
      this.modifierEmail = (String) input.readObject();
      this.name = (String) input.readObject();
      this.routing = (String) input.readObject();
      this.supportedClass = (String) input.readObject();

      // Reaching this line means every field was read, so the decoder reports success
      // unconditionally.
      return true;
   }

   protected boolean readVersion(BACLCTDeleteRecord OBJECT_INSTANCE, ObjectInput input, long readVersion, boolean OVERRIDE, boolean ACTION) throws IOException, ClassNotFoundException
   {
      int versionIndex = 1;
      // Only the exact current version takes the fast path. Any other long, including a corrupted
      // one, goes to readOldVersion.
      if (readVersion == EXTERNALIZATION_VERSION_UID)
      {
         // ACTION is forwarded as the decoder's OVERRIDE argument. From readExternal it is false,
         // so superclass state is read first.
         return readVersion_5986082355153687994L(input, readVersion, ACTION);
      }
      else
      {
         // In this class readOldVersion throws InvalidClassException. The rewrite request below
         // runs only when a subclass in this package overrides it and returns.
         boolean success = readOldVersion(input, readVersion, OVERRIDE, ACTION);
         // an evolved blobbed object is flagged for rewrite in the current format
         {
            // The rewrite is requested only when the stream is a wt.pds.PDSObjectInput. Other
            // ObjectInput sources are decoded without that request.
            if (input instanceof wt.pds.PDSObjectInput)
            {
               // EvolvableHelper.requestRewriteOfEvolvedBlobbedObject is called after the
               // old-format read and before the success flag is returned.
               wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
            }
         }
         return success;
      }
   }

   /**
    * special accessor for superclass readVersion() method.
    **/

   protected boolean super_readVersion_BACLCTDeleteRecord(_BACLCTDeleteRecord OBJECT_INSTANCE, ObjectInput input, long readVersion, boolean OVERRIDE, boolean ACTION) throws IOException, ClassNotFoundException
   {
      // Calls BACDeleteRecord's readVersion directly with all five arguments, so a subclass can
      // decode only the base-class layout.
      return super.readVersion(OBJECT_INSTANCE, input, readVersion, OVERRIDE, ACTION);
   }


   boolean readOldVersion(ObjectInput input, long readVersion, boolean OVERRIDE, boolean ACTION) throws IOException, ClassNotFoundException
   {
      // The message includes both version numbers. For example, a stream tagged 7 produces "stream
      // classdesc externalizationVersionUID=7" followed by the local EXTERNALIZATION_VERSION_UID.
      throw new java.io.InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + readVersion + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
   }

}
