/*
 * Looks up, through the default ApplicationContextServices, the helpers used for container
 * template work: a worklist driven template generator, a request factory, a container copier and a
 * default values delegate. The generator, copier and delegate are keyed by the container's runtime
 * class, and the request factory by an integer action. Each failed lookup becomes an exception
 * carrying a template resource message key and a class name. Only the request factory is cached.
 */
package wt.inf.template;

import java.io.Serializable;

import wt.inf.container.WTContainer;
import wt.services.applicationcontext.ApplicationContext;
import wt.services.applicationcontext.ApplicationContextChild;
import wt.services.applicationcontext.ApplicationContextFactory;
import wt.services.applicationcontext.ApplicationContextServices;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public final class TemplateServicesFactory
    implements ApplicationContextChild , Serializable
{
    private static final String RESOURCE = "wt.inf.template.templateResource";
    private static final String CLASSNAME = TemplateServicesFactory.class.getName();
    
    private ApplicationContext applicationContext;
    
    /**
     * Every lookup goes through this services object, and the constructor also sets it as the
     * initial application context. setApplicationContext replaces only applicationContext, not
     * this field.
     */
    private ApplicationContextServices services =
        ApplicationContextFactory.getDefaultApplicationContextServices();
    
    private TemplateRequestFactory requestFactory;
    
    /**
     * Action key of the cached requestFactory. Being transient, it is null after deserialization,
     * so the cache check fails and the next call looks the factory up again.
     */
    private transient Integer requestFactoryAction;
    
    protected TemplateServicesFactory()
    {
        super();
        applicationContext = services;
    }
    
    protected WorklistDrivenTemplateGenerator getTemplateGenerator(WTContainer container)
    throws WTException
    {
        try
        {
            // A null container makes getClass throw inside the try. The catch then reports
            // WTContainer's class name in message 390 instead of the container's.
            return (WorklistDrivenTemplateGenerator)services.getService(this,
                                                                        container.getClass(),
                                                                        WorklistDrivenTemplateGenerator.class,
                                                                        null);
        }
        catch ( Exception e )
        {
            String className = WTContainer.class.getName();
            if ( container != null )
            { className = container.getClass().getName(); } //if
            
            final Object[] obj = new Object[] { className };
            
            throw new WTContainerTemplateException(e,RESOURCE,"390",obj);
        } // try-catch
    }
    
    /**
     * The last successful lookup is cached together with its action. Later calls with a different
     * action look the factory up again.
     */
    protected TemplateRequestFactory getTemplateRequestFactory(int someAction)
    throws WTException
    {
        // With action 3 cached, a call with 3 returns the cached factory. A call with 5 looks the
        // factory up again and replaces the cache, so alternating between actions repeats the
        // lookup each time.
        if ( requestFactory != null && new Integer(someAction).equals(requestFactoryAction) )
        { return requestFactory; } //if
        
        try
        {
            TemplateRequestFactory fac = 
                (TemplateRequestFactory)services.getService
                   (this, 
                    new Integer(someAction), 
                    TemplateRequestFactory.class, 
                    null);
            
            requestFactory = fac;
            requestFactoryAction = new Integer(someAction);
            
            return fac;
        }
        catch ( Exception e )
        {
            // Message 420 always names WTContainer, since no container takes part in this lookup.
            // It is raised as a plain WTException, unlike the other lookups.
            String className = WTContainer.class.getName();
            final Object[] obj = new Object[] { className };
            throw new WTException(e,RESOURCE,"420",obj);
        } // try-catch  
    }
    
    /**
     * Returns the worklist driven container copier for the given 
     * container.
     */
    protected WorklistDrivenCopier getContainerCopier
        (WTContainer container)
    throws WTException
    {
        try
        {
            // Keyed by the container's runtime class, like the generator; a failure, including a
            // null container, gives message 400.
            WorklistDrivenCopier cc = 
                (WorklistDrivenCopier)services.getService
                   (this, 
                    container.getClass(), 
                    WorklistDrivenCopier.class, 
                    null);
            return cc;
        }
        catch ( Exception e )
        {
            String className = WTContainer.class.getName();
            if ( container != null )
            { className = container.getClass().getName(); } //if
            
            final Object[] obj = new Object[] { className };
            
            throw new WTContainerTemplateException(e,RESOURCE,"400",obj);
        } // try-catch  
    }
    
    protected ContainerDefaultValuesDelegate getDefaultValuesDelegate
    (WTContainer container)
    throws WTException
    {
        try
        {
            // Same lookup pattern as the copier; a failure gives message 410.
            ContainerDefaultValuesDelegate cc = 
                (ContainerDefaultValuesDelegate)services.getService
                   (this, 
                    container.getClass(), 
                    ContainerDefaultValuesDelegate.class, 
                    null);
            return cc;
        }
        catch ( Exception e )
        {
            String className = WTContainer.class.getName();
            if ( container != null )
            { className = container.getClass().getName(); } //if
            
            final Object[] obj = new Object[] { className };
            
            throw new WTContainerTemplateException(e,RESOURCE,"410",obj);
        } // try-catch  
    }
    
    public ApplicationContext getApplicationContext()
    {
        return applicationContext;
    }
    
    public void setApplicationContext(ApplicationContext appcontext)
        throws WTPropertyVetoException
    {
        applicationContext = appcontext;
    }
}
