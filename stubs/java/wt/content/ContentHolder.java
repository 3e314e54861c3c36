// Stand-in for the platform's content holder: a persistable that carries content items.
package wt.content;

import wt.fc.Persistable;

public interface ContentHolder extends Persistable {
}
