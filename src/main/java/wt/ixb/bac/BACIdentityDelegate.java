package wt.ixb.bac;

import wt.facade.ixb.IxbElement;
import wt.util.WTException;
import wt.util.WTMessage;

/** The identity handler interface. */
public interface BACIdentityDelegate {
    /** get the identity of an object */
    String getIdentityFromObject(Object obj) throws WTException;

    /** get the identity from an IXB element */
    String getIdentityFromElement(IxbElement element) throws WTException;

    /** get the identity of an object as a WTMessage */
    WTMessage getIdentityMessageFromObject(Object obj) throws WTException;

}
