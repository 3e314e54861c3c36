/*
 * Contract for search core managers: report whether a named core is enabled and indexes content,
 * index one object, and delete entries by ufid.
 */
package wt.index;

import java.util.ArrayList;

import wt.util.WTException;

public interface CoreManager {
	   public boolean isIndexEnabled(String coreName);
	   public boolean isIndexContent(String coreName);
	   public IndexFeedback index(String coreName, IndexingObject indexingObj) throws WTException;
	   public void delete(String coreName, ArrayList<String> ufids) throws WTException;

}
