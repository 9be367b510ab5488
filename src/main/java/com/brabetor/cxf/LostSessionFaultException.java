/*
 * SOAP fault signalling that the user's session is no longer valid, carrying a localized message
 * and a fixed fault code.
 */
package com.brabetor.cxf;

import com.brabetor.attrib.client.resources.ATRResource;

import javax.xml.namespace.QName;

import org.apache.cxf.binding.soap.SoapFault;

public class LostSessionFaultException extends SoapFault {

    public LostSessionFaultException() {
        super(ATRResource.getString("msg.session.userNoMoreValid"), new QName("urn:xml-soap-brabetor"));
    }
}
