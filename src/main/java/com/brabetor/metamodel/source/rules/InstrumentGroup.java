/*
 * Defines what an instrument group definition exposes: the mixed source or view it belongs to, its
 * default and dynamic default source ids, an optional expert filter, the typogen and indicator
 * source mappings, and the checks used to match instruments and pick sources. NULL is a no-op
 * instance returned where no group exists.
 */
package com.brabetor.metamodel.source.rules;

import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.externalperf.filters.xml.XmlFilterParser;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface InstrumentGroup {

    /**
     * Stands in when there is no group. Each call returns a new empty container, and the id
     * getters, the indicator field map and the expert filter return null, so callers must check
     * them. Both typogen checks and match return false, and the needed-source queries return empty
     * immutable collections.
     */
    InstrumentGroup NULL = new InstrumentGroup() {
        @Override

        public TypogenAndIndicatorContainer getTypogenAndIndicatorContainer() {
            return new TypogenAndIndicatorContainer();
        }

        @Override

        public Map<DoubleField, Integer> getSpecificSourceByIndicatorField() {
            return null;
        }

        @Override
        public Integer getDefaultSourceId() {
            return null;
        }

        @Override
        public Integer getMixedSourceIdOrViewId() {
            return null;
        }

        @Override
        public Integer getDynamicDefaultSourceId() {
            return null;
        }

        @Override

        public XmlFilterParser.ExpertFilter getExpertFilter() {
            return null;
        }

        @Override
        public boolean isSpecificTypogen(Integer typogenTypeId, Integer typogenSourceId) {
            return false;
        }

        @Override
        public boolean isDefaultTypogen(Integer typogenTypeId, Integer typogenSourceId) {
            return false;
        }

        @Override

        public List<Integer> getNeededIndicatorSourceIds(Integer tIndicatorTypeId) {
            return Collections.emptyList();
        }

        @Override

        public Set<Integer> getNeededTypogenSourceIds() {
            return Collections.emptySet();
        }

        @Override
        public boolean match(ManagedObject instrumentMo) {
            return false;
        }
    };

    TypogenAndIndicatorContainer getTypogenAndIndicatorContainer();

    Map<DoubleField, Integer> getSpecificSourceByIndicatorField();

    Integer getDefaultSourceId();

    Integer getMixedSourceIdOrViewId();

    Integer getDynamicDefaultSourceId();

    XmlFilterParser.ExpertFilter getExpertFilter();

    boolean isSpecificTypogen(Integer typogenTypeId, Integer typogenSourceId);

    boolean isDefaultTypogen(Integer typogenTypeId, Integer typogenSourceId);

    List<Integer> getNeededIndicatorSourceIds(Integer tIndicatorTypeId);

    Set<Integer> getNeededTypogenSourceIds();

    boolean match(ManagedObject instrumentMo);
}
