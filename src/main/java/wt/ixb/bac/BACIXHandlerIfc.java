package wt.ixb.bac;

import wt.util.WTException;

/**
 * Implemented per handled type to give its object type and the selector for its identity delegate.
 */
public interface BACIXHandlerIfc {
    /**
     * Get Object Type.
     * 
     * @return Object Type
     */
    public String getObjectType() throws WTException;
    
    /**
     * Get Selector For Identity Delegate.
     * @return identity delegate selector
     */
    public String getSelectorForIdentityDelegate() throws WTException;
}
