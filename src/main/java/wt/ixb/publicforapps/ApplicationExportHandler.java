package wt.ixb.publicforapps;

import wt.content.ApplicationData;
import wt.facade.ixb.IxbDocument;
import wt.util.WTException;

/**
 * Where an export puts its output: each object's document (returning the name it is stored
 * under), the log messages, and the final steps once all documents are stored.
 */
public interface ApplicationExportHandler {

	String storeDocument(IxbDocument document) throws WTException;

	String storeDocument(IxbDocument document, String dtd) throws WTException;

	/** Adds the content of the application data to the output; the name it is stored under. */
	String storeContent(ApplicationData content) throws WTException;

	/** Adds the stream of the holder's content under the name storeContent gave it, unless it is there already. */
	void reallyStoreContent(Object holder, Exporter exporter, java.io.InputStream in, long size, String name) throws WTException;

	void storeLogMessage(String resourceBundle, String messageKey, Object[] textInserts, int importanceLevel) throws WTException;

	void finalizeStore() throws WTException;

	void finalizeAdditionalInfo() throws WTException;

	boolean isApplicableAttribute(Class attributeClass) throws WTException;
}
