package wt.ixb.publicforhandlers;

import com.ptc.core.meta.common.AnalogSet;
import com.ptc.core.meta.common.DiscreteSet;

import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import org.apache.log4j.Logger;
import wt.conflict.ConflictServerHelper;
import wt.content.ApplicationData;
import wt.content.ChecksumHelper;
import wt.content.ContentHelper;
import wt.content.ContentHolder;
import wt.content.ContentItem;
import wt.content.Streamed;
import wt.csm.navigation.ClassificationNode;
import wt.csm.navigation.litenavigation.ClassificationNodeDefaultView;
import wt.csm.navigation.litenavigation.ClassificationNodeNodeView;
import wt.csm.navigation.service.ClassificationHelper;
import wt.csm.navigation.service.ClassificationObjectsFactory;
import wt.epm.facade.EPMCommonFacade;
import wt.facade.ixb.IxbElement;
import wt.facade.ixb.IxbHndCommonHelper;
import wt.facade.ixb.IxbHndHelperConstants;
import wt.facade.ixb.staging.IxbReadRepository;
import wt.fc.BinaryLink;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.ReferenceFactory;
import wt.fc.adminlock.AdministrativeLockServerHelper;
import wt.fc.adminlock.AdministrativeLockType;
import wt.fc.adminlock.AdministrativelyLockable;
import wt.iba.value.DefaultAttributeContainer;
import wt.ixb.archive.ArchiveHelper;
import wt.ixb.clientAccess.ExportImportFormatType;
import wt.ixb.clientAccess.IXBJarReader;
import wt.ixb.clientAccess.IXBJarWriter;
import wt.ixb.clientAccess.IxbJarRepository;
import wt.ixb.conflictFramework.conflictResolution.IXBConflictType;
import wt.ixb.handlers.forattributes.ExpImpForLocalIdAttr;
import wt.ixb.publicforapps.ApplicationImportHandlerTemplate;
import wt.ixb.publicforapps.ExpImporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforapps.IxbHelper;
import wt.ixb.publicforapps.contextData.IXApplicationContext;
import wt.ixb.util.IXBOwnershipHelper;
import wt.ixb.util.IXBVersionHelper;
import wt.log4j.LogR;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.ac.DefaultServices;
import wt.session.SessionServerHelper;
import wt.ufid.Federatable;
import wt.ufid.FederatableServerHelper;
import wt.ufid.Repository;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;
import wt.vc.Versioned;

/**
 * Static helpers shared by import/export handlers, covering classification paths, content size and
 * checksum comparison, container path strings, jar readers and writers, override checks and
 * administrative locking.
 */
public class IxbHndHelper extends IxbHndCommonHelper implements IxbHndHelperConstants {

  private static final Logger LOGGER = LogR.getLogger(IxbHndHelper.class.getName());
  /**
   * A separate named logger, so that the single-object API warnings from isOverridden can be
   * configured apart from other logging.
   */
  protected static final Logger LOGGER_DEPRECATION = LogR.getLogger("wt.ixb.handlers.deprecationwarning");

  /** Maps a container key to the prefix used for it in a container path. */
  private static final Map<String, String> CONTAINER_MAPPING = new HashMap<>();

  /** Names of single object APIs whose overriding is reported as deprecated. */
  private static List<String> tempDeprecatedapiList = new ArrayList<>();

  /** @exclude   */
  public static String getConstrRuleDataAsString(Serializable constrRuleData) {

    String returnVal = null;
    StringBuffer buffer = new StringBuffer();

    // A range renders as "[lower|upper]", e.g. "[1|10]". A discrete set renders as its elements
    // joined by '|', e.g. "[a|b|c]".
    if (constrRuleData instanceof AnalogSet) {
      Comparable lowerBound = ((AnalogSet) constrRuleData).getBoundingRange().getLowerBoundValue();
      Comparable upperBound = ((AnalogSet) constrRuleData).getBoundingRange().getUpperBoundValue();
      buffer.append('[').append(getAttributeValueAsString(lowerBound)).append('|')
            .append(getAttributeValueAsString(upperBound)).append(']');
      returnVal = buffer.toString();

    } else if (constrRuleData instanceof DiscreteSet) {
      Object[] bounds = ((DiscreteSet) constrRuleData).getElements();

      buffer.append('[');

      for (Object lowerBound : bounds) {
        buffer.append(getAttributeValueAsString(lowerBound)).append('|');
      }
      // Removes the '|' left after the last element.
      buffer.deleteCharAt(buffer.length() - 1);
      buffer.append(']');

      returnVal = buffer.toString();

    } else {
      // Any other value, null included, goes through string concatenation, so null becomes "null".
      returnVal = "" + constrRuleData;
    }

    return returnVal;
  }

