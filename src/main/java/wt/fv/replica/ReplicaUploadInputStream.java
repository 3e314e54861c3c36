/*
 * Tees a content stream. Every read returns bytes from the wrapped stream to the caller and also
 * writes them into a pipe, whose other end a ReplicaUploadSaver reads on its own WTThread to store
 * the content in a replica folder and tell master how the save ended. The pipe and thread are
 * created on the first read, using the calling thread's MethodContext principal and session. A
 * read returning -1 closes the pipe so the saver sees end of stream, while closing this stream
 * earlier interrupts the saver. Any pipe failure sets saveErrorOccured; reads then still pass
 * through, but nothing more is written to the pipe.
 */
package wt.fv.replica;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.fv.StoredItem;
import wt.fv.configurator.FolderDesc;
import wt.fv.configurator.RootFolderDesc;
import wt.fv.uploadtocache.BackupedFile;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.objectstorage.ContentFileWriter;
import wt.objectstorage.ContentManagerFactory;
import wt.objectstorage.ContentStorageManager;
import wt.objectstorage.exception.ContentFileCanNotBeStoredException;
import wt.util.WTException;
import wt.util.WTThread;

/**
 * Input stream wrapper that passes everything read from the original stream
 * through a pipe to a background thread, which saves the content on the replica.
 */
public class ReplicaUploadInputStream extends InputStream
{

      InputStream input = null;

      PipedOutputStream pout = null;

      /**
       * Set by any IOException on the pipe; once true, initPipe starts nothing and data writes
       * stop, while callers keep receiving data.
       */
      boolean saveErrorOccured = false;

      long vaultId;

      String fname;

      long riid;

      String masterURL;

      private static final Logger replicaLogger = LogR.getLogger("wt.fv.replica");

      WTThread replicaSaverThread = null;

      /**
       * Set only when a read reports -1; close uses it to tell a finished transfer from an aborted
       * one.
       */
      boolean isEndofStreamReached = false;
	  
	  /**
      * Enables full logging in verbose mode.
      */
      static 
      {
         if (ReplicaProperties.VERBOSE)
                   replicaLogger.setLevel(Level.ALL);
      }

      /**
       * vaultIdStr and riidStr must be decimal longs, or Long.parseLong throws
       * NumberFormatException here. No thread or pipe exists yet.
       */
      public ReplicaUploadInputStream(InputStream input, String vaultIdStr, String fname,
            String riidStr, String masterURL)
      {
         this.input = input;
         this.vaultId = Long.parseLong(vaultIdStr);
         this.fname = fname;
         this.riid = Long.parseLong(riidStr);
         this.masterURL = masterURL;
         replicaLogger.debug("creating ReplicaUploadInputStream stream for adhoc pull to replica");
      }

      public int available() throws IOException
      {
         return input.available();
      }

      public int read() throws IOException
      {
         // The byte is forwarded to the pipe; a -1 is not written but closes the pipe instead.
         int readByte = input.read();
         replicaLogger.debug("read from original input stream during adhoc pull");
         writeToPipe(readByte);
         return readByte;
      }

      public int read(byte[] b) throws IOException
      {
         replicaLogger.debug("read(b[]) from original input stream during adhoc pull");
         return read(b, 0, b.length);
      }

      public int read(byte[] b, int off, int len) throws IOException
      {
         // Reads into a separate buffer of len bytes, so the pipe gets exactly what was read.
         // Math.max keeps the copy length at 0 when read returns -1, because arraycopy throws on a
         // negative length; that -1 then goes to writeToPipe as the end marker. Example: len 4096
         // with 1000 bytes read copies 1000 bytes to b at off and writes 1000 to the pipe.
         byte[] b2 = new byte[len];
         int readBytes = input.read(b2, 0, len);

         if( replicaLogger.isDebugEnabled() )
         {
            replicaLogger.debug("read " + len + " bytes from original input stream during adhoc pull");
         }
         System.arraycopy(b2, 0, b, off, Math.max(readBytes, 0));
         writeToPipe(b2, 0, readBytes);
         return readBytes;
      }

