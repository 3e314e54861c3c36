package wt.load;

import java.util.Hashtable;

import wt.method.RemoteInterface;
import wt.util.WTException;

/**
 * Loads data files through a map file into loader methods, or imports XML load files.
 * Implemented by StandardLoadService; reached through {@link LoadServerHelper#service}.
 */
@RemoteInterface
public interface LoadService {
   void load(String dataFilename, String mapFilename, String outFilename, String token, String method, String user,
         Hashtable cmd_line) throws WTException;

   void load(String dataFilename, String mapFilename, String outFilename, String token, String method, String user,
         Hashtable cmd_line, boolean oneTransaction) throws WTException;

   void importData(String dataFileName, String map_file, String log_file, String token, String method, String user,
         Hashtable cmd_line) throws WTException;

   void doLoadFileSet(String dataFilename, String locale) throws WTException;
}
