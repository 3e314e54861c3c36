package wt.intersvrcom;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.httpgw.WTURLEncoder;
import wt.log4j.LogR;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.util.xml.io.Char3in4Decoder;
import wt.util.xml.io.Char3in4Encoder;
import wt.wrmf.transport.WTTransportException;

/**
 * An implementation of the Authenticator interface that uses the HMAC algorithm
 * to perform the signing. 
 * It uses the standard algorithm, HmacMD5, to generate the security signature.
 */


public class MacAuthenticator implements Authenticator {

  private static final String RESOURCE = "wt.intersvrcom.intersvrcomResource";
  private static final Logger logger = LogR.getLogger("wt.intersvrcom");

  static {
    // The verbose property turns on all logging here; any failure while reading properties stops
    // the class from loading.
    try {
      final WTProperties pp = WTProperties.getServerProperties();
      final boolean debug = pp.getProperty("wt.intersvrcom.verbose", false);
      if (debug) {
        logger.setLevel(Level.ALL);
      }
    } 
    catch (Throwable t) {
      t.printStackTrace(System.err);
      throw new ExceptionInInitializerError(t);
    }
  }

  /**
   * Returns the URL with its HMAC signature, the encoded URL of the destination site and the
   * name of the algorithm appended to the query. If no secret key is available the URL is
   * returned unchanged.
   *
   * @param url The URL to sign.
   * @param destSite The target site to which data is being sent.
   * @param secAttr The security attributes of the site.
   * @return The request's URL with a security signature attached.
   */
  @Override public String sign(String url, Site destSite, SiteSecurity secAttr)
      throws WTException {
    logger.trace(" In MacAuthenticator Sign");
    // With no secret key the URL goes out unsigned, without the sign, site and AUTH_CODE
    // parameters.
    if (getSecretKeyByDisablingAccess() == null) {
      return url;
    }
    // The signature covers only the URL as passed in, not the parameters added below, and is
    // encoded so it can be a query value.
    String auth = WTURLEncoder.encode(this.sign(url));
    // Uses '?' when the URL has no query yet, otherwise '&'.
    if (url.indexOf('?') == -1) {
      url += "?" + "sign" + "=" + auth + "&" + "site" + "=" +
          WTURLEncoder.encode(destSite.getUrl());
    } else {
      url += "&" + "sign" + "=" + auth + "&" + "site" + "=" +
          WTURLEncoder.encode(destSite.getUrl());
    }
    url += "&" + "AUTH_CODE" + "=" + "HmacMD5";
    return url;
  }

  /**
   * Verifies the signature of the URL. If no secret key is available locally the
   * verification fails with an exception.
   *
   * @param url The signed string.
   * @param signature The encoded signature to check.
   * @param siteID The id of the site that sent the request.
   * @return true if the signature matches.
   */
  @Override public boolean verify(String url, String signature, String siteID)
      throws WTException {
    logger.trace(" In MacAuthenticator verify");
    // With no local key this method never returns false; it always throws. The site id is used in
    // ULTRA_LIGHT mode, "9" is used when the site cannot be found, and otherwise the site name is
    // used.
    if (getSecretKeyByDisablingAccess() != null) {
      return verify(url, signature);
    }
    if (StandardInterSvrComService.ULTRA_LIGHT) {
      Object args[] = { siteID };
      throw new WTTransportException(RESOURCE, "11", args);
    }
    Site site = null;
    // The site lookup runs with access enforcement off, and the previous setting is restored even
    // on failure; lookup errors are logged and handled as a missing site.
    boolean allow = SessionServerHelper.manager.setAccessEnforced(false);
    try {
      site = InterSvrComHelper.service.getSite(siteID);
    } catch (Throwable t) {
      logger.error("", t);
    } finally {
      SessionServerHelper.manager.setAccessEnforced(allow);
    }
    if (site == null) {
      Object args[] = { siteID };
      throw new WTTransportException(RESOURCE, "9", args);
    } else {
      Object args[] = { site.getName() };
      throw new WTTransportException(RESOURCE, "11", args);
    }
  }

  public String sign(String input) throws WTException {
    logger.trace(" In MacAuthenticator generic Sign");
    SecretKey key = getSecretKeyByDisablingAccess();
    // Without a key the input comes back unchanged instead of a signature.
    if (key == null) {
      return input;
    }
    try {
      String algorithm = "HmacMD5";
      Mac mac = Mac.getInstance(algorithm);
      mac.init(key);
      // Signing and verifying must use the same charset, or the same text yields different bytes
      // and the MACs differ.
      mac.update(input.getBytes(CharsetHelper.getCharSetNameForSigning()));
      byte[] macSignature = mac.doFinal();
      Char3in4Encoder encoder = new Char3in4Encoder();
      byte[] bytes = encoder.encode(macSignature).getBytes();
      String signature = new String(bytes);
      return signature;
    } catch (UnsupportedEncodingException uee) {
      throw new WTException(uee);
    } catch (NoSuchAlgorithmException nsae) {
      throw new WTException(nsae, RESOURCE, "0",
          new Object[] { key.getAlgorithm() });
    } catch (InvalidKeyException ike) {
      throw new WTException(ike);
    }

  }

  public boolean verify(String input, String sig) throws WTException {
    boolean verify = false;
    logger.trace(" In MacAuthenticator generic verify");
    SecretKey key = getSecretKeyByDisablingAccess();
    if (key != null) {
      try {
        String algorithm = "HmacMD5";
        Mac mac = Mac.getInstance(algorithm);
        mac.init(key);
        mac.update(input.getBytes(CharsetHelper.getCharSetNameForSigning()));
        byte[] macSignature = mac.doFinal();
        Char3in4Decoder decoder = new Char3in4Decoder();
        // The signature is decoded back to raw MAC bytes; MessageDigest.isEqual returns false when
        // lengths differ and does not stop at the first differing byte.
        byte[] bSig = decoder.decode(sig.getBytes());
        verify = MessageDigest.isEqual(macSignature, bSig);
      } catch (UnsupportedEncodingException uee) {
        throw new WTException(uee);
      } catch (NoSuchAlgorithmException nsae) {
        nsae.printStackTrace();
        throw new WTException(nsae, RESOURCE, "0",
            new Object[] { key.getAlgorithm() });
      } catch (InvalidKeyException ike) {
        ike.printStackTrace();
        throw new WTException(ike);
      }
    } else {
      Object args[] = { "master" };
      throw new WTTransportException(RESOURCE, "50", args);
    }
    return verify;
  }

  private SecretKey getSecretKeyByDisablingAccess() throws WTException {
    SecretKey key = null;
    // The key is read with access enforcement off, and the previous setting is restored even if
    // the read throws.
    boolean allow = SessionServerHelper.manager.setAccessEnforced(false);
    try {
      key = StandardInterSvrComService.getSecretKey();
    }
    finally {
      SessionServerHelper.manager.setAccessEnforced(allow);
    }
    return key;
  }
}
