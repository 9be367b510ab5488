/*
 * Checks an encoded license. The text is Base64-decoded and decrypted with a cipher from
 * CipherProvider, and the XML is parsed by LicenseDeserializer. The parsed unsigned license is
 * serialized again with LicenseSerializer. Those bytes are then checked against the decoded
 * signature, using a public key from a certificate in a key store loaded from the classpath. check
 * returns the license only when this check passes. The cipher is built once for each instance and
 * reused on every call.
 */
package com.brabetor.framework.baas.license;

import com.brabetor.core.util.base64.Base64;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;

import javax.crypto.Cipher;

public class LicenseVerifier {

    /**
     * Built once when the class loads from long arrays. By use, the four values are the key store
     * type, the store and cipher password, the signature algorithm and the certificate alias.
     */
    public static final String JKS = new ObfuscatedString(new long[]{-6234396975553918200L, 2370155821952859770L}).toString();
    public static final String PASSWORD = new ObfuscatedString(new long[] { -5017757497410912373L, 8643399656324098770L }).toString();
    public static final String SHA1_WITH_DSA = new ObfuscatedString(new long[]{-1509550478491572167L, 1688274905166048601L, -4620167493569680976L}).toString();
    public static final String B_ONE = new ObfuscatedString(new long[]{3499950919392623008L, -6437417492525731164L}).toString();
    /**
     * A relative resource name, so getResourceAsStream looks it up in this class's package.
     */
    public static final String BONE_LICENSE_PUBLIC_KEY_STORE = "boneLicensePublicKeyStore";

    private final Cipher cipher4Decryption;

    public LicenseVerifier() throws Exception {
        cipher4Decryption = new CipherProvider().getCipher4Decryption(PASSWORD);
    }

    /**
     * Deciphers the base64 encoded license, verifies its signature and returns it.
     * Throws an exception if the signature does not match.
     */
    public AbstractLicense check(final String data) throws Exception {
        // Decrypting and parsing come first because the signature check needs the parsed license
        // and signature. The license is returned only after verifySignature returns without
        // throwing.
        LicenseDeserializer deserializer = uncipher(Base64.decode(data));
        verifySignature(deserializer);
        return deserializer.getUnsignedLicense();
    }

    // verify the signature of the xml file
    private void verifySignature(LicenseDeserializer deserializer) throws Exception {
        InputStream in = null;
        try {
            KeyStore keyStore = KeyStore.getInstance(JKS);
            String resourceName = BONE_LICENSE_PUBLIC_KEY_STORE;
            in = new BufferedInputStream(getClass().getResourceAsStream(resourceName));
            keyStore.load(in, PASSWORD.toCharArray());
            Certificate cert = keyStore.getCertificate(B_ONE);
            PublicKey publicKey = cert.getPublicKey();

            Signature signature = Signature.getInstance(SHA1_WITH_DSA);
            signature.initVerify(publicKey);
            // getUnsignedLicense must return a LicenseImpl or the cast throws ClassCastException.
            // The signed bytes are the serializer's output, not the decrypted text.
            signature.update(serialize((LicenseImpl)deserializer.getUnsignedLicense()));
            byte[] decodedSignature = Base64.decode(deserializer.getSignature());
            // A false result throws here. A malformed signature can also make verify throw
            // SignatureException.
            if (!signature.verify(decodedSignature)) {
                throw new Exception("Wrong (or corrupted) license");
            }

        } finally {
            // in stays null only if an exception occurs before the stream is opened, which skips
            // the close.
            if (in != null) {
                in.close();
            }
        }
    }

    // uncipher the license
    private LicenseDeserializer uncipher(byte[] data) throws Exception {
        return key2cert(data);
    }

    // decrypt the data and parse the resulting xml
    private LicenseDeserializer key2cert(final byte[] certificate) throws Exception {
        // doFinal decrypts the whole array in one step. new String decodes it with the platform
        // default charset, as getBytes does in serialize.
        byte[] unciphered = cipher4Decryption.doFinal(certificate);
        String xml = new String(unciphered);
        LicenseDeserializer licenseDeserializer = new LicenseDeserializer();
        licenseDeserializer.parse(xml);
        return licenseDeserializer;
    }


    // serialize to xml
    private byte[] serialize(LicenseImpl license) {
        LicenseSerializer licenseSerializer = new LicenseSerializer(license);
        String xml = licenseSerializer.get();
        return xml.getBytes();
    }

}