      public void close() throws IOException
      {
         // Closing before a -1 was read interrupts the saver thread; the wrapped stream is closed
         // either way.
         if(!isEndofStreamReached)
         {
            replicaLogger.debug("Pull and save of stream aborted before completion!");
            if(replicaSaverThread != null)
            {
               replicaSaverThread.interrupt();
            }
         }
         input.close();
      }

      private void initPipe()
      {
         try
         {
               // pout is assigned only after the saver thread has started. A failure while
               // connecting the pipe therefore leaves pout null and saveErrorOccured true, and no
               // later call retries.
               if(!saveErrorOccured)
               {
                  if(pout==null)
                  {
                     PipedOutputStream pipedOut = new PipedOutputStream();
                     PipedInputStream pipedIn = new PipedInputStream(pipedOut);
                     // The context belongs to the reading thread; its principal and session are
                     // handed to the saver so the save runs as the same user.
                     MethodContext mctx = MethodContext.getContext();
                     ReplicaUploadSaver replicaSaver = new ReplicaUploadSaver(pipedIn,vaultId,fname,riid,masterURL,mctx.getEffectivePrincipal(),mctx.getSessionContext());
                     replicaSaverThread = new WTThread(replicaSaver);
                     replicaSaverThread.start();
                     replicaLogger.debug("stream saver thread started");
                     pout = pipedOut;
                  }
               }
         }
         catch(IOException ex)
         {
            saveErrorOccured = true;
         }
      }

      public void writeToPipe(int nextByte)
      {
         initPipe();
         try
         {
            // -1 is the end marker: flushing and closing the pipe lets the saver's store call see
            // end of stream.
            if(nextByte==-1)
            {
			 isEndofStreamReached = true;
			 pout.flush();  
             pout.close();               
			}
            else if(!saveErrorOccured)
			{			 
                 // A write into a full pipe waits until the saver reads, so the caller's reads go
                 // no faster than the saver consumes.
                 pout.write(nextByte);
			}
         }
         catch(IOException ex)
         {
            saveErrorOccured = true;
         }
      }

      public void writeToPipe(byte[] b, int off, int len)
      {
         initPipe();
         try
         {
            // Callers pass the count returned by read, so -1 here means the wrapped stream has
            // ended.
            if(len==-1)
            {
               isEndofStreamReached = true;
			   pout.flush();
               pout.close();
            }
            else if(!saveErrorOccured) // write only when no error has occurred
			{
			   pout.write(b, off, len);                
			}
         }
         catch(IOException ex)
         {
            saveErrorOccured = true;
         }
      }

      /**
       * Runs on the thread started by initPipe and reads the pipe until the reading side closes
       * it.
       */
      private class ReplicaUploadSaver implements Runnable
      {

            /**
            * Objectstorage resource
            */
            private static final String FV_RESOURCE = "wt.fv.fvResource";

            private InputStream inp = null;

            private long vaultId;

            String fname = null;

            private long riid;

            /**
             * Principal and session from the thread that created the pipe; run installs them on
             * this thread's own MethodContext.
             */
            private Object currentUser = null;

            private Object sessionContext = null;

            private String masterURL = null;

            public ReplicaUploadSaver(InputStream inp, long vaultId, String fname, long riid, String masterURL, Object currentUser, Object sessionContext)
            {
                  this.inp = inp;
                  this.vaultId = vaultId;
                  this.fname = fname;
                  this.riid = riid;
                  this.currentUser = currentUser;
                  this.sessionContext = sessionContext;
                  this.masterURL = masterURL;
            }

            public void run()
            {
               MethodContext mctx = null;
               try
               {
                     // A fresh MethodContext is set up for this thread; unregister in finally
                     // releases it whether or not the save succeeded.
                     mctx = new MethodContext("", null);
                     mctx.setEffectivePrincipal(currentUser);
                     mctx.setSessionContext(sessionContext);
                     saveContent();
               }
               finally
               {

                  try
            {
                     // drain a pending byte before closing the pipe
                     if (inp.available() > 0)
                     {
                        inp.read();
                     }
                     // The pipe's read end is closed even after a failed save. Later writes by the
                     // reading side then fail and set saveErrorOccured instead of waiting on a
                     // full pipe.
                     inp.close();
            }
            catch (IOException ex)
            {
            }
                  mctx.unregister();
               }
            }

