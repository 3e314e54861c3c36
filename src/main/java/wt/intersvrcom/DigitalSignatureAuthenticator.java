package wt.intersvrcom;

import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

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
 * An Authenticator that signs and verifies data with RSA digital signatures.
 **/
public class DigitalSignatureAuthenticator implements Authenticator
{

    private static final String RESOURCE = "wt.intersvrcom.intersvrcomResource";
    private static final Logger logger = LogR.getLogger("wt.intersvrcom");
	
	static {
		try {
			if (WTProperties.getServerProperties().getProperty("wt.intersvrcom.verbose", false) == true )
			    logger.setLevel( Level.ALL );
		} catch (Throwable ex) {
			ex.printStackTrace( System.err );
			throw new ExceptionInInitializerError( ex );
		}
	}
	

  /**
   * Signs the data with the private key of the given site security.
   * If there is no private key, the data is returned unchanged.

   * @param data the data that has to be signed
   * @param remoteSite the site whose URL is added to the signed data
   * @param siteSecurity the site security holding the private key
   * @return the signed data string 
   **/
  public String sign (String data, Site remoteSite, SiteSecurity siteSecurity) throws WTException
  {
    logger.trace(" in DigitalSignatureAuthenticator : Sign ");

    // get the private key without checking access
    PrivateKey prv = null;
    
        boolean enf = SessionServerHelper.manager.setAccessEnforced(false);
        try {
          prv = siteSecurity.getPrv();      
        } finally {
          SessionServerHelper.manager.setAccessEnforced(enf);
        }
   
    return sign(data, remoteSite.getUrl(), prv);
  }


    /**
        Verifies the signature of the data with the public key of the
        named site.
        @param data the signed data
        @param encrytpedData the signature
        @param siteName the key used to find the public key
        @return whether the signature matches the data
    */
    public boolean verify (String data, String encrytpedData, String siteName) throws WTException {
        logger.trace(" in DigitalSignatureAuthenticator : Verify ");

    PublicKey pub = findKey(siteName);

		byte[] bytes = encrytpedData.getBytes();

    if (pub != null) {
      return verify( data, bytes, pub );
    } else if( StandardInterSvrComService.ULTRA_LIGHT ) {
      throw new WTTransportException(RESOURCE, "11", new Object[] { siteName } );
    }

    Site remoteSite = null;
    boolean enf = SessionServerHelper.manager.setAccessEnforced( false );
      
    try {
        remoteSite = InterSvrComHelper.service.getSite(siteName );
    } catch (Throwable ex) {
  		  logger.error("", ex);
  		  throw (ex instanceof WTException) ? (WTException) ex : new WTException(ex);
    } finally {
  	  SessionServerHelper.manager.setAccessEnforced(enf);
    }
    
    if (remoteSite == null) {
      throw new WTTransportException(RESOURCE, "9",
                                             new Object[] { siteName });
    }
    
    throw new WTTransportException(RESOURCE, "11",
                                           new Object[] { remoteSite.getName() });
  }

    /** 
     * Looks up the public key of a site: from the pass code store on disk
     * for ultra light installations, otherwise from the cache or the database.
     * 
     * @param name the name of the site for the public key to be found
     * @return the PublicKey of the site, if it exists; null otherwise
     */
    private static PublicKey findKey(String name) {
      if (name == null)    return null;
      
      if( StandardInterSvrComService.ULTRA_LIGHT ) {
        return findKeyFromDisk( name );
      }
      
      return findKeyFromDB( name );
    }