  /** @exclude   */
  public static ClassificationNodeDefaultView getClassificationNodeDefaultViewByPath(String path) throws WTException {
    try {
      if (path != null && !"".equals(path)) {
        // The path is split on '/'. StringTokenizer skips empty tokens, so leading, trailing and
        // doubled slashes are ignored. The first name must match a root node, and each following
        // name must match a direct child of the node before it.
        StringTokenizer nodeNames = new StringTokenizer(path, "/", false);
        ClassificationNodeDefaultView resultView = null;

        String rootName = null;
        if (nodeNames.hasMoreElements())
          rootName = (String) nodeNames.nextElement();

        boolean isRootExists = true;
        QuerySpec qs = new QuerySpec(ClassificationNode.class);
        qs.appendWhere(new SearchCondition(ClassificationNode.class, "name", "=", rootName));
        qs.appendAnd();
        qs.appendWhere(new SearchCondition(ClassificationNode.class, "parentReference.key.classname", isRootExists));
        QueryResult qr = PersistenceHelper.manager.find(qs);
        ClassificationNodeNodeView startView = null;
        // Only the first matching root is used. If none is found, null is returned and the user
        // log reports it. A backslash in the name adds a hint about the path separator.
        if (qr.size() > 0) {
          ClassificationNode startNode = (ClassificationNode) qr.nextElement();
          startView = ClassificationObjectsFactory.newClassificationNodeNodeView(startNode);
        } else {
          LogHelper.userLog("classification_root_node_not_found", rootName);
          if (rootName != null && rootName.contains("\\")) {
            LogHelper.userLog("classification_node_path_message");
          }

          return resultView;
        }

        while (nodeNames.hasMoreElements()) {
          String nodeName = (String) nodeNames.nextElement();
          ClassificationNodeNodeView[] children =
            ClassificationHelper.service.getClassificationNodeChildren(startView);
          ClassificationNodeNodeView currentChild = null;
          for (ClassificationNodeNodeView child : children) {
            // Names are compared case-sensitively, and the first matching child wins.
            if (child.getName().equals(nodeName)) {
              currentChild = child;
              break;
            }
          }
          if (currentChild != null) {
            startView = currentChild;
          } else {
            LogHelper.userLog("classification_node_not_found", nodeName);
            if (nodeName != null && nodeName.contains("\\")) {
              LogHelper.userLog("classification_node_path_message");
            }

            resultView = null;
            return resultView;
          }
        }
        resultView = ClassificationHelper.service.getClassificationNodeDefaultView(startView);
        return resultView;
      }
    } catch (RemoteException exception) {
      throw new WTException(exception);
    }
    // Reached only for a null or empty path.
    return null;
  }

  /**
   * This method sets constraint paramater for DefaultAttributeContainer.
   * 
   * @param container DefaultAttributeContainer
   * 
   * @throws WTPropertyVetoException
   */
  public static void setContainerConstraintParameter(DefaultAttributeContainer container)
    throws WTPropertyVetoException {
    container.setConstraintParameter(getContainerConstraintParameter());
  }

  /**
   * This method returns constraint parameter for DefaultAttributeContainer.
   * 
   * @return Object which represents constraint paramater
   * 
   * @throws WTPropertyVetoException
   */
  public static Object getContainerConstraintParameter() throws WTPropertyVetoException {
    // Holds "CSM" followed by the facade's file-based attribute setting.
    // setContainerConstraintParameter installs this same value.
    Vector vect = new Vector();

    vect.add("CSM");
    vect.add(EPMCommonFacade.getFacade().getEditFileBasedAttributes());
    return vect;
  }

  public static boolean isViewVersion(IxbElement element) throws WTException {
    boolean isViewVersion = false;
    String viewVersion = element == null ? null : element.getValue("versionInfo/versionLevel");
    if (viewVersion != null) {
      try {
        // A versionLevel above 1 marks a view version: "2" gives true, "1" gives false. Missing or
        // non-numeric values give false.
        isViewVersion = Integer.parseInt(viewVersion) > 1;
      } catch (NumberFormatException ex) {
        // Do nothing.
      }
    }
    return isViewVersion;
  }

