/*
 * Declares the basic property's name constant and its accessors; the setter can reject a value
 * with WTPropertyVetoException.
 */
package wt.lifecycle.bac.search;

public interface _SearchableByBasic extends wt.fc.Persistable 
{
    public static final String BASIC = "basic";
    
    public String getBasic();
    
    public void setBasic(String basic) throws wt.util.WTPropertyVetoException;
}
