/*
 * Lets code outside MPMLink test whether objects belong to it and call into its server classes by
 * reflection, with no compile-time link to them. The install flags are read once when the class
 * loads. The nested enums resolve their class names only when MPMLink is installed, and the type
 * tests skip any entry whose class stayed null. The reflective entry points cache the looked-up
 * class and method in static fields on first use, then invoke them with the caller's parameter
 * types and arguments. Most lookup and invocation failures are logged rather than thrown.
 */
package wt.facade.mpmlink;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.fc.ReferenceFactory;
import wt.fc.collections.CollectionsHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.inf.container.WTContainerRef;
import wt.log4j.LogR;
import wt.preference.PreferenceHelper;
import wt.representation.Representable;
import wt.representation.Representation;
import wt.representation.RepresentationHelper;
import wt.session.SessionContext;
import wt.util.InstalledProperties;
import wt.util.WTException;
import wt.util.WTStringUtilities;
import wt.vc.Mastered;
import wt.vc.VersionControlHelper;
import wt.viewmarkup.DerivedImage;

public abstract class MPMLinkFacade {

    private static Logger log = LogR.getLogger(MPMLinkFacade.class.getName());

    /**
     * Package-name prefixes checked by isMPMLinkType. A class whose fully qualified name starts
     * with any of them counts as MPMLink, whether or not MPMLink is installed.
     */
    private static final String[] MPMLINK_PACKAGES = { "com.ptc.windchill.mpml" };

    /**
     * Both flags are set in the static block below and do not change afterwards. The enum
     * constructors read MPMLINK_INSTALLED to decide whether to load their classes at all.
     */
    private static final boolean MPMLINK_INSTALLED;
    private static final boolean PARTLIST_INSTALLED;

    static {
        MPMLINK_INSTALLED = InstalledProperties.isInstalled("Windchill.MPMLink");
        PARTLIST_INSTALLED = InstalledProperties.isInstalled("Windchill.SISPartCatalog");
    }

    /**
     * Shared by findAndGenerateMPMStructure and isValidForApplicationForMPMLink. Whichever runs
     * first loads the finder class into mpmLinkStructureGeneratorFinderClass, and the other reuses
     * it. Each method caches its own Method field.
     */
    private static final String MPMLINK_STRUCTURE_GENERATOR_FINDER_CLASS_NAME = "com.ptc.windchill.baseclient.server.viz.MPMLinkStructureGeneratorFinder";
    private static final String MPM_LOCATION_UPDATE_STRUCTURE_CLASS_NAME = "com.ptc.windchill.mpml.server.internal.MPMLocationUpdateForStructure";
    private static Class mpmLinkStructureGeneratorFinderClass = null;
    private static Method mpmlinkStructureGeneratorFinderMethod = null;
    private static Method isValidMPMLinkApplicationTypeMethod = null;

    private static final String MPM_SESSION_DATA_COPY_OVER_FOR_CREOVIEW_CLASS_NAME = "com.ptc.windchill.mpml.server.MPMSessionDataCopyOverForCreoView";

    /**
     * Cached by updateLocation on its first successful lookup. Later calls reuse it, so their
     * arguments must fit the parameter types given on that first call.
     */
    private static Method mpmLocationUpdateMethod = null;

    /**
     * Master classes whose instances getMPMLinkRepresentableSubCollection expands into all their
     * iterations. classObject stays null when MPMLink is not installed or the class cannot be
     * found, and callers skip such entries.
     */
    public static enum MPMLinkMasterClass {
        MPMPROCESSPLANMASTER("com.ptc.windchill.mpml.processplan.MPMProcessPlanMaster"),
        MPMOPERATIONHOLDERMASTER("com.ptc.windchill.mpml.processplan.operation.MPMOperationHolderMaster"),
        MPMOPERATIONMASTER("com.ptc.windchill.mpml.processplan.operation.MPMOperationMaster"),
        MPMSEQUENCEMASTER("com.ptc.windchill.mpml.processplan.sequence.MPMSequenceMaster"),
        MPMRESOURCEMASTER("com.ptc.windchill.mpml.resource.MPMResourceMaster"),
        MPMMFGPROCESSMASTER("com.ptc.windchill.mpml.mfgprocess.MPMMfgProcessMaster"),
        MPMMFGSTANDARDGROUPMASTER("com.ptc.windchill.mpml.mfgprocess.MPMMfgStandardGroupMaster"),
        MPMTOOLINGMASTER("com.ptc.windchill.mpml.resource.MPMToolingMaster"),
        MPMSKILLMASTER("com.ptc.windchill.mpml.resource.MPMSkillMaster"),
        MPMPROCESSMATERIALMASTER("com.ptc.windchill.mpml.resource.MPMProcessMaterialMaster"),
        MPMCONTROLCHARACTERISTICMASTER("com.ptc.windchill.mpml.pmi.MPMControlCharacteristicMaster"),
        MPMPLANTMASTER("com.ptc.windchill.mpml.resource.MPMPlantMaster"),
        MPMRESOURCEGROUPMASTER("com.ptc.windchill.mpml.resource.MPMResourceGroupMaster"),
        MPMWORKCENTERMASTER("com.ptc.windchill.mpml.resource.MPMWorkCenterMaster");
        private final String className;
        private Class classObject;

