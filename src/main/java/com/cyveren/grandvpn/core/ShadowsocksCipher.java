package com.cyveren.grandvpn.core;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * One direction of a Shadowsocks stream cipher: AES in CFB (128-bit feedback) or CTR mode, byte by
 * byte, over javax.crypto's AES block. The key comes from the password by EVP_BytesToKey with MD5.
 */
public class ShadowsocksCipher {
    /**
     * The methods the service speaks, as the point list, the method picker and the URL check use.
     */
    public static final String[] METHODS = {"aes-256-cfb", "aes-192-cfb", "aes-128-cfb",
            "aes-256-ctr", "aes-192-ctr", "aes-128-ctr"};
    public static final int IV_LENGTH = 16;

    private final Cipher aes;
    private final boolean ctr;
    private final boolean encrypt;
    // CFB: the last cipher block (the IV at first); CTR: the counter
    private final byte[] register = new byte[16];
    private final byte[] stream = new byte[16];
    private int used = 16;

    public ShadowsocksCipher(String method, String password, byte[] iv, boolean encrypt)
            throws GeneralSecurityException {
        if (!Arrays.asList(METHODS).contains(method)) {
            throw new GeneralSecurityException("unsupported method " + method);
        }
        this.ctr = method.endsWith("ctr");
        this.encrypt = encrypt;
        aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(password, Integer.parseInt(method.substring(4, 7)) / 8), "AES"));
        System.arraycopy(iv, 0, register, 0, 16);
    }

    /**
     * EVP_BytesToKey with MD5, one round, no salt: D1 = MD5(password), Di = MD5(Di-1 + password).
     */
    static byte[] key(String password, int length) throws GeneralSecurityException {
        byte[] pass = password.getBytes(StandardCharsets.UTF_8);
        byte[] key = new byte[length];
        byte[] last = new byte[0];
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        for (int done = 0; done < length; done += last.length) {
            md5.update(last);
            last = md5.digest(pass);
            System.arraycopy(last, 0, key, done, Math.min(last.length, length - done));
        }
        return key;
    }

    /**
     * Encrypts or decrypts len bytes of data in place.
     */
    public void update(byte[] data, int offset, int len) throws GeneralSecurityException {
        for (int i = offset; i < offset + len; i++) {
            if (used == 16) {
                aes.update(register, 0, 16, stream, 0);
                if (ctr) {
                    for (int j = 15; j >= 0 && ++register[j] == 0; j--) ;
                }
                used = 0;
            }
            byte in = data[i];
            data[i] = (byte) (in ^ stream[used]);
            if (!ctr) {
                register[used] = encrypt ? data[i] : in;
            }
            used++;
        }
    }
}
