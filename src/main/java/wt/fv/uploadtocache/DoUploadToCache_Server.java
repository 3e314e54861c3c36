package wt.fv.uploadtocache;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.ConnectException;
import java.net.SocketException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipException;

import wt.content.ApplicationData;
import wt.content.ContentServerHelper;
import wt.content.StreamData;
import wt.content.Streamed;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectNoLongerExistsException;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fv.ChapteredContentReadWriteDelegate;
import wt.fv.FileFolder;
import wt.fv.FvFileAlreadyExists;
import wt.fv.FvFileCanNotBeStored;
import wt.fv.FvFolder;
import wt.fv.FvHelper;
import wt.fv.FvMount;
import wt.fv.FvProperties;
import wt.fv.FvServerHelper;
import wt.fv.FvService;
import wt.fv.FvTransaction;
import wt.fv.FvVault;
import wt.fv.StandardFvService;
import wt.fv.StoreStreamListener;
import wt.fv.StoredItem;
import wt.fv.Vault;
import wt.fv.configurator.FolderDesc;
import wt.fv.configurator.RootFolderDesc;
import wt.fv.contentmover.ReconnectedFvFileStreamWriter;
import wt.fv.master.MasterProperties;
import wt.fv.master.RedirectDownload;
import wt.fv.master.ReplicaFolder;
import wt.fv.master.ReplicaVault;
import wt.fv.replica.ReplicaServerHelper;
import wt.fv.replica.StandardReplicaService;
import wt.httpgw.HTTPRequest;
import wt.httpgw.HTTPResponse;
import wt.intersvrcom.InterSvrComHelper;
import wt.intersvrcom.StringAuthenticationHelper;
import wt.intersvrcom.URLAuthenticator;
import wt.method.MethodContext;
import wt.objectstorage.ContentFile;
import wt.objectstorage.ContentFileWriter;
import wt.objectstorage.ContentManagerFactory;
import wt.objectstorage.ContentStorageManager;
import wt.objectstorage.exception.ContentFileAlreadyExistsException;
import wt.objectstorage.exception.ContentFileCanNotBeStoredException;
import wt.objectstorage.exception.ObjectStorageException;
import wt.pom.DBProperties;
import wt.pom.Transaction;
import wt.services.Manager;
import wt.services.ManagerServiceFactory;
import wt.session.SessionContext;
import wt.session.SessionHelper;
import wt.session.SessionServerHelper;
import wt.util.EncodingConverter;
import wt.util.LocaleUtilities;
import wt.util.MPInputStream;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;
import wt.wrmf.delivery.ObjectIS;
import wt.wrmf.delivery.PayloadShippingItem;
import wt.wrmf.delivery.ShippingHelper;
import wt.wrmf.transport.WTTransportException;
import wt.wrmf.transport.httptransport.HTTPPipeAdapter;

/**
 * Server side handlers that store uploaded content in the cache
 * of the local master vault or of a replica vault.
 */
public class DoUploadToCache_Server {
  
  private static final String RESOURCE 
    = "wt.fv.uploadtocache.uploadtocacheResource";
  public static final String UPLOAD_FEEDBACK = "uploadFeedback";
  private static final String CLIENT_LOCALE = "cLocale"; 

  private static enum MultiPartUploadMode { MULTIFILE, MULTICHAPTER; }
  
  public static void doUploadToChache_Master(
    HTTPRequest request, HTTPResponse response, InputStream in)
    throws WTException {

    logMessage("doUploadToChache_Master FIRST STAGE - READ FROM REQUEST...");
    if(request.getProperty("cgi.multipart_boundary") != null)
      doMultiPartUploadToCache_Server(request, response, in, false);
    else
      doUploadToCache_Internal(request, response, in, true);
  }

  public static void checkUploadToChache_Master(
    HTTPRequest request, HTTPResponse response, InputStream in)
    throws WTException {

    logMessage("checkUploadToChache_Master FIRST STAGE - READ FROM REQUEST...");
    checkUploadToCache_ILink(request, response, in, true);
  }

  public static void doUploadToChache_Replica(
    HTTPRequest request, HTTPResponse response, InputStream in)
    throws WTException {

    logMessage("doUploadToChache_Replica FIRST STAGE - READ FROM REQUEST...");
    if (addResponseHeadersForAJAX(request, response)) {
      return;
    }
    if(request.getProperty("cgi.multipart_boundary") != null)
      doMultiPartUploadToCache_Server(request, response, in, true);
    else
      doUploadToCache_Internal(request, response, in, false);
  }

  public static void checkUploadToChache_Replica(
    HTTPRequest request, HTTPResponse response, InputStream in) 
    throws WTException {

    logMessage("checkUploadToChache_Replica FIRST STAGE - READ FROM REQUEST...");
    checkUploadToCache_ILink(request, response, in, false);
  }

  /**
   * 内部函数-根据数据将文件上传到缓存
   */
  @SuppressWarnings("deprecation")
private static void doUploadToCache_Internal(
    HTTPRequest request, HTTPResponse response, InputStream in, boolean bServerMode)
    throws WTException {
    Properties props = null;
    String masterURL;
    long vaultId;
    long folderId;
    boolean uploadInChunks = false;
    debugRequest(request);
    try {
      props = request.splitQueryString();
      String sVaultId = (String) props.get("VaultId");
      String sFolderId = (String) props.get("FolderId");
      String sUploadInChunks = (String) props.get("UploadInChunks");
      if ((sUploadInChunks != null) && sUploadInChunks.equalsIgnoreCase("true")) {
        uploadInChunks = true;
      }else {
    	  uploadInChunks = false;
      }

      vaultId = Long.parseLong(sVaultId);
      folderId = Long.parseLong(sFolderId);
      logMessage("doUploadToCache_Internal received: vaultId = " + vaultId + ", folderId = " + folderId);
      if (uploadInChunks) {
        chunk_doUploadToCache_Internal(request, response, in, bServerMode, vaultId, folderId);
        return;
      }
      authenticateRequest(request);

      ObjectInputStream oin = newUploadHeaderStream(in);
      masterURL = (String) oin.readObject();
      long[] contentSizes = (long[]) oin.readObject();
      long[] realFolderIds = (long[]) oin.readObject();
      long[] contentFileNames = (long[]) oin.readObject();
      int size = contentSizes.length;
      LogHelper.assertTrue(size == realFolderIds.length);
      LogHelper.assertTrue(size == contentFileNames.length);
      long[] newFolderIds = new long[size];

      try {
        Vault vault = null;
        for(int i = 0; i < size; i ++) {
          if(bServerMode) {
            if(vault == null) vault = FvServerHelper.service.getLocalVault(vaultId);
            newFolderIds[i] = storeContentInVaultOnMaster(
              vault, folderId, contentFileNames[i], realFolderIds[i], in, new long[] {contentSizes[i]});
          }
          else {
            newFolderIds[i] = storeContentInVaultOnRemote(
              masterURL, vaultId, folderId, contentFileNames[i], realFolderIds[i], in, new long[] {contentSizes[i]});
          }
        }
      }
      catch(Exception ex) {
        LogHelper.devExc(ex, "doUploadToChache_Internal: store content in "
          + (bServerMode ? "local master" : "replica") + " vault");
      }

      request.bizData = newFolderIds;
    }
    catch(Exception ex) {
      LogHelper.devExc(ex, "doUploadToChache_Internal: Read parameters from HTTPRequest");
    }
  }

  public static void doUploadToChache_Master(HTTPRequest request, HTTPResponse response)
    throws WTException {

    logMessage("doUploadToChache_Master SECOND STAGE - WRITE INTO RESPONSE...");
    if(request.getProperty("cgi.multipart_boundary") != null)
      doMultiPartUploadToCache_Server(request, response);
    else
      doUploadToCache_Internal(request, response, true);
  }

  public static void checkUploadToChache_Master(HTTPRequest request, HTTPResponse response)
    throws WTException {

    logMessage("checkUploadToChache_Master SECOND STAGE - WRITE INTO RESPONSE...");
    checkUploadToCache_ILink(request, response, true);
  }

  public static void doUploadToChache_Replica(HTTPRequest request, HTTPResponse response)
    throws WTException {

    logMessage("doUploadToChache_Replica SECOND STAGE - WRITE INTO RESPONSE...");
    if (addResponseHeadersForAJAX(request, response)) {
      return;
    }
    if(request.getProperty("cgi.multipart_boundary") != null)
      doMultiPartUploadToCache_Server(request, response);
    else
      doUploadToCache_Internal(request, response, false);
  }

  public static void checkUploadToChache_Replica(HTTPRequest request, HTTPResponse response)
    throws WTException {

    logMessage("checkUploadToChache_Replica SECOND STAGE - WRITE INTO RESPONSE...");
    checkUploadToCache_ILink(request, response, false);
  }

  private static void doUploadToCache_Internal(
    HTTPRequest request, HTTPResponse response, boolean bServerMode)
    throws WTException {

    long[] newFolderIds = (long[])request.bizData;
    try {
      logMessage("doUploadToCache_Internal  realFolderIds.length = " + newFolderIds.length);
      for(int i = 0; i < newFolderIds.length; i ++)
        logMessage("i = " + i + ", folderId = " + newFolderIds[i]);
      OutputStream os = response.getOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(os);
      oos.writeObject(newFolderIds);
    }
    catch(Exception ex) {
      LogHelper.devExc(ex, "doUploadToChache_Internal: Write result into HTTPResponse");
      return;
    }
  }

  private static void checkUploadToCache_ILink(
    HTTPRequest request, HTTPResponse response, InputStream in, boolean bServerMode)
    throws WTException {

    Properties props = null;
    debugRequest(request);
    authenticateRequest(request);

    String masterURL;
    long vaultId;
    long folderId;
    try {
      props = request.splitQueryString();
      String sVaultId = (String)props.get("VaultId");
      String sFolderId = (String)props.get("FolderId");
      vaultId = Long.parseLong(sVaultId);
      folderId = Long.parseLong(sFolderId);
      logMessage("checkUploadToCache_ILink received: vaultId = " + vaultId + ", folderId = " + folderId);

      ObjectInputStream oin = newUploadHeaderStream(in);
      masterURL = (String) oin.readObject();
      long[] contentSizes = (long[]) oin.readObject();
      long[] realFolderIds = (long[]) oin.readObject();
      long[] contentFileNames = (long[]) oin.readObject();
      int size = contentSizes.length;
      LogHelper.assertTrue(size == realFolderIds.length);
      LogHelper.assertTrue(size == contentFileNames.length);
      long[] newFolderIds = new long[size];

      try {
        Vault vault = null;
        for(int i = 0; i < size; i ++) {
          if(bServerMode) {
            if(vault == null) vault = FvServerHelper.service.getLocalVault(vaultId);
            newFolderIds[i] = checkContentInMasterVault(
              vault, folderId, contentFileNames[i], realFolderIds[i], new long[] {contentSizes[i]});
          }
          else {
            newFolderIds[i] = checkContentInReplicaVault(
              masterURL, vaultId, folderId, contentFileNames[i], realFolderIds[i], new long[] {contentSizes[i]});
          }
        }
      }
      catch(Exception ex) {
        LogHelper.devExc(ex, "checkUploadToChache_ILink: store content in "
          + (bServerMode ? "local master" : "replica") + " vault");
      }

      request.bizData = newFolderIds;
    }
    catch(Exception ex) {
      LogHelper.devExc(ex, "doUploadToChache_ILink: Read parameters from HTTPRequest");
      return;
    }
  }

  private static void debugRequest(HTTPRequest request) {
    logMessage("PROPERTIES OF REQUEST:");
    Enumeration e = request.getPropertyKeys();
    String key, value;
    while(e.hasMoreElements()) {
      key = (String)e.nextElement();
      value = request.getProperty(key);
      logMessage("property: key = " + key + ", value = " + value);
    }
    logMessage("getFullURL = " + request.getFullURL());
    logMessage("getBaseURL = " + request.getBaseURL());
    logMessage("getQueryString = " + request.getQueryString());
    logMessage("isPostRequest = " + request.isPostRequest());
  }

