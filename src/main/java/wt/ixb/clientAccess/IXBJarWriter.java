package wt.ixb.clientAccess;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.Deflater;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.util.WTException;
import wt.util.WTProperties;

/**
 * A class that handles the generation of the Jar files for metadata and content files.
 */
public class IXBJarWriter {

    /** Logger for IxbJarWriter. */
    private static final Logger LOGGER = LogR.getLogger(IXBJarWriter.class.getName());

    /** Intermediate files are put to "METADATA/" folder. */
    public static final String METADATA_DIR_NAME = "METADATA";

    /**
     * Read from wt.ixb.zipCompressionLevel, defaulting to Deflater.DEFAULT_COMPRESSION (-1).
     * Values outside -1..9 make setLevel throw IllegalArgumentException in every constructor.
     */
    private static final int ZIP_COMPR_LEVEL;

    /** Size of buffer used for copying data, from HFS to Jar and vice versa. */
    private static final int BUFF_SIZE ;

    static {
        // Defaults are kept when local properties cannot be read. The buffer size must be
        // positive, because copyStreams reading 0 bytes at a time never reaches end of stream.
        int buff_size = 8 * 1024;
        int zip_level = Deflater.DEFAULT_COMPRESSION;

        try {
            WTProperties props = WTProperties.getLocalProperties();
            buff_size = props.getProperty("wt.ixb.copyStreamsBufferSize", buff_size);
            zip_level = props.getProperty("wt.ixb.zipCompressionLevel", zip_level);
        } catch(IOException e) {
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("Error while initializing WT Properties for IxbJarWriter. Using default...");
            }
        }