  /**
   * 
   * This method compare Content size from IXB file with previous iteration
   * 
   * @param mainEltIxbImage element which content item elements present in it.
   * @param importer object use to find the application import handler
   * @param contentIdToStreamIdMap Map<Long-StreamId, String-ContentId>. This map has to
   *        populated by the method while getting the content size from IXB file. This
   *        has to be sent to the method 'compareContentChecksums' to compare the
   *        content checksum
   * 
   * @return boolean true if size is same else false.
   * 
   * @throws WTException if any WT errors
   */
  public static boolean compareContentSizeFromXML(IxbElement mainEltIxbImage, Importer importer,
    HashMap<Long, String> contentIdToStreamIdMap) throws WTException {
    try {
      // Only ApplicationData items are compared. The method stops with false at the first size
      // mismatch, which leaves the stream-id map only partly filled, so compareContentChecksums
      // should only follow a true result.
      Enumeration content = mainEltIxbImage.getElements("contentItem");
      while (content.hasMoreElements()) {
        long sizeFrmXML = 0;

        IxbElement item = (IxbElement) content.nextElement();
        String contentType = item.getValue("contentType");

        if (!contentType.equals("ApplicationData"))
        // Only for Application Data Size we need to compare
        {
          continue;
        }

        String fileName = item.getValue("contentId");
        sizeFrmXML =
          ((ApplicationImportHandlerTemplate) importer.getApplicationImportHandler()).getSize(fileName);

        long sizeExisting = 0;
        String existingSize = item.getValue("size");
        // A missing size or " ((null))" means no recorded size. An error is logged, the item
        // counts as matching, and its stream id is still recorded.
        if (null != existingSize && !existingSize.equals(" ((null))")) {
          sizeExisting = (long) Long.parseLong(existingSize);
          log("Size of Previous Iteration for Content Id <" + fileName + "> is: " + sizeExisting);
          log("Size from XML for Content Id <" + fileName + "> is: " + sizeFrmXML);

          if (sizeExisting != sizeFrmXML) {
            return false;
          }
        } else {
          LogHelper.userError("CONTENT_SIZE_NOT_FOUND", new Object[] { fileName });
        }
        String streamId = item.getValue("streamId");
        if ( streamId == null )
        {
          LogHelper.userError("NO_STREAM_ID_FOR_CONTENT_ID", new Object[] { fileName });
        } else {  
          // Keys are numeric stream ids and values are content ids. A non-numeric streamId throws
          // and is rethrown as WTException.
          contentIdToStreamIdMap.put((long) Long.valueOf(streamId), fileName);
        }
      }

      return true;

    } catch (Exception e) {
      throw new WTException(e);
    }
  }

  /**
   * This method compares content checksum of existing object with content checksum in
   * IXB file.
   * 
   * @param existingObject Object of latest iteration
   * @param mainEltIxbImage element which content item elements present in it.
   * @param importer object use to find the application import handler
   * @param contentIdToStreamIdMap Map<Long-StreamId, String-ContentId>. This map has to
   *        be populated by method 'compareContentSizeFromXML' while getting the content
   *        size from IXB file.
   * 
   * @return boolean true if content checksum is same else false.
   * 
   * @throws WTException if any WT errors
   */
  public static boolean compareContentChecksums(final Versioned existingObject, IxbElement mainEltIxbImage,
    Importer importer, HashMap<Long, String> contentIdToStreamIdMap) throws WTException {

    // contentIdToStreamIdMap must already hold the stream ids recorded by
    // compareContentSizeFromXML. A stream id missing from it is logged, and the lookup then runs
    // with a null content id.
    InputStream existingInputStream = null;

    // -1 is the failure marker. If either checksum is still -1 an error is logged, but the result
    // still comes from the equality test.
    long xmlCheckSum = -1;
    long existingVersionCheckSum = -1;
    try {                      
      ContentHolder contentHolder = ContentHelper.service.getContents((ContentHolder) existingObject);
      ArrayList contentsVector = new ArrayList(ContentHelper.getContentListAll(contentHolder));
      Iterator contentItr = contentsVector.iterator();
      while (contentItr.hasNext()) {
        ContentItem existingVersionContent = (ContentItem) contentItr.next();
        if (existingVersionContent instanceof ApplicationData) {
          existingInputStream = ((Streamed) ((ApplicationData) existingVersionContent).getStreamData().getObject())
            .retrieveStream();

          // Compute check sum value
          existingVersionCheckSum = ChecksumHelper.getChecksum(existingInputStream);
          long streamId = ((ApplicationData) existingVersionContent).getStreamId();
          String contentIdInFile = contentIdToStreamIdMap.get(streamId);
          if (contentIdInFile == null) {
            LogHelper.userError("NO_CONTENT_ID_FOR_STREAM_ID", new Object[] { streamId });
          }
          // Get an inputStream for file from transaction folder.
          existingInputStream =
            importer.getApplicationImportHandler().getContentAsInputStream(contentIdInFile);
          xmlCheckSum = ChecksumHelper.getChecksum(existingInputStream);
          log("Checksum of Previous Iteration for Content Id <" + contentIdInFile + "> is: " + existingVersionCheckSum);
          log("Checksum from XML for Content Id <" + contentIdInFile + "> is: " + xmlCheckSum);

          if (xmlCheckSum == -1 || existingVersionCheckSum == -1) {
            LogHelper.userError("ERROR_GETTING_CHECKSUM_FOR_CONTENT_ID", new Object[] { contentIdInFile });
          }
          // Returns false at the first mismatching item, and later items are not read.
          if (xmlCheckSum != existingVersionCheckSum) {
            return false;
          }
        }
      }
    } catch (PropertyVetoException e) {
      throw new WTException(e);
    } finally {
      if (existingInputStream != null) {
        try {
          existingInputStream.close();
        } catch (Exception e) {
          LOGGER.warn("Error while closing the stream", e);
        }
      }
    }
    return true;
  }