  private static void checkUploadToCache_ILink(
    HTTPRequest request, HTTPResponse response, boolean bServerMode)
    throws WTException {

    long[] newFolderIds = (long[])request.bizData;
    try {
      logMessage("checkUploadToChache_ILink  realFolderIds.length=" + newFolderIds.length);
      for(int i = 0; i < newFolderIds.length; i ++)
        logMessage("i=" + i + ", folderId=" + newFolderIds[i]);
      OutputStream os = response.getOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(os);
      oos.writeObject(newFolderIds);
    }
    catch(Exception ex) {
      LogHelper.devExc(ex, "checkUploadToChache_ILink: Write result into HTTPResponse");
      return;
    }
  }

  private static long storeContentInVaultOnRemote(String masterURL, long vaultOnRemoteSiteId, 
    long folderId, long contentFileName, long realFolderId, InputStream in, long[] contentSize) 
    throws WTException {
    logMessage("storeContentInVaultOnRemote parameters");
    logMessage("            masterURL = " + masterURL);
    logMessage("  vaultOnRemoteSiteId = " + vaultOnRemoteSiteId);
    logMessage("             folderId = " + folderId);
    logMessage("      contentFileName = " + contentFileName);
    logMessage("          contentSize = " + contentSize[0]);

    FolderDesc fd = null;
    Vector writeFailedFolders = new Vector();

    try{
      fd = ReplicaServerHelper.service.findFolderToSaveFile(masterURL, vaultOnRemoteSiteId, writeFailedFolders);
      logMessage("storeContentInVaultOnRemote 01");
      String path = fd.getPath();
      logMessage(" path =<" + path + ">");
      String fn = StoredItem.buildFileName( contentFileName);
      logMessage(" fn =<" + fn + ">");
      LogHelper.devLog("Accepting content to be written to directory=" + path
        + ", file name=" + fn);
      RootFolderDesc rootFolderDesc = fd.getRootFolderDesc();
      String mountType = null;
      if(rootFolderDesc != null) mountType = rootFolderDesc.getMountType();      
      BackupedFile bkupedFile = new BackupedFile(mountType, path, fn );
      	

      ContentFileWriter writer 
        = ContentManagerFactory.getContentManager(mountType).getContentFileWriter(bkupedFile.getFirstContentFile());

      long writtenSize = -1L;
      try{
    	  Instant totalStart = Instant.now();
          
          writtenSize = writer.storeStream(in, bkupedFile, contentSize[0], false);
          Instant totalFinish = Instant.now();
          
          
    	  Duration totalUploadTime = Duration.between(totalStart, totalFinish);
    	  double averageUploadSpeed = (double)writtenSize/(double )totalUploadTime.toMillis()*1000.0;
    	  LogHelper
          .devLog("DoUploadToCache_Server.storeContentInVaultOnRemoteObjectStorage: " + writtenSize + " bytes successfully uploaded.");
    	  LogHelper
          .devLog("DoUploadToCache_Server.storeContentInVaultOnRemoteObjectStorage: upload speed: "
                  + FvHelper.formatDownloadSpeed(averageUploadSpeed));
        if(contentSize[0] <= 0L){
          contentSize[0] = writtenSize;
        }
      }
      catch(ContentFileCanNotBeStoredException ex){
        if(writer.isWriteException()) {
          FvProperties.getInfoLogger().info("storeContentInVaultOnRemote() ::- marking folder readonly - " + fd);
          fd.setReadOnly(true);
          FvProperties.getInfoLogger().info("storeContentInVaultOnRemote() ::- marking root folder readonly - " + fd.getRootFolderDesc());
          fd.getRootFolderDesc().setReadOnly(true);
          writeFailedFolders.add(fd);
        }
        throw ex;
      }

      StandardReplicaService.updateNoOfFilesCount(masterURL, fd.getId(),1);

      LogHelper.devLog("Successfully wrote " + contentSize[0] + " to file "
        + bkupedFile.getAbsolutePath());
    }
    finally {
      StandardReplicaService.markFoldersReadOnlyOnMaster(writeFailedFolders, masterURL);
    }
    
    return fd.getId();
  }

  /**
   * Stores the content stream in the active folder of the given master vault
   * and returns the id of that folder.
   */
  private static long storeContentInVaultOnMaster(
    Vault vault, long folderId, long contentFileName, long realFolderId, InputStream in, long[] contentSize) 
    throws WTException {
    StoreStreamListener sstListener = null;
    
    FvTransaction sstTransaction = null;
    
    boolean oldAccessEnforced = SessionServerHelper.manager.setAccessEnforced(false);

    try {
      sstListener = new StoreStreamListener();
      sstTransaction = new FvTransaction();
      logMessage("storeContentInLocalMasterVault parameters");
      logMessage("          vaultId = " + (vault != null ? vault.getIdentity() : null));
      logMessage("         folderId = " + folderId);
      logMessage("  contentFileName = " + contentFileName);
      logMessage("      contentSize = " + contentSize[0]);

      sstTransaction.start();
      sstTransaction.addTransactionListener(sstListener);
      FileFolder fv = null;

      if(vault == null)
        throw new WTException(RESOURCE, "10", null);

      //check if folder is present in cache
      sstListener.prepareToGetFolder(vault);

      SessionContext pvon1 = SessionContext.newContext();
      try {
        //to set the context as administrator so that we can get the active
        //folder in the vault.
        SessionHelper.manager.setAdministrator();
        fv = StandardFvService.getActiveFolder(vault);
      }
      finally {
        SessionContext.setContext(pvon1);
      }
      if(fv == null)
        throw new WTException(RESOURCE, "10", null);

      sstListener.informGotFolderOk();

      FvMount mount = StandardFvService.getLocalMount(fv);
      if(mount == null)
        throw new WTException(RESOURCE, "11", null);
	  
	  String path = mount.getPath();
	  logMessage("                              path = <" + path + ">");
	  String fn = StoredItem.buildFileName(contentFileName);
	  logMessage("                              fn   = <" + fn + ">");
	  LogHelper.devLog("Accepting content to be written to directory = " + path
	    + ", file name = " + fn);
 
	  String mountType = FvHelper.service.getMountType(mount);
	  
	  BackupedFile bkupedFile = new BackupedFile(mountType, path, fn);
	  
	  try {
	      sstListener.prepareToUpload(fv, bkupedFile, path, fn);
	  }
	  catch(ContentFileCanNotBeStoredException ex){
		  LogHelper.devLog("Error in prepareToUpload: informing listener that write has failed for folder - " + fv);
	      sstListener.informWriteFailed();
	      throw ex;
	  }  
	  ContentFileWriter writer 
		= ContentManagerFactory.getContentManager(mountType).getContentFileWriter(bkupedFile.getFirstContentFile());
	  
	  long writtenSize = -1L;
	  try{
		  try {
			  MethodContext.releaseInactiveConnectionStatic();
		  }
		  catch(Exception e) {
			  if(e instanceof WTException) {
				  throw (WTException)e;
			  }
			  throw new WTException(e);
		  }
		  
		  writtenSize = writer.storeStream(in, bkupedFile, contentSize[0], false);
		  if(contentSize[0] <= 0L){
			  contentSize[0] = writtenSize;
		  }
	  }
	  catch (ContentFileAlreadyExistsException e){
		  //in case we get CFAEE exception set the contentfile to null so that during rollback 
		  //transaction listener does not delete the file.
		  sstListener.setContentFile(null);	
		  throw e;
	  }
	  catch(ContentFileCanNotBeStoredException ex){
		  if(writer.isWriteException()) {
			  LogHelper.devLog("informing listener to mark folder read only - " + fv);
			  sstListener.informWriteFailed();
		  }
		  throw ex;
	  }  
      sstTransaction.commit();
      sstTransaction = null;
      return PersistenceHelper.getObjectIdentifier(fv).getId();
    }
    finally {
        
      if(sstTransaction != null) {
        sstTransaction.rollback();
      }
      
      SessionServerHelper.manager.setAccessEnforced(oldAccessEnforced);
    }
  }
  
  protected static long storeContentInVaultOnMaster(
		    Vault vault, FileFolder fv, long contentFileName, 
		    String pullUrl,long[] fileSize, String range, long[] result, int retry) 
		    throws WTException {
		    StoreStreamListener sstListener = null;
		    
		    FvTransaction sstTransaction = null;
		    
		    boolean oldAccessEnforced = SessionServerHelper.manager.setAccessEnforced(false);

		    int retrypull=3;
		    try {
		      sstListener = new StoreStreamListener();
		      sstTransaction = new FvTransaction();
		      logMessage("storeContentInLocalMasterVault parameters");
		      logMessage("          vaultId = " + vault.getIdentity());
		      logMessage("  contentFileName = " + contentFileName);
		      logMessage("      contentSize = " + fileSize[0]);
		      
		      try {
		      retrypull =WTProperties.getServerProperties().getProperty("wt.fv.uploadtocache.retryPullAttempts", 3);
		      }
		      catch(IOException ie) {
		    	  logMessage(ie.getMessage());
		      }

		      sstTransaction.start();
		      sstTransaction.addTransactionListener(sstListener);
		      sstListener.prepareToGetFolder(vault);
		      sstListener.informGotFolderOk();
		      
		      FvMount mount = StandardFvService.getLocalMount(fv);
		      if(mount == null)
		        throw new WTException(RESOURCE, "11", null);

		      String path = mount.getPath();
		      logMessage("                              path = <" + path + ">");
		      String fn = StoredItem.buildFileName(contentFileName);
		      logMessage("                              fn   = <" + fn + ">");
		      LogHelper.devLog("Accepting content to be written to directory = "
		        + path + ", file name = " + fn);
		      String mountType = FvHelper.service.getMountType(mount);
		      ContentStorageManager csm =  ContentManagerFactory.getContentManager(mountType);
		      BackupedFile bkupedFile = new BackupedFile(mountType,path, fn);
		      try {
		    	  if (retry == retrypull-1 && bkupedFile.exists()){
		    		  logMessage("Cannot write file. File already exists - "+bkupedFile.getAbsolutePath());
		    		  sstListener.prepareToUpload(fv, bkupedFile, path, fn, 0);
		    		  throw new ContentFileAlreadyExistsException(RESOURCE, "63",null);
		    	  }
		    	  sstListener.prepareToUpload(fv, bkupedFile, path, fn, retry);
		      }
		      catch(ContentFileCanNotBeStoredException ex){
		    	  LogHelper.devLog("Error in prepareToUpload: informing listener that write has failed for folder - " + fv);
		          sstListener.informWriteFailed();
		          throw ex;
		      }  
		      // Pull the data

		      logMessage("\nEstablishing connection...");
		      InputStream in;

		      try {
		    	logMessage(
		          "-----3.Pull the Content-----");
		    	in = HTTPPipeAdapter.pullInPartial(pullUrl, range);
		      }
		      catch(IOException e) {
		    	 throw new WTException(e);
		      }
		      
		      ContentFileWriter writer 
				= csm.getContentFileWriter(bkupedFile.getFirstContentFile());
			  
			  long writtenSize = -1L;
			  try{
				  try {
					  MethodContext.releaseInactiveConnectionStatic();
				  }
				  catch(Exception e) {
					  if(e instanceof WTException) {
						  throw (WTException)e;
					  }
					  throw new WTException(e);
				  }
				  
				  logMessage(
                          "-----4.Store the content-----");
				  writtenSize = writer.storeStream(in, bkupedFile, fileSize[0],result, retry);
				  if(fileSize[0] <= 0L){
					  fileSize[0] = writtenSize;
				  }
			  }
			  catch(ContentFileCanNotBeStoredException ex){
				  if(writer.isWriteException()) {
					  LogHelper.devLog("informing listener to mark folder read only - " + fv);
					  sstListener.informWriteFailed();
				  }
				  throw ex;
			  }
		      
		      sstTransaction.commit();
		      sstTransaction = null;
		      return PersistenceHelper.getObjectIdentifier(fv).getId();
		    }
		    catch (ContentFileAlreadyExistsException e){
		      //in case we get CFAEE exception set the contentfile to null so that during rollback 
		      //transaction listener does not delete the file.
		      sstListener.setContentFile(null);	
		      throw e;
		    }
		    finally {
		        
		      if(sstTransaction != null) {
		        sstTransaction.rollback();
		      }
		      
		      SessionServerHelper.manager.setAccessEnforced(oldAccessEnforced);
		    }
		  }
  
