package wt.intersvrcom;

import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.ColumnType;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.GetAccess;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.keystore.WTKeyStore;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.RemoteException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.sql.Timestamp;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

import wt.access.NotAuthorizedException;
import wt.cache.CacheManager;
import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.WTObject;
import wt.fv.FvProperties;
import wt.log4j.LogR;
import wt.method.RemoteMethodServer;
import wt.pds.PDSObjectInput;
import wt.pds.PDSObjectOutput;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;

/**
 * This class stores the site level security information for secure communication
 * with a remote site. The public key is kept in encoded form and the private key
 * in encrypted form.
 *
 */
@GenAsPersistable(superClass = WTObject.class, versions = {-7209687277047703245L, -9016509743539489230L}, properties = {
		@GeneratedProperty(	name = "pub",
							type = PublicKey.class,
							accessors = @PropertyAccessors(getExceptions = WTException.class),
							columnProperties = @ColumnProperties(persistent = false)),
		@GeneratedProperty(	name = "prvEnc",
							type = byte[].class,
							accessors = @PropertyAccessors(getAccess = GetAccess.PRIVATE),
							columnProperties = @ColumnProperties(columnType = ColumnType.BLOB)),
		@GeneratedProperty(	name = "pubEnc",
							type = byte[].class,
							accessors = @PropertyAccessors(getAccess = GetAccess.PRIVATE),
							columnProperties = @ColumnProperties(columnType = ColumnType.BLOB)),
		@GeneratedProperty(name = "lastGenerated", type = java.sql.Timestamp.class)
})
public class SiteSecurity extends _SiteSecurity {
	static final long serialVersionUID = 1L;	
	
	private PrivateKey prv;
	private static WTKeyStore keyStore;
	private static EncryptedPrvKeyCache encPrvKeyCache;
	
	private static final String SECRET_KEY_KEYSTORE_KEY= "SiteSecuritySecretKey";
	private static final String SECRET_KEY_ALGO = "AES";
	private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5PADDING";	
	// CBC needs an IV as long as the AES block, which is 16 bytes. Stored private keys begin with
	// this many IV bytes, so changing it breaks decryption of existing values.
	private static int IV_LENGTH = 16;
	
	private static Logger logger = LogR.getLogger(SiteSecurity.class.getName());
	
	/**
     * Persists the version id of this class followed by its properties.
     * 
     **/
	  @Override
	  public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException
	    {
	        // This value must stay equal to the number in readVersion_6792539588196090436L, which
	        // reads back exactly what this method writes. The older layouts are listed in the
	        // annotation's versions.
	        output.writeLong(EXTERNALIZATION_VERSION_UID);
	        super_writeExternal_SiteSecurity(output);
	        // Field order here (lastGenerated, pubEnc, then pub for non-PDS output) must match
	        // readVersion_6792539588196090436L, or every later read shifts. prvEnc and prv are not
	        // written to the stream.
	        output.writeObject(lastGenerated);
	        output.writeObject(pubEnc);
	        // Only non-PDS streams carry the PublicKey object. PDS readers rebuild it from pubEnc
	        // through getPub.
	        if (!(output instanceof PDSObjectOutput)) {
	        	try {
	        		if(pubEnc != null && pub == null){
	        			// An instance loaded from the database holds only pubEnc, so pub is
	        			// rebuilt here to keep the stream from carrying a null key.
	        			pub = (PublicKey) convertEncToKey(pubEnc, true); // Set pub if it was not set earlier.
	        		}
				} catch (WTException e) {
					throw new IOException(e.getLocalizedMessage());
				}
	            output.writeObject(pub);
	        }
	    }

	/**
	 * Decrypt the encrypted buffer and returns the private key.
	 * This method should only be called from the server.
	 * @throws WTException
	 * 
	 */
	public PrivateKey getPrv() throws WTException {
		// This throws unless running in the method server with access enforcement off. The check
		// runs before any cached or encrypted key is touched.
		validateForServerInvcAndAccessEnf();

		if (prv == null) {
			if (prvEnc == null) {
				// On a cache miss the object is refreshed from the database. If no encrypted key
				// exists there either, a WTException is thrown.
				prvEnc = getPrvEncFromCache();
			}
			if (prvEnc != null) {
				prv = decryptPrivateKey(prvEnc);
			}
		}
		return prv;
	}

