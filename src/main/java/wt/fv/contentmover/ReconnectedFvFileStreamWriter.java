package wt.fv.contentmover;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

import wt.fv.FvFileCanNotBeStored;
import wt.fv.uploadtocache.BackupedFile;
import wt.fv.uploadtocache.BuildStatus;
import wt.fv.uploadtocache.UploadByPullManager;
import wt.objectstorage.fv.FvBackupedFileOutputStream;
import wt.util.WTException;

/**
 * Supports write and read for FvFile stream.
 * No transformation by encryption or compression is done.
 */
public class ReconnectedFvFileStreamWriter {

  private static Logger logger = ContentMover.getLogger();
  private static final String RESOURCE = "wt.fv.fvResource";
  /**
   * These flags persist for the life of the instance. Only the constructor clears both, and only
   * the folder check in storeStream clears writeException.
   */
  private boolean writeException;
  private boolean readException;
  private final int buffSize = wt.fv.FvProperties.READ_BUFFER_SIZE;

  public ReconnectedFvFileStreamWriter() {
    writeException = false;
    readException = false;
  }

  /**
   * Returns true when a IOException is detected during stream writes.
   */
  public boolean isWriteException() {
    return writeException;
  }

  /**
   * Returns true when a IOException is detected during stream reads.
   */
  public boolean isReadException() {
    return readException;
  }

  /**
   * Copies a stream to the location on the file system represented by
   * targetItem.
   *
   * @param source      The source data stream to move
   * @param target      The target item to move it to
   * @param totalLength current byte counter has already the resumptionOffset added
   * @param knownLength length of the stream, 0 or less if unknown
   * @return the amount of data, written to disk
   * @exception WTException Could not write data
   * @see wt.fv.contentmover.ContentMover
   */
  public long storeStream(InputStream source, BackupedFile target, long totalLength, long knownLength,
      long[] byteCounter, long transactionId, String buildObjectReference)
      throws WTException {
    // Same as the full overload, with no upload key.
    return storeStream(source, target, totalLength, knownLength, byteCounter,
        transactionId, buildObjectReference, null);
  }

