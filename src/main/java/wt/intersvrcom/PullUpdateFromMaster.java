/*
 * Answers a pull request for a file by sending that file's bytes in the HTTP response. The
 * fileName and fileType query parameters are read, and the type picks one of three folders:
 * install, upgrade or third-party install. The resolved path is checked against that folder before
 * the file is opened. The file is then copied in buffer-sized chunks to the response stream, which
 * is flushed before the input is closed.
 */
package wt.intersvrcom;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

import wt.fv.FvProperties;
import wt.httpgw.HTTPRequest;
import wt.httpgw.HTTPResponse;
import wt.log4j.LogR;
import wt.util.WTException;
import wt.wrmf.transport.httptransport.PullStream;

public class PullUpdateFromMaster extends PullStream {

   private static final Logger logger = LogR.getLogger("wt.intersvrcom");

  public void findStream(HTTPRequest req, HTTPResponse resp) throws WTException {

    logger.debug("[CCS_MANAGE]request for pull update received from " + req.getFullURL());
    Properties muscleQueryArgs = null;
    muscleQueryArgs = req.splitQueryString();
    Integer fileType = null;
    String fileName = null;
    fileName = muscleQueryArgs.getProperty("fileName");
    // A missing or non-numeric fileType makes parseInt throw a NumberFormatException before any
    // folder is chosen.
    fileType = Integer.parseInt(muscleQueryArgs.getProperty("fileType"));
    logger.debug("[CCS_MANAGE]fileName = " + fileName);
    logger.debug("[CCS_MANAGE]fileType = " + fileType);
    //look for a file (the desired stream) in the file folder  
    String fileString = null;
    String fileDir = null;
    // Only 0, 1 and 3 select a folder; any other value is refused.
    switch (fileType.intValue()) {
    case 0:   //the install file
      fileDir = InterSvrComConstants.CCS_INSTALL_DIR;
      fileString =
        fileDir + File.separator + fileName;
      break;
    case 1:   //the upgrade file
      fileDir = InterSvrComConstants.CCS_UPGRADE_DIR;
      fileString =
        fileDir + File.separator + fileName;
      break;
    case 3:   //the third party install file
      fileDir = InterSvrComConstants.CCS_THIRD_PARTY_INSTALL_DIR;
      fileString =
        fileDir + File.separator +
        fileName;
      break;
    default:
      throw new WTException("invalid file type: " + fileType);
    }
    InputStream ips = null;
    try {
      File results = new File(fileString);
      // the requested file must stay inside its folder
      if (!results.getCanonicalPath().startsWith(new File(fileDir).getCanonicalPath() + File.separator)) {
        throw new WTException("invalid file name: " + fileName);
      }
      // A file that does not exist fails here with a FileNotFoundException, which is an
      // IOException and is handled below.
      ips = new FileInputStream(results);
      OutputStream theServletOutStream;
      int chunkindex = 0;
      theServletOutStream = resp.getOutputStream();
      byte[] outbuff = new byte[FvProperties.READ_BUFFER_SIZE];
      int size = 0;
      // The loop ends only when read returns -1, and each chunk is written with the count actually
      // read, so a short last chunk is not padded.
      while ((size = ips.read(outbuff, 0, outbuff.length)) >= 0) {
        theServletOutStream.write(outbuff, 0, size);
      }
      theServletOutStream.flush();
    }
    catch (java.io.IOException ieo) {
      logger.error("ioexception when populating response stream", ieo);
      // I/O failures are logged and rethrown as WTException, which is the only checked exception
      // this method declares.
      throw new WTException(ieo);
    }
    finally {
      // The stream is closed on every path, and an error while closing is swallowed so it cannot
      // replace an exception already thrown.
      try {
        if (ips != null)
          ips.close();
      }
      catch (java.io.IOException ieo) {
      }
    }


  }
}
