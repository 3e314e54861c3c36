package wt.intersvrcom;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

import com.ptc.windchill.keystore.WTKeyStore;

import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.log4j.LogR;
import wt.org.WTPrincipal;
import wt.org.WTUser;
import wt.query.QuerySpec;
import wt.services.ManagerException;
import wt.services.StandardManager;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;

/**
 * The standard inter-site communication service, started by the method server. At start it makes
 * the site of this server from the settings if it is not stored yet, with its key pair
 * (SiteSecurity). A cache site (wt.intersvrcom.ultraLight) first applies the updates pulled from
 * its master (CCSStartUpManager).
 * <p>
 * Settings: wt.intersvrcom.masterURL (the master site's URL, by default wt.server.codebase),
 * wt.intersvrcom.localSiteURL (this server's site URL, by default the master URL),
 * wt.intersvrcom.localSiteName, wt.intersvrcom.ultraLight, wt.intersvrcom.compressContent.
 */
public class StandardInterSvrComService extends StandardManager implements InterSvrComService, java.io.Serializable {
	static final long serialVersionUID = 1;
	private static final String CLASSNAME = StandardInterSvrComService.class.getName();
	private static final String RESOURCE = "wt.intersvrcom.intersvrcomResource";
	private static final Logger logger = LogR.getLogger("wt.intersvrcom");

	/** The keystore entry of the secret shared by the sites for HMAC signatures (Base64). */
	static final String SECRET_KEY_KEYSTORE_KEY = "InterSvrComSecretKey";

	public static final String MASTER_URL;
	public static final boolean ULTRA_LIGHT;
	private static final String LOCAL_SITE_URL;
	private static final String LOCAL_SITE_NAME;
	private static final boolean COMPRESS_CONTENT;

	private static final Map<String, Object> siteInfoCache = new ConcurrentHashMap<>();

