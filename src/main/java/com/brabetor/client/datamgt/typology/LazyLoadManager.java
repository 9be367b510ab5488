/*
 * Runs a costly load for an object type at most once per manager, on the first request. init
 * registers one loader, for TCurrencyType, keyed by the object type's name. lazyLoad looks the
 * loader up by the type's name and does nothing for unregistered types or for loaders that have
 * already run. Each manager holds its own loader instances, so the loaded state belongs to the
 * manager, not to the whole program.
 */
package com.brabetor.client.datamgt.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TIndexClassType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class LazyLoadManager {
    /**
     * Keyed by ObjectType name, so two ObjectType instances with the same name share one loader.
     */
    private final Map<String, LazyLoad> lazyLoadByObjectTypeName = new HashMap<>();

    /**
     * Private so that instances are only made through init, which registers the loaders.
     */
    private LazyLoadManager() {
    }

    public static LazyLoadManager init() {
        LazyLoadManager lazyLoadManager = new LazyLoadManager();

        lazyLoadManager.add(TCurrencyType.INSTANCE, new CurrencyLazyLoad());

        return lazyLoadManager;
    }

    private void add(ObjectType objectType, LazyLoad lazyLoad) {
        lazyLoadByObjectTypeName.put(objectType.getName(), lazyLoad);
    }

    public void lazyLoad(ObjectType objectType, MoAccess moAccess, MoSet moSet) {
        LazyLoad lazyLoad = lazyLoadByObjectTypeName.get(objectType.getName());

        if (lazyLoad == null) {
            return;
        }

        if (lazyLoad.alreadyLoaded()) {
            return;
        }

        lazyLoad.load(moAccess, moSet);
    }

    private interface LazyLoad {
        void load(MoAccess moAccess, MoSet moSet);

        boolean alreadyLoaded();
    }

    private static class CurrencyLazyLoad implements LazyLoad {
        /**
         * Set only after reset returns, so if a query or the reset throws, the next lazyLoad call
         * tries again.
         */
        private boolean alreadyLoaded = false;

        /**
         * Sends two queries in one runQueries call: the names of composite indexes whose
         * INDEX_CLASS_ID equals TIndexClassType.MO_MONEY_MARKET, and the names of all instrument
         * refs. The combined results are then passed to moSet.reset together for the three listed
         * object types.
         */
        @Override
        public void load(MoAccess moAccess, MoSet moSet) {
            //@formatter:off
            List<ManagedObject> mos = moAccess.runQueries(
                    moAccess.startQuery(CompositeIndexType.INSTANCE, Constraints.equal(CompositeIndexType.INDEX_CLASS_ID, TIndexClassType.MO_MONEY_MARKET.getId())).select(CompositeIndexType.INDEX_NAME),
                    moAccess.startQuery(ATTRInstrRefType.INSTANCE).select(ATTRInstrRefType.NAME)
            );
            //@formatter:on
            moSet.reset(new ObjectType[]{CompositeIndexType.INSTANCE, ATTRInstrRefType.INSTANCE, ATTRParamType.INSTANCE}, mos);
            alreadyLoaded = true;
        }

        @Override
        public boolean alreadyLoaded() {
            return alreadyLoaded;
        }
    }
}
