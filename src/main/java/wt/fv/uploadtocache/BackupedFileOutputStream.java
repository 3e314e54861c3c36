/*
 * Declares a deprecated OutputStream over a BackupedFile whose constructors and write, flush and
 * close overrides have empty bodies, so bytes passed to it are not stored anywhere.
 */
package wt.fv.uploadtocache;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@Deprecated
public class BackupedFileOutputStream  extends OutputStream
{
    FileOutputStream[] oss;
    
    public BackupedFileOutputStream(BackupedFile bf) throws IOException
    {
        // Delegates with append set to false; the two-argument constructor does nothing with
        // either value.
        this(bf,false);
    }
    
    public BackupedFileOutputStream(BackupedFile bf, boolean append) throws IOException
    {
    }
    
    @Override
    public void write(int b) throws IOException
    {
    }
    
    @Override
    public void write(byte[] b) throws IOException
    {
    }
    
    @Override
    public void write(byte[] b, int off, int len) throws IOException
    {
    }
    
    @Override
    public void flush() throws IOException
    {
    }
    
    @Override
    public void close() throws IOException
    {
    }

    private static void PP(String msg)
    {
        LogHelper.devLog("BackupedFileOutputStream: "+msg);
    }
}
