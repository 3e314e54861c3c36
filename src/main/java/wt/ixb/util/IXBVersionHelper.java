package wt.ixb.util;

import java.util.HashMap;
import java.util.Map;

import wt.facade.ixb.IxbElement;
import wt.fc.QueryResult;
import wt.inf.container.WTContainerRef;
import wt.util.WTException;
import wt.vc.IterationIdentifier;
import wt.vc.Mastered;
import wt.vc.VersionControlHelper;
import wt.vc.Versioned;

/**
 * Versions of a master matched by version label or by position in the version series (A, B, ...,
 * Z, AA, AB, ...: position 1 is A), and iteration labels by position (position n is "n").
 */
public class IXBVersionHelper {

	/** The version of the master whose label is the given one; null when it has none. */
	public static Versioned getMatchingVersion(Mastered master, String versionId) throws WTException {
		if (master == null || versionId == null) {
			return null;
		}
		QueryResult qr = VersionControlHelper.service.allVersionsOf(master);
		while (qr.hasMoreElements()) {
			Object o = qr.nextElement();
			if (o instanceof Versioned && ((Versioned) o).getVersionIdentifier() != null
					&& versionId.equals(((Versioned) o).getVersionIdentifier().getValue())) {
				return (Versioned) o;
			}
		}
		return null;
	}

	public static Map<Mastered, Map<IxbElement, Versioned>> getMatchingVersion(Map<Mastered, Map<IxbElement, String>> versionIds)
			throws WTException {
		Map<Mastered, Map<IxbElement, Versioned>> result = new HashMap<>();
		for (Map.Entry<Mastered, Map<IxbElement, String>> e : versionIds.entrySet()) {
			Map<IxbElement, Versioned> found = new HashMap<>();
			for (Map.Entry<IxbElement, String> v : e.getValue().entrySet()) {
				found.put(v.getKey(), getMatchingVersion(e.getKey(), v.getValue()));
			}
			result.put(e.getKey(), found);
		}
		return result;
	}

	/** The version of the master at the position of the version series; null when it has none. */
	public static Versioned getMatchingVersionPosition(Mastered master, String versionPosition) throws WTException {
		if (versionPosition == null || versionPosition.isEmpty()) {
			return null;
		}
		return getMatchingVersion(master, versionLabel(Integer.parseInt(versionPosition.trim())));
	}

	public static Map<Mastered, Map<IxbElement, Versioned>> getMatchingVersionPosition(
			Map<Mastered, Map<IxbElement, Integer>> versionPositions) throws WTException {
		Map<Mastered, Map<IxbElement, Versioned>> result = new HashMap<>();
		for (Map.Entry<Mastered, Map<IxbElement, Integer>> e : versionPositions.entrySet()) {
			Map<IxbElement, Versioned> found = new HashMap<>();
			for (Map.Entry<IxbElement, Integer> v : e.getValue().entrySet()) {
				found.put(v.getKey(), getMatchingVersion(e.getKey(), versionLabel(v.getValue())));
			}
			result.put(e.getKey(), found);
		}
		return result;
	}

	/** The version label at the position of the series objects of the class get in the container. */
	public static String getVersionIdBasedOnVersionPosition(Class objectClass, WTContainerRef containerRef, String versionPosition)
			throws WTException {
		try {
			return versionLabel(Integer.parseInt(versionPosition.trim()));
		} catch (NumberFormatException e) {
			throw new WTException(e);
		}
	}

	/** The iteration label at the (1-based) position of the iteration series. */
	public static IterationIdentifier getIterationSeriesBasedOnIndex(Integer index) throws WTException {
		if (index == null || index < 1) {
			throw new WTException("Invalid iteration position: " + index);
		}
		return new IterationIdentifier(String.valueOf(index));
	}

	private static String versionLabel(int position) throws WTException {
		if (position < 1) {
			throw new WTException("Invalid version position: " + position);
		}
		StringBuilder label = new StringBuilder();
		for (int n = position; n > 0; n = (n - 1) / 26) {
			label.insert(0, (char) ('A' + (n - 1) % 26));
		}
		return label.toString();
	}
}
