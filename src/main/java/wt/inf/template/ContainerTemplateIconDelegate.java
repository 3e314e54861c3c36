/*
 * Supplies icon selectors for container templates and reads and writes its own externalized form.
 * A static initializer builds a map from container class name to icon path and resolves the
 * containerClassName attribute identifier. Both the standard and the open selector come from one
 * lookup: it takes the container class name from the template object, else from its type instance,
 * else uses the organization container, then falls back to a localized type icon. On reading, a
 * leading version long picks either the current format or the older-format path.
 */
package wt.inf.template;

import com.ptc.core.meta.common.AttributeTypeIdentifier;
import com.ptc.core.meta.type.common.TypeInstance;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import wt.fc.EvolvableHelper;
import wt.fc.IconDelegate;
import wt.fc.fcResource;
import wt.inf.container.OrgContainer;
import wt.inf.library.WTLibrary;
import wt.log4j.LogR;
import wt.pdmlink.PDMLinkProduct;
import wt.pds.PDSObjectInput;
import wt.projmgmt.admin.Project2;
import wt.session.SessionHelper;
import wt.type.TypedUtility;
import wt.util.IconSelector;
import wt.util.WTException;

/**
 * Icon delegate for container templates; picks the icon by the template's container class name.
 */

public class ContainerTemplateIconDelegate extends IconDelegate implements
        Externalizable {

    private static final String RESOURCE = "wt.inf.template.templateResource";
    private static final String CLASSNAME = ContainerTemplateIconDelegate.class.getName();

    static final long serialVersionUID = 1;

    /**
     * Written first by writeExternal; readVersion compares the leading long with this value to
     * choose the current-format reader.
     */
    public static final long EXTERNALIZATION_VERSION_UID = -8198697059698495621L;

    /** version unique identifier for external serialization - previous version**/
    protected static final long OLD_FORMAT_VERSION_UID = -8707553370578194438L;

    /**
     * map from container class name to icon path
     */
    private static Map iconMap;

    /**
     * Resource bundle name used for the error raised when getIconSelector has nothing to inspect.
     */
    private static final String FC_RESOURCE;

    /**
     * Identifies containerClassName on DefaultWTContainerTemplate; initAttributes requests it, and
     * getIconSelector reads it from the type instance when no template object is loaded.
     */
    private static AttributeTypeIdentifier CONTAINER_CLASSNAME_ATI;

    private static Logger log = LogR.getLogger(CLASSNAME);

    static {
        // Any Throwable here is logged and rethrown as ExceptionInInitializerError, so a failed
        // lookup leaves the class unusable rather than half initialized.
        try {
            String imageFolder = "wtcore/images/";
            Map tempMap = new HashMap();
            tempMap.put(OrgContainer.class.getName(), imageFolder + "orgcontext_tem.gif");
            tempMap.put(Project2.class.getName(), imageFolder + "projcontext_tem.gif");
            tempMap.put(GeneratorConstants.PROGRAM_CLASS_NAME, "netmarkets/images/program_tem.gif");
            tempMap.put(WTLibrary.class.getName(), imageFolder + "libcontext_tem.gif");
            tempMap.put(PDMLinkProduct.class.getName(), imageFolder + "prodcontext_tem.gif");
            tempMap.put(GeneratorConstants.QMS_CLASS_NAME, "netmarkets/images/qms.png");
            tempMap.put(GeneratorConstants.UDI_LIBRARY_CLASS_NAME, "netmarkets/images/udi_library.png");
            // iconMap is static, so every delegate instance shares this one map.
            iconMap = new HashMap(tempMap);
            FC_RESOURCE = fcResource.class.getName();
            CONTAINER_CLASSNAME_ATI =
                    (AttributeTypeIdentifier) getIdentifier("containerClassName",
                            DefaultWTContainerTemplate.class.getName());
        } catch (Throwable throwable) {
            ExceptionInInitializerError ex =
                    new ExceptionInInitializerError("Error in the static.initialization " +
                            CLASSNAME);
            log.error("Error in the static.initialization " +
                    CLASSNAME, throwable);
            throw ex;
        }
    }

    public ContainerTemplateIconDelegate() {
        super();
    }


    public void writeExternal(ObjectOutput out) throws IOException {
        // The version long must come before the superclass data, because readExternal reads it
        // first to decide how to parse the rest.
        out.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(out);
    }

    public void readExternal(ObjectInput in) throws IOException,
            ClassNotFoundException {
        long version = in.readLong();
        readVersion(this, in, version, false, false);
    }

    /**
     * Reads the current format directly; any other version goes through the old-format reader.
     */
    protected boolean readVersion(ContainerTemplateIconDelegate customThis, ObjectInput input, long version, boolean mkey, boolean localonly)
            throws IOException,
            ClassNotFoundException {
        boolean rslt = true;

        // Current format: only superclass data follows, read by the private reader.
        if (version == EXTERNALIZATION_VERSION_UID) {
            rslt  = readVersion_8198697059698495621L(input, version, localonly);
        }
        else {
            rslt = readOldVersion(input, version,mkey,localonly);
            // Blobs read through persistence in an older format are flagged for rewrite, so they
            // are next saved in the current format.
            if (input instanceof PDSObjectInput) {
                EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
            }
        }

        return rslt;
    }

    private boolean readOldVersion(ObjectInput input, long version , boolean mkey,boolean localonly)
            throws IOException, ClassNotFoundException {
        boolean rslt = true;

        // When the version equals OLD_FORMAT_VERSION_UID nothing more is read and true is
        // returned.
        if (version != OLD_FORMAT_VERSION_UID) {
            // not the previous format, let the superclass read it
            if (localonly) {
                throw new InvalidClassException(CLASSNAME,"Local class not compatible: " + "stream classdesc " +
                        "externalizationVersionUID=" + version + " local class externalizationVersionUID="
                        + EXTERNALIZATION_VERSION_UID);
            }
            rslt = super.readVersion(this, input, version,false,false);
            // Unless mkey is set or the version is the excluded literal, a second version long
            // follows; reading it with localonly true makes the current-format reader skip
            // super.readExternal, since the superclass data was already consumed.
            if (rslt && ! mkey && version != -2915488210975858222L) {
                long secondVersion = input.readLong();
                readVersion(this, input, secondVersion, false, true);
            }
        }

        return rslt;
    }


    //////////////////////////
    //	icon related methods
    /////////////////////////

    public IconSelector getStandardIconSelector() throws WTException,
            IllegalAccessException, InvocationTargetException {
        return getIconSelector();
    }

    public IconSelector getOpenIconSelector() throws WTException,
            IllegalAccessException, InvocationTargetException {
        return getIconSelector();
    }

    ///////////////////
    //	private methods
    ///////////////////
    private boolean readVersion_8198697059698495621L
            (ObjectInput input, long version, boolean localonly)
            throws IOException, ClassNotFoundException {

        if (! localonly) {
            super.readExternal(input);
        }

        return true;
    }

    private IconSelector getIconSelector() throws WTException,
            IllegalAccessException,
            InvocationTargetException {
        String containerClassName = null;
        DefaultWTContainerTemplate dct = (DefaultWTContainerTemplate) getObject(false);
        TypeInstance instance = getTypeInstanceObject();
        // With no template, target class or type instance there is nothing to inspect, so an
        // fcResource error is thrown.
        if ((dct == null) && (getTargetClass() == null) && (instance == null)) {
            throw new WTContainerTemplateException(FC_RESOURCE, "33", null);
        }
        if (dct != null) {
            containerClassName = dct.getContainerClassName();
        }
        else {
            String className = null;
            if(instance != null)
                className = (String)instance.get(CONTAINER_CLASSNAME_ATI);
            if (className != null) {
                containerClassName = className;
            }
            else {
                // Also reached when only a target class is set and there is no type instance.
                containerClassName = OrgContainer.class.getName();
            }
        }
        String iconName = (String) iconMap.get(containerClassName);
        // Class names missing from the map, such as other container types, get the localized type
        // icon for the session locale.
        if (iconName == null) {
            iconName = TypedUtility.getLocalizedTypeIcon(containerClassName, SessionHelper.getLocale());
        }
        return new IconSelector(iconName);
    }

    /* (non-Javadoc)
     * @see wt.fc.IconDelegate#initAttributes(java.util.Set)
     */
    protected void initAttributes(Set<AttributeTypeIdentifier> set) {
        super.initAttributes(set);
        // Adds containerClassName to the requested attributes so the type instance carries it for
        // getIconSelector.
        set.add(CONTAINER_CLASSNAME_ATI);
    }

    /**
     * Replaces the static map for all instances of this class, not only this one.
     */
    protected void setIconMap (Map customMap) {
        iconMap = customMap;
    }
}