  /** @exclude   */
  public static void updateOwningRepository(Federatable fed, Repository owningrep) throws WTException {
    FederatableServerHelper.replaceOwningRepository(fed, owningrep);
  }

  /** @exclude   */
  public static String constructValueToBeMapped(String container, String gtinPath, String project) {

    // With container "C", project "P" and gtinPath "Docs", the result is "C/CABINET:P/Docs". With
    // a null project it is "C/" followed by gtinPath.
    StringBuffer tempBuffer = new StringBuffer();

    if (container != null) {
      tempBuffer.append(container);
    }

    if (gtinPath != null) {
      if (project != null) {
        // The project prefix is removed from gtinPath. If nothing remains, "/" is appended in its
        // place.
        if (gtinPath.startsWith(project)) {
          gtinPath = gtinPath.substring(project.length());
        }
        // The leading slash is dropped so that the CABINET: label carries the bare project name.
        if (project.startsWith("/")) {
          project = project.substring("/".length());
        }
        tempBuffer.append("/").append("CABINET:").append(project);
      }
      if (gtinPath.length() == 0) {
        gtinPath = "/";
      }
      tempBuffer.append("/").append(gtinPath);
    }

    return tempBuffer.toString();
  }

  /** @exclude   */
  public static String normalizeContext(String applContext) {
    String tempContext;
    // applContext must not be null. A non-empty segment is kept only if it starts with a mapped
    // prefix and has '=' past index 0, and all other segments are dropped. With key K mapped to
    // prefix V, the segment "V=Name" yields "/K/Name".
    String tmpArray[] = applContext.split("/");
    StringBuffer tempBuffer = new StringBuffer();

    for (String element : tmpArray) {
      if (!element.isEmpty()) {
        // HashMap order is unspecified. If two prefixes match one segment, it is not defined which
        // entry applies.
        for (Map.Entry<String, String> entry : CONTAINER_MAPPING.entrySet()) {
          String key = entry.getKey();
          String value = entry.getValue();

          if (element.startsWith(value) && element.indexOf("=") > 0) {
            // Skips the prefix plus one character, which assumes '=' directly follows the prefix.
            tempContext = element.substring(value.length() + "=".length());
            // Site segments add nothing, and an empty key adds only the name.
            if (key.length() > 0 && !"Site".equals(key)) {
              tempBuffer.append("/").append(key);
            }
            if (!"Site".equals(key)) {
              tempBuffer.append("/").append(tempContext);
            }
            break;
          }

        }

      }
    }

    return tempBuffer.toString();
  }

  /**
   * Clean up all caches related to the handler.
   * @exclude
   */
  public static void cleanUpHandlerCaches(Importer importer) throws WTException {
    // Releases the object-id locks in IXBOwnershipHelper's lock map through the local-id attribute
    // handler registered on importer.
    Map objIdLocks = IXBOwnershipHelper.getLockMap();
    ((ExpImpForLocalIdAttr) importer.attributeExporterImporterManager
      .getAttributeExporterImporter(ExpImpForLocalIdAttr.class)).removeObjectIdLocks(objIdLocks, importer);
  }

  /**
   * Function to check if the import is of type content only
   * @param importer, Importer
   * @return true, if we are doing Content only import 
   *           false, otherwise
   */
  public static boolean isContentOnlyContext(ExpImporter importer) throws WTException {
    return ExportImportFormatType.CONTENT_ONLY.equals(importer.getContextData().getFormatType());
  }

  /**
   * Gets IXBJarWriter instance with the compressed flag set to false.
   * 
   * @param file java.io.File
   * 
   * @exception java.io.IOException Exception occurred during the function.
   * 
   * @return wt.ixb.clientAccess.IXBJarWriter
   */
  public static synchronized IXBJarWriter getIXBJarWriterInstance(File file) throws IOException {
    return getIXBJarWriterInstance(file, false);
  }

  /**
   * Gets IXBJarWriter instance created based on the value of the compressed flag.
   * 
   * @param file java.io.File
   * @param compressed boolean
   * @exception java.io.IOException Exception occurred during the function.
   * 
   * @return wt.ixb.clientAccess.IXBJarWriter
   */
  public static synchronized IXBJarWriter getIXBJarWriterInstance(File file, boolean compressed) throws IOException {
    // The FileOutputStream is opened here and handed to the writer. Nothing in this method closes
    // it.
    return getIXBJarWriterInstance(new FileOutputStream(file), compressed);
  }

  /**
   * Gets IXBJarWriter instance with the compressed flag set to false.
   * 
   * @param outputStream java.io.OutputStream
   * 
   * @exception java.io.IOException Exception occurred during the function.
   * 
   * @return wt.ixb.clientAccess.IXBJarWriter
   */
  public static synchronized IXBJarWriter getIXBJarWriterInstance(OutputStream outputStream) throws IOException {
    return getIXBJarWriterInstance(outputStream, false);
  }

