/*
 * Carries import/export conflicts as an exception, either as an array of ConflictElement objects
 * or as a resource bundle name, message key and message parameters. The ConflictElement
 * constructor fills only the array, and the message constructors fill only rb, key and params, so
 * the other group stays null. getAllConflictingObjects flattens the elements' object collections
 * for ConflictHolder callers.
 */
package wt.ixb.util;

import java.util.ArrayList;
import java.util.List;

import wt.conflict.ConflictElement;
import wt.conflict.ConflictHolder;
import wt.ixb.publicforhandlers.LogHelper;
import wt.util.WTPropertyVetoException;

/**
 * IXBConflictException is thrown for conflicts within the IXB framework.
 */
public class IXBConflictException extends LogHelper.IxbException implements ConflictHolder {

    private ConflictElement[] conflictElements;
    private String rb;
    private String key;
    private Object[] params;

    /**
     * Creates the exception holding the given conflict elements.
     */
    public IXBConflictException(ConflictElement[] pConflictElements) {
        // setConflictElements declares WTPropertyVetoException, so the call must be caught; the
        // setter shown only assigns and never throws it.
        try {
            this.setConflictElements(pConflictElements);
        } catch (WTPropertyVetoException ignored) {
        }
    }

    public Object[] getAllConflictingObjects() {
        ConflictElement[] lConflictElements = this.getConflictElements();
        List<Object> lConflictingObjects = new ArrayList<>();
        // A null array yields an empty Object array rather than null.
        if (lConflictElements == null) {
            return lConflictingObjects.toArray();
        }

        // Objects are appended in element order, so two elements holding two objects each give a
        // four-entry array; duplicates across elements are kept.
        for (int i = 0; i < lConflictElements.length; i++) {
            lConflictingObjects.addAll(lConflictElements[i].getObjectCollection());
        }

        return lConflictingObjects.toArray();
    }

    public ConflictElement[] getConflictElements() {
        return this.conflictElements;
    }

    public void setConflictElements(ConflictElement[] pConflictElements) throws WTPropertyVetoException {
        this.conflictElements = pConflictElements;
    }

    public IXBConflictException(String pRb, String pKey, Object[] pParams) {
        // The same three values are also stored in fields, so getRb, getKey and getParams return
        // them.
        super(pRb, pKey, pParams);
        this.setRb(pRb);
        this.setKey(pKey);
        this.setParams(pParams);
    }

    public IXBConflictException(Exception e, String pRb, String pKey, Object[] pParams) {
        super(e, pRb, pKey, pParams);
        this.setRb(pRb);
        this.setKey(pKey);
        this.setParams(pParams);
    }

    public String getRb() {
        return rb;
    }

    public void setRb(String rb) {
        this.rb = rb;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }


    public Object[] getParams() {
        return params;
    }

    public void setParams(Object[] params) {
        this.params = params;
    }

}
