package wt.fv.master;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Constants of the download URLs RedirectDownload builds: the short value of the "ft" argument
 * that names the class of the folder holding the file, and the way back.
 */
public final class RedirectDownloadConstants {

    /** Folder class name to the "ft" value of a download URL. */
    public static final Map<String, String> FOLDER_TYPE_CLASS_TO_URL_PARAM_MAP;

    /** "ft" value of a download URL to the folder class name. */
    public static final Map<String, String> URL_PARAM_TO_FOLDER_TYPE_CLASS_MAP;

    static {
        Map<String, String> m = new HashMap<>();
        m.put(wt.fv.FvFolder.class.getName(), "fv");
        m.put(wt.fv.RootFolder.class.getName(), "rt");
        m.put(ReplicaFolder.class.getName(), "rp");
        FOLDER_TYPE_CLASS_TO_URL_PARAM_MAP = Collections.unmodifiableMap(m);
        Map<String, String> r = new HashMap<>();
        for (Map.Entry<String, String> e : m.entrySet())
            r.put(e.getValue(), e.getKey());
        URL_PARAM_TO_FOLDER_TYPE_CLASS_MAP = Collections.unmodifiableMap(r);
    }

    private RedirectDownloadConstants() {
    }
}
