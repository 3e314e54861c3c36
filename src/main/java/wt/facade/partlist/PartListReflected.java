/*
 * Wraps a part list object whose class is reached only through reflection, so callers can create,
 * configure and read it even when that class may be absent at runtime. A static block tries once
 * to load the part list and master classes, and isPartListAvailable reports whether both loaded;
 * callers should check it before constructing, because the class fields stay null otherwise. Each
 * instance holds one target object, set by a constructor or by setPartList. Every setter or getter
 * looks up a public method by name on the part list class, invokes it on the held object and turns
 * any failure into a WTException.
 */
package wt.facade.partlist;

import org.apache.log4j.Logger;

import wt.admin.AdminDomainRef;
import wt.folder.FolderingInfo;
import wt.inf.container.WTContainer;
import wt.log4j.LogR;
import wt.util.WTException;
import wt.vc.Mastered;

public class PartListReflected {

    private static final String PART_LIST_CLAZZ = "com.ptc.arbortext.windchill.partlist.PartList";
    public static final String PART_LIST_MASTER_CLAZZ = "com.ptc.arbortext.windchill.partlist.PartListMaster";
    /**
     * True only when both Class.forName calls succeed; if only the master class is missing,
     * partListClazz may already be set while this stays false.
     */
    private static boolean partListAvailable = false;
    private static Class partListClazz;
    private static Class partListMasterClazz;

    private static final Logger LOG = LogR.getLogger(PartListReflected.class.getName());

    static {

        try {

            partListClazz = Class.forName(PART_LIST_CLAZZ);
            partListMasterClazz = Class.forName(PART_LIST_MASTER_CLAZZ);
            partListAvailable = true;

        } catch (ClassNotFoundException cnfe) {

            partListAvailable = false;
        }
    }

    public static boolean isPartListAvailable() {

        return partListAvailable;
    }

    public static Class getPartListClass() {

        return partListClazz;
    }

    public static Class getPartListMasterClass() {

        return partListMasterClazz;
    }

    public static boolean isPartListClass(Object testObj) {

        // Checks availability first so the class field is never dereferenced while null; a null
        // argument also yields false rather than an exception.
        if (testObj != null && (partListAvailable == true)) {

            return (partListClazz.isAssignableFrom(testObj.getClass()));
        } else {

            return false;
        }
    }

    private Object partListObject = null;

    /**
     * Calls the static no-argument factory newPartList, invoked with a null target. If the class
     * never loaded, getMethod on the null field throws a NullPointerException, which the catch
     * turns into a WTException like any other reflective failure.
     */
    public PartListReflected() throws WTException {

        try {

            partListObject = partListClazz.getMethod("newPartList").invoke(null);
        } catch (Exception e) {

            LOG.error("cannot dynamically create Part List", e);
            throw new WTException(e, "cannot dynamically create Part List");
        }
    }

    public PartListReflected(String name, String number) throws WTException {

        try {

            // Resolves the factory overload that takes two Strings and passes name, then number,
            // in that order.
            partListObject = partListClazz.getMethod("newPartList", new Class[] { String.class, String.class }).invoke(
                    null, new Object[] { name, number });
        } catch (Exception e) {

            LOG.error("cannot dynamically create Part List", e);
            throw new WTException(e, "cannot dynamically create Part List");
        }
    }

    /**
     * Wraps an existing object without any reflective call; a null obj, or a class that never
     * loaded, throws NullPointerException here instead of the IllegalArgumentException given for a
     * wrong type.
     */
    public PartListReflected(Object obj) {

        if (partListClazz.isAssignableFrom(obj.getClass())) {

            partListObject = obj;
        } else {

            throw new IllegalArgumentException("must be instance of PartList class");
        }
    }

    public Object getPartList() {

        return partListObject;
    }

    public void setContainer(WTContainer wtContainer) throws WTException {

        try {

            // getMethod matches declared parameter classes exactly, not by assignability, so the
            // Class array must name the same types the target method declares.
            partListClazz.getMethod("setContainer", new Class[] { WTContainer.class }).invoke(partListObject,
                    new Object[] { wtContainer });
        } catch (Exception e) {

            LOG.error("cannot dynamically call Part List.setContainer()", e);
            throw new WTException(e, "cannot dynamically call Part List.setContainer()");
        }
    }

    public void setFolderingInfo(FolderingInfo info) throws WTException {

        try {

            partListClazz.getMethod("setFolderingInfo", new Class[] { FolderingInfo.class }).invoke(partListObject,
                    new Object[] { info });
        } catch (Exception e) {

            LOG.error("cannot dynamically call Part List.setFolderingInfo()", e);
            throw new WTException(e, "cannot dynamically call Part List.setFolderingInfo()");
        }
    }

    public void setDomainRef(AdminDomainRef adminDomainRef) throws WTException {

        try {

            partListClazz.getMethod("setDomainRef", new Class[] { AdminDomainRef.class }).invoke(partListObject,
                    new Object[] { adminDomainRef });
        } catch (Exception e) {

            LOG.error("cannot dynamically call Part List.setDomainRef()", e);
            throw new WTException(e, "cannot dynamically call Part List.setDomainRef()");
        }
    }

    public Mastered getPartListMaster() throws WTException {

        try {

            // The cast sits inside the try, so a result that is not Mastered also surfaces as a
            // WTException.
            return (Mastered) partListClazz.getMethod("getMaster").invoke(partListObject);
        } catch (Exception e) {

            LOG.error("cannot dynamically call Part List.setDomainRef()", e);
            throw new WTException(e, "cannot dynamically call Part List.setDomainRef()");
        }
    }

    /**
     * Unlike the Object constructor, this makes no type check; a wrong object shows up only later,
     * when a reflective call fails and throws WTException.
     */
    public void setPartList(Object obj) {

        this.partListObject = obj;
    }

    public String getName() throws WTException {

        try {

            return (String) partListClazz.getMethod("getName").invoke(partListObject);
        } catch (Exception e) {

            LOG.error("cannot dynamically call Part List.setName()", e);
            throw new WTException(e, "cannot dynamically call Part List.setName()");
        }
    }

    public String getNumber() throws WTException {

        try {

            return (String) partListClazz.getMethod("getNumber").invoke(partListObject);
        } catch (Exception e) {

            LOG.error("cannot dynamically call Part List.setNumber()", e);
            throw new WTException(e, "cannot dynamically call Part List.setNumber()");
        }
    }

    public String getOrganizationName() throws WTException {

        try {

            return (String) partListClazz.getMethod("getOrganizationName").invoke(partListObject);
        } catch (Exception e) {

            // Logs only the message; the cause is kept in the thrown WTException rather than in
            // the log entry.
            String errStr = "cannot dynamically call PartList.getOrganizationName()";
            LOG.error(errStr);
            throw new WTException(e, errStr);
        }
    }

    public String getContainerName() throws WTException {

        try {

            return (String) partListClazz.getMethod("getContainerName").invoke(partListObject);
        } catch (Exception e) {

            String errStr = "cannot dynamically call PartList.getContainerName()";
            LOG.error(errStr);
            throw new WTException(e, errStr);
        }
    }

    public String getViewName() throws WTException {

        try {

            return (String) partListClazz.getMethod("getViewName").invoke(partListObject);
        } catch (Exception e) {

            String errStr = "cannot dynamically call PartList.getViewName()";
            LOG.error(errStr);
            throw new WTException(e, errStr);
        }
    }
}