  protected static long storeContentInVaultOnMasterWithResumption(
		  Vault vault, long folderId, long contentFileName, long streamId,  
		      String pullUrl, long fileSize, String buildObject, long[] result, int retry, int seconds, String delegate, String dataCipher)
		      throws WTException{

	  long finalReadsofar = -1L;
	  long toProcess = fileSize;
	  long readsofar = 0L;
	  String finalRange = null;
	  
	  FileFolder fv = null;
	  SessionContext pvon = SessionContext.newContext();
	  try {
	    // to set the context as administrator so that we can get the active
	    // folder in the vault.
	    SessionHelper.manager.setAdministrator();
	    fv = StandardFvService.getActiveFolder(vault);
	  }
	  finally {
	    SessionContext.setContext(pvon);
	  }
	  
	  if(fv == null) throw new WTException(RESOURCE, "10", null);
	  
	  // 重试
	  while(retry-- >=0){
		  try{
			  readsofar += storeContentInVaultOnMasterWithResumptionInternal(vault,fv, 
					  contentFileName, streamId,   
					  pullUrl, fileSize, buildObject, toProcess, result , finalRange, retry, delegate, dataCipher);
			  finalReadsofar = PersistenceHelper.getObjectIdentifier(fv).getId();
			  break;
		  }
		  catch(Exception e){
			  LogHelper.devLog("Exception -> " + e.getCause());
			  if(e.getCause() instanceof ConnectException || e.getCause() instanceof SocketException) {
				  LogHelper.devLog("contentSizeToWrite = " + toProcess);
				  LogHelper.devLog("totalRead = " + result[0]);
				  if(fileSize > -1) {
					  finalRange = "-"+(fileSize-result[0]);
					  toProcess = (fileSize-result[0]);
				  } else {
					  finalRange = result[0]+"-";
				  }
				  
				  try {
					Thread.sleep(seconds*1000);
				  } catch (InterruptedException e1) {
					e1.printStackTrace();
				  }
			  }else {
				  retry = -1;
				  e.printStackTrace();
			  }
		  }
	  }
	  LogHelper.devLog("Out of loop.");
  
	  return finalReadsofar;
}
  
  private static long storeContentInVaultOnMasterWithResumptionInternal(
	  Vault vault, FileFolder fv, 
      long contentFileName, long streamId,   
      String pullUrl, long fileSize, String buildObject, long toProcess, long[] result , String finalRange, int retry, String delegate, String dataCipher)
      throws WTException, Exception{
	  	StoreStreamListener sstListener = null;
	  	sstListener = new StoreStreamListener();
	    FvTransaction sstTransaction1 = new FvTransaction();
	    boolean oldAccessEnforced = SessionServerHelper.manager.setAccessEnforced(false);
	    try {
	      logMessage("storeContentInVaultOnMasterWithResumption parameters");
	      logMessage("           vaultId = " + vault.getIdentity());
	      logMessage("   contentFileName = " + contentFileName);
	      logMessage("contentSizeToWrite = " + toProcess);
	      logMessage("          fileSize = " + fileSize);
	      logMessage("             range = " + finalRange);
	      logMessage("             retry = " + retry);
	      logMessage("         totalRead = " + result[0]);
	      logMessage("       buildObject = " + buildObject);
	      logMessage("     transactionId = " + streamId);
	      sstTransaction1.start();
	      sstTransaction1.addTransactionListener(sstListener);
	      sstListener.prepareToGetFolder(vault);
	      sstListener.informGotFolderOk();
	      
	      FvMount mount = StandardFvService.getLocalMount(fv);
	      if(mount == null)
	        throw new WTException(RESOURCE, "11", null);

	      String path = mount.getPath();
	      logMessage("                              path = <" + path + ">");
	      String fn = StoredItem.buildFileName(contentFileName);
	      logMessage("                              fn   = <" + fn + ">");
	      LogHelper.devLog("Accepting content to be written to directory = "
	        + path + ", file name = " + fn);
	      String mountType = FvHelper.service.getMountType(mount);
	      BackupedFile bkupedFile = new BackupedFile(mountType,path, fn);
	      try {
	    	  if (finalRange == null && bkupedFile.exists()){
	    		  logMessage("Cannot write file. File already exists - "+bkupedFile.getAbsolutePath());
	    		  sstListener.prepareToUpload(fv, bkupedFile, path, fn, 0);
	    		  throw new FvFileAlreadyExists(RESOURCE, "63",null);
	    	  }
	    	  sstListener.prepareToUpload(fv, bkupedFile, path, fn, retry);
	      }
	      catch(FvFileCanNotBeStored ex){
	    	  LogHelper.devLog("Error in prepareToUpload: informing listener that write has failed for folder - " + fv);
	          sstListener.informWriteFailed();
	          throw ex;
	      }  
	      // Pull the data

	      logMessage("\nEstablishing connection...");
	      InputStream in;

	      try {
	    	logMessage(
	          "-----3.Pull the Content-----");
	        in = HTTPPipeAdapter.pullInPartial(pullUrl, finalRange, delegate, dataCipher);
	      }
	      catch(IOException e) {
	    	 throw new WTException(e);
	      }
	     
	      ReconnectedFvFileStreamWriter rffsw = new ReconnectedFvFileStreamWriter();
	      long readsofar = 0L;
	      
	      
	      try {
		      MethodContext.releaseInactiveConnectionStatic();
		    }
		    catch(Exception e) {
		      if(e instanceof WTException) {
		        throw (WTException)e;
		      }
		      throw new WTException(e);
		    }
	      try {
		      logMessage("-----4.Store the content-----");
		      readsofar = rffsw.storeStream(in, bkupedFile, fileSize, toProcess, result, streamId, buildObject);
	      }
	      catch(FvFileCanNotBeStored ex){
	    	  if(rffsw.isWriteException()) {
				  LogHelper.devLog("informing listener to mark folder read only - " + fv);
				  sstListener.informWriteFailed();
			  }
	    	  throw ex;
	      }
	      
	      sstTransaction1.commit();
	      
	      sstTransaction1 = null;
	      return readsofar;
	    }
	    catch (FvFileAlreadyExists e){
	      //in case we get CFAEE exception set the contentfile to null so that during rollback 
	      //transaction listener does not delete the file.
	      sstListener.setContentFile(null);	
	      throw e;
	    }catch (Exception e){
	      if(e.getCause() instanceof ConnectException || e.getCause() instanceof SocketException) {
	    	  LogHelper.devLog("Got "+ e.getCause());
	      }else {
	    	  sstListener.setNumberOfRetries(0);
	      }
	      throw e;
	    }
	    finally {
	        
	      if(sstTransaction1 != null) {
	        sstTransaction1.rollback();
	      }
	      
	      SessionServerHelper.manager.setAccessEnforced(oldAccessEnforced);
	    }
  }
  
  
//--------------------------------code for replica -------------------------------------------------
  public static PayloadShippingItem storeContentInVaultOnReplicaWithResumption(
		  Long vaultId, Long folderId, Long contentFileName, Long streamId, 
		  String pullUrl,Long fileSize,String buildObject,Integer retry, Integer seconds, String masterURL) throws WTException {
		  System.out.println("In storeContentInVaultOnReplicaWithResumption-----------");
		  
		  long readsofar = -1L;
		  long toProcess = fileSize;
		  String range = null;
		  long[] result = {0};
		  try {
			  while(retry-- >=0){
				  try{
	
					  readsofar = storeContentInVaultOnReplicaWithResumptionInternal(vaultId, folderId, 
							  contentFileName, streamId, pullUrl, fileSize, buildObject, toProcess, result, range, retry, masterURL);
					  break;
				  }
				  catch(Exception e){
					  LogHelper.devLog("Exception -> " + e.getCause());
					  if(e.getCause() instanceof ConnectException || e.getCause() instanceof SocketException) {
						  LogHelper.devLog("contentSizeToWrite = " + toProcess);
						  LogHelper.devLog("totalRead = " + result[0]);
						  if(fileSize > -1) {
							  range = "-"+(fileSize-result[0]);
							  toProcess = (fileSize-result[0]);
						  } else {
							  range = result[0]+"-";
						  }
						  
						  try {
							Thread.sleep(seconds*1000);
						  } catch (InterruptedException e1) {
							e1.printStackTrace();
						  }
					  }else {
						  retry = -1;
						  e.printStackTrace();
					  }
				  }
			  }
			  LogHelper.devLog("Out of loop.");
		  } catch(Throwable e) {
			  PayloadShippingItem pss = ShippingHelper.service.createPayloadShippingItem();
			  Object[] payloadStream = new Object[2];
			  payloadStream[0] =new Long(readsofar);
			  payloadStream[1] =new Long(result[0]);
			  ObjectIS ois = new ObjectIS(payloadStream);
			  try
			  {
				  pss.setPayload(ois);
			  }
			  catch(WTPropertyVetoException wtve)
			  {
				  LogHelper.logExc(wtve, "Property Veto Exception");
			  }
			  throw e;
		  }
		  
		 
		  PayloadShippingItem pss = ShippingHelper.service.createPayloadShippingItem();
		  Object[] payloadStream = new Object[2];
		  payloadStream[0] =new Long(readsofar);
		  payloadStream[1] =new Long(result[0]);
		  ObjectIS ois = new ObjectIS(payloadStream);
		  try
		  {
			  pss.setPayload(ois);
		  }
		  catch(WTPropertyVetoException wtve)
		  {
			  LogHelper.logExc(wtve, "Property Veto Exception");
		  }
		  
		  return pss;
	  }

	 

	 /**
	   * Pulls the content (or the given range of it) from the pull URL and
	   * stores it in a folder of the replica vault.
	   * Returns the id of the folder the file was written to.
	   */
	  
	  private static long storeContentInVaultOnReplicaWithResumptionInternal(
	      long vaultId, long folderId, long contentFileName, long streamId,  
	      String pullUrl,long fileSize,String buildObject, long toProcess, long[] result , String range, int retry, String masterUrl)
	      throws WTException {
		  
	    Vector writeFailedFolders = new Vector();

	    
	    try {
	    	 
	      FolderDesc fd = ReplicaServerHelper.service.findFolderToSaveFile(masterUrl, vaultId, writeFailedFolders);
	      logMessage("storeContentInVaultOnMasterWithResumption parameters");
		  logMessage("           vaultId = " + vaultId);
		  logMessage("   contentFileName = " + contentFileName);
		  logMessage("contentSizeToWrite = " + toProcess);
		  logMessage("          fileSize = " + fileSize);
		  logMessage("             range = " + range);
		  logMessage("             retry = " + retry);
		  logMessage("         totalRead = " + result[0]);
		  logMessage("       buildObject = " + buildObject);
		  logMessage("     transactionId = " + streamId);
	      
		  String path = fd.getPath();
	      logMessage("                              path = <" + path + ">");
	      String fn = StoredItem.buildFileName(contentFileName);
	      logMessage("                              fn   = <" + fn + ">");
	      LogHelper.devLog("Accepting content to be written to directory = "
	        + path + ", file name = " + fn);
	      
	      RootFolderDesc rootFolderDesc = fd.getRootFolderDesc();
	      String mountType = null;
	      if(rootFolderDesc != null) mountType = rootFolderDesc.getMountType();
	      
	      BackupedFile bkupedFile = new BackupedFile(mountType,path, fn);

	      if (range == null && bkupedFile.exists()){
	    	  logMessage("Cannot write file. File already exists - "+bkupedFile.getAbsolutePath());
	    	  throw new FvFileAlreadyExists(RESOURCE, "63",null);
	      }
	      // Pull the data

	      logMessage("\nEstablishing connection...");
	      InputStream in;

	      try {
	    	logMessage(
	          "-----3.Pull the Content-----");
	    	in = HTTPPipeAdapter.pullInPartial(pullUrl, range);
	      }
	      catch(IOException e) {
	    	 throw new WTException(e);
	      }
	      
	      ReconnectedFvFileStreamWriter rffsw = new ReconnectedFvFileStreamWriter();

	      try {
		      logMessage("-----4.Store the content-----");
		      rffsw.storeStream(in, bkupedFile, fileSize, toProcess, result, streamId, buildObject, masterUrl);
	      }
	      catch(FvFileCanNotBeStored ex){
	    	  if(rffsw.isWriteException()) {
	    		  FvProperties.getInfoLogger().info("storeContentInVaultOnReplicaWithResumptionInternal() ::- marking folder readonly - " + fd);
	    		  fd.setReadOnly(true);
	    		  
	    		  FvProperties.getInfoLogger().info("storeContentInVaultOnReplicaWithResumptionInternal() ::- marking root folder readonly - " + fd.getRootFolderDesc());
	    		  fd.getRootFolderDesc().setReadOnly(true);
			  
	    		  writeFailedFolders.add(fd);
	    	  }
	    	  throw ex;
	      }
	      
	      // update noOf Files for the folder
	      StandardReplicaService.updateNoOfFilesCount(masterUrl, fd.getId(),1);
	      return fd.getId();
	    }
	    catch (FvFileAlreadyExists e){
	      throw e;
	    }
	    finally {
	      StandardReplicaService.markFoldersReadOnlyOnMaster(writeFailedFolders, masterUrl);
	    }
	  }
  
	  
  

// ___________________________________________________________________________________________

