/*
 * Turns the lifecycle template section of a spec into one BACCollectionSpec and one
 * BACRawCollectionSpec, appended to the caller's lists. Containers from the export context's
 * global containers, the exchange container when requested, and the organization and application
 * containers are merged into one set. An optional list of names becomes the "name" attribute. Both
 * specs receive the same container set and the same attribute entries.
 */
package wt.lifecycle.bac;

import com.ptc.windchill.bac.BACCollectionSpec;
import com.ptc.windchill.bac.BACCollectionSvrHelper;
import com.ptc.windchill.bac.BACExportContext;
import com.ptc.windchill.bac.BACRawCollectionSpec;
import com.ptc.windchill.bac.CollectionCategory;
import com.ptc.windchill.bac.delegates.BACSpecProcessor;
import com.ptc.windchill.bac.specfile.jaxb.BACSpec;
import com.ptc.windchill.bac.specfile.jaxb.LifeCycleTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.inf.container.WTContainerHelper;
import wt.log4j.LogR;
import wt.util.WTException;

public class LifeCycleTemplateBACSpecProcessor implements BACSpecProcessor
{
    private static Logger logger = LogR.getLogger(LifeCycleTemplateBACSpecProcessor.class.getName());
	
    @Override
	public void process(BACSpec spec, ArrayList<BACCollectionSpec> collectionSpecs,
			ArrayList<BACRawCollectionSpec> rawCollectionSpecs) throws WTException  {
		logger.debug("Lifecycle Template Spec");
		
		// A set, so a container reached through more than one source appears once.
		WTSet wtSet= new WTHashSet();
		Map attrMap = new HashMap();
		
		// Adding containers when GlobalContainer is defined.
        WTHashSet globalContainers=BACExportContext.instance().getGlobalContainers();
        if(globalContainers!=null){
            wtSet.addAll(globalContainers);
            logger.debug("Following Containers are added to the Life cycle template specification from GlobalContainer criteria" +wtSet);               
        }
		
		LifeCycleTemplate lifecycleTemplate = spec.getLifeCycleTemplate();
		
		// Add the name to attribute map for query
		List<String> name = lifecycleTemplate.getName();  	
		// A null or empty name list adds no "name" entry to the attributes.
		if(name!=null&&!name.isEmpty()){
			attrMap.put("name", name);
		}
		
		//export exchange container lifecycle templates when the spec asks for them
		  if (lifecycleTemplate.getExchangeContainer() != null)
		   {
		    // Added whenever the exchange element is present, whatever its content.
		    wtSet.add(WTContainerHelper.getExchangeRef());
		    logger.debug("Exchange container being added in spec");
		   }
		
		// Null or empty results from the helper add nothing to the set.
		WTHashSet orgContainers = BACCollectionSvrHelper.getWCOrgContainers(lifecycleTemplate.getOrganization());
		
		if (orgContainers != null && !orgContainers.isEmpty()) { 
			wtSet.addAll(orgContainers);
			}

		WTHashSet appContainers = BACCollectionSvrHelper.getWCAppContainers(lifecycleTemplate.getAppContainer());
		if(appContainers!= null && !appContainers.isEmpty()) {
			if(logger.isDebugEnabled()){                        
            logger.debug("Following containers are added to the Lifecycle Template spec." +appContainers);               
            }
			wtSet.addAll(appContainers);
		}
					
		
		BACCollectionSpec lifecycleTemplateSpec =  new BACCollectionSpec(CollectionCategory.LIFECYCLETEMPLATE);
		// The cast holds because wtSet was created as a WTHashSet; both specs are handed this same
		// set object.
		lifecycleTemplateSpec.setContainers((WTHashSet)wtSet);
		lifecycleTemplateSpec.getAttributes().putAll(attrMap);
		
		BACRawCollectionSpec lifecycleTemplateRawSpec =  new BACRawCollectionSpec(CollectionCategory.LIFECYCLETEMPLATE);
		lifecycleTemplateRawSpec.setContainers((WTHashSet)wtSet);
		lifecycleTemplateRawSpec.getAttributes().putAll(attrMap);
        	   		
		// Specs are appended, so entries added by other processors stay in the lists.
		collectionSpecs.add(lifecycleTemplateSpec);
		rawCollectionSpecs.add(lifecycleTemplateRawSpec);
	}
}