        private MPMLinkMasterClass(final String className) {
            this.className = className;
            try {
                if (MPMLINK_INSTALLED) {
                    classObject = Class.forName(className);
                }
            } catch (ClassNotFoundException CNFE) {
                // ok may not be present
            }
        }
    };

    /**
     * Classes tested by isMPMLinkType through assignability and collected by
     * getMPMLinkRepresentableSubCollection. As with the master enum, a null classObject means that
     * entry matches nothing.
     */
    public static enum MPMLinkClass {
        MPMPROCESSPLAN("com.ptc.windchill.mpml.processplan.MPMProcessPlan"),
        MPMOPERATIONHOLDER("com.ptc.windchill.mpml.processplan.operation.MPMOperationHolder"),
        MPMOPERATION("com.ptc.windchill.mpml.processplan.operation.MPMOperation"),
        MPMSEQUENCE("com.ptc.windchill.mpml.processplan.sequence.MPMSequence"),
        MPMRESOURCE("com.ptc.windchill.mpml.resource.MPMResource"),
        MPMMFGPROCESS("com.ptc.windchill.mpml.mfgprocess.MPMMfgProcess"),
        MPMMFGSTANDARDGROUP("com.ptc.windchill.mpml.mfgprocess.MPMMfgStandardGroup"),
        MPMTOOLING("com.ptc.windchill.mpml.resource.MPMTooling"),
        MPMSKILL("com.ptc.windchill.mpml.resource.MPMSkill"),
        MPMPROCESSMATERIAL("com.ptc.windchill.mpml.resource.MPMProcessMaterial"),
        MPMCONTROLCHARACTERISTIC("com.ptc.windchill.mpml.pmi.MPMControlCharacteristic"),
        MPMPLANT("com.ptc.windchill.mpml.resource.MPMPlant"),
        MPMRESOURCEGROUP("com.ptc.windchill.mpml.resource.MPMResourceGroup"),
        MPMWORKCENTER("com.ptc.windchill.mpml.resource.MPMWorkCenter");

        private final String className;
        private Class classObject;

        private MPMLinkClass ( final String className ) {
            this.className = className;
            try {
                if (MPMLINK_INSTALLED) {
                    classObject = Class.forName(className);
                }
            } catch (ClassNotFoundException CNFE) {
                // ok may not be present
            }
        }
    };

    /**
     * Attribute names that getAttributeValue turns into getter names. NAME and NUMBER back getName
     * and getNumber.
     */
    public static enum MPMLinkAttribute {
        NAME("name"),
        NUMBER("number"),
        CONTAINER_NAME("containerName"),
        VIEW_NAME("viewName"),
        ORGANIZATION_NAME("organizationName"),
        DESCRIPTION("description");

        private final String attributeName;

        private MPMLinkAttribute(final String attributeName) {
            this.attributeName = attributeName;
        }
    };

    /**
     * Classes whose instances, or subtypes of them, count as operation holders in
     * isMPMLinkOperationHolder.
     */
    public static enum MPMOperationHolderClass {
        MPMPROCESSPLAN("com.ptc.windchill.mpml.processplan.MPMProcessPlan"),
        MPMOPERATION("com.ptc.windchill.mpml.processplan.operation.MPMOperation"),
        MPMSEQUENCE("com.ptc.windchill.mpml.processplan.sequence.MPMSequence");
        private final String className;
        private Class classObject;