  /**
   * 将附于ApplicationData的StreamData存储到vault和逻辑缓存，表示它已缓存
   */
  public static CachedContentDescriptor storeContentInVault(
    long vaultId, long folderId, long streamId, long contentFileName, ApplicationData ad, InputStream in) 
    throws WTException, IOException {

    logMessage(" storeContentInVault: Store Stream to the Vault.");
    long fileSize = ad.getFileSize();
    Vault vault = StandardFvService.getVaultbyId(vaultId);
    if(vault == null || ! vault.isEnabled() || vault.isReadOnly())
      throw new WTException(RESOURCE, "10", null);

    long newfolderId = storeContentInVaultOnMaster(vault, folderId, contentFileName, streamId, in, new long[] {fileSize});

    CachedContentDescriptor ccd = new CachedContentDescriptor(
      streamId, newfolderId, fileSize, 0/*checkSum*/, ad.getContentIdentity()/*contentIdentity*/);
    logMessage(" Successfully wrote Stream " + contentFileName + " to the Vault.");

    return ccd;
  }

  private static long[] chunk_storeContentInVaultOnMaster(
    long vaultId, long folderId, long realFolderId,
    long[] chunkAddInfo, long contentFileName, long contentSize, InputStream in) 
    throws WTException {

    long[] chunkRetInfo = new long[] {
      -1L/*folderId*/, 0/*byteWritten*/,
    };

    logMessage("DoUploadToCache_Server.chunk_storeContentInVaultOnMaster: begin saving chunk.");
    FileFolder fv = null;
    FvTransaction sstTransaction = null;
    boolean oldAccessEnforced = SessionServerHelper.manager.setAccessEnforced(false);
    SessionContext pvon = null;
    try {
      pvon = SessionContext.newContext();
      StoreStreamListener listener = new StoreStreamListener();
      SessionHelper.manager.setAdministrator();

      Vault vault = FvServerHelper.service.getLocalVault(vaultId);
      if(vault == null || ! vault.isEnabled() || vault.isReadOnly())
        throw new WTException(RESOURCE, "10", null);
      sstTransaction = new FvTransaction();
      sstTransaction.start();
      sstTransaction.addTransactionListener(listener);
      listener.prepareToGetFolder(vault);

      // Either request a new folder for the start of the content upload,
      // or grab an existing FileFolder for chunked continuation
      if (0 == chunkAddInfo[0]) {
        fv = StandardFvService.getActiveFolder(vault);
        if(fv == null) throw new WTException(RESOURCE, "10", null);
      } else {
        if (vault instanceof FvVault)
          fv = (FvFolder) StandardFvService.getFileFolderFromCache(new ObjectIdentifier(FvFolder.class, realFolderId));
        else if (vault instanceof ReplicaVault)
          fv = (ReplicaFolder) StandardFvService.getFileFolderFromCache(new ObjectIdentifier(ReplicaFolder.class, realFolderId));
        if((fv == null) || !fv.isEnabled() || fv.isReadOnly())
          throw new WTException(RESOURCE, "10", null);
      }

      listener.informGotFolderOk();

      FvMount mount = StandardFvService.getLocalMount(fv);
      if(mount == null)
        throw new WTException(RESOURCE, "11", null);

      String path = mount.getPath();
      String fn = StoredItem.buildFileName( contentFileName);
      String mountType = FvHelper.service.getMountType(fv);
      BackupedFile bkupedFile = new BackupedFile(mountType, path, fn );
      try {
        listener.prepareToUpload(fv, bkupedFile, path, fn);
      }
      catch(ContentFileCanNotBeStoredException ex){
        LogHelper.devLog("Error in prepareToUpload: informing listener that write has failed for folder - " + fv);
        listener.informWriteFailed();
        throw ex;
      }

      ContentFileWriter writer
        = ContentManagerFactory.getContentManager(mountType).getContentFileWriter(bkupedFile.getFirstContentFile());

      long writtenSize = -1L;
      try {
        try {
          MethodContext.releaseInactiveConnectionStatic();
        }
        catch(Exception e) {
          if(e instanceof WTException) {
            throw (WTException)e;
          }
          throw new WTException(e);
        }
        writtenSize = writer.storeChunkedStream(in, bkupedFile, chunkAddInfo[0], chunkAddInfo[1], contentSize);
      }
      catch (ContentFileAlreadyExistsException e) {
        listener.setContentFile(null); //to avoid the transaction listener from deleting file with same name

        throw e;
      }
      catch(ContentFileCanNotBeStoredException ex){
        if(writer.isWriteException()) {
          LogHelper.devLog("informing listener to mark folder read only - " + fv);
          listener.informWriteFailed();
        }
        throw ex;
      }

      long fileSize = bkupedFile.getFileSize();
      if ((writtenSize != chunkAddInfo[1])
        || (fileSize != (chunkAddInfo[0] + chunkAddInfo[1]))
        || fileSize > contentSize) {
        LogHelper.devError("Post-write chunk.  Erroneous file size.  Expected ["
          + chunkAddInfo[0] + "], Real size [" + fileSize + "]");
      }

      LogHelper.devLog("Successfully wrote " + chunkAddInfo[1] + " to file "
        + bkupedFile.getAbsolutePath());

      sstTransaction.commit();
      sstTransaction = null;
      chunkRetInfo[0] = PersistenceHelper.getObjectIdentifier(fv).getId();
      chunkRetInfo[1] = chunkAddInfo[0] + chunkAddInfo[1];
    }
    catch (WTException e) {
      LogHelper.logExc(e, ""); // Log, but don't throw back; the -1 folder id signals the failure
    }
    finally {
      if(sstTransaction != null) sstTransaction.rollback();
      SessionServerHelper.manager.setAccessEnforced(oldAccessEnforced);
      SessionContext.setContext(pvon);
    }
    return chunkRetInfo;
  }

  /**
   * Checks that the content file exists in the replica vault with the expected size.
   * Returns the folder id, or -1 if the file is missing or its size does not match.
   */
  public static long checkContentInReplicaVault(
    String masterURL, long vaultOnRemoteSiteId, 
    long folderId, long contentFileName, long realFolderId, long[] contentSize) 
    throws WTException {
    logMessage("checkContentInVault parameters");
    logMessage("       masterURL      = " + masterURL);
    logMessage("       replicaVaultId = " + vaultOnRemoteSiteId);
    logMessage("       folderId       = " + folderId);
    logMessage("       contentFileName= " + contentFileName);
    logMessage("       contentSize    = " + contentSize[0]);

    String mountType = null;
    FolderDesc fd = ReplicaServerHelper.service.findFolderToSaveFile(masterURL, vaultOnRemoteSiteId);
    RootFolderDesc rootFolderDesc = fd.getRootFolderDesc();
    if(rootFolderDesc != null) mountType = rootFolderDesc.getMountType();
    
    logMessage("checkContentInVault 01");
    String path = fd.getPath();
    logMessage("                              path=<" + path + ">");
    String fn = StoredItem.buildFileName(contentFileName);
    logMessage("                              fn  =<" + fn + ">");
    LogHelper.devLog("Checking content written to directory=" + path
      + ", file name=" + fn);
    BackupedFile bkupedFile = new BackupedFile(mountType, path, fn);
    if(!bkupedFile.exists()) {
      LogHelper.devError("ERROR: " + bkupedFile.getAbsolutePath()
        + "\t File does not exist.");
      return -1L;
    }

    if(bkupedFile.getFileSize() != contentSize[0]) {
      LogHelper.devError("ERROR: " + bkupedFile.getAbsolutePath()
        + "\t File size does not match.");
      return -1L;
    }

    LogHelper.devLog("Successfully checked " + contentSize[0] + " to file "
      + bkupedFile.getAbsolutePath());
    return fd.getId();
  }

  private static long checkContentInMasterVault(
    Vault vault, long folderId, long contentFileName, long realFolderId, long[] contentSize) 
    throws WTException {

    boolean oldAccessEnforced = SessionServerHelper.manager.setAccessEnforced(false);
    try{
      logMessage("storeContentInLocalMasterVault parameters");
      logMessage("              vaultId = " + (vault != null ? vault.getIdentity() : null));
      logMessage("             folderId = " + folderId);
      logMessage("      contentFileName = " + contentFileName);
      logMessage("          contentSize = " + contentSize[0]);

      if(vault == null)
        throw new WTException(RESOURCE, "10", null);

      SessionContext pvon = SessionContext.newContext();
      FileFolder fv = null;
      try {
        //to set the context as administrator so that we can get the active
        //folder in the vault.
        SessionHelper.manager.setAdministrator();
        fv = StandardFvService.getActiveFolder(vault);
      }
      finally {
        SessionContext.setContext(pvon);
      }
      if(fv == null)
        throw new WTException(RESOURCE, "10", null);

      long fv_id = PersistenceHelper.getObjectIdentifier(fv).getId();

      FvMount mount = StandardFvService.getLocalMount(fv);
      if(mount == null)
        throw new WTException(RESOURCE, "11", null);
      
      String path = mount.getPath();
      logMessage("                              path=<" + path + ">");
      String fn = StoredItem.buildFileName(contentFileName);
      logMessage("                              fn  =<" + fn + ">");
      LogHelper.devLog("Accepting content to be written to directory=" + path
        + ", file name=" + fn);
      String mountType = FvHelper.service.getMountType(mount);
      
      ContentFile file = ContentManagerFactory.getContentManager(mountType).createNewFile(path, fn);
      
      if(!file.exists()) {
        LogHelper.devError("ERROR: " + file.getAbsolutePath() + "\t File does not exist.");
        return -1L;
      }
      if(file.length() == contentSize[0])
        return fv_id;

      LogHelper.devError("ERROR: file " + file.getAbsolutePath() + "\t File size does not match.");
      return -1L;
    }
    finally {
      SessionServerHelper.manager.setAccessEnforced(oldAccessEnforced);
    }
  }

  private static void logMessage(String message) {
    LogHelper.devLog("DoUploadToCache_Server: " + message);
  }

  private static void authenticateRequest(HTTPRequest request) throws WTException {
    boolean dummy = URLAuthenticator.checkAuthentication(request);
    LogHelper.assertTrue(dummy);
  }

