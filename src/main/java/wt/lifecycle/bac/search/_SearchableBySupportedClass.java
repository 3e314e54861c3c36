/*
 * Declares the supportedClass property's name constant and its accessors on a persistable type;
 * the setter can reject a value with WTPropertyVetoException.
 */
package wt.lifecycle.bac.search;

public interface _SearchableBySupportedClass extends wt.fc.Persistable 
{
    public static final String SUPPORTED_CLASS = "supportedClass";
    
    public String getSupportedClass();
    
    public void setSupportedClass(String supportedClass) throws wt.util.WTPropertyVetoException;
}
