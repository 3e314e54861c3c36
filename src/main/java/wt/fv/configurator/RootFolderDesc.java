package wt.fv.configurator;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import wt.introspection.PropertyDisplayName;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;

/**
 * The persistent information for FileVault's FileFolder
 * table.  This will be its Serialized form.
 */
public class RootFolderDesc implements Serializable {

    /**
     * The verbose switch below is read once when the class loads, from the server property
     * wt.fv.configurator.verbose, and is false when the property is absent.
     */
    private static final String RESOURCE  = "wt.fv.configurator.configuratorResource";
    private static final String CLASSNAME = RootFolderDesc.class.getName();

    private long id;
    private boolean enabled = false;
    private boolean readOnly;
    private int     seqNumber;
    private String  path;
    private String  name;
    private String  mountType;
    /**
     * Carried through writeObject and readObject like the other fields, though toString leaves it
     * out.
     */
    private int     nextFolderNameAppend;    // Folder "gear shifter"

    // AssociationVectors
    private HostDesc theHostDesc;
    /**
     * Both associations are null on a new instance; their setters refuse null, so once set they
     * can be replaced but never cleared.
     */
    private VaultDesc theVaultDesc;

    /** The verbose mode.
     **/
    private static final boolean VERBOSE;
    static {
        // If the server properties can't be read, class initialization fails with
        // ExceptionInInitializerError, and every later use of this class in the same JVM fails
        // with NoClassDefFoundError.
        try {
        VERBOSE = WTProperties.getServerProperties().getProperty(
            "wt.fv.configurator.verbose", false);
        } catch (Throwable t) {
            t.printStackTrace (System.err);
            throw new ExceptionInInitializerError (t);   
        }   
    }

    /**
     * Leaves every field at its default: not enabled, not read-only, id and counters zero, strings
     * and associations null.
     */
    public RootFolderDesc()
    {
    }  


    /**
     * Get the Database ID for this RootFolder
     *
     * @return The Database ID for this RootFolderDesc
    **/
    public long getId ( ) {
        return id;
    }


    /**
     * Set the Database ID for this RootFolderDesc
     *
     * @param id The database ID
    **/
    public void setId ( long id ) {
        this.id = id;
    } 
     

    /**
     * Get the enabled state of the RootFolder
     *
     * @return The current enabled state for this RootFolderDesc
    **/
    public boolean isEnabled ( ) {
        return enabled;
    }

    /**
     * Set the enabled state for this RootFolderDesc
     *
     * @param enabled The enabled state to set
    **/
    public void setEnabled ( boolean enabled ) {
        this.enabled = enabled;
    }
    
    /**
     * Get the read-only state of the RootFolder
     *
     * @return The current read-only state for this RootFolderDesc
     **/
    public boolean isReadOnly ( ) {
        return readOnly;
    }

    /**
     * Set the read-only state for this RootFolderDesc
     *
     * @param readOnly The read-only state to set
     **/
    public void setReadOnly ( boolean readOnly ) {
        this.readOnly = readOnly;
    }

    /**
     * Get the sequence number of this RootFolder
     *
     * @return The sequence number for this RootFolderDesc
    **/
    public int getSeqNumber ( ) {
        return seqNumber;
    }
                                  

    /**
     * Set the sequence number of this RootFolder
     *
     * @param seqNumber The sequence number
    **/
    public void setSeqNumber ( int seqNumber ) {
        this.seqNumber = seqNumber;
    } 
     

    /**
     * Get the Path of this RootFolder
     *
     * @return The Path for this RootFolderDesc
    **/
    public String getPath ( ) {
        return path;
    }
                                  

    /**
     * Set the Path of this RootFolder
     *
     * @param path The Path
    **/
    public void setPath ( String path ) {
        this.path = path;
    } 
     

    /**
     * Get the Name of this RootFolder
     *
     * @return The Name for this RootFolderDesc
    **/
    public String getName ( ) {
        return name;
    }
                                  

    /**
     * Set the Name of this RootFolder
     *
     * @param name The Name
    **/
    public void setName ( String name ) {
        this.name = name;
    } 
     

