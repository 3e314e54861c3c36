package wt.ixb.conflictFramework.conflictResolution.resolver;

import java.util.HashSet;

import wt.conflict.ResolutionType;
import wt.facade.ixb.IxbElement;
import wt.ixb.conflictFramework.conflictResolution.IXBConflictResolution;
import wt.ixb.publicforapps.Importer;
import wt.util.WTException;

/**
 * Conflict Resolution Strategies scenario     <ol> <li>Scenario: Authoring
 * Language not specified in data to be imported Conflict Description:     This
 * conflict is occurred when Translatable Object is imported but containing
 * Authoring language is not provided. The user can proceed with the Import or
 * Abort it. Resolution Strategies:
 * (a) IMPORT_TRANSLATABLE_OBJECT: This resolution will proceed with the
 * import of the Translatable Object. (b) ABORT_TRANSLATABLE_IMPORT: This
 * strategey will abort entire data import.</li> </ol>
 */
public class AuthoringLanguageNotSpecifiedResolver
        extends IXMultiObjectConflictResolver
{

    // Default Resolution for this conflict
    static ResolutionType DEFAULT_RES = IXBConflictResolution.IMPORT_TRANSLATABLE_OBJECT;

    // Available resolutions list
    static HashSet<ResolutionType> AVAILABLE_RES = new HashSet<ResolutionType>(
            2);

    // Resource
    private static final String RESOURCE = "wt.ixb.conflictFramework.conflictResolution.IXConflictMessgRB";

    /**
     * The set is sized for its two entries: the default, import, plus abort. The subclass declares
     * its own fields of the same names, so changes here do not alter its choices.
     */
    static
    {
        // Adding resolutions to this HashSet
        AVAILABLE_RES.add(DEFAULT_RES);
        AVAILABLE_RES.add(IXBConflictResolution.ABORT_TRANSLATABLE_IMPORT);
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

        // TRUE tells the caller to go on importing the object even though no authoring language
        // was given.
        if (IXBConflictResolution.IMPORT_TRANSLATABLE_OBJECT.equals(resultType))
        {
            // proceed with the import
            resolutionResult = Boolean.TRUE;
        }
        else if (IXBConflictResolution.ABORT_TRANSLATABLE_IMPORT.equals(
                resultType))
        {
            // Set error msg for WT Exception
            String[] message =
            {
            };
            // Abort throws message key "10" from RESOURCE with an empty argument array, which
            // stops the whole import.
            throw new WTException(
                    RESOURCE,
                    "10",
                    message);
        }
        else
        {
            // Any resolution other than import or abort is left to IXMultiObjectConflictResolver.
            resolutionResult = super.resolve(resolution, element, importer,
                    resolutionData);
        }
        return resolutionResult;
    }
}
