/*
 * Vault-package form of ContentFileCanNotBeStoredException for content that cannot be stored. Its
 * three constructors forward a cause, a localized message key with arguments, or both, unchanged
 * to the superclass.
 */
package wt.fv;

import java.io.Serializable;

import wt.objectstorage.exception.ContentFileCanNotBeStoredException;

public class FvFileCanNotBeStored extends ContentFileCanNotBeStoredException implements Serializable {

  private static final String RESOURCE = "wt.fv.fvResource";
  private static final String CLASSNAME = FvFileCanNotBeStored.class.getName();

  public FvFileCanNotBeStored(Exception initialCause) {
    super(initialCause);
  }

  public FvFileCanNotBeStored(String resourceFileName, String messageID, Object[] cmpntAry) {
    super(resourceFileName, messageID, cmpntAry);
  }

  public FvFileCanNotBeStored(Exception initialCause, String resourceFileName, String messageID,
      Object[] cmpntAry) {
    super(initialCause, resourceFileName, messageID, cmpntAry);
  }

}
