/*
 * Holds three string identifiers (life cycle template, phase workflow and gate workflow) on top of
 * the inherited delete-record state. It moves them to and from two forms: a versioned Java
 * externalization stream and a named-column persistent store. Each setter runs a length check
 * before it assigns. That check uses an upper limit looked up through class introspection and
 * cached in a static field, one per property. Stream reads take a leading version number and pass
 * it to readVersion, which reads the current layout and rejects any other version through
 * readOldVersion.
 */
package wt.lifecycle.bac;

public abstract class _BACPhaseLinkDeleteRecord extends com.ptc.windchill.bac.BACDeleteRecord implements java.io.Externalizable
{
    static final long serialVersionUID = 1;
    static final java.lang.String RESOURCE = "wt.lifecycle.bac.bacResource";
    /**
     * Names the concrete BACPhaseLinkDeleteRecord rather than this abstract class, so
     * introspection lookups, veto messages and getType all use that class's metadata.
     */
    static final java.lang.String CLASSNAME = wt.lifecycle.bac.BACPhaseLinkDeleteRecord.class.getName();
    public static final java.lang.String LIFE_CYCLE_TEMPLATE_ID = "lifeCycleTemplateId";
    
    /**
     * Static cache shared by every instance; -1 means not yet looked up, and any value below 1
     * causes another lookup on the next validation.
     */
    static int LIFE_CYCLE_TEMPLATE_ID_UPPER_LIMIT = -1;
    
    java.lang.String lifeCycleTemplateId;
    
    public java.lang.String getLifeCycleTemplateId()
    {
        return this.lifeCycleTemplateId;
    }
    
    /**
     * Validation runs before assignment, so a vetoed value leaves the field unchanged; null is
     * accepted.
     */
    public void setLifeCycleTemplateId(java.lang.String lifeCycleTemplateId) throws wt.util.WTPropertyVetoException
    {
        lifeCycleTemplateIdValidate(lifeCycleTemplateId);
        this.lifeCycleTemplateId = lifeCycleTemplateId;
    }
    
    void lifeCycleTemplateIdValidate(java.lang.String lifeCycleTemplateId) throws wt.util.WTPropertyVetoException
    {
        // The property's UpperLimit comes from introspection metadata only while the cache is
        // unset, so later calls reuse the stored value.
        if (LIFE_CYCLE_TEMPLATE_ID_UPPER_LIMIT < 1)
        {
            try
            {
                java.lang.Object uLObj = wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor(
                        "lifeCycleTemplateId").getValue("UpperLimit");
                LIFE_CYCLE_TEMPLATE_ID_UPPER_LIMIT = ((java.lang.Integer) uLObj).intValue();
            }
            catch (wt.introspection.WTIntrospectionException e)
            {
                // If introspection fails the limit falls back to 200, which is above 0 and so ends
                // further lookups.
                LIFE_CYCLE_TEMPLATE_ID_UPPER_LIMIT = 200;
            }
        }
        
        // Null skips the length check. The second message argument is the smaller of the property
        // limit and DB_MAX_SQL_STRING_SIZE / DB_MAX_BYTES_PER_CHAR; for example, with a limit of
        // 200 and a larger quotient, 200 is reported.
        if (lifeCycleTemplateId != null
                && !wt.fc.PersistenceHelper.checkStoredLength(lifeCycleTemplateId.toString(), LIFE_CYCLE_TEMPLATE_ID_UPPER_LIMIT, true))
        {
            // The event passes the current field value as the old value and the rejected value as
            // the new one, so listeners see both sides of the vetoed change.
            throw new wt.util.WTPropertyVetoException(
                    "wt.introspection.introspectionResource",
                    "20",
                    new Object[]
                    { new wt.introspection.PropertyDisplayName(CLASSNAME, "lifeCycleTemplateId"),
                            java.lang.String.valueOf(Math.min(LIFE_CYCLE_TEMPLATE_ID_UPPER_LIMIT, wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR)) },
                    new java.beans.PropertyChangeEvent(this, "lifeCycleTemplateId", this.lifeCycleTemplateId, lifeCycleTemplateId));
        }
        
    }
    
    
    
    public static final java.lang.String PHASE_WORK_FLOW_ID = "phaseWorkFlowId";
    
    static int PHASE_WORK_FLOW_ID_UPPER_LIMIT = -1;
    
    java.lang.String phaseWorkFlowId;
    
    public java.lang.String getPhaseWorkFlowId()
    {
        return this.phaseWorkFlowId;
    }
    
    /**
     * Validates first, so on a veto the previous phase workflow id stays in place.
     */
    public void setPhaseWorkFlowId(java.lang.String phaseWorkFlowId) throws wt.util.WTPropertyVetoException
    {
        phaseWorkFlowIdValidate(phaseWorkFlowId);
        this.phaseWorkFlowId = phaseWorkFlowId;
    }
    
