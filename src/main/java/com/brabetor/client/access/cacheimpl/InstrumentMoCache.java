/*
 * Keeps instrument objects in one read-only set that is refilled at most once per calendar day,
 * unless a reload is forced or the set is emptied. Each request clears the set when it is stale
 * and reloads it when it is empty. A reload runs a LoadCacheOperationContext through MoAccess,
 * sorts the result by the user's presentation preference, and tells listeners before and after.
 * Every call returns the same set instance, refilled in place.
 */
package com.brabetor.client.access.cacheimpl;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.util.Chronometer.init;
import static com.brabetor.core.util.DateUtils.removeTimeFromDate;
import static com.brabetor.metamodel.instrument.InstrumentType.INTERNAL_CODE;
import static com.brabetor.metamodel.instrument.InstrumentType.NAME;
import static com.brabetor.metamodel.tech.TechUserPreferenceType.TECH_BRABETOR_MODULE_ID;
import static com.brabetor.metamodel.tech.TechUserPreferenceType.TECH_GUID;
import static com.brabetor.metamodel.tech.TechUserPreferenceType.TECH_UPRE_NAME;
import static com.brabetor.metamodel.tech.TechUserPreferenceType.TECH_UPRE_VALUE;

import com.brabetor.client.access.Cache.CacheListener;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.utils.MoComparator;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.SingleTypeReadOnlyMoSet;
import com.brabetor.core.util.Chronometer;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.interfaces.tech.operations.cache.LoadCacheOperationContext;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.tech.TechBrabetorModuleType;
import com.brabetor.metamodel.tech.TechUserPreferenceType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class InstrumentMoCache {
	private static final Log log = LogFactory.getLog(InstrumentMoCache.class);

	private final List<CacheListener> cacheListeners = new ArrayList<>();
	private final SingleTypeReadOnlyMoSet readOnlyMoSet;
	private final MoAccess moAccess;
	private Date cacheDate;

	InstrumentMoCache(MoAccess moAccess) {
		super();
		this.moAccess = moAccess;
		this.readOnlyMoSet = new SingleTypeReadOnlyMoSet(InstrumentType.INSTANCE, Locale.getDefault());
	}

	/**
	 * Reads the current user's INSTRUMENT_PRESENTATION preference for the B_ONE module. Only the
	 * first row counts; no row, or an unknown value, sorts by NAME alone.
	 */
	private StringField[] getSortingFields(MoAccess moAccess) {
		List<ManagedObject> loadedMos = moAccess.runQueries(moAccess
				.startQuery(TechUserPreferenceType.INSTANCE, and(equal(TECH_GUID, moAccess.getUserId()),
						equal(TECH_UPRE_NAME, "INSTRUMENT_PRESENTATION"),
						equal(TECH_BRABETOR_MODULE_ID, TechBrabetorModuleType.B_ONE))).selectAll());
		if (loadedMos.isEmpty()) {
			return new StringField[] { NAME };
		}
		ManagedObject managedObject = loadedMos.get(0);
		// Preference value: 1 = code, 2 = name, 3 = name then code
		String value = managedObject.get(TECH_UPRE_VALUE);
		if ("1".equals(value)) {
			return new StringField[] { INTERNAL_CODE };
		} else if ("2".equals(value)) {
			return new StringField[] { NAME };
		} else if ("3".equals(value)) {
			return new StringField[] { NAME, INTERNAL_CODE };
		} else {
			return new StringField[] { NAME };
		}
	}

	private void getInstrumentsInCache(boolean forceReload) {
		// Today with its time removed, compared with the day of the last successful load, so the
		// first request on a new date reloads.
		Date dateRef = removeTimeFromDate(new Date());

		if (forceReload || !isSameCacheDate(dateRef)) {
			readOnlyMoSet.clear();
		}

		// Also catches a set emptied by clear(), which leaves cacheDate unchanged.
		if (! readOnlyMoSet.hasObjects(InstrumentType.INSTANCE)) {
			reloadInstrumentInCache(dateRef);
		}
	}


	private boolean isSameCacheDate(Date dateRef) {
		return DateUtils.equals(dateRef, this.cacheDate);
	}

	private void reloadInstrumentInCache(Date dateRef) {
		Chronometer chronometer = init();
		try {

			LoadCacheOperationContext cacheOperationContext = new LoadCacheOperationContext(ExceptionDialog::showException);
			readOnlyMoSet.clear();
			// Listeners hear of the reset before the operation runs, while the set is empty.
			for (CacheListener cacheListener : cacheListeners) {
				cacheListener.cacheHasBeenReset();
			}
			moAccess.runOperation(cacheOperationContext);
			readOnlyMoSet.setManagedObjects(sort(cacheOperationContext.getInstrumentMos()));
			// cacheDate moves only after a successful load. If the operation or the sort throws,
			// the set stays cleared and the next request tries again.
			cacheDate = dateRef;
			for (CacheListener cacheListener : cacheListeners) {
				cacheListener.instrumentCacheHasChanged();
			}
			log.info("CACHE REFRESHED IN : " + chronometer.getDeltaInSecond() + " FOR #:" + cacheOperationContext.getInstrumentMos().size());
		} catch (Exception e) {
			// Errors are shown in a dialog and not rethrown, so the caller still receives the
			// shared set.
			ExceptionDialog.showException(e);
		}
	}

	private List<ManagedObject> sort(List<ManagedObject> instrumentMos) {
		// The preference is read again on every reload, so a changed setting applies at the next
		// refresh; the list is sorted in place and returned.
		StringField[] fields = getSortingFields(moAccess);
		MoComparator moComparator = new MoComparator(new InternalComparator(fields));
		instrumentMos.sort(moComparator);
		return instrumentMos;
	}

	private static class InternalComparator implements Comparator<ManagedObject>  {

		private final StringField[] fields;

		private InternalComparator(StringField[] fields) {
			this.fields = fields;
		}

		@Override
		public int compare(ManagedObject o1, ManagedObject o2) {
			for(StringField field : fields) {
				int compare = StringUtils.compareIgnoreCase(o1.get(field), o2.get(field));
				if (compare != 0) {
					return compare;
				}

			}
			return 0;
		}
	}

	public void clear() {
		readOnlyMoSet.clear();
	}

	/**
	 * Listeners added here are called on every reload, in the order they were added.
	 */
	public void addListener(CacheListener cacheListener) {
		cacheListeners.add(cacheListener);
	}

	public ReadOnlyMoSet getCachedInstrumentMoSet(boolean forceReload) {
		getInstrumentsInCache(forceReload);
		return readOnlyMoSet;
	}
}
