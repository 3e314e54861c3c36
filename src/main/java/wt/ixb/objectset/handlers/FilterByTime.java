/*
 * Filters export object sets by modification time, removing objects modified before a lower bound
 * or after an upper bound. The bounds and a GMT offset are set from a "timeFrom#timeTo#gmtOffset"
 * string. getParametersAsString writes them back in the same form, using the word null for a
 * missing bound. The offset only shifts the times shown in the localized description; isFiltered
 * compares the stored timestamps directly.
 */
package wt.ixb.objectset.handlers;

import java.sql.Timestamp;
import java.util.Locale;

import wt.facade.ixb.IxbElement;
import wt.fc.Persistable;
import wt.fc.WTObject;
import wt.ixb.objectset.ObjectSetFilterTemplate;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.util.WTException;
import wt.util.WTMessage;

public class FilterByTime extends ObjectSetFilterTemplate
{
    public IxbElement xmlParameters= null;
    private Timestamp timeFrom= null;
    private Timestamp timeTo= null;
    /**
     * Milliseconds added to the stored bounds when they are shown to the client.
     */
    private long gmtOffset= 0;
    
    public FilterByTime()
    {
        super();
    }

    /**
     * Set the parameters for this object set filter
     */
    public void initialize(IxbElement handler) throws WTException 
    {
        super.initialize(handler);

        xmlParameters= handler.getElement ("parameters");
        LogHelper.assertValue(xmlParameters != null);
    }

    /**
     * Returns the localized description of the filter
     */
    public String getLocalizedDescription() throws WTException 
    {
        Locale locale= IxbHndHelper.getIXSessionLocale();
        String desc= null;
        
        // Both conversions run before the null checks because toClientLocalTime returns null for a
        // null bound.
        Timestamp timeFromInClientLocalTime= toClientLocalTime(timeFrom);
        Timestamp timeToInClientLocalTime= toClientLocalTime(timeTo);
        
        // The message key depends on which bounds are set: both give a between text, and only one
        // gives an after or before text. Having neither trips the assertion and yields null.
        if ((timeFrom != null) && (timeTo != null))
        {
          String timeFromStr= timeFromInClientLocalTime.toString();
          String timeToStr= timeToInClientLocalTime.toString();
            desc= WTMessage.getLocalizedMessage ( "wt.ixb.objectset.objectSetResource",
                                                  "FILTER_BY_TIME_BETWEEN_DESCR",
                                                  new String[] { timeFromStr, timeToStr },
                                                  locale );
        }
        else if ((timeFrom != null) && (timeTo == null))
        {
          String timeFromStr= timeFromInClientLocalTime.toString();
            desc= WTMessage.getLocalizedMessage ( "wt.ixb.objectset.objectSetResource",
                                                  "FILTER_BY_TIME_AFTER_DESCR",
                                                  new String[] { timeFromStr },
                                                  locale );
        }
        else if ((timeFrom == null) && (timeTo != null))
        {
          String timeToStr= timeToInClientLocalTime.toString();
            desc= WTMessage.getLocalizedMessage ( "wt.ixb.objectset.objectSetResource",
                                                  "FILTER_BY_TIME_BEFORE_DESCR",
                                                  new String[] { timeToStr },
                                                  locale );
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
        // String concatenation writes a null bound as the text null, which setParametersAsString
        // turns back into null. For example, a missing lower bound gives "null#<timeTo>#0".
        String res= timeFrom+"#"+timeTo+"#"+gmtOffset;
        PP("getParametersAsString res=<"+res+">");
        return res;
    }
    
    /**
     * Sets the parameters for this object set filter
     * from a string of the form "timeFrom#timeTo#gmtOffset"
     */
    public void setParametersAsString (String parameters) throws WTException 
    {
        PP("setParametersAsString params=<"+parameters+">");
        // For "A#B#3600000", p1 finds the first '#' and p2 the second, giving A, B and an offset
        // of 3600000 ms. The check p1 > 0 requires a non-empty first field, and p2 > 0 rejects a
        // string with only one '#'.
        int p1= parameters.indexOf('#');
        LogHelper.assertValue(p1 > 0);
        String str1= parameters.substring(0, p1);
        int p2= parameters.indexOf('#', p1+1);
        LogHelper.assertValue(p2 > 0);
        String str2= parameters.substring(p1+1, p2);
        gmtOffset= Long.parseLong(parameters.substring(p2+1));
    
        // Non-null bounds must be in the JDBC escape form accepted by Timestamp.valueOf, which is
        // also the form Timestamp.toString writes, so the round trip holds.
        timeFrom= str1.equals("null") ? null : Timestamp.valueOf(str1);
        timeTo= str2.equals("null") ? null : Timestamp.valueOf(str2);

        // At least one bound must be present.
        LogHelper.assertValue((timeFrom != null) || (timeTo != null));
    }

    /**
     * Detects if a persistent object should not be included in the object set
     * Return true if the object should be removed
     */
    public boolean isFiltered(Persistable obj) throws WTException 
    { 
        boolean res= false;

        // Objects that are not WTObject have no modify timestamp here and are never filtered.
        if (obj instanceof WTObject)
        {
          Timestamp objTime= ((WTObject)obj).getModifyTimestamp();
          // Both bounds are inclusive: an object modified exactly at timeFrom or timeTo is kept.
          if ((timeFrom != null) && objTime.before(timeFrom))
                  res= true;
          else if ((timeTo != null) && timeTo.before (objTime))
                  res= true;
        }
        return res;
    }

    private Timestamp toClientLocalTime(Timestamp ts)
    {
        Timestamp ts2= null;
        if (ts != null)
        {
          // Shifts the instant by gmtOffset milliseconds; for example, an offset of 3600000 shows
          // a bound one hour later.
          long n= ts.getTime() + gmtOffset;
          ts2= new Timestamp(n);
        }
        return ts2;
    }
    
    private static void PP(String s)
    {
        LogHelper.devLog("FilterByTime: "+s);
    }
}
