/*
 * Abstract delegate for content kept as named chapters inside one file. In write mode a subclass
 * receives an output stream and then chapters, each with a name, size and compression type. In
 * read mode it receives a ContentFile and serves chapters by name, the native content, the chapter
 * names and the sizes. Mode names these two uses, and subclasses decide call order and what finish
 * reports.
 */
package wt.fv;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import wt.objectstorage.ContentFile;
import wt.util.WTException;

public abstract class ChapteredContentReadWriteDelegate {

  public abstract void setOuput(OutputStream zipOuput) throws WTException;

  public abstract long addChapter(
      String chapterName, InputStream chapter, long chapterSize, String chompessionType)
      throws IOException;

  public abstract InputStream getChapter(String fileChapterName) throws WTException;

  public abstract InputStream getNativeContent() throws WTException;

  public abstract boolean finish() throws WTException;

  public abstract List<String> getAllChapterNames() throws WTException;

  public abstract long getFileSize() throws WTException;

  public abstract long getChapterSize(String chapterName) throws WTException;

  public abstract void setInput(ContentFile contentFile) throws WTException;

  public static enum Mode {
    READ,
    WRITE
  }
}
