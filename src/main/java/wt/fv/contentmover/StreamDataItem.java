package wt.fv.contentmover;

import java.io.InputStream;

import org.apache.log4j.Logger;

import wt.content.StreamData;
import wt.fc.PersistenceHelper;
import wt.fv.Revaultable;
import wt.intersvrcom.InterSvrComHelper;
import wt.intersvrcom.Site;
import wt.intersvrcom.SiteSecurity;
import wt.pom.Transaction;
import wt.util.WTException;
import wt.wrmf.delivery.StreamedIS;
import wt.wrmf.transport.PipeFactory;

/**
 * This implementation of wt.fv.contentmover is used when content for an item is stored as a StreamData object
 * ie byte array.
 *
 */

public class StreamDataItem implements Item {
  private static Logger logger = ContentMover.getLogger();
  /**
   * The source constructor sets sitem. The target constructor sets the stream id and USN and
   * leaves sitem null until storeStream.
   */
  StreamData sitem = null;
  long targetStreamId = -1;
  long uniqueSequenceNumber = -1;

  public StreamDataItem(StreamData revaultableItem) {
    sitem = revaultableItem;
  }

  public StreamDataItem(long id, long usn) {
    this.targetStreamId = id;
    this.uniqueSequenceNumber = usn;
  }

  /**
   * Returns a revault-able object that implements the item. In this case StreamData
   *
   * @see wt.fv.StoredItem
   */
  public Revaultable getItem() {
    return sitem;
  }


  /**
   * Returns the payload stream of the StreamData for a remote transfer.
   *
   * @exception WTException
   */
  public StreamedIS getPayloadStreamForRemoteTransfer() throws WTException {
    return StreamedIS.newStreamedIS(sitem);
  }

  /**
   * This method returns an inputStream which will read the content of
   * the underlying StreamData
   *
   * @return InputStream The inputStream which will read the content of
   * the underlying StreamData
   * @throws WTException
   */
  public InputStream retrieveStream()
      throws WTException {
    return wt.fv.RetrieveStreamHelper.getStream(sitem);
  }

  /**
   * Stores the stream of the source item into a new StreamData.
   *
   * @return the stored StreamData object
   */
  public Revaultable storeStream(Item sourceItem) throws WTException {
    // Storing is allowed only on an instance built with the id and USN constructor. This keeps a
    // source StreamData from being overwritten.
    if (sitem != null) {
      throw new WTException("Inappropriate initialization of object");
    }

    InputStream in = sourceItem.retrieveStream();
    try {
      return storeStream(in);
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (java.io.IOException ioe) {
          logger.warn("Exception occurred while closing source stream: ", ioe);
        }
      }
    }
  }

  /**
   * implementing method
   *
   * @param inputStream
   */
  public Revaultable storeStream(InputStream inputStream) throws WTException {
    if (sitem != null) {
      throw new WTException("Inappropriate initialization of object");
    }

    // tx is nulled after commit, so finally rolls back only when a step before commit failed.
    Transaction tx = new Transaction();
    try {
      tx.start();

      // Create new StreamData object
      sitem = StreamData.newStreamData();

      // set the item's id and usn in the stream data item
      sitem.setStreamId(targetStreamId);

      try {
        // The USN actually stored comes from the pool for the requested target USN and may differ
        // from it.
        sitem.setUniqueSequenceNumber(wt.fv.FileNameUSNPool.getUniqueSequenceNumberForTargetItem(uniqueSequenceNumber));
      } catch (wt.util.WTPropertyVetoException we) {
        logger.error("Exception occurred while setting USN into StreamData: ", we);
        throw new WTException(we);
      }

      // The returned object replaces sitem, so getItem yields the stored StreamData.
      sitem = (StreamData) sitem.storeStream(null, null, inputStream);
      tx.commit();
      tx = null;
    } finally {
      if (tx != null) {
        tx.rollback();
      }
    }

    return sitem;
  }

  public String getURLOfContent(Boolean replicating) throws WTException {
    Site site = InterSvrComHelper.service.getLocalSite();
    String ssurl = site.getUrl();


    if (logger.isDebugEnabled()) {
      logger.debug(" actual content Site " + site.getName());
    }
    wt.wrmf.transport.Pipe pipe;

    // Replication pulls use the GZIP pipe; other pulls use the plain HTTP pipe.
    if (replicating.booleanValue()) {
      pipe = PipeFactory.createPipe("GZIPHttpPipe");
    } else {
      pipe = PipeFactory.createPipe("HttpPipe");
    }

    String url;

    String method;

    // The resumable pull method is chosen only when the HTTP transport supports reconnection.
    if (wt.wrmf.transport.httptransport.HTTPPipeAdapter.RECONN_SUPPORTED) {
      method = "performPullWithResumption";
    } else {
      method = "performPullIS";
    } // end

    // The URL has the form <site url>/<pipe class>/<method>?itemId=<object id>&mk=<pipe class>.
    url = ssurl + "/" + pipe.getClass().getName() + "/" + method;

    // set the URL object to reference the content.
    String itemId = (PersistenceHelper.getObjectIdentifier(sitem)).getStringValue();
    String markerField = "mk=" + pipe.getClass().getName();
    String ssurl2 = url + "?itemId=" + itemId + "&"
        + markerField;

    if (logger.isDebugEnabled()) {
      logger.debug("Content Pull URL Of content Site : " + ssurl2);

    }
    String signedssurl2 = wt.intersvrcom.URLAuthenticator.sign(ssurl2, (SiteSecurity) null, (Site) null);
    return signedssurl2;
  }

  public static void main(String args[]) {

  }
}
