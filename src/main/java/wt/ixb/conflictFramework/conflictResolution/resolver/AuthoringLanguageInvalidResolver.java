package wt.ixb.conflictFramework.conflictResolution.resolver;

import java.util.HashSet;

import wt.conflict.ResolutionType;
import wt.facade.ixb.IxbElement;
import wt.ixb.conflictFramework.conflictResolution.IXBConflictResolution;
import wt.ixb.publicforapps.Importer;
import wt.util.WTException;

/**
 * Conflict Resolution Strategies scenario     <ol> <li>Scenario: Authoring
 * Language is invalid Conflict Description:     This conflict is occurred
 * Translatable Object is imported with invalid Authoring language. If this
 * conflict occurs the Import of that Object will not be allowed by default.
 * Resolution Strategies:     (a) SKIP_OBJECT_IMPORT: This strategy will
 * enable user to skip import of single Translatable Object.     (b)
 * ABORT_TRANSLATABLE_IMPORT: This strategey will abort entire data
 * import.</li> </ol>
 */
public class AuthoringLanguageInvalidResolver
        extends AuthoringLanguageNotSpecifiedResolver
{

    // Default Resolution for this conflict
    static ResolutionType DEFAULT_RES = IXBConflictResolution.ABORT_TRANSLATABLE_IMPORT;

    // Available resolutions list
    static HashSet<ResolutionType> AVAILABLE_RES = new HashSet<ResolutionType>(
            2);

    // Resource
    private static final String RESOURCE = "wt.ixb.conflictFramework.conflictResolution.IXConflictMessgRB";

    /**
     * These fields hide the parent's static fields of the same names. That is why this class
     * offers only abort and skip, and IMPORT_TRANSLATABLE_OBJECT is not in its list.
     */
    static
    {
        // Adding resolutions to this HashSet
        AVAILABLE_RES.add(DEFAULT_RES);
        AVAILABLE_RES.add(IXBConflictResolution.SKIP_OBJECT_IMPORT);
    }

    @Override
    public HashSet<ResolutionType> getAllResolutions()
            throws WTException
    {
        // Returns the static set itself, not a copy, so every instance of this class shares it.
        return AVAILABLE_RES;
    }

    @Override
    public ResolutionType getDefaultResolution()
            throws WTException
    {
        return DEFAULT_RES;
    }

    @Override
    public Object resolve(ResolutionType resolution, IxbElement element,
            Importer importer, Object[] resolutionData)
            throws WTException
    {
        // Local Variable
        Object resolutionResult = null;
        ResolutionType resultType = resolution;

        // Abort throws message key "10" from RESOURCE with no arguments. This ends the whole
        // import, not just this object.
        if (IXBConflictResolution.ABORT_TRANSLATABLE_IMPORT.equals(resultType))
        {
            // Set error msg for WT Exception
            String[] message =
            {
            };
            throw new WTException(
                    RESOURCE,
                    "10",
                    message);
        }

        // Skip and every other resolution go to the parent. The parent still returns TRUE for
        // IMPORT_TRANSLATABLE_OBJECT, even though this class does not list it.
        resolutionResult = super.resolve(resolution, element, importer,
                resolutionData);
        return resolutionResult;
    }
}