        private MPMOperationHolderClass(final String className) {
            this.className = className;
            try {
                if (MPMLINK_INSTALLED) {
                    classObject = Class.forName(className);
                }
            } catch (ClassNotFoundException CNFE) {
                // ok may not be present
            }
        }

    };

    public static boolean isInstalled() {
        return MPMLINK_INSTALLED;
    }

    public static boolean isPartListInstalled() {
        return PARTLIST_INSTALLED;
    }

    /**
     * A null object is rejected here. Otherwise its runtime class is judged by package prefix or
     * by assignability to an MPMLinkClass entry.
     */
    public static boolean isMPMLinkInstance(final Object object) {
        if (object == null) {
            return false;
        }
        return isMPMLinkType(object.getClass());
    }
    
    /**
     * Loads the finder class and looks up generateMPMStructure only while the cached fields are
     * null. On every call it invokes the method on a fresh instance made by newInstance. Any
     * failure, including a lookup that left the method null, ends in the log, so the caller gets
     * no sign that nothing was generated.
     */
    public static void findAndGenerateMPMStructure(final Class[] parameterTypes, final Object... arguments) throws WTException, IOException {
        // Load the class firstly
        if (null == mpmLinkStructureGeneratorFinderClass) {
            try {
                mpmLinkStructureGeneratorFinderClass = Class.forName(MPMLINK_STRUCTURE_GENERATOR_FINDER_CLASS_NAME);
            } catch (ClassNotFoundException CNFE) {
                log.error("in MPMLinkFacade.findAndGenerateStructure:: class mpmLinkStructureGeneratorFinderClass not found");
            }
        }

        // Now get required method
        if (null == mpmlinkStructureGeneratorFinderMethod && null != mpmLinkStructureGeneratorFinderClass) {           
            try {
                // The Method found here is cached. Later calls with different parameterTypes still
                // invoke this one, so callers must keep the signature the same.
                mpmlinkStructureGeneratorFinderMethod = mpmLinkStructureGeneratorFinderClass.getMethod("generateMPMStructure", parameterTypes);
            } catch (NoSuchMethodException Nsme) {
                log.error("in MPMLinkFacade.findAndGenerateStructure:: method 'generateMPMStructure' could not be found");
            } 
        } 

        //Now invoke the required method and generate the structure
        try {
            mpmlinkStructureGeneratorFinderMethod.invoke(mpmLinkStructureGeneratorFinderClass.newInstance(), arguments);
        } catch (Exception exception) {
            log.error("in MPMLinkFacade.findAndGenerateStructure:: method 'generateMPMStructure' throw exception");
        }     
    }

    /**
     * Asks the finder class whether applicationType is valid. It returns false when the class or
     * method cannot be found, or when the invocation throws.
     */
    public static boolean isValidForApplicationForMPMLink(final String applicationType) throws WTException, IOException {

        boolean isValid = false;

        Class[] parameterTypes = {String.class};
        // Load the class firstly
        if (null == mpmLinkStructureGeneratorFinderClass) {
            try {
                mpmLinkStructureGeneratorFinderClass = Class.forName(MPMLINK_STRUCTURE_GENERATOR_FINDER_CLASS_NAME);
            } catch (ClassNotFoundException CNFE) {
                log.error("in MPMLinkFacade.findAndGenerateStructure:: class mpmLinkStructureGeneratorFinderClass not found");
            }
        }

        // Now get required method
        if (null == isValidMPMLinkApplicationTypeMethod && null != mpmLinkStructureGeneratorFinderClass) {           
            try {
                isValidMPMLinkApplicationTypeMethod = mpmLinkStructureGeneratorFinderClass.getMethod("isValidApplicationType", parameterTypes);
            } catch (NoSuchMethodException Nsme) {
                log.error("in MPMLinkFacade.findAndGenerateStructure:: method 'isValidForApplicationForMPMLink' could not be found");
            } 
        } 

        //Now invoke the required method
        try {
            // The result is unboxed from Boolean. A null return makes the unboxing throw, and the
            // catch below then leaves isValid false.
            isValid = (Boolean)isValidMPMLinkApplicationTypeMethod.invoke(mpmLinkStructureGeneratorFinderClass.newInstance(), applicationType);
        } catch (Exception exception) {
            log.error("in MPMLinkFacade.findAndGenerateStructure:: method 'isValidForApplicationForMPMLink' throw exception");
            exception.printStackTrace();
        }     

        return isValid;
    }