  /**
   * Gets IXBJarWriter instance created based on the value of the compressed flag.
   * 
   * @param outputStream java.io.OutputStream
   * @param compressed boolean
   * @exception java.io.IOException Exception occurred during the function.
   * 
   * @return wt.ixb.clientAccess.IXBJarWriter
   */
  public static synchronized IXBJarWriter getIXBJarWriterInstance(OutputStream outputStream, boolean compressed)
    throws IOException {
    // All the jar reader and writer factories are static synchronized. They share the class lock,
    // so they never run concurrently with each other.
    return new IXBJarWriter(outputStream, compressed);
  }

  /**
   * Gets the IXBJarReader instance.
   * 
   * @param file File for which the IXBJarReader is to be obtained.
   * 
   * @exception java.io.IOException Exception occurred during the function.
   * 
   * @return wt.ixb.clientAccess.IXBJarReader IXBJarReader will be
   *             returned.
   */
  public static synchronized IXBJarReader getIXBJarReaderInstance(File file) throws IOException {
    return new IXBJarReader(file);
  }

  /**
   * Gets the IXBJarReader instance.
   * 
   * @param fileName for which the IXBJarReader is to be obtained.
   * @exception java.io.IOException Exception occurred during the function.
   * 
   * @return wt.ixb.clientAccess.IXBJarReader IXBJarReader will be
   *             returned.
   */
  public static synchronized IXBJarReader getIXBJarReaderInstance(String fileName) throws IOException {
    return new IXBJarReader(fileName);
  }

  /**
   * Gets the IxbReadRepository instance.
   * 
   * @param file File for which the IxbReadRepository is to be obtained.
   * 
   * @exception java.io.IOException Exception occurred during the function.
   * 
   * @exception WTException
   * 
   * @return IxbReadRepository
   */
  public static synchronized IxbReadRepository getIxbJarRepositoryReaderInstance(File file)
    throws IOException, WTException {
    return new IxbJarRepository(file);
  }

  /**
   * Gets the IxbReadRepository instance.
   * 
   * @param fileName for which the IxbReadRepository is to be obtained.
   * @exception java.io.IOException Exception occurred during the function.
   * 
   * @exception WTException
   * 
   * @return IxbReadRepository
   */
  public static synchronized IxbReadRepository getIxbJarRepositoryReaderInstance(String fileName)
    throws IOException, WTException {
    return new IxbJarRepository(fileName);
  }

  /**
   * Deletes the given file if it lies under the IXB temporary directory.
   * 
   * @param tempFile The file to be deleted
   */
  public static void deleteIXBTempFile(File tempFile) {
    try {
      boolean deleteStatus = false;
      // Only files whose absolute path contains the IXB temp directory path are deleted. Any other
      // file, and null, is left alone and logged as not deleted.
      if (tempFile != null && tempFile.exists() && tempFile.getAbsolutePath().contains(IxbHelper.IXB_TEMPDIR_PATH)) {
        deleteStatus = tempFile.delete();
      }
      if (!deleteStatus) {
        LogHelper.devLog("deleteIXBTempFile:: Unable to delete temp file: " + tempFile);
      }
    } catch (Exception exc) {
      // Failures are only logged at dev level, never thrown.
      LogHelper.devLog("deleteIXBTempFile:: Error while deleting file: " + tempFile);
    }
  }

  /**
   * Delete the files in the list using {@link #deleteIXBTempFile(File)}
   * @param tempFileList
   */
  public static void deleteIXBTempFiles(List<File> tempFileList) {
    if (tempFileList != null) {
      for (File file : tempFileList) {
        deleteIXBTempFile(file);
      }
    }
  }

  
  /**
   * Checks if number conflict resolver is available
   */
  public static boolean isNumberConflictResolverPresent() {
    IXBConflictType conflictType= IXBConflictType.NUMBER_NOT_FOUND_CONFLICT;
    // A bare Object is the probe input, and any non-null result counts as a resolver being
    // present.
    Object conflictInputObject = new Object();//empty conflict input
    return ConflictServerHelper.getInputConflictResolutions(conflictInputObject, conflictType) != null;
  }
  
  /**
   * Builds the chunk file name, inserting the chunk number before the extension.
   * @param fileName
   * @param chunkNumber
   * @return the chunk file name
   */
  public static String getChunkFileName(String fileName, int chunkNumber) {
    String fileBaseName = fileName;
    String extension = "";
    // "data.xml" with chunk 3 gives "data[3].xml", and "a.tar.gz" gives "a.tar[3].gz". A name with
    // no dot, or whose only dot is at index 0, keeps the whole name as base, e.g. ".cfg[3]".
    int dotIndex = fileName.lastIndexOf('.');
    if (dotIndex > 0) {
      fileBaseName = fileName.substring(0, dotIndex);
      extension = fileName.substring(dotIndex);
    }
    return getChunkFileName(fileBaseName, chunkNumber, extension);

  }
  
