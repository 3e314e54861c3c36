/*
 * Turns a user name into an encrypted, URL-safe assertion, and back again, using an AES key held
 * in a JCEKS keystore. createAssertion appends ":" and a random base-32 string to the user,
 * encrypts the result, then Base64-encodes and URL-encodes it. getUserFromAssertion expects input
 * that is already URL-decoded, reverses the Base64 and the encryption, and keeps the text before
 * the first ":". Both methods first call the synchronized updateKeyStore. It fills the static
 * keystore, path and key fields the first time, and keeps them for every later call.
 */
package wt.idp;

import com.ptc.windchill.keystore.WTKeyStoreUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.Key;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.xml.bind.DatatypeConverter;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.util.WTProperties;
import wt.util.WTStringUtilities;

public final class KeyEncodingUtility {
    private static final String JKS_AUTH = "wt.idp.jksAuth";
    private static final String JKS_DIR = "wt.idp.jks";
    private static Logger LOGGER = LogR.getLogger(KeyEncodingUtility.class.getName());

    /**
     * Resolved keystore path. It is reset to null when the file is missing, so the next call
     * resolves it again.
     */
    private static String jksDir;
    private static KeyStore keyStore;
    /**
     * Stays null until a load succeeds, so updateKeyStore tries to load it again on every call
     * until then.
     */
    private static Key key;
    private static final String ALGORITHM = "AES";
    private static final String SUN_JCE_PROVIDER = "SunJCE";
    private static final String JCEKS_KEYSTORE_TYPE = "JCEKS";
    private static final String ALIAS = "windchillidp";
    private static SecureRandom random = new SecureRandom();
    private static final String ASSERTION_SEPARATOR = ":";

    private KeyEncodingUtility() {}

    public static String getUserFromAssertion(String assertion) {
        try {
            // A failure here is only logged. decrypt then runs with whatever key is held, and with
            // no key, Cipher.init throws, which makes this method return null.
            updateKeyStore();
        } catch (Exception e) {
            LOGGER.error("Error occured during preparation phase of resolving assertion: " + assertion, e);
        }

        byte[] assertionByteArray = convertStringToByteArray(assertion);
        String decrypted;
        try {
            decrypted =  decrypt(assertionByteArray);
        } catch (Exception e) {
            LOGGER.error("Error during resolving assertion: " + assertion, e);
            return null;
        }

        String user = "";
        // The cut happens only when the separator is at index 1 or later. For example,
        // "alice:k3j9" gives "alice", while text with no ":" is returned whole.
        int separatorIndex = decrypted.indexOf(ASSERTION_SEPARATOR);
        if(separatorIndex > 0) {
            user = decrypted.substring(0, separatorIndex);
        } else {
            user = decrypted;
        }
        return user;
    }

    public static String createAssertion(String user) throws UnsupportedEncodingException {
        if(WTStringUtilities.isEmpty(user)) {
            return null;
        }

        try {
            updateKeyStore();
        } catch (Exception e) {
            LOGGER.error("Error occured during preparation phase of creating assertion for user: " + user, e);
        }

        String preparedAssertion = prepareAssertion(user);

        byte[] encryptedAssertion = null;
        try {
            encryptedAssertion = encrypt(preparedAssertion);
        } catch (Exception e) {
            LOGGER.error("Error during preparing assertion for user: " + user, e);
            return null;
        }

        // The URL encoding protects the Base64 characters, for example "ab+c/d==" becomes
        // "ab%2Bc%2Fd%3D%3D".
        return encryptedAssertion != null ? URLEncoder.encode(convertByteArrayToString(encryptedAssertion), "UTF-8") : null;
    }

    /**
     * Synchronized so that concurrent first calls build the shared state only once. Each step runs
     * only while its own field is still empty.
     */
    private static synchronized void updateKeyStore() throws Exception {

        if(keyStore == null) {
            keyStore = KeyStore.getInstance(JCEKS_KEYSTORE_TYPE, SUN_JCE_PROVIDER);
        }

        if(WTStringUtilities.isEmpty(jksDir)) {
            WTProperties wtProperties = WTProperties.getLocalProperties();
            String wtServer = wtProperties.getProperty("wt.home");
            String jksFromProps = wtProperties.getProperty(JKS_DIR);
            if (jksFromProps == null) {
                throw new IllegalStateException(JKS_DIR + " is not set");
            }

            // A value that does not contain wt.home is taken as relative to it. For example,
            // wt.home "/opt/wt" and "keys/idp.jks" give "/opt/wt/keys/idp.jks" on a system that
            // uses "/" as the separator.
            if (!jksFromProps.contains(wtServer)) {
                jksDir = wtServer + File.separator + jksFromProps;
            } else {
                jksDir = jksFromProps;
            }
        }

        if(key == null) {
            key = getKeyFromKeyStore();
        }
    }

    private static Key getKeyFromKeyStore() throws Exception {
        Key keyFromKeyStore = null;
        File jksFile = new File(jksDir);
        FileInputStream fis = null;
        String jksAuth = null;
        try {
            fis = new FileInputStream(jksFile);
        } catch (FileNotFoundException e) {
            LOGGER.error("JKS file not found in the " + jksDir + " directory!", e);
            jksDir = null;
            return keyFromKeyStore;
        }
        WTProperties wtProperties = WTProperties.getLocalProperties();
        String wtServer = wtProperties.getProperty("wt.home");
        // The keystore password comes from WTKeyStoreUtil.decryptProperty, using wt.idp.jksAuth,
        // its "encrypted." counterpart and the wt.home path.
        jksAuth = WTKeyStoreUtil.decryptProperty(JKS_AUTH, "encrypted." + JKS_AUTH, wtServer);

        try {
            // The finally block closes the stream even when loading fails.
            keyStore.load(fis, jksAuth.toCharArray());
        } finally {
            fis.close();
        }
        // The key under the fixed alias is read with the same password that opened the keystore.
        keyFromKeyStore = keyStore.getKey(ALIAS, jksAuth.toCharArray());

        return keyFromKeyStore;
    }

    private static String prepareAssertion(String user) {
        // 130 random bits written in base 32 give at most 26 characters from 0-9 and a-v. These
        // contain no ":", and they make two assertions for the same user differ.
        String random = new BigInteger(130, KeyEncodingUtility.random).toString(32);
        return user + ASSERTION_SEPARATOR + random;
    }

    private static String decrypt(byte[] canBeChecked) throws Exception {
        Cipher cip = Cipher.getInstance(ALGORITHM);
        cip.init(Cipher.DECRYPT_MODE, key);
        byte[] plainTextBytes = cip.doFinal(canBeChecked);
        // Bytes are converted to text with the platform default charset, the same charset encrypt
        // uses in getBytes.
        String decrypted = new String(plainTextBytes);
        return decrypted;
    }

    private static byte[] encrypt(String userToEncrypt) throws Exception {
        Cipher cip = Cipher.getInstance(ALGORITHM);
        cip.init(Cipher.ENCRYPT_MODE, key);
        byte[] plainTextBytes = userToEncrypt.getBytes();
        byte[] cipherText = cip.doFinal(plainTextBytes);
        return cipherText;
    }

    private static String convertByteArrayToString(byte[] byteArray) {
        return DatatypeConverter.printBase64Binary(byteArray);
    }

    private static byte[] convertStringToByteArray(String value) {
        // Standard Base64 alphabet, matching convertByteArrayToString, so the two conversions
        // invert each other.
        return DatatypeConverter.parseBase64Binary(value);
    }
}
