/*
 * Holds one instrument group's source choices: a filter that decides which instruments belong to
 * the group, a default source for typogens, a dynamic default source for indicators, and a
 * container of per-typogen, per-indicator-type and per-field overrides. Every field is final, but
 * the container itself stays mutable and is shared by reference, so later additions to it show up
 * here. Typogen checks look at the override map first, and the default applies only when that map
 * has no entry for the type.
 */
package com.brabetor.metamodel.source.rules;

import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSetImpl;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.externalperf.filters.xml.FilterContext;
import com.brabetor.externalperf.filters.xml.XmlFilterParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Defines the applicablity if typology sources.
 */
public class InstrumentGroupDefinition implements InstrumentGroup, Comparable {
    private final TypogenAndIndicatorContainer typogenAndIndicatorContainer;
    private final Integer defaultSourceId;
    private final Integer dynamicDefaultSourceId;
    private final Integer mixedSourceIdOrViewId;
    private final XmlFilterParser.ExpertFilter expertFilter;


    /**
     * Package-private, so instances come from the builder; note that mixedSourceIdOrViewId is the
     * second argument, unlike the field order.
     */
    InstrumentGroupDefinition(XmlFilterParser.ExpertFilter expertFilter, Integer mixedSourceIdOrViewId, Integer defaultSourceId, Integer dynamicDefaultSourceId, TypogenAndIndicatorContainer typogenAndIndicatorContainer) {
        this.expertFilter = expertFilter;
        this.mixedSourceIdOrViewId = mixedSourceIdOrViewId;
        this.defaultSourceId = defaultSourceId;
        this.dynamicDefaultSourceId = dynamicDefaultSourceId;
        this.typogenAndIndicatorContainer = typogenAndIndicatorContainer;
    }

    @Override
    public TypogenAndIndicatorContainer getTypogenAndIndicatorContainer() {
        return typogenAndIndicatorContainer;
    }

    @Override
    public Map<DoubleField, Integer> getSpecificSourceByIndicatorField() {
        return getTypogenAndIndicatorContainer().getSpecificSourceByIndicatorField();
    }

    @Override
    public Integer getDefaultSourceId() {
        return defaultSourceId;
    }

    @Override
    public Integer getMixedSourceIdOrViewId() {
        return mixedSourceIdOrViewId;
    }

    @Override
    public Integer getDynamicDefaultSourceId() {
        return dynamicDefaultSourceId;
    }

    @Override
    public XmlFilterParser.ExpertFilter getExpertFilter() {
        return expertFilter;
    }

    @Override
    public boolean isSpecificTypogen(Integer typogenTypeId, Integer typogenSourceId) {
        // True only when the type has an override equal to the given source, e.g. overrides {5→2}
        // give (5,2) true, (5,3) false, (6,2) false; equals is called on typogenSourceId, so it
        // must not be null.
        return getTypogenAndIndicatorContainer().getSpecificSourceByTypogen().containsKey(typogenTypeId) &&
                typogenSourceId.equals(getTypogenAndIndicatorContainer().getSpecificSourceByTypogen().get(typogenTypeId));
    }

    @Override
    public boolean isDefaultTypogen(Integer typogenTypeId, Integer typogenSourceId) {
        // Any override entry, even a -1 preset from the container, rules out the default; with
        // default 1 and overrides {5→2}, (6,1) is true and (5,1) false.
        return IntegerUtils.equals(getDefaultSourceId(), typogenSourceId) &&
                !getTypogenAndIndicatorContainer().getSpecificSourceByTypogen().containsKey(typogenTypeId);
    }

    @Override
    public List<Integer> getNeededIndicatorSourceIds(Integer tIndicatorTypeId) {
        // Override first, then the dynamic default, which is always appended: override 7 and
        // dynamic default 3 give [7, 3], no override gives [3].
        List<Integer> neededIndicatorSourceIds = new ArrayList<>();
        Integer specificSourceId = getTypogenAndIndicatorContainer().getSpecificSourceByIndicatorType().get(tIndicatorTypeId);
        if (specificSourceId != null) {
            neededIndicatorSourceIds.add(specificSourceId);
        }
        neededIndicatorSourceIds.add(dynamicDefaultSourceId);
        return neededIndicatorSourceIds;
    }

    @Override
    public Set<Integer> getNeededTypogenSourceIds() {
        // A set, so a source used by several entries counts once: default 1 with overrides {5→2,
        // 6→1} gives {1, 2}.
        Set<Integer> neededTypogenSourceIds = new HashSet<>();
        neededTypogenSourceIds.add(defaultSourceId);
        neededTypogenSourceIds.addAll(typogenAndIndicatorContainer.getSpecificSourceByTypogen().values());
        return neededTypogenSourceIds;
    }


    @Override
    public int compareTo(@NotNull Object o) {
        // Compares default source ids only, so groups sharing a default compare equal; the
        // argument is cast and must be an InstrumentGroupDefinition.
        return IntegerUtils.compare(defaultSourceId, ((InstrumentGroupDefinition) o).getDefaultSourceId());
    }


    @Override
    public boolean match(ManagedObject instrumentMo) {
        // Runs the filter with a new, empty MO set, unlike SourceRuleDefinition, which passes the
        // caller's set.
        return getExpertFilter().accept(FilterContext.init().withInstrumentMo(instrumentMo), new MoSetImpl());
    }
}
