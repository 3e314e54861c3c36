/*
 * License-profile handler built on the profile import/export base. It forces every import into the
 * exchange (site) container, treats each license profile as enabled, uses
 * "ExportedLicenseProfileInfo" as the root element for both directions, and reports LICENSE as the
 * profile type. A static flag read from local properties chooses between two ways of handling
 * conflicts. When it is off, the parent conflict check raises errors; when it is on,
 * handleProfileInConflict deletes the clashing existing profile. Imports started from the UI are
 * refused before any conflict check runs.
 */
package wt.ixb.handlers.netmarkets;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.facade.ixb.IxbElement;
import wt.fc.PersistenceHelper;
import wt.inf.container.ExchangeContainer;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.ixb.publicforapps.Importer;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.org.Profile;
import wt.org.WTGroup;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTProperties;

/**
 * <code>LicenseProfileExportImportHandler</code> is a handler to perform
 * export and import for
 * {@link wt.org.LicenseProfile LicenseProfiles} to IXB XML
 *
 */
@ExportableType(handlerType="Class", className=wt.org.LicenseProfile.class, superClass=wt.ixb.handlers.netmarkets.AbstractProfileExportImportHandler.class, generateCode=false, rootTag="ExportedLicenseProfileInfo")
public class LicenseProfileExportImportHandler extends _LicenseProfileExportImportHandler {
    
    private static Logger logger = LogR.getLogger(LicenseProfileExportImportHandler.class.getName());
    
    /**
     * A separate logger whose name ends in ".warning" is set to WARN in the static block, so the
     * override warnings below are logged no matter what level the main logger has.
     */
    private static Logger warnLogger = LogR.getLogger(LicenseProfileExportImportHandler.class.getName() + ".warning");
    
    /** The resource file used for license profiles. */
    private static final String LICENSE_GROUP_RESOURCE = "wt.org.licenseGroupResource";
    
    /** Flag for whether to delete conflicting profiles instead of throwing an error. */
    private static final boolean DELETE_CONFLICTING_PROFILE;
    
    static {
        warnLogger.setLevel(Level.WARN);
        WTProperties localProperties;
        try {
            localProperties = WTProperties.getLocalProperties();
        } catch (Throwable t) {
            logger.error("", t);
            throw new ExceptionInInitializerError(t);
        }
        // The flag defaults to true when the property is not set, so conflicting profiles are
        // deleted unless this is turned off.
        DELETE_CONFLICTING_PROFILE = localProperties.getProperty("wt.ixb.handlers.netmarkets.licenseprofile.deleteConflictingProfile", true);
    }

    /**
     * Rejects the import when the load was started from the UI.
     * 
     */
	public void checkConflicts(IxbElement en, Importer importer)
        throws WTException {
		
        // The context value is compared by reference with Boolean.TRUE. The import is refused with
        // key "133" only in that case; a missing entry lets it continue.
        if ( Boolean.TRUE== MethodContext.getContext().get(LOAD_FROM_UI) ) {
            throw new WTException(NMIxResources.class.getName(), "133", null);
        }
    	
		super.checkConflicts(en, importer);
	}

    	
    /**
     * <code>checkConflictsForProfileType</code> calls the parent method only if the
     * DELETE_CONFLICTING_PROFILE flag is disabled.
     * 
     * @param importer - used to find target container
     * @param incomingProfile - the profile being imported
     * @throws WTException - is thrown if profiles conflict.
     */
    protected void checkConflictsForProfileType(Importer importer, WTGroup incomingProfile)
    throws WTException {
        // With deletion enabled, the parent check is skipped so conflicts reach
        // handleProfileInConflict instead of raising an error.
        if (!DELETE_CONFLICTING_PROFILE) {
            super.checkConflictsForProfileType(importer, incomingProfile);
        }
    }
    
