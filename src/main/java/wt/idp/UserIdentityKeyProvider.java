package wt.idp;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.RemoteException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Scanner;

import wt.util.UniqueIdentifier;
import wt.util.WTRuntimeException;

/**
 * Hands out one-time identity keys that stand for users.
 */
public final class UserIdentityKeyProvider {

  private static volatile UserIdentityKeyCache idCache = null;


  /**
   * Generates a new identity key for the given username and stores the mapping in the cache.
   *
   * @param username the username the key stands for.
   */
  public static String getIdentityKey(String username) {
    final String key = generateKey();
    getCache().put(key, username);
    return key;
  }


  /**
   * Returns the username with the specified identity key and removes the mapping, so a key resolves only once.
   */
  public static String getUser(String identityKey) {
    final UserIdentityKeyCache c = getCache();
    synchronized (c) {
      final String u = (String) c.get(identityKey);
      if (u != null) {
        c.remove(identityKey);
      }
      return u;
    }
  }


  /**
   * Builds a new identity key from a fresh {@link IdKey}.
   *
   * @return the new identity key as a string.
   */
  private static String generateKey() {
    final IdKey submitterId = IdKey.newIdKey();

    // Drop the part after the last separator.
    final String submitterIdString = submitterId.toString();
    final StringBuilder id = new StringBuilder(submitterIdString.substring(0, submitterIdString.lastIndexOf(';')));

    // Use dots as separators.
    replace(id, ';', '.');
    id.append('.');

    // Write the ID number in the most compact format base 36.
    id.append(Long.toString(submitterId.getIdNumber(), 36));

    // Swap every other character of the first half with its mirror in the second half.
    int end = id.length() - 1;
    int middle = id.length() / 2;
    for (int i = 0; i < middle; i += 2) {
      final char c = id.charAt(i);
      id.setCharAt(i, id.charAt(end - i));
      id.setCharAt(end - i, c);
    }

    return id.toString();
  }


  /**
   * Replaces all instances of {@code oldChar} with {@code newChar}.
   */
  private static void replace(StringBuilder b, char oldChar, char newChar) {
    final int n = b.length();
    for (int i = 0; i < n; i++) {
      if (b.charAt(i) == oldChar) {
        b.setCharAt(i, newChar);
      }
    }
  }


  /**
   * Returns the custom identity key cache. It is automatically created on the first call.
   */
  private static UserIdentityKeyCache getCache() {
    final UserIdentityKeyCache c = idCache;
    if (c != null) {
      return c;
    }
    createCache();
    return idCache;
  }


  /**
   * Creates the custom identity key cache, which only needs to be done once.
   */
  static private synchronized void createCache() {
    if (idCache != null) {
      return;
    }
    try {
      idCache = new UserIdentityKeyCache();
    }
    catch (RemoteException ex) {
      throw new WTRuntimeException(ex);
    }
  }


  /**
   * An identifier with a random string in front of the base identity.
   */
  private static final class IdKey extends UniqueIdentifier {

    static final long serialVersionUID = 1;


    /**
     * We need a public no-argument constructor to satisfy the Externalizable contract.
     */
    public IdKey() {
      super();
    }


    public IdKey(String string) {
      super(string);
    }


    /**
     * Creates a new identifier with a random string component.
     */
    static IdKey newIdKey() {
      final IdKey key = new IdKey();
      key.initializeBaseIdentity();
      key.randomString = nextRandomString();
      return key;
    }


    /**
     * Returns the random string part of the identity key.
     */
    public String getRandomString() {
      return randomString;
    }


    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }

      if (!super.equals(o)) {
        return false;
      }

      if (!(o instanceof IdKey)) {
        return false;
      }

      final IdKey target = (IdKey)o;

      if (randomString == null) {
        return target.randomString == null;
      }

      return randomString.equals(target.randomString);
    }


    @Override
    public void appendTo(StringBuilder b) {
      b.append(randomString);
      b.append(';');
      super.appendTo(b);
    }


    @Override
    protected void parseFields(String fields) {
      randomString = "";
      super.parseFields(fields);
    }


    @Override
    protected void parseFields(Scanner scanner) {
      randomString = scanner.next();
      super.parseFields(scanner);
    }


    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
      super.readExternal(in);
      randomString = (String)in.readObject();
    }


    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
      super.writeExternal(out);
      out.writeObject(randomString);
    }


    private static final Base64.Encoder base64Encoder = Base64.getUrlEncoder().withoutPadding();

    /**
     * Returns 20 random bytes as an unpadded URL-safe Base64 string.
     */
    private static String nextRandomString() {
      final byte[] bytes = new byte[20];
      secureRandom.nextBytes(bytes);
      return base64Encoder.encodeToString(bytes);
    }


    /**
     * Shared random number generator.
     */
    private static final SecureRandom secureRandom = new SecureRandom();


    /**
     * The random part of the key.
     */
    private String randomString;
  }

}
