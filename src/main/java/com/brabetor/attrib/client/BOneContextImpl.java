/*
 * Holds the client's session state: server URL, database name, desktop title, user object,
 * connection mode and services. It also acts as its own cache and favorites-filter provider. Cache
 * calls are forwarded to a CacheImpl created on first use, and the profile manager is also built
 * lazily. One instance is published through a static field set by the builder, and getInstance
 * returns null until then. The question of closing all windows is passed to the running
 * application.
 */
package com.brabetor.attrib.client;

import com.brabetor.client.access.BOneContext;
import com.brabetor.client.access.Cache;
import com.brabetor.client.access.ClientProfileManager;
import com.brabetor.client.access.FavoritesFiltering;
import com.brabetor.client.access.MoAccessFactory;
import com.brabetor.client.access.UserConnectionMode;
import com.brabetor.client.access.cacheimpl.CacheImpl;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.rights.ProfileManager;
import com.brabetor.core.ws.interfaces.MoService;
import com.brabetor.gui.task.CheckServerTask;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.tech.TechUserType;

public class BOneContextImpl implements BOneContext, Cache, FavoritesFiltering {
	/**
	 * Written only by BOneContextBuilder.get, which overwrites it on each call.
	 */
	static BOneContextImpl context = null;

	/**
	 * Starts at the portfolio-lot default id until useFilteringOnPtfGroup replaces it.
	 */
	private int					favoritesFilteringOnPtfGroupId = PortfolioLotType.DEFAULT_ID;

	private final String serverURL;
	private final String dataBaseName;
	private final String desktopTitle;

	private final CheckServerTask.ServerAliveChecker serverAliveChecker;
	private final MoService moService;
	private final ManagedObject userMo;
	private final UserConnectionMode userConnectionMode;
	private ClientProfileManager profileManager;
	private Cache cache;

	BOneContextImpl(final String serverURL, final String dataBaseName, final String desktopTitle,
			final CheckServerTask.ServerAliveChecker serverAliveChecker, final MoService moService,
			final ManagedObject userMo, final UserConnectionMode userConnectionMode) {
		this.serverURL = serverURL;
		this.dataBaseName = dataBaseName;
		this.desktopTitle = desktopTitle;
		this.serverAliveChecker = serverAliveChecker;
		this.userConnectionMode = userConnectionMode;
		this.moService = moService;
		this.userMo = userMo;
	}

	public static BOneContext getInstance() {
		return context;
	}

	public ManagedObject getUserMo() {
		return userMo;
	}

	/**
	 * Built on the first call and reused afterwards. Its initialise call receives an accessor
	 * created from this context.
	 */
	public ProfileManager getProfileManager() {
		if (profileManager == null) {
			profileManager = ClientProfileManager.getNewInstance();
			profileManager.initialise(MoAccessFactory.create(this));
		}
		return profileManager;
	}

	public MoService getMoService() {
		return moService;
	}

	@Override
	public Cache getCache() {
		// The context itself serves as the Cache; its cache methods forward to the lazily built
		// CacheImpl.
		return this;
	}

	@Override
	public String getServerURL() {
		return serverURL;
	}

	@Override
	public String getUserName() {
		// Gives an empty string when no user object is set; otherwise it returns the NAME
		// attribute cast to String.
		return userMo == null ? "" : (String) userMo.get(TechUserType.NAME);
	}

	@Override
	public String getDataBaseName() {
		return dataBaseName;
	}

	public UserConnectionMode getUserConnectionMode() {
		return userConnectionMode;
	}

	@Override
	public FavoritesFiltering getFilteringProvider() {
		return this;
	}

	@Override
	public void loadAllTypologies() {
		getOrCreateCache().loadAllTypologies();
	}

	@Override
	public void loadTypologies(final ObjectType... changedTypes) {
		getOrCreateCache().loadTypologies(changedTypes);
	}

	@Override
	public void clearCache() {
		getOrCreateCache().clearCache();
	}

	@Override
	public ReadOnlyMoSet getCachedInstrumentMoSet(final boolean forceReload) {
		return getOrCreateCache().getCachedInstrumentMoSet(forceReload);
	}

	@Override
	public MoList getMoFromCache(final ObjectType[] objectTypes, final boolean loadCurrenciesWithValuationPoint) {
		return getOrCreateCache().getMoFromCache(objectTypes, loadCurrenciesWithValuationPoint);
	}

	@Override
	public MoList getAllTypologiesFromCache(final ObjectTypesRepository repository,
			final boolean loadCurrenciesWithValuationPoint) {
		return getOrCreateCache().getAllTypologiesFromCache(repository, loadCurrenciesWithValuationPoint);
	}

	@Override
	public void addListener(final CacheListener cacheListener) {
		getOrCreateCache().addListener(cacheListener);
	}

	public CheckServerTask.ServerAliveChecker getServerAliveChecker() {
		return serverAliveChecker;
	}

	public String getDesktopTitle() {
		return desktopTitle;
	}
	/**
	 * The cache is created on the first cache call, not with the context, and CacheImpl is given
	 * this context.
	 */
	private Cache getOrCreateCache() {
		if (cache == null)
			cache = new CacheImpl(this);
		return cache;
	}
	@Override
	public void useFilteringOnPtfGroup(final int ptfGroupId) {
		favoritesFilteringOnPtfGroupId = ptfGroupId;
	}
	@Override
	public int getPtfGroupUsedAsFilter() {
		return favoritesFilteringOnPtfGroupId;
	}

	@Override
	public boolean doesUserAcceptToCloseAllWindows(final boolean skipFavoriteFrame) {
		// The answer is whatever the running application's closeAll returns.
		return DataAttribApplicationImpl.getInstance().closeAll();
	}

}
