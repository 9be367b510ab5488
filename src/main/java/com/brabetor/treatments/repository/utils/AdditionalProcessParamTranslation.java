/*
 * Converts an array of arbitrary objects to and from one Base64 text value using Java object
 * serialization, and routes a visitor to visitAdditionalProcess. writeParams writes an int count
 * and then each element in order before Base64-encoding the bytes, and readParams reads that same
 * layout back, so the two must change together. Both methods log any exception and return an empty
 * result instead of throwing.
 */
package com.brabetor.treatments.repository.utils;

import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.base64.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AdditionalProcessParamTranslation implements
        TreatmentParamTranslation {

    private static final Log log = LogFactory.getLog(AdditionalProcessParamTranslation.class);

    public static AdditionalProcessParamTranslation initialise() {
        return new AdditionalProcessParamTranslation();
    }

    public void visit(final TreatmentParamTranslationVisitor visitor) {
        visitor.visitAdditionalProcess(this);
    }

    public Object[] readParams(final String stream) {
        try {
            // Input that StringUtils.isEmptyString accepts yields a zero-length array before any
            // decoding is attempted.
            if (StringUtils.isEmptyString(stream)) {
                return new Object[0];
            }
            final byte[] bytes = Base64.decode(stream);
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
            final ObjectInputStream inputStream = new ObjectInputStream(new BufferedInputStream(byteArrayInputStream));
            // The leading count sizes the array and the loop. A stream written from three values
            // starts with 3 and then holds three objects read back in the same order.
            final int count = inputStream.readInt();
            final Object[] values = new Object[count];
            for (int i = 0; i < values.length; i++) {
                values[i] = inputStream.readObject();
            }
            inputStream.close();
            return values;
        } catch (final Exception e) {
            log.error(e);
            return new Object[0];
        }
    }

    public String writeParams(final Object[] values) {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            // The count must come before the elements because readParams reads it first. A null
            // array throws here, and the catch below turns that into "".
            objectOutputStream.writeInt(values.length);
            for (final Object value : values) {
                objectOutputStream.writeObject(value);
            }
            // Closing flushes the serialization buffer into the byte stream, so toByteArray then
            // holds the complete data.
            objectOutputStream.close();
            return Base64.encodeBytes(byteArrayOutputStream.toByteArray());
        } catch (final Exception e) {
            log.error(e);
            return "";
        }
    }

}
