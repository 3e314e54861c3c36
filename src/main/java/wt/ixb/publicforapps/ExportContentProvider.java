package wt.ixb.publicforapps;

import java.io.InputStream;

import wt.content.ApplicationData;
import wt.content.ContentHolder;
import wt.util.WTException;

/**
 * Supplies the bytes of a content item being exported, in place of reading them from the vault.
 */
public interface ExportContentProvider {

	InputStream getContent(ContentHolder holder, ApplicationData content) throws WTException;
}
