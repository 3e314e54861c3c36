/*
 * Looks up an IXDocumentDelegate service from an application context, choosing the delegate by the
 * protocol of a format type. getDelegate reads the context held in the field, derives a lookup
 * key, and asks the context for a service of the delegate interface. A failed lookup surfaces as a
 * WTException.
 */
package wt.ixb.publicforapps;

import wt.ixb.clientAccess.IXFormatType;
import wt.services.applicationcontext.ApplicationContext;
import wt.services.applicationcontext.ApplicationContextChild;
import wt.services.applicationcontext.ApplicationContextFactory;
import wt.services.applicationcontext.ApplicationContextServices;
import wt.services.applicationcontext.ServiceNotFoundException;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class IxDocumentDelegateFactory implements ApplicationContextChild {

    private static final String IX_DOCUMENT_DELEGATE_INTERFACE = "wt.ixb.publicforapps.IXDocumentDelegate";
    private static final String DEFAULT = "DEFAULT";

    /**
     * Starts out as the default application context services, so a new factory works without
     * setApplicationContext being called.
     */
    private ApplicationContext applicationContext = ApplicationContextFactory.getDefaultApplicationContextServices();

    public ApplicationContext getApplicationContext() {
        return this.applicationContext;
    }

    public void setApplicationContext(ApplicationContext applicationContext) throws WTPropertyVetoException {
        this.applicationContext = applicationContext;
    }

    public IXDocumentDelegate getDelegate(IXFormatType formatType) throws WTException {

        IXDocumentDelegate doc;

        // Any context set on this factory must be an ApplicationContextServices, because it is
        // cast here.
        ApplicationContextServices applicationContextServices = (ApplicationContextServices) this.getApplicationContext();

        // Get the key to determine which delegate to instantiate
        String delegateKey;
        // A null format type or a null protocol selects the "DEFAULT" key, so getDelegate(null)
        // returns the default delegate; the format type is still passed to getService as given,
        // even when null.
        if (formatType != null && formatType.getProtocol() != null) {
            delegateKey = formatType.getProtocol().toString();
        } else {
            delegateKey = DEFAULT;
        }

        try {
            doc = (IXDocumentDelegate) applicationContextServices.getService(this, formatType, IX_DOCUMENT_DELEGATE_INTERFACE, delegateKey);
        } catch (ServiceNotFoundException e) {
            // ServiceNotFoundException is wrapped so callers only need to handle WTException.
            throw new WTException(e);
        }

        return doc;
    }
}
