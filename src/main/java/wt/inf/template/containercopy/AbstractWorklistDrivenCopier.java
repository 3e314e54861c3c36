/*
 * Runs a container copy as a chain of handlers picked from a file-based registry. initializeScript
 * records the source container's class and a script name, and copyObjects passes both, with the
 * worklist's to-do names, to the registry. It then gives each handler this copier and the
 * worklist, feeding each handler's target reference into the next. While handlers run they share
 * state through three maps on the copier: a general value cache, a source-to-target identifier map
 * and a map of value lists, each guarded by its own lock. Externalized form holds only a version
 * marker.
 */
package wt.inf.template.containercopy;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import wt.fc.EvolvableHelper;
import wt.fc.ObjectIdentifier;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.inf.team.ContainerTeamManaged;
import wt.inf.template.ContainerCopyHandler;
import wt.inf.template.ContainerCopyWorklist;
import wt.inf.template.WTContainerTemplateException;
import wt.inf.template.WorklistDrivenCopier;
import wt.pds.PDSObjectInput;
import wt.projmgmt.admin.Project2;
import wt.util.WTException;

public abstract class AbstractWorklistDrivenCopier implements WorklistDrivenCopier, Externalizable {

    private static final String RESOURCE = "wt.inf.template.containercopy.containercopyResource";
    private static final String CLASSNAME = AbstractWorklistDrivenCopier.class.getName();
    static final long serialVersionUID = 1;

    public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;
    protected static final long OLD_FORMAT_VERSION_UID = 3117718221301779893L;
    /**
     * Built once when the class loads; any failure is printed and rethrown as
     * ExceptionInInitializerError, so the class can't be used at all.
     */
    private static final FileBasedCopyRegistry registry;
    /**
     * contClass and currScript stay null until initializeScript runs, and copyObjects passes them
     * to the registry as they are, so initializeScript must be called first.
     */
    private Class contClass;
    private String currScript;

    /**
     * Each map has its own lock, so cache, identifier and list calls don't block one another.
     * These maps are not written by writeExternal; a copier read back from a stream starts with
     * empty maps, because the public no-arg constructor runs the field initializers.
     */
    private Object oidLock = new Object();
    private Map oidMap = new HashMap();

    private Object listLock = new Object();
    private Map listMap = new HashMap();

    private Object cacheLock = new Object();
    private Map cacheMap = new HashMap();

    static{
        try{
            registry = new FileBasedCopyRegistry();
        }
        catch(Throwable throwable){
            throwable.printStackTrace(System.err);
            throw new ExceptionInInitializerError(throwable);
        }
    }

    public AbstractWorklistDrivenCopier() {
    }

    public void writeExternal(ObjectOutput output)
        throws IOException
    {
        // Only the version marker is written; no copier state goes into the stream.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
    }

    public void readExternal(ObjectInput input)
        throws IOException, ClassNotFoundException
    {
        long version = input.readLong();
        // A plain stream read is treated as non-persistent and not in old format.
        readVersion(this, input, version, false, false);
    }

    // This is the main read method, and the implementation of the public readExternal method.
    // Subclasses override this method to read their own part of the stream.
    protected boolean readVersion( AbstractWorklistDrivenCopier base, ObjectInput input,
                                   long version, boolean persistent, boolean useOldFormat)
                                   throws IOException, ClassNotFoundException
    {
        boolean result = true;

        // The current marker returns at once, with no rewrite request.
        if(version == EXTERNALIZATION_VERSION_UID) {
            return readVersion957977401221134810L(input, version, useOldFormat);
        }
        // Any other marker goes to readOldVersion, which throws unless it is the old-format
        // marker.
        result = readOldVersion(input, version, persistent, useOldFormat);

        // an old format was read, so ask for the object to be written again
        if(input instanceof PDSObjectInput) {
            EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        }
        return result;
    }


    private boolean readOldVersion( ObjectInput input, long version,
                                    boolean persistent, boolean useOldFormat)
                                    throws IOException, ClassNotFoundException
    {
        // The old format carries nothing after the marker, so nothing more is read.
        if(version == OLD_FORMAT_VERSION_UID)
            return true;
        throw new InvalidClassException(CLASSNAME, (new StringBuilder()).append("Local class not compatible: stream classdesc externalizationVersionUID=").append(version).append(" local class externalizationVersionUID=").append(957977401221134810L).toString());
    }

