/*
 * Bean of client type, SSO flag and time-zone id that converts to and from XML through JAXB. toXml
 * marshals the current field values and fromXml builds a new instance from an XML string.
 */
package com.brabetor.framework.baas.authentication;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXB;

import org.intellij.lang.annotations.Language;

public class ServerLoginConfiguration {
    String clientType;
    boolean useSSO;
    private String timeZoneId;

    /**
     * JAXB.unmarshal needs this no-argument constructor to instantiate the class before filling
     * its properties through the setters.
     */
    @SuppressWarnings("UnusedDeclaration")
    public ServerLoginConfiguration() {
    }

    public ServerLoginConfiguration(String clientType, boolean useSSO, String timeZoneId) {
        this.clientType = clientType;
        this.useSSO = useSSO;
        this.timeZoneId = timeZoneId;
    }

    public String getClientType() {
        return clientType;
    }

    public boolean isUseSSO() {
        return useSSO;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public void setUseSSO(boolean useSSO) {
        this.useSSO = useSSO;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    @Language("XML")
    public String toXml() {
        final StringWriter xml = new StringWriter();
        JAXB.marshal(this, xml);
        return xml.toString();
    }

    /**
     * Parses the whole string into a fresh instance; JAXB raises an exception when the XML cannot
     * be read.
     */
    public static ServerLoginConfiguration fromXml(String xml) {
        return JAXB.unmarshal(new StringReader(xml), ServerLoginConfiguration.class);
    }

}