  /**
   * This methods should be called to copy a stream to the location on the file system represented by
   * targetItem.
   *
   * @param source      The source data stream to move
   * @param target      The target item to move it to
   * @param totalLength current byte counter has already the resumptionOffset added
   * @param knownLength length of the stream, 0 or less if unknown
   * @param uploadKey   an unique key used for each upload instance
   * @return the amount of data, written to disk
   * @exception WTException Could not write data
   * @see wt.fv.contentmover.ContentMover
   */
  public long storeStream(InputStream source, BackupedFile target, long totalLength, long knownLength,
      long[] byteCounter, long transactionId, String buildObjectReference, String uploadKey)
      throws WTException {
    if (logger.isDebugEnabled()) {
      logger.debug("mount path for store is " + target.getAbsolutePath());
    }
    long readTotal = 0;

    // Open the output stream in append mode
    java.io.OutputStream outputStream;
    try {
      // Append mode lets a resumed upload continue after the bytes already in the file.
      outputStream = new FvBackupedFileOutputStream(target, true);
    } catch (java.io.IOException ioe) {
      logger.debug("cannot open file for write" + target.getAbsolutePath());
      // is folder accessible??
      if (target != null && target.getFirstContentFile().getParentFile().exists()) {
        logger.debug("storeStreamInternal: The folder for " + target.getAbsolutePath()
            + " is accessible. Reporting write exception");
        // we want to show something as Fv Error
        writeException = true;
      }
      throw new FvFileCanNotBeStored(RESOURCE, "17", null);
    } // end

    boolean throwException = false;
    java.util.Date startDate = null;
    if (logger.isDebugEnabled()) {
      startDate = new java.util.Date();
      logger.debug("Upload Started  at " + startDate);
    }

    try {
      // A null source still opens and closes the file, and 0 bytes are reported.
      if (source == null) {

        readTotal = 0;
      } else { // normal stream move

        // A positive knownLength reads exactly that many bytes. Zero or a negative value reads
        // until end of stream.
        if (knownLength > 0) { // known length stream

          readTotal =
              storeKnownLengthStream(totalLength, knownLength, byteCounter, source, outputStream, transactionId,
                  buildObjectReference, uploadKey);
        } else { // stream of unknown length

          readTotal =
              storeUnKnownLengthStream(source, outputStream, byteCounter, transactionId, buildObjectReference,
                  uploadKey);
        }
      } // stream not empty
    } catch (wt.fv.FvFileCanNotBeStored FvFileCanNotBeStored) { // write or read exceptions

      // is folder accessible??
      if (writeException && target != null && !target.getFirstContentFile().getParentFile().exists()) {
        logger.debug("storeStreamInternal: The folder for " + target.getAbsolutePath()
            + " is not accessible. Avoid marking folder as read-only");
        writeException = false; // files not created inside and
        // folder not accessible

      } // end
      // Set so that a close failure in finally does not replace the exception already thrown.
      throwException = true;
      throw FvFileCanNotBeStored;
    } catch (Exception e) {
      throwException = true;
      throw new FvFileCanNotBeStored(e);
    } finally {
      try {
        outputStream.flush();
        outputStream.close();
      } catch (java.io.IOException ioe) {
        // A close or flush failure is reported only when the body succeeded. For example, buffered
        // data that cannot be flushed still fails the store.
        if (!throwException) {
          logger.debug("error when closing output file", ioe);
          writeException = true;
          throw new FvFileCanNotBeStored(ioe, RESOURCE, "17", null);
        }
      }
    }

    java.util.Date finished = null;
    if (logger.isDebugEnabled()) {
      finished = new java.util.Date();
      long timeStored = finished.getTime() - startDate.getTime();
      logger.debug("Store Finished at " + finished);
      logger.debug("Store time was    " + timeStored + " milliseconds");
      // For example, 2,048,000 bytes in 1000 ms gives 1000 * 2048 / 1024 = 2000 KB/sec.
      logger.debug("Store speed was   " + ((1000f * ((float) readTotal / timeStored) / 1024f)) + " KB/sec");
    }

    return readTotal;
  }

  /**
   * Stores the coming stream in the vault upload area.
   *
   * @param totalLength    total length of the stream
   * @param currentlyCopied number of bytes still to be read from the stream
   * @param inputStream    source stream
   * @param outputStream   target of the data move operation.
   * @param uploadKey      an unique key for each upload instance
   * @return number of bytes saved locally.
   * @throws wt.fv.FvFileCanNotBeStored
   */
  private long storeKnownLengthStream(long totalLength, long currentlyCopied, long[] byteCounter,
      InputStream inputStream, OutputStream outputStream, long transactionId, String buildObjectReference,
      String uploadKey)
      throws wt.fv.FvFileCanNotBeStored {
    // currentlyCopied is the count still to read, and totalLength includes bytes stored by earlier
    // attempts.
    long bytesProcessed = 0;
    byte[] buffer = new byte[this.buffSize];

    // get this currently
    int read;
    int maxRead = 0;
    long currentSize = currentlyCopied;

    // now read and write from the stream.
    while (currentSize > 0) {
      // read the next chunk from the input stream,
      // at most one buffer
      maxRead = (currentSize > this.buffSize) ? this.buffSize : (int) currentSize;
      try {
        read = inputStream.read(buffer, 0, maxRead);
      } catch (java.io.IOException e) {
        logger.debug("read exception from input stream", e);
        readException = true;
        throw new wt.fv.FvFileCanNotBeStored(e, RESOURCE, "65", null);
      }

      logger.debug("read from stream asked = " + maxRead + " got = " + read);

      // when the number of bytes read is -1, this means
      // that the stream ended before the known length was read.
      if (read <= 0) {
        logger.error("Could not read content stream of known length " + "- read from stream asked = " + maxRead
            + " got = " + read);
        throw new wt.fv.FvFileCanNotBeStored(RESOURCE, "65", null);
      } else {
        // we have received some bytes
        currentSize -= read;

        try {
          outputStream.write(buffer, 0, read);
        } catch (java.io.IOException e) {
          writeException = true;
          logger.debug("write exception when storing stream. disk may be full", e);
          throw new wt.fv.FvFileCanNotBeStored(e, RESOURCE, "17", null);
        }
        bytesProcessed += read;

        // update the byte counter
        byteCounter[0] += read;

        BuildStatus uploadStatus;
        // Progress counts earlier attempts. For example, totalLength 1000 and currentlyCopied 400
        // (600 done before) with 200 read now gives (200 + 600) / 1000 = 80%.
        int completed = Math.round(((float) (bytesProcessed + (totalLength - currentlyCopied)) / totalLength) * 100);
        uploadStatus = UploadByPullManager.getUploadStatus(transactionId, uploadKey);
        if (uploadStatus == null) {
          uploadStatus = new BuildStatus();
          uploadStatus.setTransactionId(transactionId);
          uploadStatus.setUploadStatus("In_Progress");
          uploadStatus.setBuildObjectReference(buildObjectReference);
        } else if (uploadKey != null) {
          // With an upload key, a copy is updated and stored back under that key instead of
          // changing the cached status object.
          uploadStatus = uploadStatus.clone();
        }
        uploadStatus.setUploadProgress(completed);
        UploadByPullManager.setUploadStatus(transactionId, uploadStatus, uploadKey);
      }
    }
    return bytesProcessed;
  }


