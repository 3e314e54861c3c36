// Stand-in for the platform's persistable configuration specification: a config spec stored as an object.
package wt.vc.config;

import wt.fc.Persistable;

public interface PersistableConfigSpec extends ConfigSpec, Persistable {
}
