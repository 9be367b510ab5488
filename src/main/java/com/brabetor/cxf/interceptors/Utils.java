/*
 * Gives the local part of the operation name for a SOAP message, or null when its exchange holds
 * no OperationInfo.
 */
package com.brabetor.cxf.interceptors;

import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.message.Exchange;
import org.apache.cxf.service.model.OperationInfo;

public class Utils {

	static String getOperationName(SoapMessage message) {
		Exchange exchange = message.getExchange();
		OperationInfo opInfo = exchange.get(OperationInfo.class);
		if (opInfo == null) {
			return null;
		}
		return opInfo.getName().getLocalPart();
	}

}