	/**
	 * Sets the encrypted private key and keeps the private key in memory.
	 * @param prv
	 * @throws WTPropertyVetoException
	 * @throws WTException
	 * 
	 */
	public void setPrv(PrivateKey prv) throws WTPropertyVetoException,WTException {
		validateForServerInvcAndAccessEnf();

		// Passing null clears only the in-memory key. prvEnc keeps its previous value.
		this.prv = prv;
		if (prv != null) {
			// Every call draws a new random IV, so the same key encrypts to different bytes each
			// time.
			this.prvEnc = encryptPrivateKey(prv);
		}
	}
	
	/**
	 * Returns a public key instance adhering to the encoded format.
	 * @throws WTException
	 * 
	 */
	@Override
	public PublicKey getPub() throws WTException{
		if (pub == null && pubEnc != null) {
			pub = (PublicKey) convertEncToKey(pubEnc, true); //Set pub from pubEnc.
		}

        return pub;
    }

	/**
	 * Sets the encoded format of the public key.
	 * @param pub
	 * @throws WTPropertyVetoException
	 * 
	 */
	@Override
	public void setPub(PublicKey pub)throws WTPropertyVetoException {
		// Passing null leaves pubEnc unchanged, so getPub still returns the encoded key for a new
		// instance.
		this.pub = pub;				
		if (pub != null) {
			this.pubEnc = pub.getEncoded();
		}
	}

	/**
	 * Creates and initializes an instance of SiteSecurity.
	 * @return the initialized instance.
	 * @throws WTException
	 * 
	 */
	public static SiteSecurity newSiteSecurity() throws WTException {
		SiteSecurity ss = new SiteSecurity();
		ss.initialize();
		return ss;
	}
	
	/**
     * Reads the properties stored in version -7209687277047703245L of this class.
     * 
     **/
    boolean readVersion_7209687277047703245L(final ObjectInput input, final long version, final boolean superCalled) throws IOException, ClassNotFoundException
    {
        if (!superCalled)
        {
            super_readExternal_SiteSecurity(input);
        }
        lastGenerated = (java.sql.Timestamp) input.readObject();
        // This version stored an extra object in this slot. It is read and dropped only to keep
        // the stream aligned.
        input.readObject();
        pubEnc = (byte[]) input.readObject();
        if (!(input instanceof PDSObjectInput)) {
        	// This is also dropped for alignment; in this layout pub follows it.
        	input.readObject();
            pub = (PublicKey) input.readObject();
        }
       
        return true;
    }
    
    /**
	 * Reads the properties stored in version -9016509743539489230L of this class.
	 */
	@SuppressWarnings("deprecation")
	boolean readVersion_9016509743539489230L(final ObjectInput input, final long version, final boolean superCalled) throws IOException, ClassNotFoundException {
		if (!superCalled)
			super_readExternal_SiteSecurity(input);
		lastGenerated = (java.sql.Timestamp) input.readObject();
		// The oldest layout held the private key as a plain object. It is restored into prv only,
		// and prvEnc stays null.
		prv = (PrivateKey)input.readObject();
		pub = (PublicKey)input.readObject();
		return true;
	}
	
	@Override
	boolean readVersion_6792539588196090436L(ObjectInput input, long version, boolean superRead)
			throws IOException, ClassNotFoundException {
		if (!superRead) {
			super_readExternal_SiteSecurity(input);
		}
		lastGenerated = (Timestamp) input.readObject();
		pubEnc = (byte[])input.readObject();
		if (!(input instanceof PDSObjectInput)) {
			pub = (PublicKey) input.readObject();
		}
		return true;
	}

