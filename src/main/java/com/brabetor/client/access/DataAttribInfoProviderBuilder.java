/*
 * Builds a DataAttribInfoProvider from a BOneContext. The constructor takes the profile manager,
 * cache and filtering provider from the context, defaults the locale to the current one and sets
 * the audit source to the no-op provider. The with methods replace the remaining values before
 * create copies everything into the provider's final fields.
 */
package com.brabetor.client.access;

import com.brabetor.LocaleManager;
import com.brabetor.client.audit.AuditCommentProviderImpl;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.rights.ProfileManager;
import com.brabetor.core.ws.interfaces.MoService;

import java.util.Locale;

import javax.swing.JComponent;

public class DataAttribInfoProviderBuilder {

	private Locale locale;
	private AuditCommentProvider auditCommentProvider;
	private final ProfileManager profileManager;
	private final Cache cache;
	/**
	 * Not read from the context; stays null unless withMoService is called.
	 */
	private MoService moService;
	private FavoritesFiltering filteringProvider;
	private ManagedObject userMo;

	private DataAttribInfoProviderBuilder(final BOneContext bOneContext) {
		locale = LocaleManager.getInstance().getCurrentLocal();
		auditCommentProvider = com.brabetor.client.access.AuditCommentProvider.NULL;
		profileManager = bOneContext.getProfileManager();
		cache = bOneContext.getCache();
		filteringProvider = bOneContext.getFilteringProvider();
	}

	public static DataAttribInfoProviderBuilder init(final BOneContext bOneContext) {
		return new DataAttribInfoProviderBuilder(bOneContext);
	}

	public DataAttribInfoProviderBuilder withLocale(final Locale locale) {
		this.locale = locale;
		return this;
	}

	public DataAttribInfoProviderBuilder withMoService(final MoService moService) {
		this.moService = moService;
		return this;
	}

	public DataAttribInfoProviderBuilder withUserMo(final ManagedObject userMo) {
		this.userMo = userMo;
		return this;
	}

	/**
	 * Replaces the no-op audit source with an AuditCommentProviderImpl tied to the given
	 * component.
	 */
	public DataAttribInfoProviderBuilder withAuditCommentDialog(final JComponent parentFrame) {
		this.auditCommentProvider = new AuditCommentProviderImpl(parentFrame);
		return this;
	}

	/**
	 * Each call builds a new provider from the builder's current values.
	 */
	public DataAttribInfoProvider create() {
		return new DataAttribInfoProviderImpl(locale, auditCommentProvider, profileManager, cache, filteringProvider, moService, userMo);
	}
}
