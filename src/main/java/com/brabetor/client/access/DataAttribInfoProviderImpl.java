/*
 * Holds the values gathered by the builder in final fields and returns them unchanged. Only
 * useFiltering computes anything, by asking the filtering provider.
 */
package com.brabetor.client.access;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.rights.ProfileManager;
import com.brabetor.core.ws.interfaces.MoService;

import java.util.Locale;

/**
 * Package-private, so code outside this package obtains instances through
 * DataAttribInfoProviderBuilder.
 */
class DataAttribInfoProviderImpl implements DataAttribInfoProvider  {

	private final Locale locale;
	private final AuditCommentProvider auditCommentProvider;
	private final ProfileManager profileManager;
	private final Cache cache;
	private final FavoritesFiltering filteringProvider;
	private final MoService moService;
	private final ManagedObject userMo;

	DataAttribInfoProviderImpl(final Locale locale, final AuditCommentProvider auditCommentProvider,
			final ProfileManager profileManager, final Cache cache, final FavoritesFiltering filteringProvider, final MoService moService, final ManagedObject userMo) {
		this.locale = locale;
		this.auditCommentProvider = auditCommentProvider;
		this.profileManager = profileManager;
		this.cache = cache;
		this.filteringProvider = filteringProvider;
		this.moService = moService;
		this.userMo = userMo;
	}

	@Override
	public Locale getLocale() {
		return this.locale;
	}

	@Override
	public boolean useFiltering() {
		// Unlike the other getters, this one needs a non-null filtering provider. The default
		// isFilteringUsed is true when the selected portfolio group differs from
		// PortfolioLotType.DEFAULT_ID.
		return filteringProvider.isFilteringUsed();
	}

	@Override
	public FavoritesFiltering getFilteringProvider() {
		return filteringProvider;
	}

	@Override
	public AuditCommentProvider getAuditCommentProvider() {
		return auditCommentProvider;
	}

	@Override
	public ProfileManager getProfileManager() {
		return profileManager;
	}

	@Override
	public Cache getCache() {
		return cache;
	}

	@Override
	public MoService getMoService() {
		return moService;
	}

	@Override
	public ManagedObject getUserMo() {
		return userMo;
	}
}
