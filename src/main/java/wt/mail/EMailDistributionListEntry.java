package wt.mail;

import java.util.Enumeration;

import wt.util.WTException;

/**
 * A member of an e-mail distribution list that stands for several principals, resolved when the
 * mail is sent.
 */
public interface EMailDistributionListEntry extends java.io.Serializable {
	/**
	 * @return Enumeration of the WTPrincipals this entry resolves to
	 */
	Enumeration getResolvedPrincipals() throws WTException;
}
