package wt.ixb.publicforapps;

import java.io.InputStream;
import java.util.Map;

import org.w3c.dom.Element;

import wt.facade.ixb.IxbDocument;
import wt.ixb.clientAccess.ExportImportFormatType;
import wt.util.WTException;

/**
 * Makes the IX documents of one format; {@link IxDocumentDelegateFactory} picks the delegate
 * registered for the format's protocol (or DEFAULT).
 */
public interface IXDocumentDelegate {
    IxbDocument newIxbDocument() throws WTException;

    IxbDocument newIxbDocument(InputStream fileIn, boolean validate, boolean recoverFromDTDErrors) throws WTException;

    IxbDocument newIxbDocument(Element domDoc) throws WTException;

    /** A new document for the exporter, its root element named by the tag. */
    IxbDocument newIxbDocument(Exporter exporter, String tag) throws WTException;

    /** The document of an exchange format read from the stream. */
    IxbDocument newIxbDocument(ExportImportFormatType exportImportFormatType, String format, InputStream content, boolean validate,
            boolean recoverFromDTDErrors, Map<String, Object> context, boolean virtualRoot) throws WTException;
}
