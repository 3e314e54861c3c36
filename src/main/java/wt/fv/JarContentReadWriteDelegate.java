/*
 * Stores chaptered content as a jar archive with one named entry per chapter. setInput opens a
 * file for reading, after which getChapter, getChapterSize and getAllChapterNames look entries up
 * in that JarFile; setOuput wraps a stream for writing, after which addChapter appends entries.
 * The mode field records which of the two was called last, and finish closes only the resource for
 * that mode. Reading methods need setInput first and addChapter needs setOuput first, since until
 * then the field each one uses is null.
 */
package wt.fv;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.Deflater;

import wt.content.ContentException;
import wt.objectstorage.ContentFile;
import wt.util.WTException;

public class JarContentReadWriteDelegate extends ChapteredContentReadWriteDelegate {
    /**
     * Set by setInput or setOuput; finish uses it to choose which resource to close.
     */
    private Mode mode;
    private JarFile jf;
    /**
     * Null until setOuput, and set back to null when finish runs in write mode.
     */
    JarOutputStream jos = null;

    private static final String RESOURCE = "wt.content.contentResource";

    @Override
    public long addChapter(final String chapterName, final InputStream newChapter, final long estimatedSizeInKB, final String chapterDescription) throws IOException {
        long chapterSize = -1l;
        try {
            final JarEntry je = new JarEntry(chapterName);
            jos.putNextEntry(je);
            long totalRead = 0l;
            int length = 0;
            byte[] bytes = new byte[8192];
            // Copies in 8 KB blocks until read returns 0 or less; for example, a 20000-byte stream
            // is written as 8192 + 8192 + 3616 bytes, and the returned size is 20000.
            while ((length = newChapter.read(bytes, 0, bytes.length)) > 0) {
                jos.write(bytes, 0, length);
                totalRead += length;
            }
            // Closing the entry finishes this chapter before a later putNextEntry starts the next
            // one; the size returned counts bytes read from the input.
            jos.closeEntry();
            chapterSize = totalRead;
        }
        catch (IOException e) {
            throw e;
        }
        return chapterSize;
    }

    @Override
    public InputStream getChapter(final String chapterName) throws WTException {

        final JarEntry je = jf.getJarEntry(chapterName);
        // A name with no matching entry gives a ContentException that carries the requested name.
        if (je == null) {
            throw new ContentException("wt.content.contentResource", "74", new String[] { chapterName });
        }
        try {
            return jf.getInputStream(je);
        }
        catch (IOException e) {
            throw new WTException(e);
        }
    }

    @Override
    public InputStream getNativeContent() throws WTException {
        throw new UnsupportedOperationException("getNativeContent not implemented");
    }

    @Override
    public boolean finish() throws WTException {
        try {
            // Only the resource for the current mode is closed and nulled, so a second call closes
            // nothing more and still returns true.
            if (mode == Mode.READ) {
                if (jf != null) {
                    jf.close();
                    jf = null;
                }
            }
            else if (mode == Mode.WRITE) {
                if (jos != null) {
                    jos.close();
                    jos = null;
                }
            }
            return true;
        }
        catch (Exception e) {
            throw new WTException(e);
        }
    }

    @Override
    public void setInput(ContentFile contentFile) throws WTException {
        mode = Mode.READ;
        try {
            jf = new JarFile(contentFile.getPhysicalFile());
        }
        catch (IOException ioe) {
            throw new WTException(ioe);
        }
    }

    @Override
    public void setOuput(OutputStream output) throws WTException {
        mode = Mode.WRITE;
        try {
            jos = new JarOutputStream(output);
            // Deflate level zero, so entries are written without being shrunk.
            jos.setLevel(Deflater.NO_COMPRESSION);
        }
        catch (IOException ioe) {
            throw new WTException(ioe);
        }

    }

    @Override
    public List<String> getAllChapterNames() throws WTException {
        final Enumeration enu = jf.entries();
        final List<String> names = new ArrayList<String>();
        while (enu.hasMoreElements()) {
            names.add(((JarEntry) enu.nextElement()).getName());
        }
        return names;
    }

    @Override
    public long getFileSize() throws WTException {
        return 0;
    }

    @Override
    public long getChapterSize(final String chapterName) throws WTException {

        final JarEntry je = jf.getJarEntry(chapterName);
        if (je == null) {
            throw new ContentException("wt.content.contentResource", "74", new String[] { chapterName });
        }
        // Uncompressed size recorded for the entry, or -1 when the archive does not record it.
        return je.getSize();
    }

}