    /**
     * Get the nextFolderNameAppend number of this RootFolder
     *
     * @return The nextFolderNameAppend number for this RootFolderDesc
    **/
    public int getNextFolderNameAppend ( ) {
        return nextFolderNameAppend;
    }
                                  

    /**
     * Set the nextFolderNameAppend number of this RootFolder
     *
     * @param nextFolderNameAppend The nextFolderNameAppend number
    **/
    public void setNextFolderNameAppend ( int nextFolderNameAppend  ) {
        this.nextFolderNameAppend = nextFolderNameAppend ;
    } 
     
    

    /**
     * Get the HostDesc of this RootFolder
     *
     * @return The HostDesc for this RootFolderDesc
    **/
    public HostDesc getHostDesc ( ) {
        return theHostDesc;
    }
                                  

    /**
     * Set the HostDesc of this RootFolder
     *
     * @param theHostDesc The HostDesc
    **/
    public void setHostDesc ( HostDesc theHostDesc )
    throws wt.util.WTPropertyVetoException {

        theHostDescValidate (theHostDesc);     // Ensure HostDesc is non-NULL
        this.theHostDesc = theHostDesc; 
    } 

    private void theHostDescValidate ( HostDesc theHostDesc )
    throws wt.util.WTPropertyVetoException {

        // Rejects null with a WTPropertyVetoException built from message key 22 of the
        // introspection resource, with the property's display name as its argument and a change
        // event from the current value to the rejected null; the field is left unchanged.
        if ( theHostDesc == null ) {
            Object[]   objs = new Object [] {
                new PropertyDisplayName (CLASSNAME, "theHostDesc")
            };
            throw new WTPropertyVetoException ( 
                "wt.introspection.introspectionResource", "22", objs,
                new PropertyChangeEvent (
                    this, "theHostDesc", this.theHostDesc,
                    theHostDesc
                )
            );
        }
    } 

    /**
     * Get the VaultDesc of this RootFolder
     *
     * @return The VaultDesc for this RootFolderDesc
    **/
    public VaultDesc getVaultDesc ( ) {
        return theVaultDesc;
    }
                                  

    /**
     * Set the VaultDesc of this RootFolder
     *
     * @param theVaultDesc The VaultDesc
    **/
    public void setVaultDesc ( VaultDesc theVaultDesc )
    throws wt.util.WTPropertyVetoException {

        theVaultDescValidate (theVaultDesc);       // Ensure VaultDesc is
                                            // Non NULL
        this.theVaultDesc = theVaultDesc; 
    } 

    /**
     * Get the mountType of this RootFolder
     *
     * @return The mountType for this RootFolderDesc
    **/
    public String getMountType ( ) {

        return mountType;
    }

    /**
     * Set the mountType of this RootFolder
     *
     * @param mountType The mountType
    **/
    public void setMountType ( String mountType ) {

        this.mountType = mountType;
    }


    /**
     * Same rule as theHostDescValidate, applied to the vault association.
     */
    private void theVaultDescValidate ( VaultDesc theVaultDesc )
    throws wt.util.WTPropertyVetoException {

        if ( theVaultDesc == null ) {
            Object[]   objs = new Object [] {
                new PropertyDisplayName (CLASSNAME, "theVaultDesc")
            };
            throw new WTPropertyVetoException ( 
                "wt.introspection.introspectionResource", "22", objs,
                new PropertyChangeEvent (
                    this, "theVaultDesc", this.theVaultDesc,
                    theVaultDesc
                )
            );
        }
    } 

    /**
     * One "label = value" line per field, each after the first preceded by a newline, plus a
     * trailing newline; nextFolderNameAppend is not listed.
     */
    public String toString ( ) {

        StringBuffer    s = new StringBuffer ( );
        s.append ( "Name = " + this.getName( ) );
        s.append ( "\nEnabled = " + this.isEnabled( ) );
        s.append ( "\nRead Only = " + this.isReadOnly( ) );
        s.append ( "\nID = " + this.getId( ) );
        s.append ( "\nPath = " + this.getPath( ) );
        s.append ( "\nSequence Number = " + this.getSeqNumber( ) );
        s.append ( "\nHostDesc = " + this.getHostDesc( ) );
        s.append ( "\nVaultDesc = " + this.getVaultDesc( ) );
        s.append ( "\nMountType = " + this.getMountType() );
        s.append ( "\n" );

        return s.toString ( );
    }