	static {
		try {
			WTProperties props = WTProperties.getServerProperties();
			MASTER_URL = props.getProperty("wt.intersvrcom.masterURL", props.getProperty("wt.server.codebase"));
			ULTRA_LIGHT = props.getProperty("wt.intersvrcom.ultraLight", false);
			LOCAL_SITE_URL = props.getProperty("wt.intersvrcom.localSiteURL", MASTER_URL);
			LOCAL_SITE_NAME = props.getProperty("wt.intersvrcom.localSiteName", "master");
			COMPRESS_CONTENT = props.getProperty("wt.intersvrcom.compressContent", false);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public String getConceptualClassname() {
		return CLASSNAME;
	}

	public static StandardInterSvrComService newStandardInterSvrComService() throws WTException {
		StandardInterSvrComService instance = new StandardInterSvrComService();
		instance.initialize();
		return instance;
	}

	@Override
	protected synchronized void performStartupProcess() throws ManagerException {
		super.performStartupProcess();
		try {
			CCSStartUpManager.performUpdates();
		} catch (Exception e) {
			throw new ManagerException(e, this, RESOURCE, "CCS_UPDATE", null);
		}
		boolean enforced = SessionServerHelper.manager.setAccessEnforced(false);
		try {
			Site site = getLocalSite();
			logger.info("Local site " + site.getName() + " at " + site.getUrl() + (site.isMaster() ? " (master)" : ""));
		} catch (WTException e) {
			throw new ManagerException(e, this, RESOURCE, "LOCAL_SITE", null);
		} finally {
			SessionServerHelper.manager.setAccessEnforced(enforced);
		}
		// the site monitor of this method server (SiteMonitor.getInstance() for the vault code): pings the sites periodically
		try {
			SiteMonitor.newSiteMonitor().register();
		} catch (Exception e) {
			throw new ManagerException(e, this, RESOURCE, "SITE_MONITOR", null);
		}
	}

	@Override
	public synchronized Site getLocalSite() throws WTException {
		for (Enumeration<Site> e = getAllSites(); e.hasMoreElements();) {
			Site site = e.nextElement();
			if (site.isLocal()) {
				return site;
			}
		}
		Site site = Site.newSite();
		try {
			site.setName(LOCAL_SITE_NAME);
			site.setUrl(LOCAL_SITE_URL);
			site.setLocal(true);
			site.setMaster(!ULTRA_LIGHT && LOCAL_SITE_URL.equals(MASTER_URL));
			site.setReplica(!site.isMaster());
			site.setLocalMaster(site.isMaster());
			site.setSecurityReference(ObjectReference.newObjectReference(newSiteSecurity()));
		} catch (WTPropertyVetoException e) {
			throw new WTException(e);
		}
		return (Site) PersistenceHelper.manager.save(site);
	}

	/** A stored SiteSecurity with a new RSA key pair of wt.intersvrcom.keyLength bits. */
	private static SiteSecurity newSiteSecurity() throws WTException {
		try {
			KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
			gen.initialize(InterSvrComConstants.KEY_LENGTH);
			KeyPair pair = gen.generateKeyPair();
			SiteSecurity ss = SiteSecurity.newSiteSecurity();
			ss.setPub(pair.getPublic());
			ss.setPrv(pair.getPrivate());
			ss.setLastGenerated(new Timestamp(System.currentTimeMillis()));
			ss = (SiteSecurity) PersistenceHelper.manager.save(ss);
			ss.addEncryptedPrvKeyInCache();
			return ss;
		} catch (NoSuchAlgorithmException | WTPropertyVetoException e) {
			throw new WTException(e);
		}
	}

	@Override
	public Site getSite(String urlOrName) throws WTException {
		if (urlOrName == null) {
			return null;
		}
		Site byName = null;
		for (Enumeration<Site> e = getAllSites(); e.hasMoreElements();) {
			Site site = e.nextElement();
			if (urlOrName.equalsIgnoreCase(site.getUrl())) {
				return site;
			}
			if (urlOrName.equals(site.getName())) {
				byName = site;
			}
		}
		return byName;
	}

	@Override
	public Site getSiteByName(WTUser user, String name) throws WTException {
		for (Enumeration<Site> e = getAllSites(); e.hasMoreElements();) {
			Site site = e.nextElement();
			if (site.getName().equals(name)) {
				return site;
			}
		}
		return null;
	}

	@Override
	public Enumeration<Site> getAllSites() throws WTException {
		Vector<Site> sites = new Vector<>();
		QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(Site.class));
		while (qr.hasMoreElements()) {
			sites.add((Site) qr.nextElement());
		}
		return sites.elements();
	}

	/** All sites, read in the server whatever the caller's access (the site monitor's view). */
	public Enumeration<Site> getAllSitesServer() throws WTException {
		boolean enforced = SessionServerHelper.manager.setAccessEnforced(false);
		try {
			return getAllSites();
		} finally {
			SessionServerHelper.manager.setAccessEnforced(enforced);
		}
	}

	@Override
	public WTPrincipal getSitePrincipal(Site site) throws WTException {
		ObjectReference ref = site.getPrincipalReference();
		return ref == null ? null : (WTPrincipal) ref.getObject();
	}

	@Override
	public SiteSecurity getSiteSecurity(ObjectReference securityReference) throws WTException {
		return securityReference == null ? null : (SiteSecurity) securityReference.getObject();
	}

	/**
	 * The secret shared by the sites for HMAC signatures, kept in the keystore; null when this
	 * installation has none.
	 */
	public static SecretKey getSecretKey() throws WTException {
		try {
			String encoded = new WTKeyStore(WTProperties.getLocalProperties().getProperty("wt.home")).get(SECRET_KEY_KEYSTORE_KEY);
			return encoded == null ? null : new SecretKeySpec(Base64.decodeBase64(encoded), "HmacMD5");
		} catch (IOException e) {
			throw new WTException(e);
		}
	}

	/** Whether content sent to the site at this URL is compressed (wt.intersvrcom.compressContent[.url]). */
	public static Boolean compressContentFor(String url) {
		try {
			return WTProperties.getServerProperties().getProperty("wt.intersvrcom.compressContent." + url, COMPRESS_CONTENT);
		} catch (IOException e) {
			return COMPRESS_CONTENT;
		}
	}

	/** Public keys of sites by site name, filled as signatures are verified. */
	public static Map<String, Object> getSiteInfoCache() {
		return siteInfoCache;
	}

	/** A site must have its security information; the security must have a public key. */
	public static void validateSecurity(Site site, SiteSecurity siteSecurity) throws WTException {
		if (siteSecurity == null || siteSecurity.getPub() == null) {
			throw new WTException(RESOURCE, "4", new Object[] { site.getName() });
		}
	}
}