  /**
   * Builds the chunk file name as fileBaseName[chunkNumber]extension.
   * @param fileBaseName
   * @param chunkNumber
   * @param extension
   * @return the chunk file name
   */
  public static String getChunkFileName(String fileBaseName, int chunkNumber, String extension) {
    StringBuffer buf = new StringBuffer();
    buf.append(fileBaseName).append('[').append(chunkNumber).append(']').append(extension);

    return buf.toString();

  }

  /**
   * This method will return true if specified method in subclass is overridden
   * over provided super classname.
   * 
   * @return The boolean value
   */
  static public boolean isOverridden(final Class superclass, final Class subClass, final String methodName,
    final Class<?>... parameterTypes) throws NoSuchMethodException {
    boolean overrides = false;

    // getMethod sees only public methods, inherited ones included, and throws
    // NoSuchMethodException if none matches. Any declaring class other than superclass counts as
    // an override, including a class between the two.
    Class classToTest = subClass.getMethod(methodName, parameterTypes).getDeclaringClass();
    if (!superclass.equals(classToTest)) {
      overrides = true;
      // Listed names are also reported on the deprecation logger.
      if (tempDeprecatedapiList.contains(methodName)) {
        LOGGER_DEPRECATION.warn(getDeprecatedApiLogMsg(methodName, subClass.getName()));
      }
    }

    return overrides;
  }

  /**
   * This method gets the ACTION REQ message for the deprecated API
   * @param apiname
   * @param clazzName
   * @return the message, or null if either argument is null
   */
  public static String getDeprecatedApiLogMsg(String apiname, String clazzName) {
    String logmsg = null;
    if (apiname != null && clazzName != null) {
      logmsg =
        "ACTION REQUIRED: SINGLE OBJECT API " + apiname + " IS BEING USED BY " + clazzName
    + " , PLEASE USE MULTI OBJECT API";
    }

    return logmsg;
  }

  /**
   * To check if protected method is overriden. No de-duplication is done
   * for overloaded methods
   * @param clazz
   * @param methodname
   * @param paramTypes
   * @return true if the class declares the method itself
   */
  public static boolean isProtectedOverriden(Class clazz, String methodname, Class<?>... paramTypes) {
    boolean result = false;
    try {
      // getDeclaredMethod looks at clazz alone, at any access level. A method that clazz only
      // inherits gives false.
      clazz.getDeclaredMethod(methodname, paramTypes);
      result = true;
    } catch (NoSuchMethodException e) {
      // not declared in this class
    }

    return result;

  }

  /**
   * get method of the class
   * @param clazz
   * @param methodName
   * @param paramTypes
   * @return the public method, or null if not found
   */
  public static Method getMethod(Class clazz, String methodName, Class<?>... paramTypes) {
    Method m = null;
    try {
      // Finds public methods only, inherited ones included.
      m = clazz.getMethod(methodName, paramTypes);
    } catch (NoSuchMethodException e) {
      // method not found, null is returned
    }

    return m;

  }

  /**
   * Build a map Map<Tn, Map<Ap, List<Eo>>> Tn=tag name, Ap=Action performed, Eo=Element and
   * object pair {@link ElementObjectPair}
   * 
   * @param elementsToActionPerfMap List of element, object pair
   * @param includeFailed include pairs whose object is null
   * @return the tag to action map
   * @throws wt.util.WTException
   */
  static public Map<String, Map<String, List<ElementObjectPair>>> buildTagActionMap(
    List<ElementObjectPair> elementsToActionPerfMap, boolean includeFailed, Importer importer)
    throws WTException {
    // A null list yields an empty map.
    int size = (elementsToActionPerfMap == null) ? 0 : elementsToActionPerfMap.size();
    Map<String, Map<String, List<ElementObjectPair>>> tagActionAPMap =
      new HashMap<String, Map<String, List<ElementObjectPair>>>();

    for (int i = 0; i < size; i++) {
      ElementObjectPair entry = elementsToActionPerfMap.get(i);
      // With includeFailed false, pairs without an object are dropped. Each tag/action list keeps
      // the input order.
      if (entry.object != null || includeFailed) {
        String tagName = (entry.element).getTag();
        String action = getActionName(entry.element, importer);
        Map<String, List<ElementObjectPair>> actionElementMap = tagActionAPMap.get(tagName);
        if (actionElementMap == null) {
          actionElementMap = new HashMap<String, List<ElementObjectPair>>();
          tagActionAPMap.put(tagName, actionElementMap);
        }
        List<ElementObjectPair> elements = actionElementMap.get(action);
        if (elements == null) {
          elements = new ArrayList<ElementObjectPair>();
          actionElementMap.put(action, elements);
        }
        elements.add(entry);
      }
    }
    return tagActionAPMap;
  }