    /**
     * Uses the same lookup, cache, 200 fallback and veto rules as the life cycle template check,
     * keyed on phaseWorkFlowId.
     */
    void phaseWorkFlowIdValidate(java.lang.String phaseWorkFlowId) throws wt.util.WTPropertyVetoException
    {
        if (PHASE_WORK_FLOW_ID_UPPER_LIMIT < 1)
        {
            try
            {
                java.lang.Object uLObj = wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor(
                        "phaseWorkFlowId").getValue("UpperLimit");
                PHASE_WORK_FLOW_ID_UPPER_LIMIT = ((java.lang.Integer) uLObj).intValue();
            }
            catch (wt.introspection.WTIntrospectionException e)
            {
                PHASE_WORK_FLOW_ID_UPPER_LIMIT = 200;
            }
        }
        
        if (phaseWorkFlowId != null
                && !wt.fc.PersistenceHelper.checkStoredLength(phaseWorkFlowId.toString(), PHASE_WORK_FLOW_ID_UPPER_LIMIT, true))
        {
            throw new wt.util.WTPropertyVetoException(
                    "wt.introspection.introspectionResource",
                    "20",
                    new Object[]
                    { new wt.introspection.PropertyDisplayName(CLASSNAME, "phaseWorkFlowId"),
                            java.lang.String.valueOf(Math.min(PHASE_WORK_FLOW_ID_UPPER_LIMIT, wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR)) },
                    new java.beans.PropertyChangeEvent(this, "phaseWorkFlowId", this.phaseWorkFlowId, phaseWorkFlowId));
        }
        
    }
    
    
    
    public static final java.lang.String GATE_WORK_FLOW_ID = "gateWorkFlowId";
    
    static int GATE_WORK_FLOW_ID_UPPER_LIMIT = -1;
    
    java.lang.String gateWorkFlowId;
    
    public java.lang.String getGateWorkFlowId()
    {
        return this.gateWorkFlowId;
    }
    
    /**
     * Validates first, so on a veto the previous gate workflow id stays in place.
     */
    public void setGateWorkFlowId(java.lang.String gateWorkFlowId) throws wt.util.WTPropertyVetoException
    {
        gateWorkFlowIdValidate(gateWorkFlowId);
        this.gateWorkFlowId = gateWorkFlowId;
    }
    
    /**
     * Uses the same lookup, cache, 200 fallback and veto rules as the life cycle template check,
     * keyed on gateWorkFlowId.
     */
    void gateWorkFlowIdValidate(java.lang.String gateWorkFlowId) throws wt.util.WTPropertyVetoException
    {
        if (GATE_WORK_FLOW_ID_UPPER_LIMIT < 1)
        {
            try
            {
                java.lang.Object uLObj = wt.introspection.WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor(
                        "gateWorkFlowId").getValue("UpperLimit");
                GATE_WORK_FLOW_ID_UPPER_LIMIT = ((java.lang.Integer) uLObj).intValue();
            }
            catch (wt.introspection.WTIntrospectionException e)
            {
                GATE_WORK_FLOW_ID_UPPER_LIMIT = 200;
            }
        }
        
        if (gateWorkFlowId != null
                && !wt.fc.PersistenceHelper.checkStoredLength(gateWorkFlowId.toString(), GATE_WORK_FLOW_ID_UPPER_LIMIT, true))
        {
            throw new wt.util.WTPropertyVetoException(
                    "wt.introspection.introspectionResource",
                    "20",
                    new Object[]
                    { new wt.introspection.PropertyDisplayName(CLASSNAME, "gateWorkFlowId"),
                            java.lang.String.valueOf(Math.min(GATE_WORK_FLOW_ID_UPPER_LIMIT, wt.fc.PersistenceHelper.DB_MAX_SQL_STRING_SIZE / wt.fc.PersistenceHelper.DB_MAX_BYTES_PER_CHAR)) },
                    new java.beans.PropertyChangeEvent(this, "gateWorkFlowId", this.gateWorkFlowId, gateWorkFlowId));
        }
        
    }
    
    /**
     * Written at the head of every stream and compared in readVersion; the current-layout reader
     * carries this number in its name, so a change to the stream layout needs a new value and a
     * matching reader.
     */
    public static final long EXTERNALIZATION_VERSION_UID = 3300855842589229105L;
    
    public java.lang.String getConceptualClassname()
    {
        return CLASSNAME;
    }
    
    public wt.introspection.ClassInfo getClassInfo() throws wt.introspection.WTIntrospectionException
    {
        return wt.introspection.WTIntrospector.getClassInfo(getConceptualClassname());
    }
    
    /**
     * Prefers the introspected display name; on introspection failure it uses
     * WTStringUtilities.tail of the class name with '.' as the separator.
     */
    public java.lang.String getType()
    {
        try
        {
            return getClassInfo().getDisplayName();
        }
        catch (wt.introspection.WTIntrospectionException e)
        {
            return wt.util.WTStringUtilities.tail(getConceptualClassname(), '.');
        }
    }
    
