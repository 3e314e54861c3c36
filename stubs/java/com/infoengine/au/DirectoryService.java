// Stand-in for the maker's integration engine directory access: runs LDAP URL queries
// (ldap://host:port/base?attributes?scope?filter) against an LDAP server with the UnboundID SDK.
package com.infoengine.au;

import java.util.Vector;

import com.infoengine.object.factory.Element;
import com.infoengine.object.factory.Group;
import com.infoengine.util.IEException;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.RDN;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

public class DirectoryService {

	/** The entries the LDAP URL selects; each element holds "dn" and the entry's (or the requested) attributes. */
	public Group queryObjects(String url) throws IEException {
		String[] u = split(url);
		SearchScope scope = "base".equalsIgnoreCase(u[4]) ? SearchScope.BASE
				: "one".equalsIgnoreCase(u[4]) || "onelevel".equalsIgnoreCase(u[4]) ? SearchScope.ONE : SearchScope.SUB;
		String[] attributes = u[3].isEmpty() ? new String[0] : u[3].split(",");
		Group group = new Group("ldap");
		try (LDAPConnection c = connect(u[0], Integer.parseInt(u[1]))) {
			SearchResult r = c.search(u[2], scope, u[5].isEmpty() ? Filter.createPresenceFilter("objectClass") : Filter.create(u[5]), attributes);
			for (SearchResultEntry e : r.getSearchEntries()) {
				group.addElement(toElement(e));
			}
		} catch (LDAPException e) {
			if (e.getResultCode() == ResultCode.NO_SUCH_OBJECT) {
				return group;
			}
			throw new IEException(e, "LDAP query failed: " + url);
		}
		return group;
	}

	/** The entry at provider + dn, or null when there is none. */
	static SearchResultEntry readEntry(String url) throws IEException {
		String[] u = split(url);
		try (LDAPConnection c = connect(u[0], Integer.parseInt(u[1]))) {
			return c.getEntry(u[2]);
		} catch (LDAPException e) {
			throw new IEException(e, "LDAP read failed: " + url);
		}
	}

	static Element toElement(SearchResultEntry e) {
		Element element = new Element();
		element.setValue("dn", e.getDN());
		for (Attribute a : e.getAttributes()) {
			for (String v : a.getValues()) {
				element.addValue(a.getName(), v);
			}
		}
		return element;
	}

	/** The distinguished name in its normal form (no blanks around separators, one form of each value). */
	public static String normalizeDN(String dn) {
		if (dn == null) {
			return null;
		}
		try {
			StringBuilder b = new StringBuilder();
			for (RDN rdn : new DN(dn).getRDNs()) {
				b.append(b.length() == 0 ? "" : ",").append(new RDN(rdn.getAttributeNames(), rdn.getAttributeValues()));
			}
			return b.toString();
		} catch (LDAPException e) {
			return dn.trim();
		}
	}

	private static LDAPConnection connect(String host, int port) throws LDAPException {
		LDAPConnection c = new LDAPConnection(host, port);
		String bindDn = NamingService.getIEProperties().getProperty("ie.ldap.managerDn");
		if (bindDn != null && !bindDn.isEmpty()) {
			c.bind(bindDn, NamingService.getIEProperties().getProperty("ie.ldap.managerPassword", ""));
		}
		return c;
	}

	/** host, port, base, attributes, scope, filter of an LDAP URL. */
	private static String[] split(String url) throws IEException {
		if (url == null || !url.regionMatches(true, 0, "ldap://", 0, 7)) {
			throw new IEException("Not an LDAP URL: " + url);
		}
		String rest = url.substring(7);
		int slash = rest.indexOf('/');
		String hostPort = slash < 0 ? rest : rest.substring(0, slash);
		String[] q = (slash < 0 ? "" : rest.substring(slash + 1)).split("\\?", 4);
		String[] out = new String[6];
		int colon = hostPort.lastIndexOf(':');
		out[0] = colon < 0 ? hostPort : hostPort.substring(0, colon);
		out[1] = colon < 0 ? "389" : hostPort.substring(colon + 1);
		for (int i = 0; i < 4; i++) {
			out[2 + i] = i < q.length ? q[i] : "";
		}
		return out;
	}

	static Vector<String> values(SearchResultEntry e, String attribute) {
		Vector<String> v = new Vector<>();
		if (e != null && e.getAttribute(attribute) != null) {
			for (String s : e.getAttributeValues(attribute)) {
				v.add(s);
			}
		}
		return v;
	}
}