  /**
   * Uses a ReferenceFactory to get the Persistable object for the given reference string.
   * 
   * @param s java.lang.String
   * @return wt.fc.Persistable
   */
  public static Persistable getPersistableObj(String s) throws wt.util.WTException {
    ReferenceFactory rf = new ReferenceFactory();
    Persistable anObj = rf.getReference(s).getObject();
    return anObj;
  }

  /**
   * returns Product name or CABINNET name or top level container name from the
   * supplied container path. OBSELETE, used for backward compatibility.
   * 
   * @param String containerPath
   * 
   * @return String
   */
  public static String getProductNameFromContainerPath(String containerPath) {
    if (containerPath == null) {
      return null;
    }
    String[] containerNames = containerPath.split("/");
    String containerName = containerPath;
    if (containerNames.length >= 2) {
      if (containerNames[1].indexOf('=') > -1) {
        containerNames[1].substring(containerNames[1].indexOf('=') + 1);
      }
      // "/A=x/B=y" splits into "", "A=x" and "B=y", and "y" is returned. Without a third segment
      // containing '=', the whole path is returned.
      if (containerNames.length > 2) {
        if (containerNames[2].indexOf('=') > -1) {
          containerName = containerNames[2].substring(containerNames[2].indexOf('=') + 1);
        }
      }
    }
    return containerName;
  }

  /**
   * This is just a pair of IxbElement and the corresponding object
   */
  static public class ElementObjectPair {
    /**
     * The IxbElement
     */
    public IxbElement element;
    /**
     * The object corresponding to the element
     */
    public Object object;

    /**
     * Constructor
     */
    public ElementObjectPair() {
    }

    /**
     * Constructor
     */
    public ElementObjectPair(IxbElement e, Object o) {
      element = e;
      object = o;
    }
  }

  /**
   * Gets the error message to be displayed to user when Unsupported File 
   * is encountered during import.
   * 
   * @param appCtx IXApplicationContext corresponding to which error message is to be
   *        displayed.
   * @param actualAppCtx IXApplicationContext corresponding to which import operation
   *        is performed.
   * 
   * @exception WTException
   * 
   * @return java.lang.String
   */
  public static String getInvalidFileError(IXApplicationContext appCtx, IXApplicationContext actualAppCtx)
    throws WTException {
    // Without two distinct contexts there is nothing more specific to report, so the default
    // message for appCtx is used.
    if (appCtx == null || actualAppCtx == null || appCtx.equals(actualAppCtx)) {
      return getDefaultErrorMessage(appCtx);
    }
    InvalidImportFileDelegate invalidImportFileDelegate = getInvalidImportFileDelegate(actualAppCtx.toString());
    if (invalidImportFileDelegate != null) {
      return invalidImportFileDelegate.getErrorMsg(actualAppCtx.toString());
    } else {
      return getDefaultErrorMessage(appCtx);
    }
  }

  private static String getDefaultErrorMessage(IXApplicationContext appCtx) {
    String key;
    // A package context gets its own message key, and every other context shares the generic one.
    if (IXApplicationContext.PACKAGE.equals(appCtx)) {
      key = "invalid_package_file";
    } else {
      key = "ix_invalid_import_file";
    }
    return WTMessage.getLocalizedMessage(ixbResource.class.getName(), key, null);
  }

  private static InvalidImportFileDelegate getInvalidImportFileDelegate(String appCtx) {
    Class classForLookup = null;
    InvalidImportFileDelegate invalidImportFileDelegate =
      (InvalidImportFileDelegate) DefaultServices.getService(classForLookup, InvalidImportFileDelegate.class, appCtx);
    // If the full context string has no delegate and contains '|' after its first character, the
    // lookup is retried with the text after the first '|'. For example, "A|B" retries with "B".
    if (appCtx.indexOf('|') > 0 && null == invalidImportFileDelegate) {
      appCtx = appCtx.substring(appCtx.indexOf('|') + 1);
      invalidImportFileDelegate =
        (InvalidImportFileDelegate) DefaultServices.getService(classForLookup, InvalidImportFileDelegate.class, appCtx);
    }
    return invalidImportFileDelegate;
  }

  
  /**
   * Returns the admin lock type for the given importer.
   * @param importer
   * @return admin lock type or null if none defined
   */
  public static AdministrativeLockType getAdministrativeLockType(Importer importer) throws WTException {
    return getAdministrativeLockType( importer.getContextData().getIXApplicationContext() );
  }

  
  
  /**
   * Returns the admin lock type for the application context
   * @param appCtx or null if none defined
   */
  public static AdministrativeLockType getAdministrativeLockType(IXApplicationContext appCtx) {
    // Only the package context has an administrative lock type.
    if (IXApplicationContext.PACKAGE.equals(appCtx)) {
      return AdministrativeLockType.PRODUCT_DESIGN_PACKAGE;
    }    
    return null;
  }
  
  
 

