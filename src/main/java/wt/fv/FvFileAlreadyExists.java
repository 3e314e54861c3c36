/*
 * Vault-package form of ContentFileAlreadyExistsException. Both constructors pass a resource
 * bundle name, message key and arguments straight to the superclass, one with a cause and one
 * without.
 */
package wt.fv;

import java.io.Serializable;

import wt.objectstorage.exception.ContentFileAlreadyExistsException;

public class FvFileAlreadyExists  extends ContentFileAlreadyExistsException implements Serializable {

  public FvFileAlreadyExists(Exception initialCause, String resourceFileName, String messageID,
      Object[] cmpntAry) {
    super(initialCause, resourceFileName, messageID, cmpntAry);
    
  }

  
  public FvFileAlreadyExists(String resourceFileName, String messageID, Object[] cmpntAry) {
    super(resourceFileName, messageID, cmpntAry);
  }

}