        BUFF_SIZE = buff_size;
        ZIP_COMPR_LEVEL = zip_level;
    }

    private final OutputStream out;
    /**
     * Wraps out, so closing jout also closes out.
     */
    private final JarOutputStream jout;
    /** Directory deleted together with its files when the writer is finalized. */
    private File pathToSave;
    private JarWriterWorker writerWorker;
    private LinkedBlockingQueue<JarEntryAddition> queue;
    private ExecutorService execService;

    /**
     * True only for selective export. Entries are then queued and written to jout by one worker
     * thread while the caller continues.
     */
    private boolean processJarWritingInBackground;

    /**
     * Holds a count of the files added to the IXB Jar.
     */
    private int fileCountInJar;
    /**
     * Estimated bytes queued but not yet written. Adding threads increase it and the worker
     * decreases it. Streams added without a size count as 0.
     */
    private volatile long jarEntriesSizeInQueue;

    private Future<Boolean> result;

    /**
     * Set only after finalizeJarWriter completes. Later finalize calls then do nothing.
     */
    private boolean finalized;

    private int zipCompressionLevel;

    /**
     * Names without "/" go under METADATA, for example "a.xml" becomes "METADATA/a.xml". Names
     * with a slash are kept unchanged.
     */
    private boolean isTidyJar;

    /**
     * @param isTidyJar the isTidyJar to set
     */
    public void setTidyJar(boolean isTidyJar) {
        this.isTidyJar = isTidyJar;
    }

    /**
     * @param pathToSave the pathToSave to set
     */
    public void setPathToSave(File pathToSave) {
        this.pathToSave = pathToSave;
    }

    /**
     * @param zipCompressionLevel the zipCompressionLevel to set
     */
    public void setZipCompressionLevel(int zipCompressionLevel) {
        // Applies to entries started after this call.
        this.zipCompressionLevel = zipCompressionLevel;
        jout.setLevel(this.zipCompressionLevel);
    }

    /**
     * @return the zipCompressionLevel
     */
    public int getZipCompressionLevel() {
        return zipCompressionLevel;
    }

    public IXBJarWriter(OutputStream out) throws IOException {
        this(out, false);
    }

    public IXBJarWriter(File jarFile) throws IOException {
        this(new FileOutputStream(jarFile));
    }

    public IXBJarWriter(File jarFile, boolean selectiveExport) throws IOException {
        this(new FileOutputStream(jarFile), selectiveExport);
    }

    /**
     * In background mode the worker starts at once. It captures a clone of this thread's
     * MethodContext, so construction must happen on the thread whose context the writes need.
     */
    public IXBJarWriter(OutputStream out, boolean selectiveExport) throws IOException {
        this.out = out;
        this.jout = new JarOutputStream(out);
        if (selectiveExport) {
            queue = new LinkedBlockingQueue<JarEntryAddition>();
            writerWorker = new JarWriterWorker(queue);
            processJarWritingInBackground = true;
            execService = Executors.newSingleThreadExecutor();
            result = execService.submit(writerWorker);
        } else {
            processJarWritingInBackground = false;
        }
        setZipCompressionLevel(ZIP_COMPR_LEVEL);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("IXB Jar Writer is initialized.");
        }
    }

    /**
     * Adds a file into the Jar.
     *
     * @param entry
     *            the file to be added to the Jar
     *
     * @throws FileNotFoundException
     *             if the input file does not exist or cannot be opened.
     * @throws IOException
     *             if there's an IO error writing the stream to the O/P stream.
     */
    public void addEntry(File entry) throws IOException {
        // In background mode the file is opened now, so a missing file fails here. The stream
        // stays open until the worker writes it or finalize drains it. The file count rises in
        // both modes, even before anything is written.
        if (processJarWritingInBackground) {
            JarEntryAddition jarEntryObj =  new JarEntryAddition(entry, entry.length());
            queue.add(jarEntryObj);
            addToJarEntriesSizeInQueue(entry.length());
        } else {
            try(FileInputStream is = new FileInputStream(entry);) {
                addEntryByFormat(is, entry.getName());
            }
        }
        incrementFileCountInJar();
    }


    /**
     * Locking jout keeps the worker's entries and direct writes from interleaving within one
     * entry. The stream is not closed here, which leaves closing to the caller in direct mode.
     */
    private void addEntryByFormat(InputStream is, String fileName) throws IOException {
        String indexEntryName = fileName;
        if (isTidyJar && indexEntryName.contains("/") == false) {
            indexEntryName = METADATA_DIR_NAME + "/" + indexEntryName;
        }
        JarEntry e = new JarEntry(indexEntryName);
        synchronized (jout) {
            jout.putNextEntry(e);
            copyStreams(is, jout);
            jout.closeEntry();
        }
    }



    /**
    * Add an entry to the JAR file with a given name.
    * @param in - InputStream to read from the file which will eventually be added to the JAR file.
    * @param name - Name of the Jar Entry to keep.
    * @throws IOException
    */

    public void addEntry(InputStream in, String name) throws IOException {
        // In background mode the caller must keep the stream open and unchanged until the worker
        // reads it. The worker closes it after writing. In direct mode the caller closes it.
        if (processJarWritingInBackground) {
            JarEntryAddition jarEntryObj = new JarEntryAddition(in, name, 0);
            queue.add(jarEntryObj);
        } else {
            addEntryByFormat(in, name);
        }
        incrementFileCountInJar();
    }

    /**
     * Similar to {@link #addEntry(InputStream, String)} but with an additional argument to pass through size of stream.
     * Size of stream is used to provide estimation of the queue size.
     *
     * @param in
     *            - InputStream to read from the file which will eventually be added to the JAR file.
     * @param name
     *            - Name of the Jar Entry to keep.
     * @param size value of stream size, if known, otherwise zero.
     * @throws IOException
     */
    public void addEntry(InputStream in, String name, long size) throws IOException {
        if (processJarWritingInBackground) {
            JarEntryAddition jarEntryObj = new JarEntryAddition(in, name, size);
            queue.add(jarEntryObj);
            addToJarEntriesSizeInQueue(size);
        } else {
            // Same naming and writing steps as addEntryByFormat, so the two must be kept in step.
            String indexEntryName = name;
            if (isTidyJar && indexEntryName.contains("/") == false) {
                indexEntryName = METADATA_DIR_NAME + "/" + indexEntryName;
            }
            JarEntry e = new JarEntry(indexEntryName);
            synchronized (jout) {
                jout.putNextEntry(e);
                copyStreams(in, jout);
                jout.closeEntry();
            }
        }
        incrementFileCountInJar();
    }

    /**
     * Similar to {@link #addEntry(InputStream, String)} but handles file IO.
     * 
	 * @param entry
	 *            the file to be added to the Jar
	 * @param fileName
	 *            the name to be used in the JAR file
	 * 
     * @throws FileNotFoundException if the file does not exist or cannot be opened.
     * @throws IOException if there's an IO error writing the stream to the jar.
     */
    public void addEntry(File entry, String fileName) throws IOException {
        if (processJarWritingInBackground) {
            // In background mode a null fileName falls back to the file's own name. In direct mode
            // it reaches JarEntry unchanged.
            JarEntryAddition jarEntryObj = new JarEntryAddition(entry, fileName, entry.length());
            queue.add(jarEntryObj);
            addToJarEntriesSizeInQueue(entry.length());
        } else {
            try(FileInputStream is = new FileInputStream(entry);) {
                addEntryByFormat(is, fileName);
            }
        }
        incrementFileCountInJar();
    }

    /**
	 * Add an entry to the JAR file from a byte buffer. Buffer will not be changed. 
	 * 
	 * @param buffer
	 *            data of entry
	 * @param fileName
	 *            the name to be used in the JAR file
	 *
     * @throws IOException if there's an IO error writing the buffer to the jar.
	 */
	public synchronized void addEntry(byte[] buffer, String fileName) throws IOException {
		String buffEntryName = fileName;
		if (processJarWritingInBackground) {
			// The queued entry reads this same array, so its contents must not change until the
			// worker has written it.
			JarEntryAddition jarEntryObj = new JarEntryAddition(buffer, buffEntryName, buffer.length);
			queue.add(jarEntryObj);
			addToJarEntriesSizeInQueue(buffer.length);
		} else {
			if (isTidyJar && buffEntryName.contains("/") == false) {
				buffEntryName = METADATA_DIR_NAME + "/" + buffEntryName;
			}
			JarEntry jarEntry = new JarEntry(buffEntryName);
			jout.putNextEntry(jarEntry);
			jout.write(buffer);
			jout.closeEntry();
		}
		incrementFileCountInJar();
	}
     
       


    /**
     * Finishes the process of writing the JarStream.
     * When writing in the background, the worker is signalled and waited for before
     * {@link #finalizeJarWriter()} closes the streams.
     *
     * @throws IOException
     *             if there is a problem with writing the Jar / closing the Jar
     */
    public void finalizeJar() throws IOException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("finalizeJar() STARTED. Note that method can be called multiple times from multiple places to assure the finalize");
        }
        // Order matters. The completion flag is set before the end marker is queued. If the marker
        // came first, the worker could take it while the flag is still false, keep looping and
        // block on take forever.
        if (!finalized && processJarWritingInBackground) {
            try {
                writerWorker.signalJarCompletion();
                // A null stream and name make writeEntry return false without writing. Together
                // with the flag, that stops the worker.
                JarEntryAddition jarEntryObj = new JarEntryAddition((InputStream) null, null, 0);
                queue.add(jarEntryObj); // signal the end
                // wait until worker completes
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("Waiting for Writer to finish the Jar 'writing'. ");
                }
                // Blocks until the worker returns. A worker failure arrives as ExecutionException
                // and is rethrown as IOException.
                result.get();
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("Waiting for Writer over - Jar 'writing' finished.");
                }
            } catch (IOException e) {
                throw e;
            } catch (ExecutionException e) {
                throw new IOException(e);
            } catch (InterruptedException e) {
                throw new IOException(e);
            } finally {
                // The executor is shut down and the streams are closed even when waiting fails.
                execService.shutdown();
                finalizeJarWriter();
            }
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Jar 'creation' finished successfully.");
            }
        } else {
            finalizeJarWriter();
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("finalizeJar() FINISHED");
        }
    }

    /**
     * Runs its body once. A failure leaves finalized false, so a later call tries again, but
     * cleanup has already run.
     */
    private void finalizeJarWriter() throws IOException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("finalizeJarWriter() STARTED. Note that Method can be called multiple times to assure finalize.");
        }
        if (finalized) {
            return;
        }
        try {
            if (processJarWritingInBackground) {
                // Closes streams of entries the worker never reached, for example after it stopped
                // on an error. The end marker's null stream is skipped.
                JarEntryAddition obj = queue.poll();
                while (obj != null) {
                    if (obj.inputStream != null) {
                        obj.inputStream.close();
                    }
                    obj = queue.poll();
                }
            }
            // When no entry was added, the jar stream writes nothing at all, not even an empty
            // central directory.
            if (getFileCountInJar() < 1) {
                out.close();
            /*
             * If no files were added at all, close 'out' to avoid leak
             */
            } else {
                closeJarStream();
            }
        } finally {
            cleanup();
        }
        // Everything OK
        finalized = true;
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("finalizeJarWriter() FINISHED");
        }
    }

    private void closeJarStream() throws IOException {
        try {
            // finish writes the central directory. Its exception still propagates after close has
            // been attempted.
            jout.finish();
        } finally {
            try {
                // If close fails, out is closed directly and the close exception is dropped.
                jout.close();
            } catch (IOException e) { // if closing the jar stream fails, close the underlying stream
                out.close();
            }
        }
    }

    private void cleanup() {
        // pathToSave must be a directory. Only its direct files are deleted and delete results are
        // ignored, so a subdirectory keeps pathToSave from being removed.
        if (pathToSave != null && pathToSave.exists()) {
            /*
             * Directory itself might be empty, but might be possible that some files are present. So delete all files first.
             */
            File[] files = pathToSave.listFiles();
            for (File file : files) {
                file.delete();
            }
            pathToSave.delete();
        }
    }

    /**
     * Copy data from InputStream to OutputStream.
     *
     * @param is data InputStream
     * @param os Jar OutputStream
     * @throws IOException
     */
    public static void copyStreams(final InputStream is, final OutputStream os) throws IOException {
        // Copies until end of stream and closes neither stream. Reads returning 0 are skipped.
        byte b[] = new byte[BUFF_SIZE];
        int    num = 0;

        while(num > -1) {
            num = is.read(b, 0, BUFF_SIZE);

            if(LOGGER.isTraceEnabled()) {
                LOGGER.trace("JAR_WRITER: from_idx[" + 0 + "]" + ", to_write[" + num + "]");
            }

            if(num > 0) {
                os.write(b, 0, num);
            }
        }
    }

    /**
     * Counts entries as they are added, not as they are written. In background mode the count can
     * run ahead of the jar.
     */
    private void incrementFileCountInJar() {
        fileCountInJar++;
    }

    /**
     * Retrieves the number of Files in the Jar
     *
     * @return Works on fileCountInJar.
     */
    public int getFileCountInJar() {
        return fileCountInJar;
    }

    public long getJarEntriesSizeInQueue() {
        return jarEntriesSizeInQueue;
    }
    private synchronized void addToJarEntriesSizeInQueue(long delta) {
        this.jarEntriesSizeInQueue = this.jarEntriesSizeInQueue + delta;
    }
    /**
     * Internal class for processing Jar Entries which tracks the size occupied by file/stream to determine the queue
     * size at any given point in time.
     *
     *
     */
    private final class JarEntryAddition {
        /**
         * Opened when the entry is created and held until it is written or drained.
         */
        private final InputStream inputStream;
        private final String name;
        private Boolean finished;
        private long size;

        public JarEntryAddition(InputStream is, String name, long size) throws IOException {
            this.inputStream = is;
            this.name = name;
            this.finished = false;
            this.size = size;
        }

        public JarEntryAddition(File file, long fileSize) throws IOException {
            this(file, file.getName(), fileSize);
            size = fileSize;
        }

        public JarEntryAddition(File file, String name, long fileSize) throws IOException {
            // Opening here rather than in the worker makes a missing file fail in the caller's
            // addEntry.
            this.inputStream = new FileInputStream(file);
            this.name = (name == null) ? file.getName() : name;
            this.finished = false;
            this.size = fileSize;
        }

		public JarEntryAddition(byte[] buffer, String name, long fileSize) throws IOException {
			this(new ByteArrayInputStream(buffer), name, fileSize);
		}

        /**
         * Returns false without writing for an entry with no stream or no name. Otherwise it
         * writes, takes its size off the queue estimate, and closes the stream even when writing
         * fails.
         */
        public Boolean writeEntry() throws IOException {
            if (this.inputStream == null || this.name == null) {
                this.finished = false;
                return finished;
            }
            try {
                addEntryByFormat(this.inputStream, this.name);
                addToJarEntriesSizeInQueue(-size);
                this.finished = true;
            } finally {
                this.inputStream.close();
            }
            return finished;
        }
    }

    /**
     * Single consumer of the queue. Entries reach the jar in the order they were added.
     */
    private final class JarWriterWorker implements Callable<Boolean> {

        private final LinkedBlockingQueue<JarEntryAddition> workerQueue;
        private final AtomicBoolean finishedExporting;
        private final MethodContext parentThreadContext;

        public JarWriterWorker(LinkedBlockingQueue<JarEntryAddition> queue) {
            this.workerQueue = queue;
            this.finishedExporting = new AtomicBoolean(Boolean.FALSE);
            // The clone is taken on the constructing thread because call() runs on the executor
            // thread.
            this.parentThreadContext = (MethodContext) MethodContext.getContext().clone();
        }

        public Boolean call() throws WTException {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info(JarWriterWorker.class.getSimpleName() + ": Ready for Jar writing.");
            }
            MethodContext mc = null;
            Boolean exportResult = Boolean.FALSE;
            try {
                // A context of the worker's own is filled from the captured copy and unregistered
                // when the loop ends.
                mc = new MethodContext("", null);
                mc.putAll(parentThreadContext);
                for(;;) {
                    try {
                        JarEntryAddition result = workerQueue.take();
                        boolean finishedStatus = result.writeEntry();
                        // An entry that writes nothing ends the loop only after completion was
                        // signalled. Before that it is skipped.
                        if(!finishedStatus && finishedExporting.get()) {
                            break;
                        }
                    } catch (IOException e) {
                        // The first failure ends the worker. Anything still queued is closed by
                        // finalizeJarWriter.
                        LOGGER.error(JarWriterWorker.class.getSimpleName() + ": Jar writing failed - " + e.getLocalizedMessage());
                        throw new WTException(e);
                    } catch (InterruptedException e) {
                        LOGGER.error(JarWriterWorker.class.getSimpleName() + ": Jar writing failed - " + e.getLocalizedMessage());
                        throw new WTException(e);
                    }
                }
                // TRUE only when the loop ended through the completion check.
                exportResult = Boolean.TRUE;
            } finally {
                if(mc != null) {
                    mc.unregister();
                }
            }
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info(JarWriterWorker.class.getSimpleName() + ": Jar writing completed (Stream Close pending). Result - " + exportResult);
            }
            return exportResult;
        }

        public void signalJarCompletion() {
            this.finishedExporting.getAndSet(Boolean.TRUE);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(JarWriterWorker.class.getSimpleName() + ": signalled Jar completion.");
            }
        }
    }

}