  /**
   * Will set the administrative lock enforced for the application context if 
   * admin lock is supported by product.
   * @param importer
   * @param enforce administrative lock
   * @return the result of setting the enforcement, false if the context has no admin lock
   * @throws WTException
   */
  public static boolean setIXAppCtxBasedAdministrativeLockEnforced(Importer importer, boolean enforce) throws WTException {
    IXApplicationContext appCtx = importer.getContextData().getIXApplicationContext();
    // Returns what the session manager call returns. Other contexts change nothing and return
    // false.
    if ( IXApplicationContext.PACKAGE.equals(appCtx)) {
      return SessionServerHelper.manager.setAdministrativeLockEnforced(AdministrativeLockType.PRODUCT_DESIGN_PACKAGE, enforce);
    }
    return false;
  }
  
  
  
  /**
   * If the owning repository given in the xml row is not local and the import context
   * defines an admin lock type, the object is administratively locked.
   * @param importer
   * @param rowInXMLImage
   * @param existingObj - If null object has not been created. No locking is needed
   * @throws WTException
   */
  public static void applyAdminLock(Importer importer, IxbElement rowInXMLImage, Object existingObj) throws WTException {
    // Only Federatable objects are considered, and binary links are never locked.
    if ( existingObj instanceof Federatable && ! (existingObj instanceof BinaryLink)) {     
      // The master repository entry takes precedence over the plain repository entry.
      String masterOwningRepo =  rowInXMLImage.getValue("ObjectID/FederationInfo/masterRepositoryInfo/owningRepository");
      if ( masterOwningRepo == null) {
        masterOwningRepo =   rowInXMLImage.getValue("ObjectID/FederationInfo/repositoryInfo/owningRepository");
      }
      if ( masterOwningRepo != null && ! masterOwningRepo.isEmpty()) {
          
        Repository masterOwningRepoObj = IxbHndHelper.getRepositoryOfRepositoryXmlImage(masterOwningRepo);
        // Locks only objects owned by a non-local repository, and only when the import context has
        // a lock type. PRODUCT_DESIGN_PACKAGE is the only type getAdministrativeLockType returns.
        if (masterOwningRepoObj != null && ! masterOwningRepoObj.isLocal() 
                        && existingObj instanceof AdministrativelyLockable 
                        && getAdministrativeLockType(importer) != null) {        
          try {
            AdministrativeLockServerHelper.setAdministrativeLock((AdministrativelyLockable) existingObj, AdministrativeLockType.PRODUCT_DESIGN_PACKAGE);
            String descr = getDisplayIdentityForIxb(existingObj);
            Object [] messageArgs = { descr };
            LogHelper.userLog(LogHelper.RESOURCE, "OBJECT_ADMIN_LOCKED", messageArgs);
          } catch ( WTPropertyVetoException ex ) {
            throw new WTException(ex);
          }
        }
      }
    }    
  }

  /**
   * Will pick the iteration id based on iteration position in this sequence IXB row's version info  
   * iterationPosition, then iterationId, finally work out the iterationId based on iterationPosition.
   * 
   * @param rowInXMLImage
   * @param importer 
   * @return null if iteration info is no present in the xml row
   */
  public static String getIterationIdBasedOnIterationPosition(IxbElement rowInXMLImage, Importer importer) throws WTException {
    String iterationId = null;
    String iterationPosition =  rowInXMLImage.getValue("versionInfo/iterationPosition");
    // When no position is given, the iterationId value stands in for it. Archive restore returns
    // it unchanged, while any other import reads it below as a numeric index, so it must then be a
    // number.
    if (iterationPosition == null) {
      iterationPosition = rowInXMLImage.getValue("versionInfo/iterationId");
      if (ArchiveHelper.isArchiveRestoreContext(importer)) {
        iterationId = iterationPosition;
      }
    } else if (iterationPosition.charAt(0) == '-') {
      iterationId = rowInXMLImage.getValue("versionInfo/iterationId");            
    }
    if (iterationId == null) {
      if (iterationPosition == null || iterationPosition.isEmpty()) {
        iterationId = iterationPosition; 
      } else   {
        // The position text is parsed as an int index into the iteration series. Non-numeric text
        // throws NumberFormatException.
        iterationId = IXBVersionHelper.getIterationSeriesBasedOnIndex(Integer.valueOf(iterationPosition)).getValue();          
      }      
    }
    return iterationId;
  }
  
  /**
   * Will set the iterationId to the xml row IXB and remove the iterationPosition
   * @param rowInXMLImage
   * @param iterationId
   * @throws WTException
   */
  public static void modifyIterationIdAndResetPosition(IxbElement rowInXMLImage, String iterationId) throws WTException {    
    // "-1" makes a later getIterationIdBasedOnIterationPosition on this row take the stored
    // iterationId instead of deriving one from an index.
    rowInXMLImage.setValue("versionInfo/iterationPosition", "-1");
    rowInXMLImage.setValue("versionInfo/iterationId", iterationId);
  }
  
 
}
