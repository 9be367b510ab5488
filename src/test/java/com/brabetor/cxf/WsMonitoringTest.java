/*
 * Runs the inbound and then the outbound BrabetorChronometerInterceptor on one SOAP message whose
 * exchange names the operation chronoTestOp. It then checks that WsMonitoring records one call for
 * that operation, with an average equal to the total.
 */
package com.brabetor.cxf;

import static org.junit.Assert.assertEquals;

import com.brabetor.cxf.interceptors.BrabetorChronometerInterceptor;

import javax.xml.namespace.QName;

import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.message.Exchange;
import org.apache.cxf.message.ExchangeImpl;
import org.apache.cxf.message.MessageImpl;
import org.apache.cxf.service.model.InterfaceInfo;
import org.apache.cxf.service.model.OperationInfo;
import org.apache.cxf.service.model.ServiceInfo;
import org.junit.Test;

public class WsMonitoringTest {

	@Test
	public void aCallTimedBetweenTheInboundAndOutboundInterceptorsIsCountedOnce() {
		WebServiceInfos infos = new WebServiceInfos("svc.Iface", "svc.Impl", "ChronoTestService", false, false);
		SoapMessage message = new SoapMessage(new MessageImpl());
		Exchange exchange = new ExchangeImpl();
		// The exchange carries an OperationInfo named chronoTestOp; the profile is looked up below
		// by that name.
		exchange.put(OperationInfo.class, new InterfaceInfo(new ServiceInfo(), new QName("urn:t", "Iface")).addOperation(new QName("urn:t", "chronoTestOp")));
		message.setExchange(exchange);

		// The constructor flag is true for the first interceptor and false for the second; both
		// handle the same message, so they share its exchange.
		new BrabetorChronometerInterceptor(true, infos).handleMessage(message);
		new BrabetorChronometerInterceptor(false, infos).handleMessage(message);

		// findFirst().get() throws NoSuchElementException when no profile bears the name.
		WsMonitoring.MethodProfile profile = WsMonitoring.monitor().stream()
				.filter(p -> "chronoTestOp".equals(p.getMethodName())).findFirst().get();
		assertEquals(1, profile.getCount());
		// With a count of 1 the average equals the total: for example, a total of 3 ms gives an
		// average of 3 ms.
		assertEquals(profile.getTotalMs(), profile.getAvgMs());
	}
}
