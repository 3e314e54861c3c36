/*
 * Sorts a stored file of long values in ascending order, using a natural merge sort over files
 * rather than memory. sortFile opens two independent readers on the same content. Each pass, done
 * by seqMergeSort, merges neighbouring ascending runs into one of two temp files. The temp files
 * then swap roles as input and output until a pass finds its input is a single run. singleSeqMerge
 * does the two-way merge of one pair of runs.
 */
package wt.fv;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.fv.uploadtocache.BackupedFile;
import wt.log4j.LogR;
import wt.objectstorage.ContentFile;
import wt.objectstorage.ContentManagerFactory;
import wt.objectstorage.ContentStorageManager;
import wt.objectstorage.exception.ObjectStorageException;

public class FileSort {

  private static final Logger logger = LogR.getLogger("wt.fv");

  static {
    if (FvProperties.VERBOSE) {
      logger.setLevel(Level.ALL);
    }
  }

  /**
   * Sorts a file of longs into ascending order by repeated merge passes
   * and returns the sorted file.
   */
  public static ContentFile sortFile(ContentFile file)
      throws ObjectStorageException, IOException {
    Date start = null;
    if (logger.isDebugEnabled()) {
      start = new Date();
    }
    // Two scratch files in CLEANUP_TEMP_DIR, named wtfvcup0 and wtfvcup1, take turns holding each
    // pass's result.
    ContentStorageManager contentManager =
        ContentManagerFactory.getContentManager(file.getMountType());
    ContentFile[] outputFiles =
        new ContentFile[] {
          contentManager.createNewFile(
              FvProperties.CLEANUP_TEMP_DIR, "wtfvcup" + 0),
          contentManager.createNewFile(
              FvProperties.CLEANUP_TEMP_DIR, "wtfvcup" + 1)
        };
    int currentOutput = 0;
    boolean complete;
    // With input at 1, the first pass writes outputFiles[0] while reading the original file.
    int input = 1;

    // Two separate streams on the same content let one pass sit on two runs at different positions
    // without buffering either.
    complete =
        FileSort.seqMergeSort(
            new DataInputStream(
                contentManager.getContentFileReader(file).fetchContentStream()),
            new DataInputStream(
                contentManager.getContentFileReader(file).fetchContentStream()),
            new DataOutputStream(
                contentManager
                    .getContentFileWriter(outputFiles[1 - input])
                    .getOutputStream(
                        new BackupedFile(
                            file.getMountType(),
                            outputFiles[1 - input].getAbsolutePath(),
                            outputFiles[1 - input].getName()), false)));
    if (complete) {
      if (logger.isDebugEnabled()) {
        Date end = new Date();
        long time = end.getTime() - start.getTime();
        logger.debug("Sort Started  at " + start);
        logger.debug("Sort Finished at " + end);
        logger.debug("Sort time was    " + time + " milliseconds");
      }
      // Input that is already sorted comes back as the same ContentFile, with no copy made.
      return file;
    }
    while (!complete) {
      // Read the file written last and write the other one. Pass two reads [0] and writes [1],
      // pass three reads [1] and writes [0], and so on.
      input = 1 - input;
      complete =
          FileSort.seqMergeSort(
              new DataInputStream(
                  contentManager
                      .getContentFileReader(outputFiles[input])
                      .fetchContentStream()),
              new DataInputStream(
                  contentManager
                      .getContentFileReader(outputFiles[input])
                      .fetchContentStream()),
              new DataOutputStream(
                  contentManager
                      .getContentFileWriter(outputFiles[1 - input])
                      .getOutputStream(
                          new BackupedFile(
                              file.getMountType(),
                              outputFiles[1 - input]
                                  .getAbsolutePath(),
                              outputFiles[1 - input].getName()), false)));
    }
    if (logger.isDebugEnabled()) {
      Date end = new Date();
      long time = end.getTime() - start.getTime();
      logger.debug("Sort Started  at " + start);
      logger.debug("Sort Finished at " + end);
      logger.debug("Sort time was    " + time + " milliseconds");
    }
    // the last pass found its input already sorted
    return outputFiles[input];
  }

  private static boolean seqMergeSort(
      DataInputStream inA, DataInputStream inB, DataOutputStream out)
      throws IOException {
    // Set only when the first run read in this pass reaches the end of the stream, which means the
    // whole input is one ascending run.
    boolean eof = false;
    Long lastReadA = null;
    Long lastReadB = null;
    AccendingSequenceOfLongsReader readerA = null, readerB = null;
    while (true) {
      if (lastReadA == null) readerA = new AccendingSequenceOfLongsReader(inA);
      else readerA = new AccendingSequenceOfLongsReader(lastReadA, inA);
      // Drains one run from stream A. readNext gives null where the run ends.
      while (readerA.readNext() != null) {}
      // a single ascending run on the first pass means the input is sorted
      if (readerA.eof() && (readerB == null)) {
        eof = true;
        break;
      }

      // A continues from the value that ended the run it skipped, so that value leads the run to
      // be merged.
      readerA = new AccendingSequenceOfLongsReader(readerA.getLast(), inA);
      AccendingSequenceOfLongsReader mergeReaderB;
      if (lastReadB == null) mergeReaderB = new AccendingSequenceOfLongsReader(inB);
      else mergeReaderB = new AccendingSequenceOfLongsReader(lastReadB, inB);

      // The merge is skipped when neither side has anything left.
      if (!readerA.eof() || !mergeReaderB.eof()) {
        singleSeqMerge(readerA, mergeReaderB, out);
      }
      // B then skips the run that A just merged, so both streams line up on the next pair of runs.
      readerB = new AccendingSequenceOfLongsReader(mergeReaderB.getLast(), inB);
      while (readerB.readNext() != null) {}
      lastReadA = readerA.getLast();
      lastReadB = readerB.getLast();
      // The pass ends once stream A is exhausted.
      if (readerA.eof()) break;
    }
    // All three streams are closed here, which finishes the output file before the next pass reads
    // it.
    out.close();
    inA.close();
    inB.close();
    return eof;
  }

  private static void singleSeqMerge(
      AccendingSequenceOfLongsReader readerA,
      AccendingSequenceOfLongsReader readerB,
      DataOutputStream out)
      throws IOException {
    Long valueA = readerA.readNext();
    Long valueB = readerB.readNext();
    // Standard two-way merge in which ties take A first. Runs A = 3,7 and B = 5 write 3, 5, 7.
    while ((valueA != null) && (valueB != null)) { // not end of next A sequence, nor B seq.
      if (valueA > valueB) {
        out.writeLong(valueB);
        valueB = readerB.readNext();
      } else {
        out.writeLong(valueA);
        valueA = readerA.readNext();
      }
    }
    // Whichever run still has values is copied out in order.
    while (valueA != null) {
      out.writeLong(valueA);
      valueA = readerA.readNext();
    }
    while (valueB != null) {
      out.writeLong(valueB);
      valueB = readerB.readNext();
    }
  }
}