    /******************************************************
    ** Method  : writeObject
    ** Purpose : Implement the "private void 
    **           writeObject (java.io.ObjectOutputStream oos)
    **           throws IOException"
    *******************************************************/
    private void writeObject (java.io.ObjectOutputStream oos)
    throws java.io.IOException {

        // Send in the order defined by this Class's
        // ReadObject Method

        oos.writeBoolean (this.isEnabled( ));
        // No defaultWriteObject call is made, so the whole serialized layout is defined here:
        // boolean enabled, boolean readOnly, long id, path, name, int seqNumber, int
        // nextFolderNameAppend, HostDesc, VaultDesc, mountType. readObject must read the same
        // types in the same order; reordering, adding or dropping a write on one side only shifts
        // every later value, and streams in the previous layout can no longer be read. A new field
        // is not serialized unless it is added to both methods.
        oos.writeBoolean (this.isReadOnly());

        // Next the ID
        oos.writeLong (this.getId ( ));

        // Next the path
        oos.writeObject (this.getPath ( ));

        // Next the Name
        oos.writeObject (this.getName ( ));

        // Next the seqNumber
        oos.writeInt (this.getSeqNumber( ));

        // Next the nextFolderNameAppend Number
        oos.writeInt (this.getNextFolderNameAppend( ));

        // Next the HostDesc
        oos.writeObject (this.getHostDesc( ));

        // Next the VaultDesc
        oos.writeObject (this.getVaultDesc( ));
        
        // Next the mountType
        oos.writeObject(this.getMountType());

        // Printed only after every field has been written.
        if ( VERBOSE ) {
           System.out.println ("SENT RootFolderDesc!!!");
        }
    }

    /******************************************************
    ** Method  : readObject
    ** Purpose : Implements the "private void 
    **           readObject (java.io.ObjectInputStream ois)
    **           throws IOException"
    *******************************************************/
    private void readObject (java.io.ObjectInputStream ois)
    throws java.io.IOException, java.lang.ClassNotFoundException,
    WTPropertyVetoException {

        // Read in the order defined by this Class's
        // WriteObject Method

        boolean setEnabled = ois.readBoolean( );
        // Every value is read into a local before any field is set, so a failed read leaves all
        // fields untouched.
        boolean setReadOnly = ois.readBoolean();

        // Next the ID
        long setID = ois.readLong ( );

        // Next the path
        String thePath = (String) ois.readObject( );

        // Next the Name
        String theName = (String)ois.readObject ( );

        // Next the seqNumber
        int theSeqNumber = ois.readInt( );

        // Next the nextFolderNameAppend Number
        int theNextFolderNameAppend = ois.readInt( );

        // Next the HostDesc
        HostDesc theHostDesc = (HostDesc)ois.readObject( );

        // Next the VaultDesc
        VaultDesc theVaultDesc = (VaultDesc)ois.readObject( );
        
        // Next the mountType
        String mountType = (String) ois.readObject();

        // Now, start setting the fields of the RootFolderDesc
        // Class

        this.setEnabled ( setEnabled );
        this.setReadOnly ( setReadOnly );
        this.setId ( setID );
        this.setPath ( thePath );
        this.setName ( theName );
        this.setSeqNumber ( theSeqNumber );
        this.setNextFolderNameAppend ( theNextFolderNameAppend );
        // The associations are assigned directly, so a null HostDesc or VaultDesc from the
        // stream is restored as null, just as a new instance leaves them.
        this.theHostDesc = theHostDesc;
        this.theVaultDesc = theVaultDesc;
        this.setMountType(mountType);
    }
    
    /**
     * Needs a VaultDesc to have been set; on a new instance getVaultDesc returns null and this
     * throws NullPointerException.
     */
    public boolean isReplicaRootFolder(){
    	return (this.getVaultDesc().isReplicaVault());
    }
}
