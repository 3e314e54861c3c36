package wt.fv.uploadtocache;

import java.io.IOException;

import wt.util.WTProperties;

/**
 * Settings of the upload to cache read by the upload handlers.
 */
public class UploadToCacheHelper {

  /** Setting that lets an upload of an empty (0 byte) file pass without an error in the feedback. */
  public static final String EMPTY_FILE_VALID = "wt.fv.uploadtocache.emptyFileValid";

  /** The upload-to-cache service (vault lookups and upload descriptors need no started state). */
  public static final StandardUploadToCacheService service = new StandardUploadToCacheService();

  private UploadToCacheHelper() {
  }

  /** Whether an empty uploaded file is accepted; false unless the setting says true. */
  public static boolean isEmptyFileValid() {
    try {
      return WTProperties.getLocalProperties().getProperty(EMPTY_FILE_VALID, false);
    } catch (IOException e) {
      return false;
    }
  }
}
