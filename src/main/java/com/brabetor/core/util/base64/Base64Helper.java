package com.brabetor.core.util.base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Base64Helper {

    private static final Log log = LogFactory.getLog(Base64Helper.class);

    /**
     * Permet d'écrire un objet en BASE64
     *
     * @param serializable Une instance Serializable
     * @return L'objet en BASE64 ou null si problème
     */
    public static String writeBASE64(Serializable serializable) {
        if (serializable == null) {
            return null;
        }
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(serializable);
            objectOutputStream.close();
            return Base64.encodeBytes(byteArrayOutputStream.toByteArray());
        } catch (Exception e) {
            log.error("An error occured while Writing object in BASE64", e);
        }
        return null;
    }

    /**
     * Permet de lire un objet en BASE64
     *
     * @param base64EncodedMessage String en BASE64 contenu un objet Serializable
     * @return L'objet relu ou null si un problème
     */
    public static Serializable readBASE64(String base64EncodedMessage) {
        if (base64EncodedMessage == null) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(base64EncodedMessage);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
            ObjectInputStream inputStream = new ObjectInputStream(byteArrayInputStream);
            Serializable serializable = (Serializable) inputStream.readObject();
            inputStream.close();
            return serializable;
        } catch (Exception e) {
            log.error("An error occured while Reading object from BASE64", e);
        }
        return null;
    }
}
