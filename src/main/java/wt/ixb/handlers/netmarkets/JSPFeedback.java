package wt.ixb.handlers.netmarkets;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.log4j.Logger;

import wt.feedback.WTContextUpdate;
import wt.httpgw.WTContextBean;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.util.LocalizableMessage;
import wt.util.WTContext;

/**
 * Listens for "wt.feedback.jspfeedback" property changes on the wt context and
 * collects the feedback messages into an NmFeedbackSpec.
 *
 */
public class JSPFeedback implements PropertyChangeListener {

    private static final String FEEDBACK_PROPERTY_KEY = "wt.feedback.jspfeedback";
    private WTContext wtContext;
    private NmFeedbackSpec spec;
    private static final Logger log = LogR.getLogger(JSPFeedback.class.getName());
    /**
     * The key used to store the feedback Spec in a method context's context properties.
     */
    public static final String NM_FEEDBACK_SPEC = "nmFeedbackSpec";	
    
    /**
     * Construct a new JSPFeedback using a "default" NmFeedbackSpec instance.
     */
    public JSPFeedback() {
        this(new NmFeedbackSpec());
    }

    /**
     * Construct a new JSPFeedback using the supplied NmFeedbackSpec.
     */
    public JSPFeedback(NmFeedbackSpec spec) {
        this.spec = spec;
        // Registers on the context that is current at construction time. Call destroy to
        // unregister, or this listener stays attached to that context.
        wtContext = WTContext.getContext();
        wtContext.addPropertyChangeListener(this);
    }

    /**
     * Get the NmFeedbackSpec instance supplied in this object's constructor, or the
     * "default" instance NmFeedbackSpec instance.
     */
    public final NmFeedbackSpec getSpec() {
        return spec;
    }

    /**
     * Resets the NmFeedbackSpec to null and removes this object as a listener from the wt
     * context. Call this method when you are finished using this object to allow appropriate
     * garbage collection.
     */
    public void destroy() {
        spec = null;
        wtContext.removePropertyChangeListener(this);
    }

    /**
     * Implementation of the PropertyChangeListener interface. If the property name is the 
     * "wt.feedback.jspfeedback" key, then the new value of the 
     * PropertyChangeEvent is retrieved, and is added to the Spec as a message.
     *
     * @param event A PropertyChangeEvent thrown when a WTContextUpdate object
     * modified a context value.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if(FEEDBACK_PROPERTY_KEY.equals(event.getPropertyName())) {
            try {
                Object value = event.getNewValue();
                String feedbackMsg;
                // Localizable messages are rendered in the context's locale. Any other value is
                // cast to String, and a failed cast is swallowed, so the message is dropped
                // silently.
                if( value instanceof LocalizableMessage ) {
                    feedbackMsg = ((LocalizableMessage)value).getLocalizedMessage(wtContext.getLocale());
                } else {
                    feedbackMsg  = (String) value;
                }
                // The spec is null after destroy, so events that arrive late are ignored.
                if( spec != null ) {
                    spec.addMessage(feedbackMsg);
                }
            } catch(Exception e) {
                // Do nothing
            }
        }
    }

    /**
     * Send a "feedback" message to the wt context. The message
     * is sent to the method context only if it is not in bean context.
     */
    public static void sendFeedback(String feedbackMsg) {
        WTContext wtContext = WTContext.getContext();
        
        // In a bean context the value is put on the wt context, where listeners such as this class
        // pick it up. Otherwise it is sent through the method context as a WTContextUpdate.
        if (WTContextBean.isBeanContext(wtContext)) {
            wtContext.put(FEEDBACK_PROPERTY_KEY, feedbackMsg);
        } else {
            MethodContext methodContext = MethodContext.getContext();
            if (methodContext != null) {
                methodContext.sendFeedback(new WTContextUpdate(FEEDBACK_PROPERTY_KEY, feedbackMsg));
            }
        }
    }

    /**
     * @see #sendFeedback(String) for more information.
     */
    public static void sendFeedback(LocalizableMessage m) {
    	log.debug("Enter => sendFeedback(LocalizableMessage).");
        MethodContext methodContext = MethodContext.getContext();
        
        if(log.isDebugEnabled()) {
			log.debug("methodContext: " + methodContext);
		}
        
        // When the method context holds a spec under NM_FEEDBACK_SPEC, the localized text is added
        // to it directly. The message is still sent on below as well.
        if(methodContext != null) {
        	NmFeedbackSpec spec = (NmFeedbackSpec) methodContext.get(NM_FEEDBACK_SPEC);
    		
    		if(spec != null) {
    			String localizedFeedbackMsg = m.getLocalizedMessage(WTContext.getContext().getLocale());
    		
    			if(log.isDebugEnabled()) {
    				log.debug("localizedFeedback: " + localizedFeedbackMsg);
    			}
    		
    			spec.addMessage(localizedFeedbackMsg);
    		}
        }
        
        WTContext wtContext = WTContext.getContext();
        
        if (WTContextBean.isBeanContext(wtContext)) {
            wtContext.put(FEEDBACK_PROPERTY_KEY, m);
        } else if (methodContext != null) {
            methodContext.sendFeedback(new WTContextUpdate(FEEDBACK_PROPERTY_KEY, m));
        }
        
        log.debug("Exit => sendFeedback(LocalizableMessage).");
    }
    
}
