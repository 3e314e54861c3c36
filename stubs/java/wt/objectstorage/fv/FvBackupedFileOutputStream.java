// Stand-in for the platform's file-vault output stream over a backed-up file: writes every copy of the file.
package wt.objectstorage.fv;

import java.io.FilterOutputStream;
import java.io.IOException;

import wt.fv.uploadtocache.BackupedFile;
import wt.objectstorage.ContentFileWriter;
import wt.objectstorage.exception.ObjectStorageException;

public class FvBackupedFileOutputStream extends FilterOutputStream {

	public FvBackupedFileOutputStream(BackupedFile file, boolean append) throws IOException {
		super(open(file, append));
	}

	private static java.io.OutputStream open(BackupedFile file, boolean append) throws IOException {
		try {
			return new ContentFileWriter(file.getFirstContentFile()).getOutputStream(file, append);
		}
		catch (ObjectStorageException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}
}
