/*
 * Builds identity strings for lifecycle templates, either from an import/export element or from a
 * live template object, and pairs each with a secured variant used when the session user cannot
 * read the template's container. Both identity methods format the LIFE_CYCLE_IDENTITY message from
 * template name, container name and a version, then store the plain/secured pair through
 * BACIXBHelper keyed by the plain string. Container lookups run with access enforcement switched
 * off, and the previous setting is restored in a finally block so the session is left as it was
 * found. getIdentityMessageFromObject returns the unformatted message, with no access check and no
 * caching.
 */
package wt.lifecycle.bac;

import com.ptc.windchill.bac.BACServerHelper;

import java.util.ResourceBundle;

import org.apache.log4j.Logger;

import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.facade.ixb.IxbElement;
import wt.inf.container.ContainerPathException;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.ixb.bac.BACIXBHelper;
import wt.ixb.bac.BACIdentityDelegate;
import wt.lifecycle.LifeCycleTemplate;
import wt.log4j.LogR;
import wt.session.SessionHelper;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTMessage;

public class BACLifecycleTemplateIdentityDelgate implements BACIdentityDelegate
{
  
    /**
     * Bundle whose LIFE_CYCLE_IDENTITY entry takes three arguments in the order name, container
     * name, version.
     */
    private final static String RESOURCE =  bacLifecycleTemplateResource.class.getName();

    private static Logger logger = LogR.getLogger(BACLifecycleTemplateIdentityDelgate.class.getName());
    
    @Override
    public String getIdentityFromElement(IxbElement e) throws WTException
    {
        // Name and container path come only from the LifeCycleTemplateMaster child; without it the
        // method returns null.
        IxbElement lfElt = e.getElement("LifeCycleTemplateMaster");
        String cName="";
        if (lfElt != null)
        {
            String name = lfElt.getValue("name");            
            
            String path = lfElt.getValue("objectContainerPath");

            //Get the container name to apply to the identity
            WTContainer container = null;
            // setAccessEnforced returns the prior flag, which the finally block puts back; with
            // enforcement off the container resolves even when the user cannot read it.
            boolean isEnforced = SessionServerHelper.manager.setAccessEnforced(false);
            try {
               // Containers are cached by path so many templates in one container resolve it once;
               // only successfully resolved containers are put in the cache.
               container = BACServerHelper.getContainerFromCache(path);
               if(container==null) {
            	   try {
            		   container = WTContainerHelper.service.getByPath(path).getReferencedContainer() ;
            		   cName = container.getName();
            		   BACServerHelper.putContainerInCache(path, container);
            	   } catch (ContainerPathException cpe){
            		   // Falls back to the text after the last '=', e.g.
            		   // "/wt.pdmlink.PDMLinkProduct=Demo" gives "Demo"; with no '=' lastIndexOf
            		   // is -1 and the whole path is used, and container stays null.
            		   cName = path.substring(path.lastIndexOf("=")+1);
            		   logger.error("container does not exist :" + path);
            	   }
               } else {
            	   cName = container.getName();
               }
            } finally {
                SessionServerHelper.manager.setAccessEnforced(isEnforced);
            }
            
            //check if current user has read access on the container.
            boolean enforce = SessionServerHelper.manager.setAccessEnforced(true);
            String secCName = cName;
            try {
            	 // With a null container the check is skipped and the secured name equals the
            	 // plain one.
            	 if(container!=null && !AccessControlHelper.manager.hasAccess(container,AccessPermission.READ)){
            		  logger.debug("do not have read access on container : " +cName);
            		  secCName = ResourceBundle.getBundle("wt.access.accessResource", SessionHelper.manager.getServerLocale()).getString("18");
            	  }
            } finally {
                SessionServerHelper.manager.setAccessEnforced(enforce);
            }
     
            // The element carries no iteration, so "-" fills the version slot.
            WTMessage identityMsg =  new WTMessage(RESOURCE, "LIFE_CYCLE_IDENTITY", new Object[]{name, cName, "-"});
            String identityString = identityMsg.getLocalizedMessage(SessionHelper.manager.getServerLocale());
            
            WTMessage secIdentityMsg =  new WTMessage(RESOURCE, "LIFE_CYCLE_IDENTITY", new Object[]{name, secCName, "-"});
            String secIdentityString = secIdentityMsg.getLocalizedMessage(SessionHelper.manager.getServerLocale());
            
            // The plain identity is the key, so later code can swap in the secured form for the
            // same template.
            BACIXBHelper.putSecuredIdentityInCache(identityString,secIdentityString);            
            
            if(logger.isDebugEnabled()) {
            	logger.debug("Identity of LC template " + name + " is " + identityString);
            }
           
            return identityString;
        }
        return null;
    }

    @Override
    public String getIdentityFromObject(Object obj) throws WTException
    {
        if (obj instanceof LifeCycleTemplate)
        {
            LifeCycleTemplate lfTemp = (LifeCycleTemplate) obj;
            WTContainer container = null;
            // Only the container fetch is done with enforcement off; the access check below runs
            // under the caller's own setting.
            boolean isEnforced = SessionServerHelper.manager.setAccessEnforced(false);
            try {
               container = lfTemp.getContainer();
            } finally {
                SessionServerHelper.manager.setAccessEnforced(isEnforced);
            }
            String cName = container.getName();
            // The version shown is the template's iteration identifier.
            String version = lfTemp.getIterationIdentifier().getValue();
            
            WTMessage identityMsg =  new WTMessage(RESOURCE, "LIFE_CYCLE_IDENTITY", new Object[]{lfTemp.getName(), cName, version});
            String identityString = identityMsg.getLocalizedMessage(SessionHelper.manager.getServerLocale());
            String secIdentityString = identityString;

            if(!AccessControlHelper.manager.hasAccess(container,AccessPermission.READ)) {
            	logger.debug("No access on container. returning secured info for object identity.");
            	// Here the whole identity is replaced by the localized access text, not just the
            	// container name as in the element path.
            	secIdentityString = ResourceBundle.getBundle("wt.access.accessResource", SessionHelper.manager.getServerLocale()).getString("18");
            }

         	BACIXBHelper.putSecuredIdentityInCache(identityString,secIdentityString);

        	if(logger.isDebugEnabled()) {
                logger.debug("Identity of LC template " + lfTemp.getName() + " is " + identityString);
            }
            
            return identityString;
        }
        return null;
    }   
    
    @Override
	public WTMessage getIdentityMessageFromObject(Object obj) throws WTException {
			// Non-template objects give null; the message uses the container reference's name
			// directly.
			if (obj instanceof LifeCycleTemplate) {
				LifeCycleTemplate lfTemp = (LifeCycleTemplate) obj;
	
				return new WTMessage(bacLifecycleTemplateResource.class.getName(),
						"LIFE_CYCLE_IDENTITY",
						new Object[] { lfTemp.getName(),
								lfTemp.getContainerReference().getName(),
								lfTemp.getIterationIdentifier().getValue() });
			}
			return null;
	}

}