    /**
     * Returns false for null. Otherwise it returns true as soon as the runtime class is one of the
     * loaded holder classes or a subtype of one.
     */
    public static boolean isMPMLinkOperationHolder(final Object object) {
        if (object == null) {
            return false;
        }
        boolean isMPMLinkType = false;

        Class clazz = object.getClass();

        // Only the operation-holder list decides. A class under an MPMLink package prefix, for
        // example com.ptc.windchill.mpml.resource.MPMPlant, is not a holder by that alone.
        for (MPMOperationHolderClass iclass : MPMLinkFacade.MPMOperationHolderClass.values()) {
            if (iclass.classObject != null && iclass.classObject.isAssignableFrom(clazz)) {
                isMPMLinkType = true;
                break;
            }
        }
        return isMPMLinkType;
    }

    /**
     * object must not be null, since getClass is called on it without a check. The result is true
     * only when the given enum entry was loaded and is assignable from the object's class.
     */
    public static boolean isMPMLinkInstance(final MPMLinkFacade.MPMLinkClass iMPMLinkClass, final Object object) {

        boolean result = false;

        if (iMPMLinkClass.classObject != null && iMPMLinkClass.classObject.isAssignableFrom(object.getClass())) {
            result = true;
        }
        return result;
    }

    /**
     * Decides in two stages. First a plain name-prefix test: for example,
     * com.ptc.windchill.mpml.resource.MPMSkill matches at once. Then, for a class outside those
     * packages, it checks assignability to each loaded MPMLinkClass. When MPMLink is not
     * installed, every classObject is null, so only the prefix test can succeed.
     */
    public static boolean isMPMLinkType(final Class clazz) {
        boolean isMPMLinkType = false;
        String className = clazz.getName();

        if (MPMLINK_PACKAGES != null) {
            for (String m : MPMLINK_PACKAGES) {
                if (className.startsWith(m)) {
                    isMPMLinkType = true;
                    break;
                }
            }
        }

        if (!isMPMLinkType) {
            for (MPMLinkClass iclass : MPMLinkClass.values()) {
                if (iclass.classObject != null && iclass.classObject.isAssignableFrom(clazz)) {
                    isMPMLinkType = true;
                    break;
                }
            }
        }
        return isMPMLinkType;
    }

    /**
     * Resolves the reference string through ReferenceFactory and tests the resulting object with
     * the Object overload. A WTException during resolution is printed and yields false.
     */
    public static boolean isMPMLinkRepresentable(final String ref) {

        boolean isRepresentation = false;

        try {
            isRepresentation = isMPMLinkRepresentable(new ReferenceFactory().getReference(ref).getObject());
        } catch (WTException e) {

            e.printStackTrace();
        }
        return isRepresentation;
    }

    public static boolean isMPMLinkRepresentable(final Object obj) {

        boolean isRepresentation = false;
        // All three conditions must hold. A null obj fails the second one because
        // isMPMLinkInstance rejects null.
        if (isInstalled() && isMPMLinkInstance(obj) && (obj instanceof Representable)) {
            isRepresentation = true;
        }

        return isRepresentation;
    }

    /**
     * Maps a Representation back to its representable through RepresentationHelper and tests that
     * object as an operation holder. A null argument, a non-Representation, or a lookup that
     * throws gives false.
     */
    public static boolean isMPMLinkOperationHolderRepresentation(final Persistable ufid) 

