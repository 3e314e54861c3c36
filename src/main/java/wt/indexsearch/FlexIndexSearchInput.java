/*
 * Extends IndexSearchInput's externalized form by writing the inherited andOrOperator string after
 * the superclass fields; readExternal must read it back in that same position, after
 * super.readExternal.
 */
package wt.indexsearch;

/**
 * The Flex customizations to Index Search.
 *
 */
public class FlexIndexSearchInput
    extends IndexSearchInput
{
    static final String CLASSNAME = "wt.index.FlexIndexSearchInput";
    
    public FlexIndexSearchInput(){
    }

    /**
     * For persistence
     */
    public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException 
    {
        super.writeExternal(output);
        output.writeObject(andOrOperator);
    }

    /**
     * For persistence
     */
    public void readExternal(java.io.ObjectInput input) throws java.io.IOException, java.lang.ClassNotFoundException 
    {
        super.readExternal(input);
        andOrOperator =(String)input.readObject();
    }
}