  private static ObjectInputStream newUploadHeaderStream(InputStream in) throws IOException {
    ObjectInputStream oin = new ObjectInputStream(in);
    oin.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
      "java.lang.String;java.lang.Long;java.lang.Number;[J;!*"));
    return oin;
  }

  private static void chunk_doUploadToCache_Internal(
    HTTPRequest request, HTTPResponse response, InputStream in, boolean bServerMode,
    long vaultId, long folderId) throws WTException {
    long[] addedBytes = new long[2];
    String masterURL;
    long contentFileName,contentSize, realFolderId;
    try {
      ObjectInputStream oin = newUploadHeaderStream(in);
      masterURL = (String) oin.readObject();
      addedBytes = (long[])oin.readObject();
      contentFileName = (Long) oin.readObject();
      contentSize = (Long) oin.readObject();
      realFolderId = (Long) oin.readObject();
    }
    catch(Exception ex) {
      LogHelper.devExc(ex, "chunk_doUploadToCache_Internal: Read header from HTTPRequest");
      return;
    }

    if(0 == addedBytes[0]) {
      // Must authenticate URL the first time around
      authenticateRequest(request);
    }

    long[] chunkRetInfo = new long[2];
    try {
      if(bServerMode){
        chunkRetInfo = chunk_storeContentInVaultOnMaster(
          vaultId, folderId, realFolderId, addedBytes, contentFileName, contentSize, in);
      }
      else{
        chunkRetInfo = chunk_storeContentInReplicaVault(
          masterURL, vaultId, folderId, realFolderId, addedBytes, contentFileName, contentSize, in);
      }
    }
    catch(Exception ex) {
      LogHelper.devExc(ex, "doUploadToCache_Internal: store content in "
        + (bServerMode ? "local master" : "replica") + " vault");
      return;
    }

    request.bizData = chunkRetInfo;
  }

  private static long[] chunk_storeContentInReplicaVault(
    String masterURL, long vaultOnRemoteSiteId, 
    long folderId, long realFolderId, long[] chunkAddInfo, long contentFileName, long contentSize, InputStream in) 
    throws WTException {

    long[] chunkRetInfo = new long[] {
      -1L/*folderId*/, 0/*byteWritten*/
    };

    logMessage("storeContentInReplicaVault parameters");
    logMessage("            masterURL = " + masterURL);
    logMessage("  vaultOnRemoteSiteId = " + vaultOnRemoteSiteId);
    logMessage("             folderId = " + folderId);
    logMessage("         realFolderId = " + realFolderId);
    logMessage("             addBytes = [" + chunkAddInfo[0] + "],[" + chunkAddInfo[1] + "]");
    logMessage("      contentFileName = " + contentFileName);
    logMessage("          contentSize = " + contentSize);

    Vector writeFailedFolders = new Vector();
    FolderDesc fd = null;

    try {
      // Either request a new folder for the start of the content upload,
      // or grab an existing FolderDesc for chunked continuation
      if (0 == chunkAddInfo[0]) {
        fd = ReplicaServerHelper.service.findFolderToSaveFile(masterURL, vaultOnRemoteSiteId, writeFailedFolders);
      } else {
        fd = ReplicaServerHelper.service.getFolderDescById(masterURL, realFolderId);
        if (fd.isReadOnly()) {
          LogHelper.userExc(new IOException(),RESOURCE, "12");
        }
      }

      logMessage("storeContentInReplicaVault 01");
      String path = fd.getPath();
      String mountType = null;
      RootFolderDesc rootFolderDesc = fd.getRootFolderDesc();
      if(rootFolderDesc != null) mountType = rootFolderDesc.getMountType();
      logMessage("    path = <" + path + ">");

      String fn = StoredItem.buildFileName(contentFileName);
      logMessage("fileName = <" + fn + ">");
      LogHelper.devLog("Accepting content to be written to directory=" + path
        + ", file name=" + fn);
      BackupedFile bkupedFile = new BackupedFile(mountType,path, fn);

      ContentFileWriter writer
        = ContentManagerFactory.getContentManager(mountType).getContentFileWriter(bkupedFile.getFirstContentFile());

      long writtenSize = -1L;
      try {
        writtenSize = writer.storeChunkedStream(in, bkupedFile, chunkAddInfo[0], chunkAddInfo[1], contentSize);
      }
      catch(ContentFileCanNotBeStoredException ex){
        if(writer.isWriteException()) {
          FvProperties.getInfoLogger().info("chunk_storeContentInReplicaVault() ::- marking folder readonly - " + fd);
          fd.setReadOnly(true);

          if(rootFolderDesc != null){
            FvProperties.getInfoLogger().info("chunk_storeContentInReplicaVault() ::- marking root folder readonly - " + rootFolderDesc);
            rootFolderDesc.setReadOnly(true);
          }

          writeFailedFolders.add(fd);
        }
        throw ex;
      }

      long fileSize = bkupedFile.getFileSize();
      if ((writtenSize != chunkAddInfo[1])
        || (fileSize != (chunkAddInfo[0] + chunkAddInfo[1]))
        || fileSize > contentSize) {
        LogHelper.devError("Post-write chunk.  Erroneous file size.  Expected ["
          + chunkAddInfo[0] + "], Real size [" + fileSize + "]");
      }

      LogHelper.devLog("Successfully wrote " + chunkAddInfo[1] + " to file "
        + bkupedFile.getAbsolutePath());

      // update noOf Files for the folder
      StandardReplicaService.updateNoOfFilesCount(masterURL, fd.getId(),1);

      chunkRetInfo[0] = fd.getId();
      chunkRetInfo[1] = chunkAddInfo[0] + chunkAddInfo[1];
    }
    catch (WTException e) {
      LogHelper.logExc(e, ""); // Log, but don't throw back; the -1 folder id signals the failure
    }
    finally {
      StandardReplicaService.markFoldersReadOnlyOnMaster(writeFailedFolders, masterURL);
    }
    return chunkRetInfo;
  }
  
  
  public static void doMultiPartUploadToCache_Server(HTTPRequest request, HTTPResponse response,
    InputStream in, boolean bServerMode) throws WTException {
	  LogHelper.devLog(" Content Type = " + request.getProperty("cgi.content_type"));
	  LogHelper.devLog("Getting information for uploading to cache server");
	  MultiPartUploadMode uploadMode=null;

	  String boundary = request.getProperty("cgi.multipart_boundary");
	    Properties props = null;
	    props = request.splitQueryString();
	    String sVaultId = props.getProperty("VaultId");
	    String sFolderId = props.getProperty("FolderId");
	    String sCheckSum = props.getProperty("CheckSum");
	    String masterURL = null;
	    String clientLocale = null; 
	    Map reqMap = request.getParameterMap();
	    if(reqMap != null) {
	    	Object ob = reqMap.get(CLIENT_LOCALE);
	    	if(ob != null) { 
	    		clientLocale = ((String[])ob)[0];
	    		LogHelper.devLog(" cLocale = " + clientLocale);
	    	}
	    }
	    LogHelper.devLog(" Vault Id = " + sVaultId);
	    LogHelper.devLog(" Folder Id = " + sFolderId);
	    String[] cacheDesc = null;
	    long vaultId = Long.parseLong(sVaultId);
	    long folderId = Long.parseLong(sFolderId);
	    long checkSum = Long.parseLong(sCheckSum);
	    Hashtable feedbackTable = new Hashtable();
	    Hashtable returnTable = new Hashtable();
	    feedbackTable.put(UPLOAD_FEEDBACK, new Vector());

	    MPInputStream mpInputStream = null;
	    long realFolderId = -1;
	    try{
	      MethodContext context = MethodContext.getContext();
	      if(context != null){
	        context.put("URL_EXPIRED_DURING_AUTHENTICATION", false);
	      }
	      authenticateRequest(request);
	      
		  mpInputStream = new MPInputStream(in,boundary);
		  
		   mpInputStream.setEncoding("UTF8");
	    
		  int contentPosition = 0;
		  String[] delegateChapterNames = null;
		  int no_of_chapters = -1;
		  String delegateClassName = null;
		  String previousContentData = null;
		  boolean isCreationMode = true;
		  
			while (mpInputStream.hasMoreObjectBodies()) {
				if (mpInputStream.containsBodyHeader("filename")
						&& mpInputStream.getBodyHeader("filename") != null
						&& mpInputStream.getBodyHeader("filename").length() > 0) {
					if (LogHelper.VERBOSE) {
						LogHelper.devLog("filename = " + mpInputStream.getBodyHeader("filename"));
					}
					if (masterURL == null || cacheDesc == null) {
						LogHelper.devError("Master URL or cache Descriptor not found ");
					}
					try {
						if(uploadMode == MultiPartUploadMode.MULTIFILE){
							CachedContentDescriptor ccd = storeSingleFile(masterURL, vaultId, folderId, cacheDesc[contentPosition], bServerMode, clientLocale, mpInputStream,feedbackTable);
							if(LogHelper.VERBOSE){
								LogHelper.devLog("ccd = "+ ccd);
							}
							returnTable.put(mpInputStream.getBodyHeader("name"), ccd);
							contentPosition++;
						}
						else if(uploadMode == MultiPartUploadMode.MULTICHAPTER){
							if(contentPosition >= cacheDesc.length){
								LogHelper.devError("Cannot upload more files than specified in cache descriptor array");
							}
							String currDesc = cacheDesc[contentPosition];
							String[] currStatesDesc = currDesc.split(":");
							if(isCreationMode){
								CachedContentDescriptor ccd = storeSingleFile(masterURL, vaultId, folderId, cacheDesc[contentPosition], bServerMode, clientLocale, mpInputStream,feedbackTable);
								if(LogHelper.VERBOSE){
									LogHelper.devLog("ccd = "+ ccd);
								}
								returnTable.put(mpInputStream.getBodyHeader("name"), ccd);
								contentPosition++;
								continue;
							}
							CachedChapteredContentDescriptor cccd = storeChapteredFiles(currStatesDesc, no_of_chapters, masterURL, vaultId, realFolderId, bServerMode, 
								mpInputStream, delegateClassName, delegateChapterNames, previousContentData);
							if(LogHelper.VERBOSE){
								LogHelper.devLog("cccd = "+ cccd);
							}
							returnTable.put("cccd" + cccd.getStreamId(), cccd);
							delegateChapterNames = null;
							no_of_chapters = -1;
							delegateClassName = null;
							previousContentData = null;
							isCreationMode = true;
							contentPosition++;
						}
						
					} catch (WTException e) {
						((Vector) feedbackTable.get(UPLOAD_FEEDBACK)).insertElementAt(e.getLocalizedMessage(), 0);
				        LogHelper.logExc(e,"Exception in doMultiPartUploadToCache_Server");
				        // consume the rest of the current body to throw away its content
				        byte []b = new byte[1024];
				        int len = 0;
				        while ((len=mpInputStream.read(b, 0, 1024)) > 0) {
				        }
				        continue;
					}
				}else if(mpInputStream.containsBodyHeader("name")){
					String attribute = mpInputStream.getBodyHeader("name").trim();
					LogHelper.devLog("name = " + attribute);
					String value = mpInputStream.readString();
					if(attribute.equalsIgnoreCase("CacheDescriptor_array")){
						uploadMode  = MultiPartUploadMode.MULTIFILE;
						cacheDesc = value.split(";");
						if(LogHelper.VERBOSE){
							LogHelper.devLog("CacheDescriptor_array = " + Arrays.toString(cacheDesc));
						}
					}
					else if(attribute.equalsIgnoreCase("ChapteredCacheDescriptor_array")){
						uploadMode  = MultiPartUploadMode.MULTICHAPTER;
						cacheDesc = value.split(";");
						if(LogHelper.VERBOSE){
							LogHelper.devLog("ChapteredCacheDescriptor_array = " + Arrays.toString(cacheDesc));
						}
					}
					else if(attribute.equalsIgnoreCase("chaptered-upload-info")){
						isCreationMode = false;
						String[] headers = value.split("\n");
						String noOfChaptersPattern = "upload-chapters-count=(\\d+)";
						String delegatePattern = "delegate=(.*)";
						String prevContentDataPattern = "prev-content-data=(.*)";
						String delegateChapterNamesPattern = "copyChapters=(.*)";
						List<String> delegatedChapterList = new ArrayList<String>();
						for(int i = 0; i < headers.length; i++) {
							String header = headers[i].trim();
							if(no_of_chapters == -1 && header.matches(noOfChaptersPattern)) {
								no_of_chapters = Integer.parseInt(header.split("=")[1]);
								LogHelper.devLog("Client will upload "+ no_of_chapters +" chapters");
							} else if(delegateClassName == null && header.matches(delegatePattern)) {
								delegateClassName = header.split("=")[1];
							} else if(previousContentData == null && header.matches(prevContentDataPattern)) {
								previousContentData = header.substring(header.indexOf("=")+1);
								if(previousContentData.isEmpty()) {
									LogHelper.devLog("Previous contentdata is missing");
								} else {
									LogHelper.devLog("Previous contentdata with sid and sign is "+ previousContentData);
								}
							} else if(header.matches(delegateChapterNamesPattern)) {
								delegatedChapterList.add(header.split("=")[1]);
							}
						}
						if(no_of_chapters == -1) {
							LogHelper.devError("Missing header upload-chapters-count");
						}
						if(delegateClassName == null) {
							delegateClassName = UploadToCacheConstants.DEFAULT_DELEGATE_NAME;
						}
						LogHelper.devLog("Delegate to store file "+ delegateClassName);
						if(!delegatedChapterList.isEmpty()) {
							delegateChapterNames = delegatedChapterList.toArray(new String[delegatedChapterList.size()]);
							if(LogHelper.VERBOSE){
								LogHelper.devLog("Client requested following chapters to be copied "+ Arrays.toString(delegateChapterNames));
							}
						}
					}
					if(attribute.equalsIgnoreCase("Master_URL")){
						masterURL = value;
						LogHelper.devLog("Master url is : " + masterURL);
					}
					if(feedbackTable.containsKey(attribute)){
						Vector valueVector = (Vector)feedbackTable.get(attribute);
						valueVector.add(value);
						feedbackTable.put(attribute, valueVector);
					}
					else{
						Vector valueVector = new Vector();
						valueVector.add(value);
						feedbackTable.put(attribute, valueVector);
					}
				}
			}
	      }catch (WTTransportException e){
	        
	        Boolean contextBoolean = null;
	        MethodContext mc = MethodContext.getContext();
	        if(mc != null){
	          contextBoolean = (Boolean)mc.get("URL_EXPIRED_DURING_AUTHENTICATION");
	        }
	        if(contextBoolean != null ){
	          if(contextBoolean){
		        LogHelper.logExc(e,"URL Expired");
	            response.setHeader("URL_EXPIRED", "true");
	            response.setStatus(500, "URL_EXPIRED");
	            mc.remove("URL_EXPIRED_DURING_AUTHENTICATION");
	          }
	          else
	            throw e;
	        }else
	          throw e;
	        
	      }catch (IOException e) {
		        ((Vector) feedbackTable.get(UPLOAD_FEEDBACK)).insertElementAt(e.getMessage(), 0);
		        LogHelper.logExc(e,"doMultiPartUploadToChache_Server : IOException while reading or writing" +
		          " the content file");
		      }
	    catch(Throwable e){
	      Exception ne = new Exception(e);
	      LogHelper.logExc(ne,"doMultiPartUploadToChache_Server : Caught throwable while storing content in vault.");
	      ((Vector)feedbackTable.get(UPLOAD_FEEDBACK)).insertElementAt(ne.getMessage(),0) ;
	    }
	    
	    request.bizData = new Object[]{feedbackTable, returnTable};
	    return;
  }
  
  private static CachedContentDescriptor storeSingleFile(String masterURL,long vaultId, long folderId,
		  String cacheDesc,boolean bServerMode, String clientLocale, InputStream mpInputStream, Hashtable feedbackTable) throws WTException{
	  
	  String[] aa = cacheDesc.split(":");
	  long streamId = Long.parseLong(aa[0]);
	  long contentFileName = Long.parseLong(aa[1]);
	  long newFolderId = -1L;
	  Vault vault = null;
	  long[] contentSize = new long[] {-1L};
	  long newContentSize = -1L;
	  
	  if(!bServerMode){
		  if(vault == null)	vault = FvServerHelper.service.getLocalVault(vaultId);
	      newFolderId = storeContentInVaultOnMaster(
	    		  vault, folderId, contentFileName, streamId, mpInputStream, contentSize);
	  }else{
	      newFolderId = storeContentInVaultOnRemote(
	              masterURL, vaultId, folderId, contentFileName, streamId, mpInputStream, contentSize);
	  }
	  
	  String contentIdentity = null;
	  if(aa.length >= 3) 
		  contentIdentity = aa[2];
	  else{
		  LogHelper.devLog("************************************************************************");
		  LogHelper.devLog(" Warning : ContentIdentifier & file  sizes are not provided in cache descriptor array. Please add them.");
		  LogHelper.devLog("************************************************************************");
	  }
	  long expectedFileSize = -1;
	  if(aa.length == 4){
		  expectedFileSize = Long.parseLong(aa[3]);
	  }
	  if(expectedFileSize != -1){
		  if(contentSize[0] != expectedFileSize){
			  LogHelper.devError("File size do not match with the size of content uploaded");
		  }
	  }
	  if(contentSize[0] == 0 && !UploadToCacheHelper.isEmptyFileValid()) {
		  Vector errorVector = (Vector)feedbackTable.get(UPLOAD_FEEDBACK);
		  String error = "Empty file is not allowed";
		  Object[] arg = null;
		  Locale locale = null;
		  if(clientLocale != null) {
			  locale = LocaleUtilities.makeLocale(clientLocale);
		  } else {
			  locale = SessionHelper.getLocale();
		  }
		  error = WTMessage.getLocalizedMessage("wt.content.contentResource", "67", arg, locale);
		  errorVector.insertElementAt(error,0) ;
	  }
	    
      CachedContentDescriptor ccd = new CachedContentDescriptor(
	    		  streamId, newFolderId, contentSize[0], 0/*checkSum*/, contentIdentity);
	 return ccd;
  }

