/*
 * Fluent builder for InstrumentGroupDefinition, started through init() because the constructor is
 * private. Each setter returns the same builder. Values not set keep their defaults: null ids, the
 * NONE filter and a fresh empty container. createInstrumentGroupDefinition can be called
 * repeatedly, and every definition made this way shares the one container instance held by the
 * builder.
 */
package com.brabetor.metamodel.source.rules;

import com.brabetor.externalperf.filters.xml.XmlFilterParser;

/**
 * Builder for instance of {@link InstrumentGroupDefinition}.
 */
public class InstrumentGroupDefinitionBuilder {
    private XmlFilterParser.ExpertFilter expertFilter = XmlFilterParser.ExpertFilter.NONE;
    private Integer defaultSourceId;
    private Integer mixedSourceIdOrViewId;
    private Integer dynamicDefaultSourceId;
    private TypogenAndIndicatorContainer typogenAndIndicatorContainer = new TypogenAndIndicatorContainer();

    private InstrumentGroupDefinitionBuilder() {
    }


    public InstrumentGroupDefinitionBuilder setExpertFilter(XmlFilterParser.ExpertFilter expertFilter) {
        this.expertFilter = expertFilter;
        return this;
    }

    public InstrumentGroupDefinitionBuilder setDefaultSourceId(int defaultSourceId) {
        this.defaultSourceId = defaultSourceId;
        return this;
    }

    public InstrumentGroupDefinitionBuilder setMixedSourceIdOrViewId(int mixedSourceIdOrViewId) {
        this.mixedSourceIdOrViewId = mixedSourceIdOrViewId;
        return this;
    }


    /**
     * Package-private, unlike the other setters, so only code in this package can set the dynamic
     * default.
     */
    InstrumentGroupDefinitionBuilder setDynamicDefaultSourceId(int dynamicDefaultSourceId) {
        this.dynamicDefaultSourceId = dynamicDefaultSourceId;
        return this;
    }

    public InstrumentGroupDefinition createInstrumentGroupDefinition() {
        return new InstrumentGroupDefinition(expertFilter, mixedSourceIdOrViewId, defaultSourceId, dynamicDefaultSourceId, typogenAndIndicatorContainer);
    }

    public static InstrumentGroupDefinitionBuilder init() {
        return new InstrumentGroupDefinitionBuilder();
    }

    public InstrumentGroupDefinitionBuilder setTypogenAndIndicatorContainer(TypogenAndIndicatorContainer typogenAndIndicatorContainer) {
        this.typogenAndIndicatorContainer = typogenAndIndicatorContainer;
        return this;
    }
}
