/*
 * Read-only view of what data-attribute code needs: locale, filtering state and provider, audit
 * comment source, profile manager, cache, MO service and user object.
 */
package com.brabetor.client.access;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.rights.ProfileManager;
import com.brabetor.core.ws.interfaces.MoService;

import java.util.Locale;

public interface DataAttribInfoProvider {


	public Locale getLocale();
	public boolean useFiltering();
	public FavoritesFiltering getFilteringProvider();
	public AuditCommentProvider getAuditCommentProvider();
	public ProfileManager getProfileManager();

	public Cache getCache();

	public MoService getMoService();

	public ManagedObject getUserMo();
}