private static CachedChapteredContentDescriptor storeChapteredFiles(String[] currStatesDesc, int no_of_chapters, String masterURL,
		long vaultId, long realFolderId, boolean bServerMode, MPInputStream mpInputStream, String delegateClassName,
		String[] _storePreviousContent, String _previousContentData) throws WTException {
	CachedChapteredContentDescriptor ccd = new CachedChapteredContentDescriptor();
	long[] folderIdHolder = new long[] { -1 };
	BackupedFile outFile = null;
	OutputStream out = null;
	try {
		// check if all parameters are present or not
		if (no_of_chapters == 0) {
			if (_storePreviousContent == null) {
				LogHelper.devError("Copy chapter information is required if no of chapters is 0");
			}
		}
		if(_storePreviousContent != null){
			if(_previousContentData == null){
				LogHelper.devError("Previous content data cannot be null if you want to copy chapters");
			}
		}
	
		
		long streamId = Long.parseLong(currStatesDesc[0]);
		Class<?> delegateClass = Class.forName(delegateClassName, false, DoUploadToCache_Server.class.getClassLoader());
		if (!ChapteredContentReadWriteDelegate.class.isAssignableFrom(delegateClass))
			throw new WTException(delegateClassName + " is not a " + ChapteredContentReadWriteDelegate.class.getName());
		ChapteredContentReadWriteDelegate delegate = (ChapteredContentReadWriteDelegate) delegateClass
				.newInstance();
		
		// create output stream to store the content
		long contentFileName = Long.parseLong(currStatesDesc[1]);
		outFile = getOutputFile(bServerMode, masterURL, vaultId, realFolderId, contentFileName,
				folderIdHolder);
		LogHelper.devLog("output file = " + outFile);

		String mountType = getMountType(masterURL, bServerMode, folderIdHolder[0]);

		ContentFileWriter writer = ContentManagerFactory.getContentManager(mountType)
				.getContentFileWriter(outFile.getFirstContentFile());

		try {
			out = writer.getOutputStream(outFile, false);
		} catch (ObjectStorageException e) {
			throw new ContentFileCanNotBeStoredException(e, RESOURCE, "17", null);
		}

		delegate.setOuput(out);

		//if data is to be copied
		
		int copied_chapters=0;
		String[] result_copyChapters = null;
		if (_storePreviousContent != null){
			if(_previousContentData == null)
				LogHelper.devError("Previous content data not provided.");
			
			String[] temp = _previousContentData.split(":");
			String sign = temp[1];
			verifyPrevContentSign(sign,temp[2]);
			long ssi = Long.parseLong(temp[0]);
			if(ssi != streamId)
				LogHelper.devError("Previous content data is being used with the wrong streamid "+ streamId +" should be used with " + ssi);
			result_copyChapters = new String[_storePreviousContent.length];
			copied_chapters = copyPreviousContent(_storePreviousContent, sign, bServerMode, masterURL, delegate, folderIdHolder,result_copyChapters);
			
			if(copied_chapters != _storePreviousContent.length){
				LogHelper.devError("Not able to store correct number of chapters");
			}
			
		}
		
		List<String> chapterNames = new ArrayList<String>();
		List<Long> fileSizes = new ArrayList<Long>();
		List<String> checksums = new ArrayList<String>();
		int stored_chapters = copied_chapters;
		while (stored_chapters < no_of_chapters) {
			// time to store the chapters
			storeClientChapteredFile(mpInputStream, stored_chapters, bServerMode, masterURL, delegate, chapterNames,
					fileSizes, checksums, folderIdHolder, streamId);
			stored_chapters++;

			if(stored_chapters < no_of_chapters){
				// the next form element should be a file, otherwise stop reading chapters
				boolean hasFiles = false;
				while (mpInputStream.hasMoreObjectBodies()) {
					if (mpInputStream.containsBodyHeader("filename") && mpInputStream.getBodyHeader("filename") != null
							&& mpInputStream.getBodyHeader("filename").length() > 0) {
						hasFiles = true;
						break;
					}
				}
				if (!hasFiles) {
					break;
				}
			}
		}
		
		if (no_of_chapters == stored_chapters) {
			delegate.finish();
			out = null;
			
			// update file count for the folder
			if (bServerMode)
				StandardReplicaService.updateNoOfFilesCount(masterURL, folderIdHolder[0],1);
			
			// create and return ccd now
			String[] _chapterNames = new String[chapterNames.size()];
			long[] _fileSizes = new long[fileSizes.size()];
			String[] _checksums = new String[checksums.size()];
			for(int i=0;i<fileSizes.size();i++){
				_fileSizes[i] = fileSizes.get(i);
			}
			ccd.setChecksum(0L);

			ccd.setContentIdentity(currStatesDesc[2]);
			ccd.setFileSize(outFile.getFileSize());
			ccd.setFolderId(folderIdHolder[0]);
			ccd.setStreamId(streamId);
			ccd.setChapterNames(chapterNames.toArray(_chapterNames));
			ccd.setFileSizes(_fileSizes);
			ccd.setChecksums(checksums.toArray(_checksums));
			ccd.setDelegateName(delegateClass.getName());
			ccd.setRetainedChapters(result_copyChapters);
			
		}else{
			LogHelper.devError("Chapter count do not match with the count of chapters uploaded");
		}

	} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IOException e) {
		throw new WTException(e);
	} catch (WTException e) {
	      Throwable throwable = e.getCause();
	      if(throwable != null && throwable instanceof IOException && !(throwable instanceof ZipException) && outFile != null && 
	              outFile.getFirstContentFile().getParentFile().exists())
	      {
	        LogHelper.devLog("The root cause of WTException is IOException. Folder of file " + outFile.getAbsolutePath() 
	            + " exists. Marking folder read only");
	        markFolderReadOnly(bServerMode,masterURL,folderIdHolder);
	      }      
	      
	      throw e;
	} finally {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				LogHelper.devLog("Failed to close output stream of " + outFile);
			}
		}
	}
	return ccd;
}