    /**
	 * Constructs a Key from the bytes of encoded format of a private/public key.
	 * @param encoded bytes
	 * @param isPublic Whether public/private key.
	 * @return PublicKey/PrivateKey
	 * @throws WTException
	 * 
	 */
	private Key convertEncToKey(final byte[] encoded, boolean isPublic) throws WTException {
		if(logger.isTraceEnabled()){
			logger.trace("convertEncToKey: " + "Converting bytes to key. isPublic: " + isPublic);
		}
		Key key = null;
		EncodedKeySpec encodedKeySpec = null;

		KeyFactory keyFact = null;
		try {
			// Only RSA keys are supported. Public keys are decoded as X.509 SubjectPublicKeyInfo
			// and private keys as PKCS#8.
			keyFact = KeyFactory.getInstance("RSA");
		} catch (NoSuchAlgorithmException e) {
			throw new WTException(e);
		}
		try {
			if (isPublic) {
				if(logger.isDebugEnabled()){
					logger.debug("convertEncToKey: " + "Decoding public key");
				}
				encodedKeySpec = new X509EncodedKeySpec(encoded);
				key = keyFact.generatePublic(encodedKeySpec);
			} else {
				if(logger.isDebugEnabled()){
					logger.debug("convertEncToKey: " + "Decoding private key");
				}
				encodedKeySpec = new PKCS8EncodedKeySpec(encoded);
				key = keyFact.generatePrivate(encodedKeySpec);			
			}
		} catch (InvalidKeySpecException e) {
			throw new WTException(e);
		}
		return key;
	}
	
	/**
	 * This method initialize the wtKeyStrore and retrieves an encrypting key
	 * for encrypting/decrypting the Private key. If no encrypting key exists
	 * in the wtKeyStore, it creates a new one and adds it to the wtKeyStore.
	 * @return SecretKey the encrypting key
	 * @throws WTException
	 * 
	 */
	private SecretKey initKeyStoreAndEncryptingKey() throws WTException {		
		synchronized (SiteSecurity.class) {
		if (keyStore == null) {
			try {
				if(logger.isDebugEnabled()){
					logger.debug("initKeyStoreAndEncryptingKey: " + "Initializing keystore.");
				}
				// The keystore is opened once per JVM under wt.home and then reused for every
				// instance.
				keyStore = new WTKeyStore(WTProperties.getLocalProperties().getProperty("wt.home"));				
			} catch (IOException e) {
				throw new WTException(e, "Could not load keystore");
			}
		}
		SecretKey secretKey = null;		
		String secretKeyBase64Encoded = keyStore.get(SECRET_KEY_KEYSTORE_KEY);
		if(secretKeyBase64Encoded == null) {
			// Create a new secret key
			secretKey = createSecretKeyForEncryption();		
		} else {
			byte[] secretKeyBytes = Base64.decodeBase64(secretKeyBase64Encoded);
			// The stored key is Base64 text. Its decoded length in bytes times 8 gives bits, e.g.
			// 16 bytes -> 128, compared with SITE_SECURITY_KEY_LENGTH.
			int keySize = 8 * secretKeyBytes.length;
			if(logger.isDebugEnabled()){
				logger.debug("initKeyStoreAndEncryptingKey: " + "Existing key size- " + keySize + 
						" InterSvrComConstants.SITE_SECURITY_KEY_LENGTH - " + InterSvrComConstants.SITE_SECURITY_KEY_LENGTH);
			}
			if (keySize != InterSvrComConstants.SITE_SECURITY_KEY_LENGTH) {
				FvProperties.getInfoLogger().info("Mismatch in key size has been detected. Recreating the key. The keystore file should be copied to other nodes in cluster.");
				// This replaces the stored key. Values encrypted under the previous key cannot be
				// decrypted with the new one, and other cluster nodes keep the old key until the
				// keystore file is copied.
				secretKey = createSecretKeyForEncryption();
			} else {
				if(logger.isDebugEnabled()){
					logger.debug("initKeyStoreAndEncryptingKey: " + "Constructing secret key using SecretKeySpec.");
				}
				secretKey = new SecretKeySpec(secretKeyBytes, 0, secretKeyBytes.length, SECRET_KEY_ALGO);
			}
		}
		return secretKey;
		}
	}
	
