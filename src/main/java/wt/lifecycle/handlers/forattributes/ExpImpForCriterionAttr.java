/*
 * Exports a Criterion's object identifier, assertion text and satisfied flag as element values,
 * and on import writes the assertion and satisfied flag back onto each object of a batch in place.
 */
package wt.lifecycle.handlers.forattributes;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.List;

import org.apache.log4j.Logger;

import wt.facade.ixb.IxbElement;
import wt.ixb.bac.BACIXBHelper;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.lifecycle.Criterion;
import wt.log4j.LogR;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * This class is an attribute handler for exporting/importing a single Criterion object.
 * 
 */
@ExportableType(handlerType = "Attribute", className = Criterion.class, 
                 generateCode = true, rootTag = "criterion")

public class ExpImpForCriterionAttr extends _ExpImpForCriterionAttr
{
	private static final String CLASSNAME = ExpImpForCriterionAttr.class.getName();
	private static Logger logger = LogR.getLogger(CLASSNAME);

	@Override
	public void exportAttribute(Object obj, IxbElement element, Exporter expCtx) throws WTException
	{
		BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "exportAttributes", "Begin");		
		Criterion criterion= (Criterion)obj;
		element.addValue("ObjectID/localId", criterion.getPersistInfo().getObjectIdentifier().toString());
		element.addValue("assertion", criterion.getAssertion());
		// The flag is added as a boolean, and import reads it back as a string.
		element.addValue("satisfied", criterion.isSatisfied());	
		BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "exportAttribute", "End");
	}

	@Override
	public void importAttributeBatch(List<IxbHndHelper.ElementObjectPair> attributeElementObjectPairs, Importer impCtx) throws WTException
	{
		BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "importAttributeBatch", "Begin");
		
		for (IxbHndHelper.ElementObjectPair pair : attributeElementObjectPairs) 
		{
			IxbElement e = pair.element;
			Criterion obj = (Criterion) pair.object;
			String assertion = e.getValue("assertion");
			String sat = e.getValue("satisfied");
			// parseBoolean gives true only for "true" in any letter case; a missing value (null)
			// or any other text, such as "yes", gives false.
			boolean satisfied = Boolean.parseBoolean(sat);
			try
			{
				// A property veto is wrapped in WTException, so the batch stops at the first
				// failing pair while pairs already handled keep their new values.
				obj.setAssertion(assertion);
				obj.setSatisfied(satisfied);
			}
			catch(WTPropertyVetoException wpe)
			{
				throw new WTException(wpe);
			}
		}
		BACIXBHelper.logMethodBeginEnd(logger, CLASSNAME, "importAttributeBatch", "End");
	}
}
