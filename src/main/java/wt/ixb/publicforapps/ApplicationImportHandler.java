package wt.ixb.publicforapps;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import wt.content.ApplicationData;
import wt.util.WTException;

/**
 * Where an import reads its input from: content files by name, and where its log messages and
 * object notifications go.
 */
public interface ApplicationImportHandler {

	InputStream getContentAsInputStream(String contentId) throws WTException;

	Map<String, InputStream> getContentsAsInputStream(List<String> contentIds) throws WTException;

	ApplicationData getContentAsApplicationData(String contentId) throws WTException;

	void storeLogMessage(String resourceBundle, String messageKey, Object[] textInserts, int importanceLevel) throws WTException;

	void finalizeImportObjectNotification(Object object) throws WTException;
}
