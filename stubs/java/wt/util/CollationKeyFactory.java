// Stand-in for the platform's collation key factory: the key an object sorts by.
package wt.util;

import java.text.CollationKey;

public interface CollationKeyFactory {
	CollationKey getCollationKey(Object obj);
}
