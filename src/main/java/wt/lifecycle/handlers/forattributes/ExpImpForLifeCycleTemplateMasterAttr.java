/*
 * Writes a LifeCycleTemplateMaster into a child element named LifeCycleTemplateMaster, holding its
 * identifier, BAC info, name, description, optional series and supported class. Import takes one
 * such element per call, rejects any other tag, resolves the container from the path in
 * objectContainerPath, sets the master's properties, and then records the BAC create and modify
 * stamps in the transaction map. Unlike batch handlers, importAttribute returns the updated
 * master.
 */
package wt.lifecycle.handlers.forattributes;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import org.apache.log4j.Logger;

import wt.facade.ixb.IxbElement;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.ixb.bac.BACIXBHelper;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.lifecycle.LifeCycleTemplateMaster;
import wt.log4j.LogR;
import wt.pds.AbstractPersistableList;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

@ExportableType(handlerType = "Attribute", 
                 className = LifeCycleTemplateMaster.class, 
                 generateCode = false)
public class ExpImpForLifeCycleTemplateMasterAttr extends _ExpImpForLifeCycleTemplateMasterAttr
{
  private static final String CLASSNAME = ExpImpForLifeCycleTemplateMasterAttr.class.getName();
  private static Logger logger = LogR.getLogger(CLASSNAME);

  @Override
  public void exportAttribute(Object obj, IxbElement element, Exporter expCtx)
    throws WTException
  {
    BACIXBHelper.logMethodBeginEnd(logger, ExpImpForLifeCycleTemplateMasterAttr.class.getName(), "exportAttribute", "Begin");

    // Values go into a child element, and the import tag check expects exactly this tag name on
    // the element it receives.
    IxbElement localElement = element.addElement("LifeCycleTemplateMaster");

    LifeCycleTemplateMaster master = (LifeCycleTemplateMaster)obj;

    localElement.addValue("ObjectID/localId", master
      .getPersistInfo().getObjectIdentifier().toString());
    
    // BAC info is exported here, and on import updateMasterTimeStamp reads BACInfo/createStamp and
    // BACInfo/modifyStamp from the element.
    BACIXBHelper.exportBACInfo(master, localElement, expCtx);
    
    localElement.addValue("name", master.getName());
    localElement.addValue("description", master.getDescription());
    // Series is written only when set, so on import it reads as null and setSeries is skipped.
    if(master.getSeries() != null)
      localElement.addValue("series", master.getSeries());
    localElement.addValue("supportedClass", master.getSupportedClass());

    BACIXBHelper.logMethodBeginEnd(logger, ExpImpForLifeCycleTemplateMasterAttr.class.getName(), "exportAttribute", "End");
  }

  @Override
  public Object importAttribute(Object obj, IxbElement localElement, Importer impCtx)
    throws WTException
  {
    BACIXBHelper.logMethodBeginEnd(logger, ExpImpForLifeCycleTemplateMasterAttr.class.getName(), "importAttribute", "Begin");

    LifeCycleTemplateMaster master = (LifeCycleTemplateMaster)obj;

    // The tag is compared without regard to letter case, so "lifecycletemplatemaster" is also
    // accepted.
    if (!localElement.getTag().equalsIgnoreCase("LifeCycleTemplateMaster")) {
      throw new WTException("Invalid master element");
    }

    String name = localElement.getValue("name");
    String container = localElement.getValue("objectContainerPath");
    String containerVal = container;
    String description = localElement.getValue("description");
    String series = localElement.getValue("series");
    String supportedClass = localElement.getValue("supportedClass");

    // The container is looked up by path before any property is set, so a lookup failure leaves
    // the master unchanged.
    WTContainer cont = (WTContainer)WTContainerHelper.service.getByPath(containerVal).getObject();
    try
    {
      master.setContainer(cont);
      master.setName(name);
      master.setDescription(description);
      if(series != null)
              master.setSeries(series);
      master.setSupportedClass(supportedClass);

      // Timestamps are recorded only after every property setter has succeeded.
      updateMasterTimeStamp(localElement, master);
    }
    catch (WTPropertyVetoException wpe) {
      throw new WTException(wpe);
    }

    BACIXBHelper.logMethodBeginEnd(logger, ExpImpForLifeCycleTemplateMasterAttr.class.getName(), "importAttribute", "End");
    return master;
  }

  /**
   * Both stamps must be present under BACInfo in the imported element, because getValue is called
   * directly on each looked-up element.
   */
  private void updateMasterTimeStamp(IxbElement element, LifeCycleTemplateMaster master) throws WTException {
    String localTimeStamp = element.getElement("BACInfo/modifyStamp").getValue();
    String localCreateStamp = element.getElement("BACInfo/createStamp").getValue();
    if (logger.isDebugEnabled()) {
      logger.debug(" modify the master " + master + " with timestamp in transaction map " + localTimeStamp);

      logger.debug(" create the master " + master + " with timestamp in transaction map " + localCreateStamp);
    }
    // The stamps go into the transaction map, keyed by the master and the create or modify key,
    // and are not set on the master itself.
    IxbHndHelper.addTimestampToTrxMap(master, localCreateStamp, AbstractPersistableList.CREATE_STAMP_MAP_KEY);
    IxbHndHelper.addTimestampToTrxMap(master, localTimeStamp, AbstractPersistableList.MODIFY_STAMP_MAP_KEY);
  }
}
