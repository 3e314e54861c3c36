package wt.fv.uploadtocache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the status of uploads by pull in this server: one status per transaction, or per
 * transaction and upload key when the upload names a key.
 */
public class UploadByPullManager {

  private static final Map<String, BuildStatus> STATUSES = new ConcurrentHashMap<>();

  private UploadByPullManager() {
  }

  private static String key(long transactionId, String uploadKey) {
    return uploadKey == null ? String.valueOf(transactionId) : transactionId + "/" + uploadKey;
  }

  /** The status stored for the transaction (and upload key), or null. */
  public static BuildStatus getUploadStatus(long transactionId, String uploadKey) {
    return STATUSES.get(key(transactionId, uploadKey));
  }

  public static void setUploadStatus(long transactionId, BuildStatus status, String uploadKey) {
    if (status == null)
      STATUSES.remove(key(transactionId, uploadKey));
    else
      STATUSES.put(key(transactionId, uploadKey), status);
  }
}