  /**
   * Stores the coming stream in the vault upload area.
   *
   * @param inputStream  source stream
   * @param outputStream target of the data move operation.
   * @param uploadKey    an unique key for each upload instance
   * @return number of bytes saved locally.
   * @throws wt.fv.FvFileCanNotBeStored
   */
  private long storeUnKnownLengthStream(InputStream inputStream,
      OutputStream outputStream, long[] byteCounter, long transactionId, String buildObjectReference,
      String uploadKey)
      throws wt.fv.FvFileCanNotBeStored {
    BuildStatus uploadStatus;
    long bytesProcessed = 0;
    byte[] buffer = new byte[wt.fv.FvProperties.READ_BUFFER_SIZE];
    int read = 0;

    // now read and write from the stream. When we read -1
    // from the stream then we have reached the end of the stream.
    // no other way to determine that we have come to end of the
    // stream, except to read until end of the stream is reached
    // into the buffer size initialized above.

    while (true) {
      // read the next batch of bytes.
      try {
        // With no known length, reading to end of stream is the only way to find where the content
        // stops.
        read = inputStream.read(buffer, 0, buffer.length);
      } catch (java.io.IOException e) {

        logger.debug("read exception from input stream", e);
        readException = true;
        throw new wt.fv.FvFileCanNotBeStored(e, RESOURCE, "65", null);
      }

      // when the number of bytes read is -1, this means
      // that we have reached the end of the stream.
      if (read <= 0) {
        logger.debug("stream read complete");
        uploadStatus = UploadByPullManager.getUploadStatus(transactionId, uploadKey);
        if (uploadStatus != null) {
          uploadStatus.setUploadProgress(100);
        } else {
          // A new status is created and stored only when none exists for this transaction and key.
          uploadStatus = new BuildStatus();
          uploadStatus.setTransactionId(transactionId);
          uploadStatus.setUploadStatus("In_Progress");
          uploadStatus.setBuildObjectReference(buildObjectReference);
          uploadStatus.setUploadProgress(100);
          UploadByPullManager.setUploadStatus(transactionId, uploadStatus, uploadKey);
        }

        break;
      }

      // when we receive some bytes, we write them using output stream
      // to the file specified.
      try {
        outputStream.write(buffer, 0, read);
      } catch (java.io.IOException e) {
        writeException = true;
        logger.debug("write exception when storing stream. disk may be full", e);
        throw new wt.fv.FvFileCanNotBeStored(e, RESOURCE, "17", null);
      }
      bytesProcessed += read;

      // update the byte counter

      byteCounter[0] += read;

    }

    return bytesProcessed;
  }
}
