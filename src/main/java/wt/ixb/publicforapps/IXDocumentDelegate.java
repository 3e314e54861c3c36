package wt.ixb.publicforapps;

import java.io.InputStream;

import org.w3c.dom.Element;

import wt.facade.ixb.IxbDocument;
import wt.util.WTException;

/**
 * Makes the IX documents of one format; {@link IxDocumentDelegateFactory} picks the delegate
 * registered for the format's protocol (or DEFAULT).
 */
public interface IXDocumentDelegate {
    IxbDocument newIxbDocument() throws WTException;

    IxbDocument newIxbDocument(InputStream fileIn, boolean validate, boolean recoverFromDTDErrors) throws WTException;

    IxbDocument newIxbDocument(Element domDoc) throws WTException;
}