private static int copyPreviousContent (String[] _chaptersToCopy, String sign, boolean bServerMode, String masterURL,
		ChapteredContentReadWriteDelegate delegate, long[] folderIdHolder, String[] result_copyChapters) throws WTException{
	
	int chapters_done = 0;
	ContentFile contentFile=null;
	ChapteredContentReadWriteDelegate readDelegate=null;
	try {
		StringTokenizer st = new StringTokenizer(sign, "|");
		String[] _tk = new String[st.countTokens()];
		for(int i=0;st.hasMoreTokens();) _tk[i++] = st.nextToken();
		
		String delegate_class = _tk[0];
		readDelegate = (ChapteredContentReadWriteDelegate) Class.forName(delegate_class).newInstance();
		ContentFile file = null;
		if (!bServerMode) {
			file = getInputFileOnMaster(_tk);
			if(_tk[2].equals(StreamData.class.getName())
					|| (_tk[1].equals("remote") && !isAdHocCachedOnMaster(Long.parseLong(_tk[2]))))
				contentFile = file;
		} else {
			file = getInputFileOnReplica(folderIdHolder[0], _tk, bServerMode, masterURL);
			if(_tk[1].equals("remote")) {
				boolean adHoc = true;
				if(_tk.length > 6){
					adHoc = Boolean.parseBoolean(_tk[6]);
					if(!adHoc)
						contentFile = file;	
			    }
			}
			
		}
		LogHelper.devLog("Input file = "+ file);
		readDelegate.setInput(file);
		if(_chaptersToCopy == null || _chaptersToCopy.length == 0) {
			List<String> list = readDelegate.getAllChapterNames();
			_chaptersToCopy = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				_chaptersToCopy[i] = list.get(i)+":-1";
			}
		}
		
		for(int i=0;i<_chaptersToCopy.length;i++){
			String[] pair = _chaptersToCopy[i].split(":");
			String name = pair[0];
			long size = Long.parseLong(pair[1]);
			String checkSum = "0";
			if(pair.length > 2){
				checkSum = pair[2];
			}
			InputStream chapState = readDelegate.getChapter(name);
			if(chapState == null)
				LogHelper.devError("Chapter ["+ name + "] not found.");
			
			long writtenSize = -1;
			
			try {
				writtenSize = delegate.addChapter(name, chapState, size, checkSum);
				result_copyChapters[i]=name;
			} catch (IOException e){
			      if(e instanceof ZipException)
			        logMessage("Error while packaging chapter");

			      throw new WTException(e);
			}
			
			if(size != -1){
				if(writtenSize != size){
					LogHelper.devError("File size do not match with the size of content uploaded");
				}
			}

			chapters_done++;
		}
	} catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
		throw new WTException(e);
	} finally {
		if(contentFile != null) {
			contentFile.delete();	
		}
		
		if(readDelegate != null)
			readDelegate.finish();
	}
	return chapters_done;
	
}

private static boolean isAdHocCachedOnMaster(long streamId) throws WTException {
	boolean accessEnforced = SessionServerHelper.manager.setAccessEnforced(false);
	try {
		return MasterProperties.ADHOC_CACHING_FLAG > 0
			&& ContentServerHelper.getApplicationData(streamId).getFileSize() >= FvProperties.FILE_SIZE_THRESHOLD;
	} finally {
		SessionServerHelper.manager.setAccessEnforced(accessEnforced);
	}
}

private static void storeClientChapteredFile(MPInputStream mpInputStream, int chapFileIndex, boolean bServerMode,
	String masterURL, ChapteredContentReadWriteDelegate delegate, List<String> chapterNames, List<Long> fileSizes,
	List<String> checksums, long[] folderIdHolder, long streamId) throws WTException{
	
	String chapName = mpInputStream.getBodyHeader("x-ptc-chapter-name");
	String chapSize = mpInputStream.getBodyHeader("x-ptc-chapter-size");
	String checkSum = mpInputStream.getBodyHeader("x-ptc-chapter-checksum");
	String cstreamId = mpInputStream.getBodyHeader("x-ptc-stream-id");
	
	if(LogHelper.VERBOSE){
		LogHelper.devLog("storeClientChapteredFile : x-ptc-chapter-name = "+ chapName);
		LogHelper.devLog("storeClientChapteredFile : x-ptc-chapter-size = "+ chapSize);
		LogHelper.devLog("storeClientChapteredFile : x-ptc-chapter-checksum = "+ checkSum);
		LogHelper.devLog("storeClientChapteredFile : x-ptc-stream-id = "+ cstreamId);
	}
	
	if(mpInputStream.getBodyHeader("name").contains(":")){
		String[] _tmp = mpInputStream.getBodyHeader("name").split(":");
		if(LogHelper.VERBOSE){
			LogHelper.devLog("storeClientChapteredFile : name = "+ Arrays.toString(_tmp));
		}
		chapName = _tmp[0];
		chapSize = _tmp[1];
		if(_tmp.length > 2)
			checkSum = _tmp[2];
	} 
	
	if(chapName == null)
		LogHelper.devError("Missing header x-ptc-chapter-name");
	if(chapSize == null)
		LogHelper.devError("Missing header x-ptc-chapter-size");
	if(cstreamId == null)
		LogHelper.devError("Missing header x-ptc-stream-id");
	
	long csId = Long.parseLong(cstreamId);
	if(csId != streamId){
		LogHelper.devError("There is mismatch between the content stream id: "+ streamId +"and stream id associated to the chapter: "+ csId + " for chapter: "+ chapName);
	}
	
	long size = Long.parseLong(chapSize); 
	
	if(checkSum == null){
		checkSum = "0";
	}
		
	// store the chapter in chaptered file
	long writtenSize = -1;
	try {
		writtenSize = delegate.addChapter(chapName, mpInputStream, size, checkSum);
	} catch (IOException e) {
	      if(e instanceof ZipException)
	        logMessage("Error while packaging chapter");

	      throw new WTException(e);
	}
	
	if(size != -1){
		if(writtenSize != size){
			LogHelper.devError("File size do not match with the size of content uploaded");
		}
	}
	
	chapterNames.add(chapName);
	fileSizes.add(writtenSize);
	checksums.add(checkSum);
}

private static void markFolderReadOnly(boolean bServerMode, String masterURL, long[] folderIdHolder) throws WTException{
	if (bServerMode){
		FolderDesc folderDesc = ReplicaServerHelper.service.getFolderDescById(masterURL, folderIdHolder[0]);
	    Vector failed = new Vector();
	    failed.add(folderDesc);
	    StandardReplicaService.markFoldersReadOnlyOnMaster(failed, masterURL);
		
	} else {
		SessionContext oldContext = SessionContext.newContext();
	    FileFolder folder = null;
	    Transaction t = null;
	    try {
	        SessionHelper.manager.setAdministrator();
	        folder = StandardFvService.getFolderById(folderIdHolder[0]);
	        if(folder != null)
		    {
		        t = new Transaction();
		        t.start();
		        folder = (FileFolder)PersistenceHelper.manager.lockAndRefresh(folder);
		        if(!folder.isReadOnly())
		        {
		          folder.setReadOnly(true);
		          PersistenceHelper.manager.save(folder);

		          FvProperties.getInfoLogger().info("DoUploadToCache_Server.markFolderReadOnly(): Folder [" 
		            + folder.getName() + "] marked as Read Only");
		        }
		        t.commit();
		        t = null;
		    }
	    }
	    catch(WTException e) {
			LogHelper.devExc(e, "Error in markFolderReadOnly");
			throw e;
	    }
	    finally{
	        if(t != null) t.rollback();
	       
	        SessionContext.setContext(oldContext);

	        if(folder != null){
	          Manager mgr = ManagerServiceFactory.getDefault().getManager(FvService.class);
	          if(mgr == null){
	            Object[] args = {FvService.class.getName()};
	            throw new WTException(RESOURCE, "40", args);
	          }
	          try{
	        	  ((StandardFvService)mgr).onSaveFailure(folder);
	          }
	          catch(WTPropertyVetoException ex){
	        	  
	            throw new WTException(ex);
	          }
	        }
	    }
	}
}

/**
 * Finds the folder to write the content file into, either on the replica or
 * in the active folder of the local vault, and stores its id in folderIdHolder[0].
 * Fails if the file already exists.
 */

private static BackupedFile getOutputFile(boolean _isReplica, String _masterURL, long _vaultId,
		long _folderId, long _contentFileName,long[] folderIdHolder) throws WTException {
	BackupedFile out = null;
	FileFolder folder = null;
	if (_isReplica) {
		Vector writeFailedFolders = new Vector();
		FolderDesc fd = ReplicaServerHelper.service.findFolderToSaveFile(_masterURL, _vaultId, writeFailedFolders);
		StandardReplicaService.markFoldersReadOnlyOnMaster(writeFailedFolders, _masterURL);
		if(fd == null) throw new WTException(RESOURCE, "10", null);
		folderIdHolder[0] = fd.getId();
		
		RootFolderDesc rootFolderDesc = fd.getRootFolderDesc();
		String mountType = null;
		if(rootFolderDesc != null){
			mountType = rootFolderDesc.getMountType();
		}
		out = new BackupedFile(mountType,fd.getPath(), StoredItem.buildFileName(_contentFileName));

	} else {
		// get master folder based on vault id
		SessionContext pvon = SessionContext.newContext();

		try {
			SessionHelper.manager.setAdministrator();
			folder = StandardFvService.getActiveFolder(FvServerHelper.service.getLocalVault(_vaultId));

		} finally {
			SessionContext.setContext(pvon);
		}
		if (folder == null)
			throw new WTException(RESOURCE, "10", null);
		
		folderIdHolder[0] = PersistenceHelper.getObjectIdentifier(folder).getId();

		FvMount mount = StandardFvService.getLocalMount(folder);
		if (mount == null)
			throw new WTException(RESOURCE, "11", null);
		String fileName = StoredItem.buildFileName(_contentFileName);
		String nt = null;
		boolean anfEnfd = SessionServerHelper.manager.setAccessEnforced(false);
		try{
		   nt = FvHelper.service.getMountType(mount);
		}
		finally{
		    SessionServerHelper.manager.setAccessEnforced(anfEnfd);
		}
		out = new BackupedFile(nt,mount.getPath(), fileName);
	}

	if (out != null && out.exists()) {
		throw new FvFileAlreadyExists(RESOURCE, "63", new Object[] {out.getAbsolutePath()});
	}

	return out;
}

public static void doMultiPartUploadToCache_Server(HTTPRequest request, HTTPResponse response) 
	throws WTException {
	Object[] bizData = (Object[])request.bizData;
    Hashtable feedbackTable = (Hashtable)bizData[0];
    Hashtable returnTable = (Hashtable)bizData[1];
    String delegate = request.splitQueryString().getProperty("delegate");
    logMessage("doMultiPartUploadToCache_Server : DelegateClass" + delegate);
    
    FormGeneratorDelegate delg = FormGeneratorDelegateFactory.getDelegate(delegate);
    if(delg != null)
    	delg.generateForm(response, feedbackTable, returnTable);
    
}

private static void verifyCheckSum(String[] tokens, long originalCheckSum) throws WTException {
	long sum = 0L;
	for(int i=0;i<tokens.length;i++){
		String[] temp = tokens[i].split(":");
		sum += Long.parseLong(temp[0]) + Long.parseLong(temp[1]);
	}
	
	if(sum != originalCheckSum){
		throw new WTException("Check Sum does not match");
	}
}

private static void verifyPrevContentSign(String data, String sign) throws WTException{
	EncodingConverter converter = new EncodingConverter();
	data = converter.decode(data);
    sign = converter.decode(sign);
    boolean auth = StringAuthenticationHelper.verify(data, sign);
    if(!auth) {
      throw new WTException(RESOURCE, "PREV_CONTENT_DATA_AUTH_FAILED",null);
    }
}

public static boolean addResponseHeadersForAJAX(HTTPRequest request, HTTPResponse response){

	

	logMessage("addResponseHeadersForAJAX : Adding response headers for AJAX");  
	String masterURL = "";
	Map parameterMap = request.getParameterMap();
	if(parameterMap != null) {
		Object tempfile = parameterMap.get("site");
		// Only a master this replica has its configuration from is allowed as origin.
		if(tempfile != null && StandardReplicaService.getAllSiteDesc().containsKey(((String[])tempfile)[0])){
			String site = ((String[])tempfile)[0];
			int secondOccurenceOfSlash = site.indexOf('/', site.indexOf("//") + 2);
	    	masterURL = secondOccurenceOfSlash == -1 ? site : site.substring(0, secondOccurenceOfSlash);
		}
	}
	logMessage("addResponseHeadersForAJAX : masterURL = " + masterURL);
	String method = request.getProperty("cgi.request_method");
	boolean isRequestOPTIONS = "OPTIONS".equalsIgnoreCase(method);
	logMessage("addResponseHeadersForAJAX : isRequestOPTIONS = " + isRequestOPTIONS); 
	
	response.setHeader("Access-Control-Allow-Origin", masterURL);
	response.setHeader("Access-Control-Allow-Credentials", "true");
	if (isRequestOPTIONS){
    	response.setHeader("Access-Control-Allow-Methods", "GET, POST, OPTIONS");
    	response.setHeader("Access-Control-Allow-Headers", "Content-Type, X-Requested-With"); 
    }
	response.setHeader("X-Frame-Options", "ALLOW-FROM "+ masterURL);
	if(isRequestOPTIONS){
    	return true;
    }
	return false;
}

