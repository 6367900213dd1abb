package uk.co.calvanex.util.encryption;

/**
 * Provides encryption/decrypting support
 *
 *
 */
public interface IEncryptionModule {
    /**
     * Get an encrypted version of the given string
     *
     * @param value - the string to be encrypted
     * @return - the encrypted string
     * @throws Exception if an error occurs
     */
    String encrypt(String value) throws Exception;

    /**
     * Get a decrypted version of the given string
     *
     * @param value - the string to be decrypted
     * @return - the decrypted string
     * @throws Exception if an error occurs
     */
    String decrypt(String value) throws Exception;
}
