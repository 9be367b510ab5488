package com.brabetor.core.util.xml;

import com.brabetor.core.exception.InvalidCodeException;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Conversion between JAXB annotated objects and their XML text.
 */
public class JaxbUtils {

    /**
     * A JAXBContext is costly to build and thread-safe, so one is kept per class.
     */
    private static final Map<Class<?>, JAXBContext> CONTEXT_BY_CLASS = new ConcurrentHashMap<>();

    private JaxbUtils() {
    }

    /**
     * Return the XML text of a JAXB annotated object.
     */
    public static String marshal(Object pojo) {
        try {
            final StringWriter writer = new StringWriter();
            getContext(pojo.getClass()).createMarshaller().marshal(pojo, writer);
            return writer.toString();
        } catch (JAXBException e) {
            throw new InvalidCodeException("Can not marshal " + pojo.getClass().getName(), e);
        }
    }

    /**
     * Read the XML text into an object of the given JAXB annotated class.
     */
    public static <T> T toPojo(String xml, Class<T> pojoClass) {
        try {
            final Object pojo = getContext(pojoClass).createUnmarshaller().unmarshal(new StringReader(xml));
            return pojoClass.cast(pojo);
        } catch (JAXBException e) {
            throw new InvalidCodeException("Can not unmarshal " + pojoClass.getName(), e);
        }
    }

    private static JAXBContext getContext(Class<?> pojoClass) throws JAXBException {
        JAXBContext context = CONTEXT_BY_CLASS.get(pojoClass);
        if (context == null) {
            context = JAXBContext.newInstance(pojoClass);
            CONTEXT_BY_CLASS.put(pojoClass, context);
        }
        return context;
    }
}
