package wt.indexsearch;

import com.lcs.wc.db.FlexObject;

import java.util.Vector;

import wt.index.IndexConstants;
import wt.util.WTException;

public class FlexIndexSearch
{

    public FlexIndexSearch(){
    }

    public Vector<FlexObject> doSearch( IndexSearchInput searchInput, String types )
    throws WTException
    {
        return _doSearch( searchInput, types );
    }

    public Vector<FlexObject> _doSearch( IndexSearchInput searchInput, String types )
    throws WTException
    {
       
        // Starts empty and is replaced by the search result.
        Vector<FlexObject> data=new Vector<FlexObject>();
        try
        {
            FlexSearchDelegate fsd = new FlexSearchDelegate();
            fsd.setSearchInput( searchInput );
            data = fsd.flexPerformSearch( types );
        }
        catch(Exception e)
        {
            // Any exception is passed on to the caller as a WTException.
            e.printStackTrace();
            throw ( e instanceof WTException ) ? (WTException) e : new WTException( e );
        }
        return data;
    }

    /**
     * A debugger logger that can be turned on/off via static
     * @param message to print
     */
    protected static void debugLogger( String message )
    {
        if ( IndexConstants.VERBOSE_EXECUTION )
        {
            System.out.println( message );
        }
    }
}
