/*
 * Resolves an import conflict about a newer lifecycle template iteration. In BAC context it
 * defaults to RETRY_IMPORT and offers ITERATE_LCT and RETRY_IMPORT, plus SKIP_OBJECT_IMPORT in
 * selective mode. The Importer overloads store these in the inherited DEFAULT_RESOLUTION and
 * AVAILABLE_RESOLUTION fields before returning the no-argument getters, so the context check must
 * come first. resolve does no work of its own for either choice and only reports TRUE.
 */
package wt.ixb.conflictFramework.conflictResolution.resolver;

import java.util.HashSet;

import org.apache.log4j.Logger;

import wt.conflict.ResolutionType;
import wt.facade.ixb.IxbElement;
import wt.ixb.conflictFramework.conflictResolution.IXBConflictResolution;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforapps.contextData.IXApplicationContext;
import wt.log4j.LogR;
import wt.util.WTException;

public class IterateNewerIterationLCTResolver extends BACConflictResolver
{

    private static final String CLASSNAME = IterateNewerIterationLCTResolver.class.getName();

    /** Used to get logging **/
    private static final Logger logger = LogR.getLogger(CLASSNAME);

    /**
     * Only BAC context sets the default to RETRY_IMPORT. Other contexts leave the inherited field
     * as it was.
     */
    @Override
    public ResolutionType getDefaultResolution(Importer importer)
            throws WTException
    {
        IXApplicationContext context = (importer.getContextData()).getIXApplicationContext();
        if(IXApplicationContext.BAC.equals(context))
        {
            DEFAULT_RESOLUTION = IXBConflictResolution.RETRY_IMPORT;
        }
        return this.getDefaultResolution();
    }

    /**
     * Outside BAC the inherited set is returned unchanged. In BAC it holds two resolutions, or
     * three in selective mode.
     */
    @Override
    public HashSet<ResolutionType> getAllResolutions(Importer importer) throws WTException
    {
        IXApplicationContext context = (importer.getContextData()).getIXApplicationContext();
        if(IXApplicationContext.BAC.equals(context))
        {
        	// Clear the shared set so resolutions of a previous conflict are not kept
        	AVAILABLE_RESOLUTION.clear();
            AVAILABLE_RESOLUTION.add(IXBConflictResolution.ITERATE_LCT);
            AVAILABLE_RESOLUTION.add(IXBConflictResolution.RETRY_IMPORT);
            if(IXApplicationContext.SELECTIVEMODE.equals(context.getSubContext()))
            {
                AVAILABLE_RESOLUTION.add(IXBConflictResolution.SKIP_OBJECT_IMPORT);
            }
        }

        return this.getAllResolutions();
    }

    /**
     * RETRY_IMPORT and ITERATE_LCT both return Boolean.TRUE without using the element, the
     * importer or the resolution data. Any other resolution, SKIP_OBJECT_IMPORT included, goes to
     * the superclass.
     */
    @Override
    public Object resolve(ResolutionType resolution, IxbElement element, Importer importer, Object[] resolutionData) throws WTException
    {
    	 Object result = null;
         if(IXBConflictResolution.RETRY_IMPORT.equals(resolution))
         {
             result = Boolean.TRUE;
         }
         else if(IXBConflictResolution.ITERATE_LCT.equals(resolution))
         {
        	 result = Boolean.TRUE;
         }
         else
         {
             // handle all other resolutions from super class
             result = super.resolve(resolution, element, importer,resolutionData);
         }
         return result;
    }

}
