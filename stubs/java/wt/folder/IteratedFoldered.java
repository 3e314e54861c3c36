// Stand-in for the platform's iterated foldered object: a named iteration kept in a folder.
package wt.folder;

import wt.vc.IterationIdentifier;
import wt.vc.Iterated;

public interface IteratedFoldered extends Iterated {
	String getName();

	IterationIdentifier getIterationIdentifier();
}
