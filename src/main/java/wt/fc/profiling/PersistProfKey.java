package wt.fc.profiling;

import wt.fc.PersistInfo;
import wt.tools.profiler.AdapterListMap;
import wt.tools.profiler.ProfilingKeyAdapter;
import wt.tools.profiler.ProfilingListener;
import wt.util.WTException;

/**
 * <code>PersistProfKey</code> will register an (IFC/RMI) Read/Write enable/disable
 * switch with the Plugin architecture.
*/
public class PersistProfKey extends ProfilingKeyAdapter {

    /**
    * classId profile tag
    **/
    public static final String PERSIST_CLASSID_DATA = "Class";

    /**
    * alias for the enable/disable tree
    **/
    private static final String PERSIST_DISPLAY_NAME = "PersistInfo";

    /**
    * Internal reference to my key
    **/
    private static ProfilingKeyAdapter persistRmiReadKey = null;

    /**
    * Internal reference to RmiRead callback
    **/
    private static ProfilingListener persistRmiReadList = null;

    /**
    * Internal reference to my key
    **/
    private static ProfilingKeyAdapter persistRmiWriteKey = null;

    /**
    * Internal reference to RmiWrite callback
    **/
    private static ProfilingListener persistRmiWriteList = null;

    /**
    * Internal reference to my key
    **/
    private static ProfilingKeyAdapter persistIfcReadKey = null;

    /**
    * Internal reference to IfcRead callback
    **/
    private static ProfilingListener persistIfcReadList = null;

    /**
    * Internal reference to my key
    **/
    private static ProfilingKeyAdapter persistIfcWriteKey = null;

    /**
    * Internal reference to IfcWrite callback
    **/
    private static ProfilingListener persistIfcWriteList = null;

    /**
    * Internal reference to myself
    **/
    public static PersistProfKey instance = null;

    /**
     * Register RmiRead/Write, IfcRead/Write with the ProfilingListener callback classes.
     **/
    static {
        // the PD Key: persist profiling key obviously
        persistRmiReadKey = new ProfilingKeyAdapter(PERSIST_DISPLAY_NAME + " RmiRead", "", "ClassId");
        // Each switch is a display key plus a listener registered as a pair; the listener copies
        // the enabled state into a static flag on PersistInfo.
        persistRmiReadList = new ProfilingListener()
        {
            public void setEnabled(boolean isEnabled) throws WTException
            {
                PersistInfo.persistRmiRead = isEnabled;
                System.out.println(PERSIST_DISPLAY_NAME + " RmiRead profiling enabled:" + isEnabled);
            }
        };
        // Runs during class initialization, so the key is registered before any getter below can
        // return it.
        AdapterListMap.getInstance().regProfOperation(persistRmiReadKey, persistRmiReadList);

        // the PD Key: persist profiling key obviously
        persistRmiWriteKey = new ProfilingKeyAdapter(PERSIST_DISPLAY_NAME + " RmiWrite", "", "ClassId");
        persistRmiWriteList = new ProfilingListener()
        {
            public void setEnabled(boolean isEnabled) throws WTException
            {
                PersistInfo.persistRmiWrite = isEnabled;
                System.out.println(PERSIST_DISPLAY_NAME + " RmiWrite profiling enabled:" + isEnabled);
            }
        };
        AdapterListMap.getInstance().regProfOperation(persistRmiWriteKey, persistRmiWriteList);

        // the PD Key: persist profiling key obviously
        persistIfcReadKey = new ProfilingKeyAdapter(PERSIST_DISPLAY_NAME + " IfcRead", "", "ClassId");
        persistIfcReadList = new ProfilingListener()
        {
            public void setEnabled(boolean isEnabled) throws WTException
            {
                PersistInfo.persistIfcRead = isEnabled;
                System.out.println(PERSIST_DISPLAY_NAME + " IfcRead profiling enabled:" + isEnabled);
            }
        };
        AdapterListMap.getInstance().regProfOperation(persistIfcReadKey, persistIfcReadList);

        // the PD Key: persist profiling key obviously
        persistIfcWriteKey = new ProfilingKeyAdapter(PERSIST_DISPLAY_NAME + " IfcWrite", "", "ClassId");
        persistIfcWriteList = new ProfilingListener()
        {
            public void setEnabled(boolean isEnabled) throws WTException
            {
                PersistInfo.persistIfcWrite = isEnabled;
                // Unlike the other three switches, this one prints its state change only when
                // VERBOSE is set.
                if (VERBOSE)
                {
                    System.out.println(PERSIST_DISPLAY_NAME + " IfcWrite profiling enabled:" + isEnabled);
                }
            }
        };
        AdapterListMap.getInstance().regProfOperation(persistIfcWriteKey, persistIfcWriteList);
    }

    /**
     * getRmiReadKey - expositor to call the Key (since it's private)
     * @return - a ProfilingKeyAdapter to check the Key
     **/
    public static ProfilingKeyAdapter getRmiReadKey()
    {
        // Set by the static initializer, which always runs before any static method of this class,
        // so this is non-null once initialization has succeeded.
        return persistRmiReadKey;
    }

    /**
     * getRmiWriteKey - expositor to call the Key (since it's private)
     * @return - a ProfilingKeyAdapter to check the Key
     **/
    public static ProfilingKeyAdapter getRmiWriteKey()
    {
        return persistRmiWriteKey;
    }

    /**
     * getIfcReadKey - expositor to call the Key (since it's private)
     * @return - a ProfilingKeyAdapter to check the Key 
     **/
    public static ProfilingKeyAdapter getIfcReadKey()
    {
        return persistIfcReadKey;
    }

    /**
     * getIfcWriteKey - expositor to call the Key (since it's private)
     * @return - a ProfilingKeyAdapter to check the Key
     **/
    public static ProfilingKeyAdapter getIfcWriteKey()
    {
        return persistIfcWriteKey;
    }
}