    public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException
    {
        // The version must come before any state because readExternal reads it first to choose a
        // reader.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        
        super.writeExternal(output);
        // Order is gate, life cycle template, phase, matching the read order in
        // readVersion3300855842589229105L; reordering either side would assign values to the wrong
        // fields.
        output.writeObject(this.gateWorkFlowId);
        output.writeObject(this.lifeCycleTemplateId);
        output.writeObject(this.phaseWorkFlowId);
    }
    
    /**
     * Lets a subclass that overrides writeExternal still reach the superclass stream writer
     * directly.
     */
    protected void super_writeExternal_BACPhaseLinkDeleteRecord(java.io.ObjectOutput output) throws java.io.IOException
    {
        super.writeExternal(output);
    }
    
    public void readExternal(java.io.ObjectInput input) throws java.io.IOException, java.lang.ClassNotFoundException
    {
        long input_version = input.readLong();
        
        // Casts itself to the concrete record and passes firstCall and ignoreSelfReference as
        // false, so superclass state is read before the three fields.
        readVersion((BACPhaseLinkDeleteRecord) this, input, input_version, false, false);
    }
    
    protected void super_readExternal_BACPhaseLinkDeleteRecord(java.io.ObjectInput input) throws java.io.IOException,
            java.lang.ClassNotFoundException
    {
        super.readExternal(input);
    }
    
    /**
     * Superclass columns are written first, then each field under its property-name constant;
     * readExternal reads the same keys.
     */
    public void writeExternal(wt.pds.PersistentStoreIfc output) throws java.sql.SQLException, wt.pom.DatastoreException
    {
        super.writeExternal(output);
        output.setString(GATE_WORK_FLOW_ID, this.gateWorkFlowId);
        output.setString(LIFE_CYCLE_TEMPLATE_ID, this.lifeCycleTemplateId);
        output.setString(PHASE_WORK_FLOW_ID, this.phaseWorkFlowId);
    }
    
    public void readExternal(wt.pds.PersistentRetrieveIfc input) throws java.sql.SQLException, wt.pom.DatastoreException
    {
        super.readExternal(input);
        this.gateWorkFlowId = input.getString(GATE_WORK_FLOW_ID);
        this.lifeCycleTemplateId = input.getString(LIFE_CYCLE_TEMPLATE_ID);
        this.phaseWorkFlowId = input.getString(PHASE_WORK_FLOW_ID);
    }
    
    boolean readVersion3300855842589229105L(java.io.ObjectInput input, long input_version, boolean ignoreSelfReference) throws java.io.IOException,
            java.lang.ClassNotFoundException
    {
        // When true, the caller has already read the superclass state, so only this class's three
        // fields are consumed.
        if (!ignoreSelfReference)
        {
            super.readExternal(input);
        }
        
        this.gateWorkFlowId = (java.lang.String) input.readObject();
        this.lifeCycleTemplateId = (java.lang.String) input.readObject();
        this.phaseWorkFlowId = (java.lang.String) input.readObject();
        return true;
    }
    
    /**
     * A matching version reads the current layout; any other version goes to readOldVersion.
     */
    protected boolean readVersion(BACPhaseLinkDeleteRecord obj, java.io.ObjectInput input, long input_version,
            boolean firstCall, boolean ignoreSelfReference) throws java.io.IOException, java.lang.ClassNotFoundException
    {
        boolean complete = true;
        
        if (input_version == EXTERNALIZATION_VERSION_UID)
        {
            complete = readVersion3300855842589229105L(input, input_version, ignoreSelfReference);
        }
        else
        {
            // In this class readOldVersion always throws, so this branch continues only when a
            // subclass in this package overrides it.
            complete = readOldVersion(input, input_version, firstCall, ignoreSelfReference);
            // blobbed objects read from an older layout get stored again in the current one
            if (input instanceof wt.pds.PDSObjectInput)
            {
                wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
            }
        }
        
        return complete;
    }
    
    /**
     * Exposes the superclass version dispatch to subclasses that override readVersion.
     */
    protected boolean super_readVersion_BACPhaseLinkDeleteRecord(_BACPhaseLinkDeleteRecord obj, java.io.ObjectInput input,
            long input_version, boolean firstCall, boolean ignoreSelfReference) throws java.io.IOException,
            java.lang.ClassNotFoundException
    {
        return super.readVersion(obj, input, input_version, firstCall, ignoreSelfReference);
    }
    
    boolean readOldVersion(java.io.ObjectInput input, long input_version, boolean firstCall, boolean ignoreSelfReference)
            throws java.io.IOException, java.lang.ClassNotFoundException
    {
        
        // Reports both the stream's version and the local version so a mismatch can be traced.
        throw new java.io.InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID="
                + input_version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
        
    }
}