            private void saveContent()
            {
                  replicaLogger.trace("In saveContent of ReplicaUploadInputStream");

                  // Collects folders marked read-only after a write failure; they are sent to
                  // master with the completion notice.
                  Vector failedItems = new Vector();
                  FolderDesc curFolder = null;
                  //dummy length
                  long length = -1;

                  try
                  {
                     // Master picks the folder for this vault; that folder's path and mount type
                     // decide where and how the file is written.
                     curFolder = ReplicaServerHelper.service.findFolderToSaveFile( masterURL, vaultId, failedItems);
                     String folderPath = curFolder.getPath();
                     // fname must be a decimal number, which StoredItem turns into the stored file
                     // name; otherwise the catch below treats the save as failed.
                     String fileName = StoredItem.buildFileName(new Long(fname).longValue());

                     if(replicaLogger.isDebugEnabled())
                     {
                        replicaLogger.debug("storing content to the directory " + folderPath + " destination file name = " + fileName);
                     }

                     // Create the appropriate Content manager based on mount type -- this will support both local as well as fvmirror
                     String mountType = null;
                     RootFolderDesc rfd = curFolder.getRootFolderDesc();
                     if(rfd!=null)
                     {
                     	mountType = rfd.getMountType();
                     }

                     ContentStorageManager cs = ContentManagerFactory.getContentManager(mountType);
                     if(cs==null){
                    	throw new WTException(FV_RESOURCE,"CONTENT_MANAGER_NOT_FOUND",new Object[]{mountType});
                     }
                     if(replicaLogger.isDebugEnabled()){
                    	 replicaLogger.debug("Using " + cs.getMountTypeLabel() + " for file " + this.fname);
                     }

                     BackupedFile destFile = new BackupedFile(mountType,folderPath, fileName);
                     ContentFileWriter cfw=cs.getContentFileWriter(destFile.getFirstContentFile());
                    
                     try{
                    	 // storeStream reads the pipe until the reading side closes it and returns
                    	 // the number of bytes stored.
                    	 length = cfw.storeStream(this.inp,destFile);
                     }catch(ContentFileCanNotBeStoredException e){
                    	 // Only a write failure marks the folder and its root read-only and adds
                    	 // the folder to failedItems; any other storage failure is rethrown
                    	 // without marking.
                    	 if(cfw.isWriteException()){
                    		 // Set readOnly to true
                    		 replicaLogger.debug("marking folder readonly - " + curFolder);
                    		 curFolder.setReadOnly(true);
                    		 
                    		 RootFolderDesc rfdesc = curFolder.getRootFolderDesc();
                    		 if(rfdesc!=null)
                    		 {
                    			 replicaLogger.debug("marking root folder readonly - " + rfdesc);
                    			 rfdesc.setReadOnly(true);
                    		 }
                    		 failedItems.add(curFolder);
                    	  }
                    	 
                    	  throw e;
                     }
                   // update no of files count @ master
                     StandardReplicaService.updateNoOfFilesCount(masterURL,curFolder.getId(),1);
                     
                     if(replicaLogger.isDebugEnabled())
                     {
                        replicaLogger.debug("Successfully wrote " + length + " bytes to file " + destFile.getAbsolutePath());
                     }
                  }
                  catch(Exception ex)
                  {
                     // A null folder in the notice below tells master the save failed.
                     curFolder = null;
                     replicaLogger.error("ERROR while storing content", ex);
                  }
                  finally
                  {
                     replicaLogger.debug("Calling to inform master about ReplicationCompletion");
                     // Runs in finally, so master hears about every attempt, successful or not,
                     // together with the folders that failed.
                     StandardReplicaService.notifyMasterAdHocSaveComplete(fname, curFolder, riid, failedItems, masterURL);
                  }
            }
      }

}
