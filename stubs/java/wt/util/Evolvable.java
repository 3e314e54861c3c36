// Stand-in for the platform's marker of an externalizable class whose stream format evolves by version.
package wt.util;

import java.io.Externalizable;

public interface Evolvable extends Externalizable {
}
