package wt.fv.uploadtocache;

import java.util.Hashtable;

import wt.httpgw.HTTPResponse;
import wt.util.WTException;

/**
 * Writes the page answering a multipart upload to cache, from the upload feedback and the table of
 * cached content descriptors by form field name.
 */
public interface FormGeneratorDelegate {
  void generateForm(HTTPResponse response, Hashtable feedbackTable, Hashtable returnTable) throws WTException;
}
