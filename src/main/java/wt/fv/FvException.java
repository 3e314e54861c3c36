/*
 * Checked vault-package exception derived from ObjectStorageException. Its constructors accept a
 * cause, a resource bundle name with a message key and arguments, or both together.
 */
package wt.fv;

import java.io.Serializable;

import wt.objectstorage.exception.ObjectStorageException;

@SuppressWarnings("serial")
public class FvException extends ObjectStorageException implements Serializable {

  private static final String RESOURCE = "wt.fv.fvResource";
  private static final String CLASSNAME = FvException.class.getName();

  public FvException() {
    super();
  }

  public FvException(Exception initialCause) {
    super(initialCause);
  }

  /**
   * Built without a cause, then given a localized message from the resource, key and arguments.
   */
  public FvException(String resourceFileName, String messageID, Object[] cmpntAry) {
    super();
    setLocalizedMessage(resourceFileName, messageID, cmpntAry);
  }

  public FvException(
      Exception initialCause, String resourceFileName, String messageID, Object[] cmpntAry) {
    super(initialCause, resourceFileName, messageID, cmpntAry);
  }
}
