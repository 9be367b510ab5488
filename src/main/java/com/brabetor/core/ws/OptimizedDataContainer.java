/*
 * Wraps a byte payload, or an object serialized to bytes, in a DataHandler that JAXB treats as
 * octet-stream binary content, and copies it back into a byte array on demand.
 */
package com.brabetor.core.ws;

import com.brabetor.core.operations.utils.SerializationUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.util.ByteArrayDataSource;
import javax.xml.bind.annotation.XmlMimeType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OptimizedDataContainer{

    private static final Log log = LogFactory.getLog(OptimizedDataContainer.class);

    public static final int BUFFER_SIZE = 32 * 1024;

    @XmlMimeType(value = "application/octet-stream")
    private final DataHandler dataHandler;

    public OptimizedDataContainer(){
	// The no-argument form yields an empty payload, so getData returns zero bytes.
	this(new byte[0]);
    }

    public OptimizedDataContainer(Serializable data){
	this(SerializationUtils.serializeInByteArray(data));
    }

    public OptimizedDataContainer(byte[] data){
	// A null array becomes empty, so the handler always has a source.
	DataSource dataSource = new ByteArrayDataSource(data == null? new byte[0] : data, "application/octet-stream");
	dataHandler = new DataHandler(dataSource);
    }

    public byte[] getData(){
	try{
	    final InputStream inputStream = dataHandler.getInputStream();
	    final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(BUFFER_SIZE);

	    final byte[] bytes = new byte[BUFFER_SIZE];
	    int i;
	    // Copies in 32 KB chunks until read returns -1 at end of stream.
	    while ((i = inputStream.read(bytes)) != -1){
		byteArrayOutputStream.write(bytes, 0, i);
	    }

	    byteArrayOutputStream.close();
	    inputStream.close();

	    return byteArrayOutputStream.toByteArray();
	}catch(IOException e){
	    log.error(e);
	}

	// After a logged read failure an empty array is returned, indistinguishable from empty data.
	return new byte[0];
    }

}