    /**
     * The main copy method
     * @param wtcontainerref the source container of the objects to be copied
     * @param wtcontainerref1 the target container for the copied objects
     * @param containercopyworklist the worklist describing the work to be done
     */
    public WTContainerRef copyObjects(WTContainerRef wtcontainerref, WTContainerRef wtcontainerref1, ContainerCopyWorklist containercopyworklist) throws WTException{
        // Steps are appended to the list that getToDoList returns, before the registry sees it.
        List todoList = containercopyworklist.getToDoList();
        WTContainer container = (WTContainer) wtcontainerref.getObject();
        // Sources that are team-managed always get a "doSharedTeam" step added.
        if (container instanceof ContainerTeamManaged){
            todoList.add("doSharedTeam");
        }
        // "doPlan" is added only when the source is a Project2 and "doProjectPlan" is already
        // listed; a Project2 without "doProjectPlan" gets neither.
        if(container instanceof Project2 && todoList.contains("doProjectPlan"))
            todoList.add("doPlan");
        for(Iterator iterator = registry.massageToDoList(contClass, currScript, todoList).iterator(); iterator.hasNext();){
            String name = (String)iterator.next();
            // Names are trimmed before lookup, so " doPlan " and "doPlan" find the same handler.
            ContainerCopyHandler handler = registry.getCopyHandler(contClass, name.trim(), currScript);
            handler.setCopier(this);
            handler.setWorklist(containercopyworklist);
            // Each handler's returned reference becomes the target passed to the next. With no
            // steps, the incoming target comes back unchanged.
            wtcontainerref1 = handler.copyObjects(wtcontainerref, wtcontainerref1, containercopyworklist);
        }
        return wtcontainerref1;
    }

    public void cacheValue(Object key, Object value) throws WTException{
        synchronized (cacheLock) {
            // Together the remove and put leave only the new value stored for the key.
            cacheMap.remove(key);
            cacheMap.put(key, value);
        }
    }

    public Object getCacheValue(Object key) throws WTException{
        Object value = null;
        synchronized (cacheLock) {
            // Null comes back both for an unknown key and for a key cached with a null value.
            value = cacheMap.get(key);
        }
        return value;
    }

    public ObjectIdentifier getTargetOid(Object key) throws WTException{
        ObjectIdentifier value = null;
        synchronized (oidLock) {
            value = (ObjectIdentifier) oidMap.get(key);
        }
        return value;
    }

    public void putTargetOid(Object key, ObjectIdentifier value) throws WTException{
        synchronized (oidLock) {
            // A later call for the same key replaces the earlier identifier.
            oidMap.put(key,value);
        }
    }

    public void addValueToList(Object key, Object value) throws WTException{
        synchronized (listLock) {
            List list = (List) listMap.get(key);
            // The list is created on the first value for a key; later values append in call order,
            // and duplicates are kept.
            if (list == null){
                list = new ArrayList();
            }
            else{
                listMap.remove(key);
            }
            list.add(value);
            listMap.put(key, list);
        }
    }

    public List getValueList(Object key) throws WTException{
        List list = null;
        synchronized (listLock) {
            // The returned list is the very object held in the map, so later addValueToList calls
            // for the key also show up in it. Null means nothing was ever added.
            list = (List) listMap.get(key);
        }
        return list;
    }

    public void initializeScript(WTContainerRef wtcontainerref, String scriptName)
            throws WTException {
        try {
            WTContainer container = wtcontainerref.getReferencedContainer() ;
            // The class is reloaded by name from the container instance; a ClassNotFoundException
            // is wrapped in WTContainerTemplateException.
            contClass = Class.forName(container.getClass().getName());
            currScript = scriptName;
        }
        catch (ClassNotFoundException e) {
            throw new WTContainerTemplateException(e);
        }
    }

    private boolean readVersion957977401221134810L(ObjectInput input, long version, boolean classCheck)
        throws IOException, ClassNotFoundException
    {
        // The current format has no fields past the marker.
        return true;
    }
}
