/*
 * Times SOAP calls and keeps statistics per operation. An inbound instance in the RECEIVE phase
 * starts a Chronometer in a ThreadLocal that all instances share. The outbound instance in the
 * SEND phase reads that Chronometer on the same thread, records the elapsed time under the
 * operation name in a static map, and clears the ThreadLocal. getProfileByMethod hands out that
 * map, which collects entries from every service.
 */
package com.brabetor.cxf.interceptors;

import com.brabetor.core.util.Chronometer;
import com.brabetor.cxf.WebServiceInfos;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.phase.Phase;

public class BrabetorChronometerInterceptor extends AbstractSoapInterceptor {

	protected static Log                                     log          = LogFactory.getLog(BrabetorChronometerInterceptor.class);

	private static final String                              PROPERTY     = "ChronometerID";

	/**
	 * Keyed by operation local name only, so the same operation name on two services shares one
	 * entry, whose targetService is the service that recorded first.
	 */
	private static final Map<String, ProfileEntry>         profileByMethod = new HashMap<String, ProfileEntry>();

	private final boolean                                    inbound;
	private final WebServiceInfos                            webServiceInfos;
	/**
	 * All interceptors share one instance of this field, so an outbound interceptor sees the
	 * chronometer started by the inbound one on the same thread.
	 */
	private static final ThreadLocal<Chronometer>            chronometerForCurrentCall = new ThreadLocal<Chronometer>();

	public BrabetorChronometerInterceptor(boolean inbound, WebServiceInfos webServiceInfos) {
		super(inbound ? Phase.RECEIVE : Phase.SEND);
		this.inbound = inbound;
		this.webServiceInfos = webServiceInfos;
	}

	@Override
	public void handleMessage(SoapMessage message) throws Fault {
		if (inbound) {
			chronometerForCurrentCall.set(Chronometer.init());
		} else {
			String methodName = Utils.getOperationName(message);
			updateChronometer(chronometerForCurrentCall.get(), methodName, webServiceInfos.getName());
			chronometerForCurrentCall.set(null);
		}
	}

	/**
	 * Any exception is swallowed and the call is simply not counted; for instance a null chrono,
	 * when no inbound start happened on this thread, throws inside the try.
	 */
	public static void updateChronometer(Chronometer chrono, String methodName, String targetService) {
		try {
			synchronized (profileByMethod) {
				long deltaMs = chrono.getDeltaLong();
				ProfileEntry profileEntry = profileByMethod.get(methodName);
				if (profileEntry == null) {
					profileEntry = new ProfileEntry(methodName, targetService);
					profileByMethod.put(methodName, profileEntry);
				}
				profileEntry.add(deltaMs);
			}
		} catch (Exception e) {
			// Ignore exceptions occuring when updating the profile
		}
	}

	public static Map<String, ProfileEntry> getProfileByMethod() {
		return profileByMethod;
	}

	public static class ProfileEntry {
		private final String methodName;
		private final String targetService;
		private long count = 0;
		private long totalMs = 0;
		/**
		 * These start at the extreme longs so the first add replaces both; adding 40 then 10 gives
		 * count 2, totalMs 50, minMs 10 and maxMs 40.
		 */
		private long minMs = Long.MAX_VALUE;
		private long maxMs = Long.MIN_VALUE;

		ProfileEntry(String methodName, String targetService) {
			this.methodName = methodName;
			this.targetService = targetService;
		}

		void add(long ms) {
			this.count++;
			this.totalMs += ms;
			this.minMs = Math.min(this.minMs, ms);
			this.maxMs = Math.max(this.maxMs, ms);
		}

		public String getMethodName() { return methodName; }
		public String getTargetService() { return targetService; }
		public long getCount() { return count; }
		public long getTotalMs() { return totalMs; }
		public long getMinMs() { return minMs; }
		public long getMaxMs() { return maxMs; }

	}

}
