/*
 * Encrypts and decrypts strings with a DES cipher and a secret key built once in the constructor,
 * and offers a command-line entry point. Ciphertext travels as text: encrypt joins the signed
 * decimal values of the cipher bytes with '#', and decrypt parses that form back into bytes before
 * decrypting.
 */
package uk.co.calvanex.util.encryption;

import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Provides encryption/decription support using the DES algorithm
 *
 *
 */
public class DESEncryptionModule implements IEncryptionModule {
    //--- Private Data -------------------------------------------------------------------------------------------------
    private Cipher cipher = null;
    /**
     * Built once from a fixed key specification and used for both directions, so text encrypted by
     * one instance of this class can be decrypted by any other.
     */
    private SecretKey secretKey = null;

    //--- Static Methods -----------------------------------------------------------------------------------------------
    public static void main(String[] args) {
        // Declared outside the try so the error message can name the value that failed.
        String value = null;
        try {
            if (args.length < 2) {
                usage();
            } else {
                value = args[1];
                // The first argument picks the direction and the second is the text; any other
                // flag prints the usage.
                if ((args[0].equals("")) || (args[0].equals("-encrypt"))) {
                    DESEncryptionModule encryptionSupport = new DESEncryptionModule();
                    System.out.println(encryptionSupport.encrypt(value));
                } else if ((args[0].equals("")) || (args[0].equals("-decrypt"))) {
                    DESEncryptionModule encryptionSupport = new DESEncryptionModule();
                    System.out.println(encryptionSupport.decrypt(value));
                } else {
                    usage();
                }
            }
        } catch (Exception e) {
            System.out.println("Error occurred encrypting/decrypting " + value);
            e.printStackTrace(System.out);
        }
    }

    private static void usage() {
        System.out.println("DESEncryptionModule usage:");
        System.out.println("");
        System.out.println("-e (-encrypt) value to encrypt value");
        System.out.println("-d (-decrypt) value to decrypt value");
    }

    //--- Constructor --------------------------------------------------------------------------------------------------
    public DESEncryptionModule() throws Exception {
        // encrypt and decrypt both re-initialise this one Cipher before use, so the mode left by
        // an earlier call never carries over.
        cipher = Cipher.getInstance("DES");

        // Create the key
        DESKeySpec desKeySpec = new DESKeySpec("".getBytes());
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        secretKey = keyFactory.generateSecret(desKeySpec);
    }

    //--- IEncryptionModule Interface ----------------------------------------------------------------------------------
    public String encrypt(String value) throws Exception {
        // Null and empty input are returned unchanged and never reach the cipher; decrypt does the
        // same.
        if ((value == null) || (value.length() == 0)) {
            return value;
        }

        cipher.init(Cipher.ENCRYPT_MODE, secretKey);

        // The string becomes bytes in the platform default charset, and decrypt rebuilds it with
        // the same default, so both sides need the same default.
        byte[] result = cipher.doFinal(value.getBytes());

        StringBuffer buffer = new StringBuffer();
        boolean first = true;

        // Java bytes are signed, so the cipher bytes 0xF4 and 0x05 are written as -12#5.
        for (byte b : result) {
            if (!first) {
                buffer.append("#");
            }
            buffer.append(b);
            first = false;
        }

        return buffer.toString();
    }


    public String decrypt(String value) throws Exception {
        if ((value == null) || (value.length() == 0)) {
            return value;
        }

        cipher.init(Cipher.DECRYPT_MODE, secretKey);

        // Each token is parsed as an int and cast to byte, so -12#5 becomes 0xF4, 0x05. A token
        // that cannot be parsed throws NumberFormatException.
        StringTokenizer tokens = new StringTokenizer(value, "#");
        byte[] bytes = new byte[tokens.countTokens()];

        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(tokens.nextToken());
        }

        return new String(cipher.doFinal(bytes));
    }
}