	private static PublicKey findKeyFromDB( String name ) {
    	PublicKey key = (PublicKey)(StandardInterSvrComService.getSiteInfoCache().get(name));
    	logger.debug("@DigitalSignatureAuthenticator, the key found from cache for <"+ name + "> is null? " + (key == null));
    	
    if (key != null)
      return key;
    
    boolean enf = SessionServerHelper.manager.setAccessEnforced(false );
    Site site = null;
    try{
      try {
        site = InterSvrComHelper.service.getSite( name );
      } catch (WTException e2) {
        logger.error("", e2);
        return null;
      }
      if (site == null) {
        new WTTransportException(RESOURCE, "4",
                                              new Object[] { name }).printStackTrace();
        return null;
      }

		SiteSecurity siteSecurity = InterSvrComHelper.service.getSiteSecurity(site.getSecurityReference());
		StandardInterSvrComService.validateSecurity( site, siteSecurity );
      key = siteSecurity.getPub();

      if (key != null)
      {
        StandardInterSvrComService.getSiteInfoCache().put(name, key);
    	  logger.debug("@DigitalSignatureAuthenticator, put the key into hashtable for site: " + name);
      }
    } 
    catch (WTException e1) 
    { 
	    logger.error("", e1);
    } 
    finally{
      SessionServerHelper.manager.setAccessEnforced(enf);
    }
    
    return key;
	}
	
	private static PublicKey findKeyFromDisk( String name ) {
        PublicKey key = PassCodeDB.getPassCode( PassCodeDB.getMasterURL( name ) );
        
        logger.debug("The Key from PassCodeDB is " + (key == null ? "null" : "not null"));
        
        return key;
	    
	}

  private boolean verify (String data, byte[] encrytpedData, PublicKey pub)
  throws WTException {
    try {
      return verify0(data, encrytpedData, pub);
    }
    catch (NoSuchAlgorithmException e) {
        throw new WTException(e, RESOURCE, "0",
                                        new Object[] { null });
    }
    catch (Exception e) {
      throw new WTException(e);
    }
  }

  /**
   * Verifies that encrytpedData matches the digital signature of data.
   */
  private boolean verify0 (String data, byte[] encrytpedData, PublicKey pub)
  throws NoSuchAlgorithmException, Exception {

    Signature signature = Signature.getInstance("SHA256WithRSA");

    signature.initVerify(pub);
    byte p[] = data.getBytes(CharsetHelper.getCharSetNameForSigning());	
		for(int i = 0; i < p.length; i++){
			signature.update(p[i]);
		}
    return signature.verify((new Char3in4Decoder()).decode(encrytpedData));  
  }

  /**
   * Appends the signature of data, the signing site and the auth code
   * to data as URL parameters.
   * @param data - the string data that needs to be signed
   * @param siteName - the URL of the site that is signing the data
   * @param prv the PrivateKey to use for signing
   * @return a signed/encoded version of data
   **/
    private String sign (String data, String siteName, PrivateKey prv ) throws WTException
    {
        if (prv == null)     return data;


      try {
        String signature = sign0(data, prv );
        if (data.indexOf('?') == -1)
          data = data + 
                 "?" +  InterSvrComConstants.PARAM_SIGNATURE
               + "="  + signature
               + "&"  + InterSvrComConstants.PARAM_SITE 
               + "="  + WTURLEncoder.encode(siteName);          

        else
          data =  data + 
                  "&" + InterSvrComConstants.PARAM_SIGNATURE
                + "=" + signature
                + "&" + InterSvrComConstants.PARAM_SITE 
                + "=" + WTURLEncoder.encode(siteName);
        data +=  "&" + InterSvrComConstants.AUTH_CODE
                + "=" + "RSA";
        
      }
      catch (NoSuchAlgorithmException e) { 
          throw new WTException(e, RESOURCE, "0",
                                        new Object[] { prv.getAlgorithm() });
      }
      catch (Exception e3) {
        e3.printStackTrace();
        throw new WTException(e3);
      }
      
      return data;
    }



  /**
   * Signs data and returns the URL-encoded signature.
   **/
  private static String sign0(String data, PrivateKey prv)
  throws NoSuchAlgorithmException, Exception {
    Signature signature = Signature.getInstance("SHA256WithRSA");
    signature.initSign(prv);

    byte p[] = data.getBytes(CharsetHelper.getCharSetNameForSigning());
	for(int i = 0; i < p.length; i++){
	        signature.update(p[i]);
	}
    byte[] encryptedData = signature.sign();
    byte[] encodedData = (new Char3in4Encoder()).encode(encryptedData).getBytes();
    return WTURLEncoder.encode( new String( encodedData ) );
  }


}
