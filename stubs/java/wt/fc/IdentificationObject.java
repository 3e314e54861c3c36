// Stand-in for the platform's identity object: the new identity of an Identified, applied by the identity service.
package wt.fc;

import wt.util.WTException;

public abstract class IdentificationObject implements java.io.Serializable {
   private static final long serialVersionUID = 1L;

   /** Gives the object this identity. */
   protected abstract void setToObject(Identified obj) throws WTException;

   public abstract String getIdentity();

   void applyTo(Identified obj) throws WTException {
      setToObject(obj);
   }
}
