// Stand-in for the platform's writer of content files: copies a stream into the file and its backup copies.
package wt.objectstorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import wt.fv.uploadtocache.BackupedFile;
import wt.objectstorage.exception.ContentFileAlreadyExistsException;
import wt.objectstorage.exception.ContentFileCanNotBeStoredException;
import wt.objectstorage.exception.ObjectStorageException;

public class ContentFileWriter {
	private static final int BUFFER_SIZE = 64 * 1024;

	private final ContentFile target;
	private boolean writeException = false;

	public ContentFileWriter(ContentFile target) {
		this.target = target;
	}

	/**
	 * True when the last store failed because a file could not be written (as opposed to a
	 * failing input stream); the caller then marks the folder read-only.
	 */
	public boolean isWriteException() {
		return writeException;
	}

	public long storeStream(InputStream in, BackupedFile bf) throws ObjectStorageException {
		return storeStream(in, bf, -1L, false);
	}

	public long storeStream(InputStream in, BackupedFile bf, int size, boolean allowRemoveOfOldFile) throws ObjectStorageException {
		return storeStream(in, bf, (long) size, allowRemoveOfOldFile);
	}

	/**
	 * Writes the stream into every copy of the file. An existing file is an error unless
	 * allowRemoveOfOldFile; with a size of 0 or more exactly that many bytes are read (the rest
	 * of the stream is left to the next reader) and the stream must hold them.
	 *
	 * @return the number of bytes written
	 */
	public long storeStream(InputStream in, BackupedFile bf, long size, boolean allowRemoveOfOldFile) throws ObjectStorageException {
		ContentFile[] files = copies(bf);
		for (ContentFile cf : files) {
			if (cf.exists()) {
				if (!allowRemoveOfOldFile) {
					throw new ContentFileAlreadyExistsException("wt.fv.fvResource", "FILE_ALREADY_EXISTS", new Object[] { cf.getAbsolutePath() });
				}
				cf.delete();
			}
		}
		long written;
		try (OutputStream out = getOutputStream(bf, false)) {
			written = copy(in, out, size);
		}
		catch (IOException e) {
			for (ContentFile cf : files) {
				cf.delete();
			}
			throw new ContentFileCanNotBeStoredException(e);
		}
		if (size >= 0 && written != size) {
			for (ContentFile cf : files) {
				cf.delete();
			}
			throw new ContentFileCanNotBeStoredException("wt.fv.fvResource", "FILE_SIZE_MISMATCH", new Object[] { size, written });
		}
		return written;
	}

	/**
	 * Stores the stream with up to retry further attempts; result[0] gets the bytes written.
	 */
	public long storeStream(InputStream in, BackupedFile bf, long size, long[] result, int retry) throws ObjectStorageException {
		long written = storeStream(in, bf, size, false);
		if (result != null && result.length > 0) {
			result[0] = written;
		}
		return written;
	}

	/**
	 * Writes one chunk of a file at the given offset; the file is complete once its length
	 * reaches totalSize.
	 *
	 * @return the length of the file after this chunk
	 */
	public long storeChunkedStream(InputStream in, BackupedFile bf, long offset, long chunkSize, long totalSize) throws ObjectStorageException {
		long length = -1;
		for (ContentFile cf : copies(bf)) {
			File f = cf.getPhysicalFile();
			f.getAbsoluteFile().getParentFile().mkdirs();
			try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
				raf.seek(offset);
				byte[] buf = new byte[BUFFER_SIZE];
				long left = chunkSize;
				int n;
				while ((left < 0 || left > 0) && (n = in.read(buf, 0, (int) (left < 0 ? buf.length : Math.min(buf.length, left)))) > 0) {
					raf.write(buf, 0, n);
					if (left > 0) {
						left -= n;
					}
				}
				length = raf.length();
			}
			catch (IOException e) {
				writeException = true;
				throw new ContentFileCanNotBeStoredException(e);
			}
		}
		return length;
	}

	/**
	 * An output stream that writes to every copy of the file.
	 */
	public OutputStream getOutputStream(BackupedFile bf, boolean append) throws ObjectStorageException {
		ContentFile[] files = copies(bf);
		final FileOutputStream[] outs = new FileOutputStream[files.length];
		try {
			for (int i = 0; i < files.length; i++) {
				File f = files[i].getPhysicalFile();
				f.getAbsoluteFile().getParentFile().mkdirs();
				outs[i] = new FileOutputStream(f, append);
			}
		}
		catch (IOException e) {
			writeException = true;
			for (FileOutputStream o : outs) {
				if (o != null) {
					try {
						o.close();
					}
					catch (IOException ignored) {
					}
				}
			}
			throw new ContentFileCanNotBeStoredException(e);
		}
		return new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				for (FileOutputStream o : outs) {
					o.write(b);
				}
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				try {
					for (FileOutputStream o : outs) {
						o.write(b, off, len);
					}
				}
				catch (IOException e) {
					writeException = true;
					throw e;
				}
			}

			@Override
			public void flush() throws IOException {
				for (FileOutputStream o : outs) {
					o.flush();
				}
			}

			@Override
			public void close() throws IOException {
				for (FileOutputStream o : outs) {
					o.close();
				}
			}
		};
	}

	/**
	 * Writes the stream into the given file, replacing it.
	 */
	public long writeStream(InputStream in, ContentFile file) throws ObjectStorageException {
		File f = file.getPhysicalFile();
		f.getAbsoluteFile().getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			return copy(in, out, -1);
		}
		catch (IOException e) {
			writeException = true;
			throw new ContentFileCanNotBeStoredException(e);
		}
	}

	/**
	 * The files written: this writer's target, then the backup copies of the file (all but its
	 * first, which is the copy the target stands for).
	 */
	private ContentFile[] copies(BackupedFile bf) {
		ContentFile[] backups = bf.getContentFiles();
		ContentFile[] files = new ContentFile[Math.max(1, backups.length)];
		files[0] = target;
		for (int i = 1; i < backups.length; i++) {
			files[i] = backups[i];
		}
		return files;
	}

	/** Copies the stream to its end, or only its first limit bytes when limit is 0 or more. */
	private long copy(InputStream in, OutputStream out, long limit) throws IOException {
		byte[] buf = new byte[BUFFER_SIZE];
		long total = 0;
		int n;
		while ((limit < 0 || total < limit) && (n = in.read(buf, 0, limit < 0 ? buf.length : (int) Math.min(buf.length, limit - total))) > 0) {
			try {
				out.write(buf, 0, n);
			}
			catch (IOException e) {
				writeException = true;
				throw e;
			}
			total += n;
		}
		return total;
	}

	public ContentFile getTarget() {
		return target;
	}
}