private static ContentFile getInputFileOnMaster(String[] _tk) throws WTException {
	String mpdUrl;
	ContentFile file = null;
	try {
		mpdUrl = _tk[1];
		if (mpdUrl.equals("local")) {
			if (_tk[2].equals(StreamData.class.getName())) {
				ObjectIdentifier oid = new ObjectIdentifier(Class.forName(_tk[2]), Long.parseLong(_tk[3]));
				
				boolean accessEnforced = SessionServerHelper.manager.setAccessEnforced(false);
	    		try{
					InputStream is = ((StreamData) PersistenceServerHelper.manager.restore(oid)).retrieveStream();
					try {
						String result = WTProperties.getLocalProperties().getProperty("wt.temp");
						ContentStorageManager csm = ContentManagerFactory.getContentManager(ContentManagerFactory.getDefaultMountType());
						file = csm.createNewFile(result, oid.toString());
						csm.getContentFileWriter(file).writeStream(is, file);
					} finally {
						if(is != null)
						is.close();
					}
	    		}
	    		finally{
					SessionServerHelper.manager.setAccessEnforced(accessEnforced);
	    		}
			} else {
				String delegate_class = _tk[2];
				Long folderId = Long.parseLong(_tk[3]);
				String fileName = _tk[4];
				Class<?> moduleClass = Class.forName(delegate_class);
				boolean accessEnforced = SessionServerHelper.manager.setAccessEnforced(false);
				try{
					FileFolder folder = StandardFvService.getFileFolderFromCache(new ObjectIdentifier(moduleClass, folderId));
					if (folder == null)
						throw new WTException(RESOURCE, "10", null);
					FvMount mount = StandardFvService.getLocalMount(folder);
					if (mount == null)
						throw new WTException(RESOURCE, "11", null);
					String mountType = FvHelper.service.getMountType(mount);

					file = new BackupedFile(mountType, mount.getPath(), fileName).getFirstContentFile();
				}
				finally{
			    	SessionServerHelper.manager.setAccessEnforced(accessEnforced);
				}
			}

		} else if (mpdUrl.equals("remote")) {
			long streamId = Long.parseLong(_tk[2]);
			boolean enforceAccess = false;
			SessionContext oldContext = null;
			boolean accessEnforced = SessionServerHelper.manager.setAccessEnforced(enforceAccess);
			try {
				ApplicationData ad = ContentServerHelper.getApplicationData(streamId);
				oldContext = SessionContext.newContext();
				SessionHelper.manager.setAdministrator();
				Streamed streamed = null;
				try {
					if (ad.getStreamData().isObjectInflated()) {
						streamed = (Streamed) ad.getStreamData().getObject();
					} else {
						streamed = (Streamed) PersistenceHelper.manager.refresh(ad.getStreamData().getObjectId());
					}
				} catch (ObjectNoLongerExistsException _e) {
					ad = (ApplicationData) PersistenceHelper.manager.refresh(ad);
					streamed = (Streamed) PersistenceHelper.manager.refresh(ad.getStreamData().getObjectId());
				}
				if(streamed == null)
					throw new WTException("Failed to get content for streamid " + streamId);
				InputStream is = streamed.retrieveStream();
				try {
				
				// the content may have been retrieved from remote site.
				// if it is present in cache, we do not need to do the
				// processing with temp file
				long ctSize = ad.getFileSize();
				boolean storeInVault = MasterProperties.ADHOC_CACHING_FLAG > 0 && ctSize >= FvProperties.FILE_SIZE_THRESHOLD;;

				if (storeInVault) {
					byte[] b = new byte[DBProperties.LOB_CHUNK_SIZE];
					while (is.read(b) >= 0) {
					}
					
					Object[] os = RedirectDownload.getItemsAtPreferredSite(InterSvrComHelper.service.getLocalSite(),
							streamId, true, false, false);
					
					if(os == null)
						throw new WTException("Failed to get content for streamid " + streamId);
					String fileName = StoredItem.buildFileName(((java.math.BigDecimal) os[2]).longValue());
					long folderId = ((java.math.BigDecimal) os[4]).longValue();
					
					Class<?> moduleClass = Class.forName((String)os[3]);
					FileFolder folder = StandardFvService.getFileFolderFromCache(new ObjectIdentifier(moduleClass, folderId));
					if (folder == null){
						throw new WTException(RESOURCE, "10", null);
					}
					FvMount mount = StandardFvService.getLocalMount(folder);
					if (mount == null)
						throw new WTException(RESOURCE, "11", null);
					String mountType = FvHelper.service.getMountType(mount);

					file = new BackupedFile(mountType, mount.getPath(), fileName).getFirstContentFile();
				} else {
					String result = WTProperties.getLocalProperties().getProperty("wt.temp");
					ContentStorageManager csm = ContentManagerFactory.getContentManager(ContentManagerFactory.getDefaultMountType());
					file = csm.createNewFile(result, Thread.currentThread().getName()+"_"+System.currentTimeMillis());
					csm.getContentFileWriter(file).writeStream(is, file);
				}
				} finally {
					if(is != null)
					is.close();
				}
			} finally {
				SessionContext.setContext(oldContext);
				SessionServerHelper.manager.setAccessEnforced(accessEnforced);
			}
		}
	} catch (IOException | ClassNotFoundException e) {
		throw new WTException(e);
	} catch (WTException e) {
		e.printStackTrace();
		throw e;
	}
	return file;
}

private static ContentFile getInputFileOnReplica(long folderId, String[] _tk, boolean bServerMode, String masterURL) throws WTException {
	logMessage("Start getInputFileOnReplica");
	logMessage("    folderId: "+ folderId);
	logMessage("    previousContentData: "+ _tk);
	logMessage("    isReplica: "+ bServerMode);
	logMessage("    masterURL: "+ masterURL);
	
	ContentFile file=null;
	try {
		String mpdUrl = _tk[1];
		if (mpdUrl.equals("local")) {
			Long folderId_ = Long.parseLong(_tk[3]);
			String fileName = _tk[4];

			String folderPath = StandardReplicaService.getFolderPathFromCache(masterURL, folderId_);
			FolderDesc FolderDesc = ReplicaServerHelper.service.getFolderDescById(masterURL, folderId);
			RootFolderDesc rootFolderDesc = FolderDesc.getRootFolderDesc();
			String mountType = null;
			if(rootFolderDesc != null){
				mountType = rootFolderDesc.getMountType();
			}
			file = new BackupedFile(mountType, folderPath, fileName).getFirstContentFile();
		} else if (mpdUrl.equals("remote")) {
			String pullUrl = _tk[2];
			String astream = _tk[3];
			logMessage("pullURL: "+ pullUrl);
			logMessage("pipename: "+ astream);
				
			boolean adHocCaching = true;
			if(_tk.length > 6){
				adHocCaching = Boolean.parseBoolean(_tk[6]);
				logMessage("doAdhocCaching: "+ adHocCaching);
			}
			final EncodingConverter Ef = new EncodingConverter();
			String encodedPullUrl = Ef.decode(pullUrl);
			InputStream in;
		      try
		      {
		    	int transportIndex = encodedPullUrl.indexOf("/wt.wrmf.transport.httptransport."); 
		        if(transportIndex == -1) {
		          throw new WTException("Incorrect source item url - transport tag missing - " + encodedPullUrl);
		        }
		        String url = encodedPullUrl.substring(0, transportIndex);
		        logMessage("remoteSiteUrl: "+ url);
		        
		        int paramsIndex = encodedPullUrl.indexOf("?");
		        if(paramsIndex == -1) {
		          throw new WTException("Incorrect source item url - parameters missing - " + encodedPullUrl);
		        }
		        String query = encodedPullUrl.substring(paramsIndex);
		        
		        int signParamIndex = query.indexOf("sign");
		        if(signParamIndex == -1) {
		          throw new WTException("Incorrect source item url - Signature missing - " + encodedPullUrl);
		        }
		        
		        int sitParamIndex = query.indexOf("&site");
		        if(sitParamIndex == -1) {
		          throw new WTException("Incorrect source item url - site tag missing - " + encodedPullUrl);
		        }
		        String replacingSign = query.substring(signParamIndex + "sign".length() + 1, sitParamIndex);
		        String extendedEncodedSign = Ef.encode(replacingSign);
		        
		        String finalQueryString = query.substring(0, signParamIndex-1) + "&" + "sign" 
		            + "=" + extendedEncodedSign + query.substring(sitParamIndex);
		        
		        boolean specifiedItem = false;
		        if(finalQueryString.indexOf("itemId") != -1){
		        	specifiedItem = true;
		        	
		        }
		        
		        in = StandardReplicaService.pullStream(url, finalQueryString,astream,specifiedItem);
		      }
		      catch(WTException e) {
		        throw e;
		      }

			// store the pulled stream in the replica vault and use the stored file
			if (adHocCaching) {
				Long streamId = Long.parseLong(_tk[4]);
				Long itemId = Long.parseLong(_tk[5]);
				Long notifyFolderId = Long.parseLong(_tk[7]);
				Object[] response = StandardReplicaService.storeStreamOnReplicaInternal2(itemId,
						streamId, masterURL, Boolean.FALSE, in);
				
				FolderDesc folderDesc = (FolderDesc)response[0];
				
				Vector extra = new Vector();
				if(response.length > 2){
					extra = (Vector)response[2];
				}
				
				StandardReplicaService.notifyMasterAdHocSaveComplete(itemId.toString(),folderDesc, notifyFolderId,extra, masterURL);
				
				Long storedFolderId = folderDesc.getId();
				
				mpdUrl = getMountType(masterURL, true, folderId);
				String folderPath = StandardReplicaService.getFolderPathFromCache(masterURL, storedFolderId);
				
				file = new BackupedFile(mpdUrl, folderPath, StoredItem.buildFileName(itemId)).getFirstContentFile();;
			} else {
				// save the file to temp directory and process it
				String result = WTProperties.getLocalProperties().getProperty("wt.temp");
				ContentStorageManager csm = ContentManagerFactory.getContentManager(ContentManagerFactory.getDefaultMountType());
				
				file = csm.createNewFile(result, Thread.currentThread().getName()+"_"+System.currentTimeMillis());
				csm.getContentFileWriter(file).writeStream(in, file);
			}
		}
	} catch (IOException e) {
		throw new WTException(e);
	}
	logMessage("Result ContentFile: "+ file);
	return file;
}

private static String getMountType(String masterURL, boolean bServerMode, long folderId) throws WTException{
	String mountType = null;
	if(!bServerMode){
		logMessage("getMountType: Obtaining mount type for folder "+ folderId);
		boolean accessEnforced = SessionServerHelper.manager.setAccessEnforced(false);
			try {
				FileFolder folder = StandardFvService.getFolderById(folderId);
				mountType = FvHelper.service.getMountType(folder);
			} finally {
				SessionServerHelper.manager.setAccessEnforced(accessEnforced);
			}
	} else {
		logMessage("getMountType: Obtaining mount type for replica folder "+ folderId);
		FolderDesc FolderDesc = ReplicaServerHelper.service.getFolderDescById(masterURL, folderId);
		RootFolderDesc rootFolderDesc = FolderDesc.getRootFolderDesc();
		if(rootFolderDesc != null){
			mountType = rootFolderDesc.getMountType();
		}
	}
	logMessage("getMountType: Mount type is:"+ mountType);
	return mountType;
}

}
