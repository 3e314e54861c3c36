package wt.ixb.objectset.handlers;

import wt.doc.WTDocument;
import wt.epm.EPMDocument;
import wt.facade.ixb.IxbElement;
import wt.fc.Persistable;
import wt.ixb.objectset.ObjectSetFilterTemplate;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.part.WTPart;
import wt.util.WTException;
import wt.util.WTMessage;

/**
 * Filters out parts, documents and EPM documents whose number equals the parameter.
 */
public class FilterByNumber extends ObjectSetFilterTemplate
{
    public IxbElement xmlParameters= null;
    private String filterNumber= null;

    public FilterByNumber()
    {
        super();
    }

    /**
     * Set the parameters for this object set filter
     */
    public void initialize(IxbElement handler) throws WTException 
    {
        super.initialize(handler);

        // The handler element must have a "parameters" child.
        xmlParameters= handler.getElement ("parameters");
        LogHelper.assertValue(xmlParameters != null);
    }

    /**
     * Returns the localized description of the filter
     */
    public String getLocalizedDescription() throws WTException 
    {
        String desc= null;
        // Valid only after setParametersAsString has set the number.
        if (filterNumber != null)
        {
            desc= WTMessage.getLocalizedMessage ( "wt.ixb.objectset.objectSetResource",
                                                  "FILTER_BY_NUMBER_DESCR",
                                                  new String[] { filterNumber },
                                                  IxbHndHelper.getIXSessionLocale() );
        }
        else
        {
            LogHelper.assertValue(false);
        }
        return desc;        
    }


    /**
     * Returns the filter parameters as a String,
     * in the form read by <code>setParametersAsString</code>
     */
    public String getParametersAsString() throws WTException 
    {
        // The parameter string is the number itself, so it round-trips unchanged.
        String res= filterNumber;
        PP("getParametersAsString res=<"+res+">");
        return res;
    }
    

    /**
     * Sets the parameters for this object set filter
     * from a string as returned by <code>getParametersAsString</code>
     */
    public void setParametersAsString (String parameters) throws WTException 
    {
        PP("setParametersAsString params=<"+parameters+">");
        filterNumber= parameters;
        LogHelper.assertValue(filterNumber != null);
    }

    /**
     * Detects if a persistent object should not be included in the object set
     * Returns true if the object should be removed
     */
    public boolean isFiltered(Persistable obj) throws WTException 
    { 
        String objNumber= null;
        // Other types have no number here and are never filtered.
        if (obj instanceof WTPart)
            objNumber= ((WTPart)obj).getNumber();
        else if (obj instanceof WTDocument)
            objNumber= ((WTDocument)obj).getNumber();
        else if (obj instanceof EPMDocument)
            objNumber= ((EPMDocument)obj).getNumber();

        // Exact, case-sensitive match. With no filter number set, nothing is filtered.
        return ((objNumber!=null) && objNumber.equals(filterNumber));
    }

    private static void PP(String s)
    {
        LogHelper.devLog("FilterByNumber: "+s);
    }
}