    /**
     * <code>handleProfileInConflict</code> deletes the <code>profile</code> argument and any
     * active old View And Print Only license profiles if
     * <code>DELETE_CONFLICTING_PROFILE</code> is <code>true</code>.
     */
    protected void handleProfileInConflict(WTGroup profileGroup) throws WTException {
        if (DELETE_CONFLICTING_PROFILE) {
            // Only when the incoming group's name equals the localized View and Print Only license
            // name (install locale) is the old View and Print Only profile looked up in the
            // exchange container and deleted if present.
            if (profileGroup.getName().equals(WTMessage.getLocalizedMessage(LICENSE_GROUP_RESOURCE, "PTCViewandPrintOnlyLicense", null, getInstallLocale()))) {
                ExchangeContainer exchange = WTContainerHelper.service.getExchangeContainer();
                WTGroup existingOldVPLicenseProfile = getProfileGroup(WTMessage.getLocalizedMessage(LICENSE_GROUP_RESOURCE, "OLD_VIEW_AND_PRINT_ONLY_PROFILE", null, getInstallLocale()), exchange, true);
                if (existingOldVPLicenseProfile != null) {
                    WTContainerHelper.service.deleteProfileGroup(existingOldVPLicenseProfile);
                }
            }
            
            List<WTGroup> incomingProfileList = getProfilesInConflict();
            // Only the first existing profile that matches both name and container is deleted. The
            // break right after the removal ends the loop before the iterator can see the changed
            // list.
            for (WTGroup incomingProfile : safeIterator(incomingProfileList)) {
                if (incomingProfile.getName().equals(profileGroup.getName()) && incomingProfile.getContainerReference().equals(profileGroup.getContainerReference())) {
                    warnLogger.warn(
                            "\nWARNING: An existing profile \"" 
                            + incomingProfile.getName() 
                            + "\" (" 
                            + PersistenceHelper.getObjectIdentifier(incomingProfile)
                            + ") conflicts with the license profile being created. The existing "
                            + "profile will be deleted and replaced by the new license profile"
                    );
                    WTContainerHelper.service.deleteProfileGroup(incomingProfile);
                    incomingProfileList.remove(incomingProfile);
                    break;
                }
            }
        }
    }
    
    protected boolean getProfileEnabledValueInImport(IxbElement root)
    throws WTException {
        // A disabled value in the XML is only logged, and the method returns true either way.
        if (!super.getProfileEnabledValueInImport(root)) {
            String profileName=root.getValue("name");
            warnLogger.warn(
                    "\nWARNING: The XML for License Profile \""  + profileName + "\" has an incompatible value\n" +
                    "of \"false\" for the \"enabled\" attribute of its \"profileID\" element.\n" +
                    "License Profiles cannot be marked disabled. " +
                    "The current value will be ignored.");
        }
    	return true;
    }

    protected WTContainer getContainerForImport(Importer importer) 
    throws WTException {
        ExchangeContainer exchangeContainer = WTContainerHelper.service.getExchangeContainer();
        WTContainer importRequestedExchangeContainer = super.getContainerForImport(importer);
        // A request for any other container logs a warning, but the import still goes to the
        // exchange container.
        if (!exchangeContainer.equals(importRequestedExchangeContainer)) {
            warnLogger.warn(
                    "\nWARNING: License profiles must be loaded at the site-level only.\n" +
                    "The container provided, \"" + importRequestedExchangeContainer.getName() + "\", will be ignored.");
        }
        return exchangeContainer;
    }

    /**
     * Import and export both use "ExportedLicenseProfileInfo" as the root name.
     */
    protected String getRootXMLElementNameForImport() {
        return "ExportedLicenseProfileInfo";
    }

    protected String getRootXMLElementNameForExport() {
        return "ExportedLicenseProfileInfo";
    }
    
    protected Profile.Type getProfileTypeForImport() {
        return Profile.Type.LICENSE;
    }

    /**
     * Return the iterable passed in or an empty iterable if the supplied argument is null.
     */
    private static <T> Iterable<T> safeIterator(Iterable<T> supplied) {
        // A null list becomes an empty one, so the conflict loop then runs zero times.
        return (supplied == null ? Collections.<T>emptyList() : supplied);
    }

    /**
     * <code>getInstallLocale</code> returns the Locale applicable to loading.
     * 
     * @return java.util.Locale
     */
    private Locale getInstallLocale() {
        String locale = null;
        try {
            locale = WTProperties.getLocalProperties().getProperty("wt.locale.baseData");
        } catch (IOException e) {
            locale = null;
        }
        // Example: "fr" gives new Locale("fr"). A missing or empty value, or an IOException while
        // reading properties, falls back to the JVM default locale.
        return locale == null || locale.isEmpty() ? Locale.getDefault() : new Locale(locale);
    }
    
}
