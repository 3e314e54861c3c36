/*
 * Declares the routing property's name constant and its accessors; the setter can reject a value
 * with WTPropertyVetoException.
 */
package wt.lifecycle.bac.search;

public interface _SearchableByRouting extends wt.fc.Persistable 
{
    public static final String ROUTING = "routing";
    
    public String getRouting();
    
    public void setRouting(String routing) throws wt.util.WTPropertyVetoException;
}
