package wt.ixb.conflictFramework.conflictResolution.resolver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import wt.conflict.ResolutionType;
import wt.facade.ixb.IxbElement;
import wt.fc.ObjectIdentifier;
import wt.ixb.conflictFramework.conflictResolution.IXBConflictResolution;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforapps.contextData.IXApplicationContext;
import wt.method.MethodContext;
import wt.util.WTException;

/**
 * Conflict Resolution Strategies scenario     <ol> <li>Scenario: Renaming
 * type when contentSchema.xml is imported in BAC and same type name with
 * different content schema ID is already present in the target system. Conflict
 * Description:     The provided content schema is different from the one in
 * the target system and the system could not determine the cause for this
 * inconsistency. Resolution Strategies:     (a) RETRY_IMPORT: This resolution
 * will initiate Import again for the same Dataset.     (b)
 * RENAME_TYPE:&nbsp;&nbsp;  The element is cached as a rename candidate.
 * (c) SKIP_OBJECT_IMPORT: available in selective mode only.</li>
 * </ol>
 * 
 */
public final class BACTypeRenameResolver
        extends BACConflictResolver
{

    /**
     * Only a BAC context writes RENAME_TYPE into the inherited DEFAULT_RESOLUTION field. In any
     * other context the field keeps its earlier value, and the no-argument getter returns that
     * value.
     */
    @Override
    public ResolutionType getDefaultResolution(Importer importer)
            throws WTException
    {
        IXApplicationContext context =
                (importer.getContextData()).getIXApplicationContext();
        if (IXApplicationContext.BAC.equals(context))
        {
            DEFAULT_RESOLUTION = IXBConflictResolution.RENAME_TYPE;
        }
        return this.getDefaultResolution();
    }

    /**
     * Logically, this method will provide all the possible resolutions for this
     * conflict
     * 
     * @param importer
     * @return
     * @throws wt.util.WTException
     */
    @Override
    public HashSet<ResolutionType> getAllResolutions(Importer importer)
            throws WTException
    {
        IXApplicationContext context =
                (importer.getContextData()).getIXApplicationContext();
        if (IXApplicationContext.BAC.equals(context))
        {
            // Clearing first keeps entries from an earlier call out of the set. SKIP_OBJECT_IMPORT
            // is offered only in the selective subcontext.
            AVAILABLE_RESOLUTION.clear();
            AVAILABLE_RESOLUTION.add(IXBConflictResolution.RENAME_TYPE);
            AVAILABLE_RESOLUTION.add(IXBConflictResolution.RETRY_IMPORT);
            if (IXApplicationContext.SELECTIVEMODE.equals(
                    context.getSubContext()))
            {
                AVAILABLE_RESOLUTION.add(
                        IXBConflictResolution.SKIP_OBJECT_IMPORT);
            }
        }
        // Outside BAC the inherited set is returned as it stands.
        return this.getAllResolutions();
    }

    /**
     * Perform the resolution - based on resolution type, different strategy of
     * resolution would come
     * 
     * @param resolution
     * @param element
     * @param importer
     * @param resolutionData
     * @return
     * @throws wt.util.WTException
     */
    @Override
    public Object resolve(ResolutionType resolution, IxbElement element,
            Importer importer, Object[] resolutionData)
            throws WTException
    {

        Object result = null;
        // Retry does no work here and returns TRUE; nothing is cached.
        if (IXBConflictResolution.RETRY_IMPORT.equals(resolution))
        {
            result = Boolean.TRUE;
        }
        else if (IXBConflictResolution.RENAME_TYPE.equals(resolution))
        {
            // cache the rename candidates
            cacheRenameCandidate(element, importer, resolutionData);
            // TRUE is returned only after the candidate is cached. A failure while caching
            // propagates instead.
            result = Boolean.TRUE;
        }
        else
        {
            // handle all other resolutions in super class
            result = super.resolve(resolution, element, importer,
                    resolutionData);
        }
        return result;
    }

    /**
     * resolutionData must hold the candidate IxbElement at index 0 and its ObjectIdentifier at
     * index 1. A shorter array throws ArrayIndexOutOfBoundsException, and other types throw
     * ClassCastException.
     */
    private void cacheRenameCandidate(IxbElement element, Importer importer,
            Object[] resolutionData)
            throws WTException
    {

        IxbElement candidate = (IxbElement) resolutionData[0];
        ObjectIdentifier ref = (ObjectIdentifier) resolutionData[1];

        // The map lives in the MethodContext under "RENAME_CANDIDATES", so all rename resolutions
        // in the same method context add to one map.
        @SuppressWarnings("unchecked")
        Map<IxbElement, ObjectIdentifier> candidateList =
                (Map<IxbElement, ObjectIdentifier>) MethodContext.getContext().get(
                "RENAME_CANDIDATES");

        // The map is created with the first candidate. A candidate already in it has its
        // identifier replaced by the newer one.
        if (candidateList == null)
        {
            candidateList =
                    new HashMap<IxbElement, ObjectIdentifier>();
            MethodContext.getContext().put(
                    "RENAME_CANDIDATES", candidateList);
        }

        // cache the rename candidates
        candidateList.put(candidate, ref);
    }
}