	/**
	 * Creates secret key for encryption/decryption of private key and stores it in
	 * WTkeyStore.
	 * @return SecretKey - The generated secret key.
	 * @throws WTException
	 * 
	 */
	private SecretKey createSecretKeyForEncryption() throws WTException {
		FvProperties.getInfoLogger().info("Creating the secret key for encryption of PrivateKey and storing it in keystore");
		SecretKey secretKey = null;
		try {
			KeyGenerator keyGen = KeyGenerator.getInstance(SECRET_KEY_ALGO);
		    keyGen.init(InterSvrComConstants.SITE_SECURITY_KEY_LENGTH); 
			secretKey = keyGen.generateKey();

			// Store the secret key in the keystore.
			String secretKeyBase64Encoded = Base64.encodeBase64String(secretKey.getEncoded());
			// keyStore is set here because the only caller, initKeyStoreAndEncryptingKey, opens it
			// first.
			keyStore.put(SECRET_KEY_KEYSTORE_KEY, secretKeyBase64Encoded);
		} catch (NoSuchAlgorithmException e) {
			throw new WTException(e);
		}
		return secretKey;
	}
	
	/**
	 * This method encrypts the passed private key.
	 * @param prvKey private key to be encrypted
	 * @return byte Encrypted Private key
	 * @throws WTException
	 * 
	 */
	private byte[] encryptPrivateKey(PrivateKey prvKey) throws WTException {	
		if(logger.isTraceEnabled()){
			logger.trace("Inside encryptPrivateKey");
		}
		// Initialize keystore and get the secret key for encryption
		SecretKey secretKey = initKeyStoreAndEncryptingKey();
		
		// Generate a 16 byte IV which will be used for encryption
		byte[] IV = new byte[IV_LENGTH];
		SecureRandom rand = new SecureRandom();
		rand.nextBytes(IV);
				
		Cipher cipher = null;
		byte[] cipherText;
		try {
			// Encrypt the private key
			cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(IV));
			// PKCS5 padding always adds 1 to 16 bytes. For example, a 1218-byte PKCS#8 key pads to
			// 1232 bytes of ciphertext.
			cipherText = cipher.doFinal(prvKey.getEncoded());

			// Prepend the IV to the encrypted privateKey
			byte[] finalEncryptedPrvKey = new byte[IV.length + cipherText.length];
			System.arraycopy(IV, 0, finalEncryptedPrvKey, 0, IV.length);
			System.arraycopy(cipherText, 0, finalEncryptedPrvKey, IV.length, cipherText.length);
			return finalEncryptedPrvKey;
		} catch (NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException | InvalidAlgorithmParameterException | InvalidKeyException e) {
			throw new WTException(e);
		}		
	}

	/**
	 * This method decrypts an encrypted private key.
	 * @param encryptedPrvKey The encrypted Private Key 
	 * @return PrivateKey
	 * @throws WTException
	 * 
	 */
	private PrivateKey decryptPrivateKey(byte[] encryptedPrvKey) throws WTException {	
		if(logger.isTraceEnabled()){
			logger.trace("Inside decryptPrivateKey");
		}
		// Initialize keystore and get the secret key for decryption
		SecretKey secretKey = initKeyStoreAndEncryptingKey();
				
		Cipher cipher = null;	
		byte[] prvKeyBytes = null;
		
		byte[] IV = new byte[IV_LENGTH];
		// Input shorter than IV_LENGTH makes this size negative and throws. Input of exactly 16
		// bytes leaves an empty ciphertext, which doFinal rejects.
		byte[] ciphertext = new byte[encryptedPrvKey.length - IV_LENGTH];
		
		// extract iv and ciphertext
		System.arraycopy(encryptedPrvKey, 0, IV, 0 , IV_LENGTH);
		System.arraycopy(encryptedPrvKey, IV_LENGTH, ciphertext, 0 , ciphertext.length);
		try {
			cipher = Cipher.getInstance(CIPHER_TRANSFORMATION); 
			cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(IV));
			prvKeyBytes = cipher.doFinal(ciphertext);			
			// The decrypted bytes are PKCS#8, the format PrivateKey.getEncoded produced in
			// encryptPrivateKey.
			return (PrivateKey)convertEncToKey(prvKeyBytes, false);
		} catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
				| InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
			throw new WTException(e);
		}		
	}
	
	// ENCRYPTED PRIVATE KEY CACHING SECTION
	
	/**
	 * This method stores encrypted private key in the encPrvKeyCache. This method can 
	 * only be called from server and access enforcement should be disabled.
	 * @throws WTException 
	 * 
	 */
	void addEncryptedPrvKeyInCache() throws WTException {
		validateForServerInvcAndAccessEnf();
		
		if (prvEnc == null) {
			// Only the encrypted form is cached, never the decrypted key.
			throw new WTException(intersvrcomResource.class.getName(),"ENC_PRV_KEY_UNAVAILABLE",null);
		}
		if(logger.isDebugEnabled()){
			logger.debug("addEncryptedPrvKeyInCache: " + "Caching the encrypted private key.");
		}
		// Entries are keyed by this object's reference, so every instance of the same persisted
		// object shares one entry.
		getEncPrvKeyCache().put(ObjectReference.newObjectReference(this), prvEnc);
	}
	
	/**
	 * This method removes an entry of encrypted private key from the cache. This method can 
	 * only be called from server and access enforcement should be disabled.
	 * @throws WTException
	 * 
	 */
	void removeEncryptedPrvKeyFromCache() throws WTException {	
		validateForServerInvcAndAccessEnf();
				
		if(logger.isDebugEnabled()){
			logger.debug("removeEncryptedPrvKeyFromCache: " + "Removing the encrypted private key from cache.");
		}
		getEncPrvKeyCache().remove(ObjectReference.newObjectReference(this));
	}
	
	/**
	 * Retrieves the encrypted private key value from cache. 	
	 * @return the encrypted private key value
	 * @throws WTException
	 * 
	 */
	private byte[] getPrvEncFromCache() throws WTException {
		if(logger.isTraceEnabled()){
			logger.trace("getPrvEncFromCache: " + "Retrieving encrypted Private Key from cache.");
		}
		byte[] prvKeyEnc = (byte[]) getEncPrvKeyCache().get(ObjectReference.newObjectReference(this));
		if (prvKeyEnc == null) {
			FvProperties.getInfoLogger().info("getPrvEncFromCache: Encrypted Private Key not found in cache. Refreshing this object");
			// The refreshed copy supplies only prvEnc. prvEnc is never written to the stream, so
			// an instance received that way depends on this cache or this refresh.
			SiteSecurity refreshedSS = (SiteSecurity)PersistenceHelper.manager.refresh(this);
			prvKeyEnc = refreshedSS.prvEnc;
			
			// Update local instance from refreshed instance.
			this.prvEnc = refreshedSS.prvEnc;			
			
			// put updated value into cache.			
			addEncryptedPrvKeyInCache();
		}
		return prvKeyEnc;
	}
	
	/**
	 * Checks whether the method is getting invoked in the right location and the access
	 * enforcement is disabled.
	 * @throws WTException
	 * @throws NotAuthorizedException
	 * 
	 */
	private void validateForServerInvcAndAccessEnf() throws WTException {
		// Check for server flag
		if (!RemoteMethodServer.ServerFlag) {
			// The server check comes first, so a client call fails here whatever its access
			// setting.
			throw new WTException(intersvrcomResource.class.getName(),"SERVER_ONLY_METHOD",null);
		}

		// throw exception if access is enforced
		if (SessionServerHelper.manager.isAccessEnforced()) {
			throw new NotAuthorizedException(null,intersvrcomResource.class.getName(),"DISABLE_ACCESS_ENFORCEMENT",null);
		}
	}

	
	// The cache is created lazily once per JVM and shared by all SiteSecurity instances.
	private EncryptedPrvKeyCache getEncPrvKeyCache() throws WTException {
		if(encPrvKeyCache == null) {
			try {
				encPrvKeyCache = new EncryptedPrvKeyCache();
			} catch (RemoteException e) {
				throw new WTException(e, "Exception while creating EncryptedPrvKeyCache");
			}
		}
		return encPrvKeyCache;    	    	
	}   

	/**
	 * Subclass of CacheManager used for managing the Encrypted PrivateKey.
	 * 
	 */
	public static class EncryptedPrvKeyCache extends CacheManager {

		private static final long serialVersionUID = 1L;

		public EncryptedPrvKeyCache() throws RemoteException {
			super();
		}
	}
}
