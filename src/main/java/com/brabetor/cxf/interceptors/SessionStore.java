/*
 * Contract for the session id and connection-type id that the inbound client interceptor writes
 * and the outbound one reads, plus the client store used by the multi-tenant handling.
 */
package com.brabetor.cxf.interceptors;

import com.brabetor.core.multitenant.MultiTenantEntryPoint;

/**
 * Holds the session state used by ClientSideBrabetorSessionInterceptor across calls.
 */
public interface SessionStore extends MultiTenantEntryPoint.ClientStore {
	public Long getCurrentSessionId();
	public void setCurrentSessionId(Long currentSessionId);

	public Integer getCurrentConnectionTypeId();
	public void setCurrentConnectionTypeId(Integer currentConnectionTypeId);

	public void resetSession();
}
