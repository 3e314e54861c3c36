// Stand-in for the platform's listener of manufacturer/vendor (OEM) preference changes: told which
// objects' preferences were created, modified or removed.
package wt.facade.suma;

import wt.fc.collections.WTKeyedMap;
import wt.util.WTException;

public interface OemPreferenceListener {
	void preferencesCreated(WTKeyedMap changedObjects, WTKeyedMap preferenceValues) throws WTException;

	void preferencesModified(WTKeyedMap changedObjects, WTKeyedMap preferenceValues) throws WTException;

	void preferencesRemoved(WTKeyedMap changedObjects, WTKeyedMap preferenceValues) throws WTException;
}