    {
        if (ufid != null && ufid instanceof Representation) {
            Representation representation = (Representation)ufid;
            try {
                return isMPMLinkOperationHolder(RepresentationHelper.service.getRepresentable(representation));
            } catch (WTException wte) {
                log.error("Unexpected exception", wte);
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns MPMLink representable's from the input collection.
     * 
     * @param objects
     * @return sub collection
     * @throws WTException
     */
    @SuppressWarnings("unchecked")
    public static WTCollection getMPMLinkRepresentableSubCollection(final WTCollection objects, final boolean addIterations) throws WTException {
        // When MPMLink is not installed, the shared CollectionsHelper.EMPTY_LIST is returned
        // instead of a new list.
        if (isInstalled()) {
            WTCollection result = new WTArrayList();
            for (MPMLinkClass iclass : MPMLinkClass.values()) {
                if (iclass.classObject != null) {
                    // One subCollection pass runs per loaded MPMLinkClass entry. Objects of
                    // classes outside the list are never copied into the result.
                    result.addAll(objects.subCollection(iclass.classObject));
                }
            }

            // With addIterations, every master object in the input adds all of its iterations,
            // fetched through VersionControlHelper, to the result.
            if (addIterations) {
                for (MPMLinkMasterClass masterIClass : MPMLinkMasterClass.values()) {
                    if (masterIClass.classObject != null) {
                        Iterator objectsIter = objects.persistableIterator(masterIClass.classObject, true);
                        while (objectsIter.hasNext()) {
                            Persistable persistable = (Persistable) objectsIter.next();
                            if (persistable instanceof Mastered) {
                                QueryResult qr = VersionControlHelper.service.allIterationsOf((Mastered) persistable);
                                if (qr != null) {
                                    result.addAll(qr);
                                }
                            }
                        }
                    }
                }
            }

            return result;
        } else {
            return CollectionsHelper.EMPTY_LIST;
        }
    }

    /**
     * Returns the name only when the reflective getter yields a String; a null or non-String value
     * gives null. NoSuchMethodException propagates when the class has no such public getter.
     */
    public static String getName(final Object object) throws NoSuchMethodException {
        String name = null;
        Object value = MPMLinkFacade.getAttributeValue(MPMLinkAttribute.NAME.attributeName, object);
        if (value != null && value instanceof String) {
            name = (String) value;
        }
        return name;
    }

    /**
     * Same rule as getName, applied to the number attribute.
     */
    public static String getNumber(final Object object) throws NoSuchMethodException {
        String number = null;
        Object value = MPMLinkFacade.getAttributeValue(MPMLinkAttribute.NUMBER.attributeName, object);
        if (value != null && value instanceof String) {
            number = (String) value;
        }
        return number;
    }

    /**
     * Builds a "width,height,extension" string from three preferences. For example, preferences of
     * 800, 600 and png give "800,600,png". The reference is resolved first, and a WTException from
     * that step propagates.
     */
    public static String getDefaultPVImageParameters(final String contentRef) throws WTException {

        ObjectReference objectRef = (ObjectReference) (new ReferenceFactory()).getReference(contentRef);
        Persistable uFID = objectRef.getObject();

        // These defaults survive only for the reads that had not yet completed when a WTException
        // was thrown. If the width read succeeds and the height read throws, the result mixes the
        // preference width with the default height and extension.
        Integer width = 520;
        Integer height = 520;
        String imageExtensionType = "gif";

        WTContainerRef containerRef = null;
        // containerRef stays null unless the referenced object is a DerivedImage. In that case the
        // preferences are read without a container scope.
        try {
            if (uFID instanceof DerivedImage) {
                containerRef = ((DerivedImage) uFID).getContainerReference();
            }
            width = (Integer) PreferenceHelper.service.getValue(containerRef, "com/ptc/windchill/mpml/pv/image/Width", "WINDCHILL", null);
            height = (Integer) PreferenceHelper.service.getValue(containerRef, "com/ptc/windchill/mpml/pv/image/Height", "WINDCHILL", null);
            imageExtensionType = (String) PreferenceHelper.service.getValue(containerRef, "com/ptc/windchill/mpml/pv/image/Extension", "WINDCHILL", null);
        } catch (WTException ex) {
            log.error("Error in retrieving PVImage Parameters", ex);
        }

        if (log.isDebugEnabled()) {
            log.debug("Preference value for the PV image width is " + width);
            log.debug("Preference value for the PV image height is " + height);
            log.debug("Preference value for the PV image type is " + imageExtensionType);
        }

        // A preference that returns null is appended as the text "null" in its position.
        StringBuffer defaultPVImageParams = new StringBuffer();
        defaultPVImageParams.append(width);
        defaultPVImageParams.append(",");
        defaultPVImageParams.append(height);
        defaultPVImageParams.append(",");
        defaultPVImageParams.append(imageExtensionType);

        return defaultPVImageParams.toString();

    }

    public static Object getAttributeValue(final MPMLinkFacade.MPMLinkAttribute iAttribute, final Object object) throws NoSuchMethodException {
        return getAttributeValue(iAttribute.attributeName, object);
    }

    /**
     * Derives the getter name with WTStringUtilities and invokes it reflectively. getMethod
     * searches public methods only, and the null arguments select the zero-parameter form.
     * Security, access, argument and invocation failures are printed and give null, while a
     * missing getter throws NoSuchMethodException.
     */
    public static Object getAttributeValue(final String attributeName, final Object object) throws NoSuchMethodException {
        Object object2return = null;
        try {
            String getterName = WTStringUtilities.getterName (attributeName);
            object2return = object.getClass().getMethod(getterName, null).invoke(object, null);

        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return object2return;
    }

    /**
     * Does nothing and returns null when MPMLink is not installed. Otherwise it looks up
     * locationUpdate once, caches the Method, and returns its int array. Any lookup or invocation
     * failure is logged and yields null.
     */
    public static int[] updateLocation(final Class[] parameterTypes, final Object... arguments) throws WTException, IOException {

        if (isInstalled()) {
            Class mpmLocationUpdateStructureClass = null;

            if (null == mpmLocationUpdateMethod) {
                try {
                    // The class is held only in this local variable. Once the method is cached,
                    // later calls skip loading the class entirely.
                    mpmLocationUpdateStructureClass = Class.forName(MPM_LOCATION_UPDATE_STRUCTURE_CLASS_NAME);
                    mpmLocationUpdateMethod = mpmLocationUpdateStructureClass.getMethod("locationUpdate", parameterTypes);
                } catch (ClassNotFoundException CNFE) {
                    log.error("in MPMLinkFacade.updateLocation:: class" + MPM_LOCATION_UPDATE_STRUCTURE_CLASS_NAME + " not found");
                } catch (NoSuchMethodException Nsme) {
                    log.error("in MPMLinkFacade.updateLocation:: method 'locationUpdate' could not be found");
                }
            }
            
            try {
                // The receiver is null, so locationUpdate must be static. For an instance method,
                // Method.invoke throws NullPointerException, which is caught, logged and turned
                // into a null result.
                return (int[])mpmLocationUpdateMethod.invoke(null, arguments);
            } catch (Exception exception) {
                log.error("in MPMLinkFacade.updateLocation::", exception);
            }

        }
        return null;
    }

    /**
     * Unlike the methods above, nothing is cached. Each call loads the class, looks up the method,
     * builds a new instance with newInstance, and invokes the method on it. There is no return
     * value, and every failure is only logged.
     */
    public static void callMethod (final String _class, final String _method, Class[] parameterTypes, final Object... arguments) {
        Class clazz = null;
        try {
            clazz = Class.forName(_class);
        } catch (ClassNotFoundException CNFE) {
            log.error("in MPMLinkFacade.callMethod:: class " + _class + "not found");
        }

        Method method = null;
        if (clazz != null) {
            try {
                method = clazz.getMethod(_method, parameterTypes);
            } catch (NoSuchMethodException Nsme) {
                log.error("in MPMLinkFacade.callMethod:: method  " + _method + "not found");
            }
        } else {
            log.error("in MPMLinkFacade.callMethod:: class " + _class + "not found"); 
        }

        // The invocation runs only when both lookups succeeded. If the class is missing, several
        // error lines are written for that single call.
        if (clazz != null && method != null) {
            try {
                method.invoke(clazz.newInstance(), arguments);
            } catch (Exception exception) {
                log.error("in MPMLinkFacade.callMethod:: method " + _method + "not throw exception");
                exception.printStackTrace();
            }
        } else {
            log.error("in MPMLinkFacade.callMethod:: method " + _method + "not throw exception");
        }
    }

    /**
     * Passes the session context and HTTP session to storeSessionData on the Creo View
     * session-copy class through callMethod. The method is looked up by the exact parameter types
     * SessionContext and HttpSession.
     */
    public static void storeSessionData (final SessionContext mpmCtx, final HttpSession httpsession) {
        MPMLinkFacade.callMethod(MPM_SESSION_DATA_COPY_OVER_FOR_CREOVIEW_CLASS_NAME, "storeSessionData", new Class[] {SessionContext.class, HttpSession.class}, mpmCtx, httpsession);
    }

    /**
     * Counterpart of storeSessionData, calling restoreSessionData on the same class with the same
     * parameter types. Like storeSessionData, it fails silently apart from logging.
     */
    public static void restoreSessionData (final SessionContext mpmCtx, final HttpSession httpsession) {
        MPMLinkFacade.callMethod(MPM_SESSION_DATA_COPY_OVER_FOR_CREOVIEW_CLASS_NAME, "restoreSessionData", new Class[] {SessionContext.class, HttpSession.class}, mpmCtx, httpsession);
    }

}
