/*
 * Carries an upload's transaction id, state, built object reference and progress as plain mutable
 * fields. clone makes a shallow field-by-field copy, which later setter calls on the original
 * leave unchanged; the two reference fields are Strings, so the copy shares no mutable state.
 */
package wt.fv.uploadtocache;

import java.io.Serializable;

/**
 * Progress of an upload by pull: the transaction it belongs to, its state ("In_Progress", ...), the
 * object being built from it and the percentage of bytes stored so far.
 */
public class BuildStatus implements Serializable, Cloneable {
  private static final long serialVersionUID = 1L;

  private long transactionId;
  private String uploadStatus;
  private String buildObjectReference;
  private int uploadProgress;

  public long getTransactionId() {
    return transactionId;
  }

  public void setTransactionId(long transactionId) {
    this.transactionId = transactionId;
  }

  public String getUploadStatus() {
    return uploadStatus;
  }

  public void setUploadStatus(String uploadStatus) {
    this.uploadStatus = uploadStatus;
  }

  public String getBuildObjectReference() {
    return buildObjectReference;
  }

  public void setBuildObjectReference(String buildObjectReference) {
    this.buildObjectReference = buildObjectReference;
  }

  public int getUploadProgress() {
    return uploadProgress;
  }

  public void setUploadProgress(int uploadProgress) {
    this.uploadProgress = uploadProgress;
  }

  @Override
  public BuildStatus clone() {
    try {
      return (BuildStatus) super.clone();
    } catch (CloneNotSupportedException e) {
      // The class implements Cloneable, so Object.clone does not throw here; the InternalError
      // marks that case as impossible.
      throw new InternalError(e);
    }
  }

  @Override
  public String toString() {
    // Labels uploadStatus as status and buildObjectReference as object; null fields print as null.
    return "BuildStatus[transactionId=" + transactionId + ", status=" + uploadStatus + ", progress="
        + uploadProgress + ", object=" + buildObjectReference + "]";
  }
}
