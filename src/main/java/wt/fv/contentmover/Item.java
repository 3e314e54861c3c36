package wt.fv.contentmover;

import java.io.InputStream;

import wt.fv.Revaultable;
import wt.util.WTException;
import wt.wrmf.delivery.PayloadInputStreamDesc;

/**
 * A content as the content movers handle it: stored in a vault of this site (LocalVaultItem), of
 * another site (RemoteVaultItem), or in the database (StreamDataItem).
 */
public interface Item {

	/**
	 * The stored object the item stands for.
	 */
	public Revaultable getItem();

	/**
	 * Reads the content.
	 */
	public InputStream retrieveStream() throws WTException;

	/**
	 * The content as the payload of a shipping item to another site.
	 */
	public PayloadInputStreamDesc getPayloadStreamForRemoteTransfer() throws WTException;

	/**
	 * The URL another site pulls the content from, compressed or not.
	 */
	public String getURLOfContent(Boolean compress) throws WTException;
}
