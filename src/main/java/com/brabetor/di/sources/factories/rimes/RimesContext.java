/*
 * Holds the settings for Rimes access: server URL, login and password (optionally encrypted), the
 * mapping from Rimes types to internal streams and its inverse, field mappings per stream, and one
 * date format for reading and writing dates. Required settings are checked only when a getter
 * needs them, which throws RimesException if the value is empty at that point.
 */
package com.brabetor.di.sources.factories.rimes;

import com.brabetor.SymetricEncryptor;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.di.engine.RimesException;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RimesContext {

    public static final String HTTP_HEADER_API_VERSION_PARAM = "Rimes-Api-Version";
    public static final String RIMES_API_VERSION = "1.32";

    public static final String FEED_NAME = "FEED_NAME";

    private final SimpleDateFormat simpleDateFormat;

    private final String url;
    private final String login;
    private final String password;
    private final boolean encoded;
    private final Map<String, String> streamByRimesType;
    private final Map<String, String> rimesTypeByStream;
    private final MultiValuesHashMap<String, RimesSettingsParser.RimesField> mappingByStream;

    RimesContext(String url, String login, String password, boolean encoded,
                 Map<String, String> streamByRimesType,
                 MultiValuesHashMap<String, RimesSettingsParser.RimesField> mappingByStream,
                 String datePattern) {
        this.url = url;
        this.login = login;
        this.password = password;
        this.encoded = encoded;
        this.streamByRimesType = streamByRimesType;
        this.rimesTypeByStream = new HashMap<>();
        // The inverse map is built once here; if two types map to the same stream, the one
        // iterated last wins, so getTypeFromStream returns only one of them.
        for (Map.Entry<String, String> entry : streamByRimesType.entrySet()) {
            this.rimesTypeByStream.put(entry.getValue(), entry.getKey());
        }

        this.mappingByStream = mappingByStream;

        simpleDateFormat = new SimpleDateFormat(datePattern);
        // Strict parsing rejects out-of-range values such as a 13th month instead of rolling them
        // into the next year.
        simpleDateFormat.setLenient(false);

    }

    public String getUrlRoot() {
        if (StringUtils.isEmptyString(url)) {
            throw new RimesException("rimes repository url is not set in rimes setting file");
        }

        return url;
    }

    public String formatDate(Date date) {
        return simpleDateFormat.format(date);
    }

    public Date parseDate(String date) {
        try {
            // Any parse failure, including null input, becomes a RimesException naming the
            // offending text.
            return simpleDateFormat.parse(date);
        } catch (Exception e) {
            throw new RimesException("Unable to parse date '" + date + "'", e);
        }
    }

    public String getEncodedLoginPassword(SymetricEncryptor symetricEncryptor) throws RimesException {
        if (StringUtils.isEmptyString(login)) {
            throw new RimesException("rimes repository login is not set in rimes setting file");
        }
        if (StringUtils.isEmptyString(password)) {
            throw new RimesException("rimes repository password is not set in rimes setting file");
        }
        // Produces the HTTP Basic token: login "u" with password "p" gives "u:p", encoded as
        // "dTpw".
        return Base64.getEncoder().encodeToString((login + ":" + getPassword(symetricEncryptor)).getBytes());
    }

    public List<RimesSettingsParser.RimesField> getFieldsFromStream(String stream) {
        return mappingByStream.get(stream);
    }

    public String getStreamFromType(String type) {
        // Returns null for a type with no configured stream.
        return streamByRimesType.get(type);
    }

    public String getTypeFromStream(String stream) {
        return rimesTypeByStream.get(stream);
    }

    String getPassword(SymetricEncryptor symetricEncryptor) throws RimesException {
        // When encoded is set, the stored password is ciphertext and is decrypted on each call;
        // decryption failures become RimesException.
        if (encoded) {
            try {
                return symetricEncryptor.decrypt(password);
            } catch (Exception e) {
                throw new RimesException("Unable to decrypt rimes password", e);
            }
        } else {
            return password;
        }
    }
}
