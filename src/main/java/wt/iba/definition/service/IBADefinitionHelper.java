/*
 * Gives callers a static handle to the IBA definition service and serializes as a bare version
 * number. writeExternal emits only the current externalization version, and readExternal reads
 * that long back and routes it through readVersion. The current version reads nothing more, the
 * older format is accepted as well, and any other value fails with InvalidClassException.
 */
package wt.iba.definition.service;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.fc.EvolvableHelper;
import wt.pds.PDSObjectInput;
import wt.services.ServiceFactory;

public class IBADefinitionHelper implements Externalizable
{
    private static final String RESOURCE = "wt.iba.definition.service.serviceResource";
    private static final String CLASSNAME = IBADefinitionHelper.class.getName();
    /**
     * Looked up once from ServiceFactory when the class initializes, and shared by every caller.
     */
    public static final IBADefinitionService service = (IBADefinitionService) ServiceFactory.getService(IBADefinitionService.class);
    static final long serialVersionUID = 1L;
    public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;
    protected static final long OLD_FORMAT_VERSION_UID = -5497397379119561160L;
    
    public void writeExternal(ObjectOutput output) throws IOException
    {
        // Same value as EXTERNALIZATION_VERSION_UID; no instance state follows, so readers consume
        // exactly one long.
        output.writeLong(957977401221134810L);
    }
	
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException
    {
        long versionUID = input.readLong();
		
        readVersion(this, input, versionUID, false, false);
    }
	
    /**
     * Returns true for either known version; the current version returns before any rewrite
     * request is made.
     */
    protected boolean readVersion(IBADefinitionHelper _this, ObjectInput input, long versionUID, boolean restoreVersionIDFlag, boolean isExternalized) throws IOException,
            ClassNotFoundException
    {
        if (versionUID == 957977401221134810L)
        {
            boolean flag = readVersion957977401221134810L(input, versionUID, isExternalized);
            return flag;
        }
        boolean result = false;
		
        result = readOldVersion(input, versionUID, restoreVersionIDFlag, isExternalized);
		
        // Only old-format data read through a PDSObjectInput triggers
        // EvolvableHelper.requestRewriteOfEvolvedBlobbedObject.
        if (input instanceof PDSObjectInput)
            EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        return result;
    }
	
    private boolean readOldVersion(ObjectInput input, long versionUID, boolean restoreVersionIDFlag, boolean isExternalized) throws IOException,
            ClassNotFoundException
    {
        boolean flag = true;
        if (versionUID == -5497397379119561160L)
        {
            
        	 return flag;
        }
        // Reached for any unknown version, e.g. a stream holding 1L throws here, with a message
        // reporting both 1L and the local UID.
        throw new InvalidClassException(CLASSNAME, 
        		 new StringBuilder().append("Local class not compatible: stream classdesc externalizationVersionUID=").append(versionUID)
				.append(" local class externalizationVersionUID=").append(957977401221134810L).toString());
    }
	
    /**
     * The current format stores nothing after the version, so no further input is read.
     */
    private boolean readVersion957977401221134810L(ObjectInput input, long versionUID, boolean isExternalized) throws IOException,
            ClassNotFoundException
    {
        boolean flag = true;
        return flag;
    }
}
