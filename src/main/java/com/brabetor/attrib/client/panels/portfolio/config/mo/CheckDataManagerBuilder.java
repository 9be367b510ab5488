/*
 * Collects, in one pass over an MoSet, the data the configuration checks query many times. The
 * caller runs initialise, then visitChanges to record the portfolios whose links have pending
 * changes, then buildCache to index every loaded link. Finally get returns a CheckDataManager.
 * That manager reads and clears this builder's own collections rather than copies of them, so the
 * builder and every manager it returned share one state.
 */
package com.brabetor.attrib.client.panels.portfolio.config.mo;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;

import java.util.List;
import java.util.Set;

public class CheckDataManagerBuilder {

    private final MoSet moSet;
    /**
     * Set by visitChanges; isModifiedPtf and clear read it, so visitChanges must run before either
     * is used.
     */
    private Set<Integer> modifiedPtfIds;
    /**
     * Each link object is stored twice, once under its portfolio id and once under its (portfolio
     * id, configuration id) pair, so both lookups are a single map access.
     */
    private final MultiValuesHashMap<Integer, ManagedObject> configMosByPtfId =
            new MultiValuesHashMap<Integer, ManagedObject>();
    private final MultiValuesHashMap<PtfConfigKey, ManagedObject> configMosByPtfIdAndConfigId =
            new MultiValuesHashMap<PtfConfigKey, ManagedObject>();


    public static CheckDataManagerBuilder initialise(MoSet moSet) {
        return new CheckDataManagerBuilder(moSet);
    }


    private CheckDataManagerBuilder(MoSet moSet) {
        this.moSet = moSet;
    }


    /**
     * Takes the live set the visitor filled rather than a copy, so clear on the manager empties
     * that same set.
     */
    public CheckDataManagerBuilder visitChanges() {
        ConfigChangesVisitor changeSetVisitor = new ConfigChangesVisitor();
        moSet.safeVisitChanges(changeSetVisitor);
        modifiedPtfIds = changeSetVisitor.getModifiedPtfIds();
        return this;
    }

    /**
     * Appends to the maps on every call, so calling buildCache twice would store each link twice.
     */
    public CheckDataManagerBuilder buildCache() {
        List<ManagedObject> configMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE);

        for (ManagedObject configMo : configMos) {
            configMosByPtfId.add(
                configMo.get(ATTRLinkAttrPtfBenchType.ATPTF_ID), configMo);
            configMosByPtfIdAndConfigId.add(new PtfConfigKey(
                configMo.get(ATTRLinkAttrPtfBenchType.ATPTF_ID),
                configMo.get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID)), configMo);
        }

        return this;
    }

    public CheckDataManager get() {
        // The anonymous manager closes over the builder's fields, so changes to the builder after
        // get are seen by the manager.
        return new CheckDataManager() {
            @Override
            public boolean isModifiedPtf(Integer portfId) {
                return modifiedPtfIds.contains(portfId);
            }

            @Override
            public List<ManagedObject> getConfigMos(Integer ptfId) {
                return configMosByPtfId.get(ptfId);
            }

            @Override
            public List<ManagedObject> getConfigMos(Integer ptfId, Integer portfConfigId) {
                return configMosByPtfIdAndConfigId.get(new PtfConfigKey(ptfId, portfConfigId));
            }

            @Override
            public void clear() {
                modifiedPtfIds.clear();
                configMosByPtfId.clear();
                configMosByPtfIdAndConfigId.clear();
            }
        };
    }

    /**
     * Composite map key for the pair index. equals and hashCode both treat a null id as a value of
     * its own. For portfolio 1 and configuration 2 the hash is 29 * 1 + 2 = 31.
     */
    private static class PtfConfigKey {
        private final Integer portfId;
        private final Integer portfConfigId;

        private PtfConfigKey(Integer portfId, Integer portfConfigId) {
            this.portfId = portfId;
            this.portfConfigId = portfConfigId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            PtfConfigKey that = (PtfConfigKey) o;

            if (portfConfigId != null ? !portfConfigId.equals(that.portfConfigId) :
                that.portfConfigId != null) {
                return false;
            }
            return portfId != null ? portfId.equals(that.portfId) : that.portfId == null;
        }

        @Override
        public int hashCode() {
            int result = portfId != null ? portfId.hashCode() : 0;
            result = 29 * result + (portfConfigId != null ? portfConfigId.hashCode() : 0);
            return result;
        }
    }
}
