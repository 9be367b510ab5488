/*
 * Reads the XML rules stored on mixed-source and source-setting data provider MOs and turns them
 * into rule settings and instrument group definitions. The accessor caches the matching MOs once.
 * For each requested MO it parses the RULES text with a chain of SAX stack nodes: the root node
 * handles rules, the rules node creates a group node for each instrumentGroup element, and each
 * group node handles a filter copy and a fields node. Each instrument group gets its own
 * definition builder, shared by its group and fields nodes, and the group node appends the built
 * definition when its element completes. The parsed settings also feed a dependency lookup listing
 * referenced source, typogen and indicator codes.
 */
package com.brabetor.metamodel.source.rules;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.xml.XmlCopy;
import com.brabetor.externalperf.filters.xml.XmlExpertFilterParser;
import com.brabetor.externalperf.filters.xml.XmlFilterParser;
import com.brabetor.metamodel.source.rules.xml.FieldRuleSetting;
import com.brabetor.metamodel.source.rules.xml.InstrumentGroupRuleSetting;
import com.brabetor.metamodel.source.rules.xml.SourceRuleSetting;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.TDataProviderTypeType;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.xerces.parsers.SAXParser;
import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.ExceptionHolder;
import org.saxstack.parser.SaxStackParser;
import org.saxstack.parser.XmlNode;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DataSourceRuleAccessor {
    private final SourceRulesMosProvider sourceRulesMosProvider;
    /**
     * Data provider MOs whose type is mixed source or source setting, filtered once in the
     * constructor; the public lookups by id or by filter search only this list, not the provider's
     * full set.
     */
    private final MoList dataSourceMos;

    public DataSourceRuleAccessor(SourceRulesMosProvider sourceRulesMosProvider) {
        this.sourceRulesMosProvider = sourceRulesMosProvider;
        this.dataSourceMos = getDataSourceWithRuleMos();
    }

    /**
     * Parses the rules of each cached MO matched by the mixed-sources filter from
     * TDataProviderType, giving one definition per MO in list order.
     */
    public List<SourceRuleDefinition> getSourceRuleDefinitions(TechnicalMessageHandler messageHandler) {
        return getSourceRuleDefinitionsWithFilter(TDataProviderType.getMixedSourcesMoFilter(), messageHandler);
    }

    /**
     * Narrows the cached MOs to the given ids; an id that belongs to a data provider of another
     * type, or to no MO, simply yields no definition.
     */
    public List<SourceRuleDefinition> getSourceRuleDefinitions(List<Integer> mixedSourceIds, TechnicalMessageHandler messageHandler) {
        return getSourceRuleDefinitionsWithFilter(new InMoFilter(TDataProviderType.ID, mixedSourceIds), messageHandler);
    }

    /**
     * Returns InstrumentGroup.NULL both when the id is not among the cached mixed-source and
     * source-setting MOs and when its rules hold no instrument group; missing rules also log the
     * warning from getRulesSetting.
     */
    public InstrumentGroup getDefinitionFromView(int viewId, TechnicalMessageHandler messageHandler) {
        ManagedObject viewMo = dataSourceMos.findMo(TDataProviderType.ID, viewId);
        if (viewMo == null) {
            return InstrumentGroup.NULL;
        } else {
            SourceRuleSetting sourceRuleSetting = getRulesSetting(messageHandler, viewMo);
            List<InstrumentGroupDefinition> definitions = sourceRuleSetting.getDefinitions();
            if (definitions.isEmpty()) {
                return InstrumentGroup.NULL;
            } else {
                // Only the first parsed instrument group is returned; later groups in the same
                // rules text are ignored here.
                return definitions.get(0);
            }
        }
    }

    /**
     * Parses the RULES field of one data provider MO; the MO's ID becomes the mixed source or view
     * id of each definition built, and each call uses a fresh root node, so results from different
     * MOs never mix.
     */
    public SourceRuleSetting getRulesSetting(TechnicalMessageHandler messageHandler, ManagedObject sourceMo) {
        String rules = sourceMo.get(TDataProviderType.RULES);
        if (StringUtils.isEmptyString(rules)) {
            messageHandler.log(Message.warning("msg.instrument.integration.mixedSourceOrSourceSetting.missingRules")
                    .set("DATA_SOURCE_CODE", sourceMo.get(TDataProviderType.EXT_CODE)));
            // An empty setting, with no definitions and no instrument group rule settings, lets
            // callers iterate without null checks.
            return new SourceRuleSetting();
        }

        rules = StringUtils.escapeForSaxParser(rules);

        DataProviderRootXmlNode rootNode = new DataProviderRootXmlNode(sourceRulesMosProvider, sourceMo);
        // Parsing fills rootNode through its child nodes; by the time parse returns, each
        // completed instrumentGroup element has appended its definition.
        SaxStackParser.parse(newSaxParser(), rootNode, new StringReader(rules));

        return rootNode.getSourceRuleSetting();
    }

    /**
     * Builds a Xerces parser that neither resolves external general or parameter entities nor
     * loads an external DTD, so the rules string is read without fetching anything outside it.
     */
    private static SAXParser newSaxParser() {
        SAXParser parser = new SAXParser();
        try {
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            // Xerces supports these features; keep the parser defaults otherwise
        }
        return parser;
    }

    /**
     * Get the codes referenced by the rules of the source, without the expert filter
     *
     * @return Map of the target code field to the set of referenced codes
     */
    public Map<StringField, Set<String>> getAllDependenciesMosExcludingExpertFilter(ManagedObject sourceMo) {
        Map<StringField, Set<String>> mos = new HashMap<>();
        // TechnicalMessageHandler.NULL is passed, so a source without rules yields an empty map
        // rather than a warning. Codes are collected as written in the XML, whether or not a
        // matching MO exists. For example, two groups with defaultSource SRC_A plus a field with
        // source SRC_B give {TDataProviderType.EXT_CODE: {SRC_A, SRC_B}}.
        SourceRuleSetting rulesSetting = getRulesSetting(TechnicalMessageHandler.NULL, sourceMo);
        for (InstrumentGroupRuleSetting definition : rulesSetting.getInstrumentGroupRuleSettings()) {
            addDependancy(mos, definition.getDefaultSource(), TDataProviderType.EXT_CODE);
            addDependancy(mos, definition.getDynamicDefaultSource(), TDataProviderType.EXT_CODE);

            for (FieldRuleSetting ruleSetting : definition.getFieldSettings()) {
                addDependancy(mos, ruleSetting.getIndicatorCode(), TIndicatorTypeType.EXT_CODE);
                addDependancy(mos, ruleSetting.getTypogenCode(), TTypogenTypeType.EXT_CODE);
                addDependancy(mos, ruleSetting.getSourceCode(), TDataProviderType.EXT_CODE);
            }
        }
        return mos;
    }

    /**
     * Null or empty codes are skipped; the set kept for each target field drops duplicates.
     */
    private void addDependancy(final Map<StringField, Set<String>> mos, final String code, final StringField targetField) {
        if (StringUtils.isNotEmpty(code)) {
            mos.computeIfAbsent(targetField, integerField -> new HashSet<>()).add(code);
        }
    }

    /**
     * The filter applies on top of the cached mixed-source and source-setting list, so it can
     * narrow that list but never widen it.
     */
    private List<SourceRuleDefinition> getSourceRuleDefinitionsWithFilter(MoFilter moFilter, TechnicalMessageHandler messageHandler) {
        MoList mixedSourceMos = dataSourceMos.filter(moFilter);
        List<SourceRuleSetting> sourceRuleSettings = getRulesSettings(messageHandler, mixedSourceMos);
        return sourceRuleSettings.stream().map(SourceRuleDefinition::new).collect(Collectors.toList());
    }

    /**
     * Keeps input order; each MO adds one setting, empty ones included.
     */
    private List<SourceRuleSetting> getRulesSettings(TechnicalMessageHandler messageHandler, Collection<ManagedObject> sourceMos) {
        List<SourceRuleSetting> sourceSettings = new ArrayList<>();
        for (ManagedObject sourceMo : sourceMos) {
            sourceSettings.add(getRulesSetting(messageHandler, sourceMo));
        }
        return sourceSettings;
    }

    /**
     * OrFilter keeps an MO whose DATA_PROVIDER_TYPE_ID equals either the mixed source type id or
     * the source setting type id.
     */
    private MoList getDataSourceWithRuleMos() {
        return sourceRulesMosProvider.getAllDataProviderMos().filter(new OrFilter(
                new MoFieldFilter(TDataProviderType.DATA_PROVIDER_TYPE_ID, TDataProviderTypeType.DataProviderType.MO_MIXED_SOURCE.getId()),
                new MoFieldFilter(TDataProviderType.DATA_PROVIDER_TYPE_ID, TDataProviderTypeType.DataProviderType.MO_SOURCE_SETTING.getId())));
    }

    /**
     * Top of the parse tree: only a rules element is handled here, with its name and code
     * attributes stored on the setting; any other element falls to DefaultXmlNode.
     */
    private static class DataProviderRootXmlNode extends DefaultXmlNode {
        private final SourceRulesMosProvider sourceRulesMosProvider;
        private final ManagedObject sourceMo;
        private final SourceRuleSetting sourceRuleSetting = new SourceRuleSetting();
        /**
         * Taken once from the setting and passed down, so that group nodes append their
         * definitions to this list.
         */
        private final List<InstrumentGroupDefinition> instrumentGroupDefinitions = sourceRuleSetting.getDefinitions();

        private DataProviderRootXmlNode(SourceRulesMosProvider sourceRulesMosProvider, ManagedObject sourceMo) {
            this.sourceRulesMosProvider = sourceRulesMosProvider;
            this.sourceMo = sourceMo;
        }

        @Override
        public XmlNode getSubNode(final String childName, final Attributes xmlAttrs) {
            if ("rules".equals(childName)) {
                sourceRuleSetting.setName(xmlAttrs.getValue("name"));
                sourceRuleSetting.setCode(xmlAttrs.getValue("code"));
                return new DataProviderRulesXmlNode(sourceRulesMosProvider, instrumentGroupDefinitions, sourceMo, sourceRuleSetting);
            }
            return super.getSubNode(childName, xmlAttrs);
        }

        SourceRuleSetting getSourceRuleSetting() {
            return sourceRuleSetting;
        }
    }

    /**
     * Handles instrumentGroup elements under rules. For each one it resolves the default sources,
     * starts a new definition builder and records the raw attributes in an
     * InstrumentGroupRuleSetting.
     */
    private static class DataProviderRulesXmlNode extends DefaultXmlNode {
        private final SourceRulesMosProvider sourceRulesMosProvider;
        private final List<InstrumentGroupDefinition> instrumentGroupDefinitions;
        private final ManagedObject mainSourceMo;
        private final SourceRuleSetting sourceRuleSetting;
        /**
         * Replaced at the start of each instrumentGroup element and handed to that group's node,
         * so each group builds into its own builder.
         */
        private InstrumentGroupDefinitionBuilder instrumentGroupDefinitionBuilder;

        private DataProviderRulesXmlNode(SourceRulesMosProvider sourceRulesMosProvider, List<InstrumentGroupDefinition> instrumentGroupDefinitions
                , ManagedObject mainSourceMo, SourceRuleSetting sourceRuleSetting) {
            this.sourceRulesMosProvider = sourceRulesMosProvider;
            this.instrumentGroupDefinitions = instrumentGroupDefinitions;
            this.mainSourceMo = mainSourceMo;
            this.sourceRuleSetting = sourceRuleSetting;
        }

        @Override
        public XmlNode getSubNode(final String childName, final Attributes xmlAttrs) throws ExceptionHolder {
            if ("instrumentGroup".equals(childName)) {
                // Default sources are resolved only among data providers that are not source
                // settings; a code with no match leaves the builder's id unset, while the raw code
                // is still recorded below.
                MoList allNotSourceSettingSourceMos = sourceRulesMosProvider.getAllDataProviderMos().filter(TDataProviderType.getNotSourceSettingMoFilter());
                String defaultSourceCode = xmlAttrs.getValue("defaultSource");
                String dynamicDefaultSourceCode = xmlAttrs.getValue("dynamicDefaultSource");

                ManagedObject defaultSourceMo = null;
                if (StringUtils.isNotEmpty(defaultSourceCode)) {
                    defaultSourceMo = allNotSourceSettingSourceMos.findMo(TDataProviderType.EXT_CODE, defaultSourceCode);
                }
                ManagedObject dynamicDefaultSourceMo = null;
                if (StringUtils.isNotEmpty(dynamicDefaultSourceCode)) {
                    dynamicDefaultSourceMo = allNotSourceSettingSourceMos.findMo(TDataProviderType.EXT_CODE, dynamicDefaultSourceCode);
                }

                // Must run first, because it creates the builder that the two following setters
                // write to; reordering would write into the previous group's builder, or hit null
                // for the first group.
                setMixedSourceIdOrViewId();
                setDefaultsourceId(defaultSourceMo);
                setDynamicDefaultsourceId(dynamicDefaultSourceMo);

                InstrumentGroupRuleSetting instrumentGroupRuleSetting = new InstrumentGroupRuleSetting();
                instrumentGroupRuleSetting.setCode(xmlAttrs.getValue("code"));
                instrumentGroupRuleSetting.setDefaultSource(defaultSourceCode);
                instrumentGroupRuleSetting.setDynamicDefaultSource(dynamicDefaultSourceCode);

                // Order is set only when the attribute is non-empty and getInteger returns a
                // value; for example, order="3" sets 3, while a missing attribute leaves the
                // setting's own default.
                String order = xmlAttrs.getValue("order");
                Integer integerOrder = IntegerUtils.getInteger(order);
                if (StringUtils.isNotEmpty(order) && integerOrder != null) {
                    instrumentGroupRuleSetting.setOrder(integerOrder);
                }

                // The rule setting is registered when the element opens, but the definition is
                // only added in the group node's complete, after its filter and fields have been
                // read.
                sourceRuleSetting.addInstrumentGroupRuleSetting(instrumentGroupRuleSetting);
                return new DataProviderInstrumentGroupXmlNode(
                        sourceRulesMosProvider, instrumentGroupDefinitionBuilder, instrumentGroupDefinitions, instrumentGroupRuleSetting, mainSourceMo);
            }
            return super.getSubNode(childName, xmlAttrs);
        }

        private void setDefaultsourceId(final ManagedObject defaultSourceMo) {
            if (defaultSourceMo != null) {
                instrumentGroupDefinitionBuilder.setDefaultSourceId(defaultSourceMo.get(TDataProviderType.ID));
            }
        }

        private void setMixedSourceIdOrViewId() {
            instrumentGroupDefinitionBuilder = InstrumentGroupDefinitionBuilder.init()
                    .setMixedSourceIdOrViewId(mainSourceMo.get(TDataProviderType.ID));
        }

        private void setDynamicDefaultsourceId(final ManagedObject dynamicDefaultSourceMo) {
            if (dynamicDefaultSourceMo != null) {
                instrumentGroupDefinitionBuilder.setDynamicDefaultSourceId(dynamicDefaultSourceMo.get(TDataProviderType.ID));
            }
        }
    }

    /**
     * Handles the children of one instrumentGroup element and, on completion, builds and stores
     * that group's definition.
     */
    private static class DataProviderInstrumentGroupXmlNode extends DefaultXmlNode {
        private final SourceRulesMosProvider sourceRulesMosProvider;
        private final InstrumentGroupDefinitionBuilder instrumentGroupDefinitionBuilder;
        private final List<InstrumentGroupDefinition> instrumentGroupDefinitions;
        private final InstrumentGroupRuleSetting instrumentGroupRuleSetting;
        private final ManagedObject mainSourceMo;
        /**
         * Holds the copied filter element; stays null when the group has no filter child.
         */
        private XmlCopy xmlCopy;

        private DataProviderInstrumentGroupXmlNode(SourceRulesMosProvider sourceRulesMosProvider, InstrumentGroupDefinitionBuilder instrumentGroupDefinitionBuilder
                , List<InstrumentGroupDefinition> instrumentGroupDefinitions, InstrumentGroupRuleSetting instrumentGroupRuleSetting, ManagedObject mainSourceMo) {
            this.sourceRulesMosProvider = sourceRulesMosProvider;
            this.instrumentGroupDefinitionBuilder = instrumentGroupDefinitionBuilder;
            this.instrumentGroupDefinitions = instrumentGroupDefinitions;
            this.instrumentGroupRuleSetting = instrumentGroupRuleSetting;
            this.mainSourceMo = mainSourceMo;
        }

        @Override
        public XmlNode getSubNode(final String childName, final Attributes xmlAttrs) throws ExceptionHolder {
            // The filter element is captured as raw XML through XmlCopy, so this node tree does
            // not interpret its contents while parsing.
            if ("filter".equals(childName)) {
                xmlCopy = new XmlCopy(childName, xmlAttrs);
                xmlCopy.getNode();
                return xmlCopy.getNode();
            }
            if ("fields".equals(childName)) {
                return new DataProviderSpecificFieldsXmlNode(
                        sourceRulesMosProvider, instrumentGroupDefinitionBuilder, instrumentGroupRuleSetting, mainSourceMo);
            }
            return super.getSubNode(childName, xmlAttrs);
        }

        @Override
        public void complete() throws ExceptionHolder {
            // When a filter was captured, the expert filter is parsed only if
            // XmlExpertFilterParser.isDefined accepts the XML; otherwise null is set on the
            // builder and no filter text is stored on the rule setting.
            if (xmlCopy != null && xmlCopy.getXml() != null) {
                XmlFilterParser.ExpertFilter expertFilter = null;
                try {
                    String xmlExpertFilter = xmlCopy.getXml();
                    if (XmlExpertFilterParser.isDefined(xmlExpertFilter)) {
                        expertFilter = XmlFilterParser.getFilter(xmlExpertFilter);
                        instrumentGroupRuleSetting.setFilter(xmlExpertFilter);
                    }
                } catch (final Exception e) {
                    // Any failure falls back to ExpertFilter.NONE instead of aborting the rules
                    // parsing; setFilter is then not reached, so the raw XML is not kept on the
                    // rule setting.
                    expertFilter = XmlFilterParser.ExpertFilter.NONE;
                }
                instrumentGroupDefinitionBuilder.setExpertFilter(expertFilter);
            }
            // Added whether or not a filter or fields child was present, so each completed
            // instrumentGroup contributes one definition.
            instrumentGroupDefinitions.add(instrumentGroupDefinitionBuilder.createInstrumentGroupDefinition());
        }
    }

    /**
     * Handles the fields element of one group: the constructor creates a container for the main
     * source and attaches it to the group's builder, and each field child adds specific-source
     * entries to that container.
     */
    private static class DataProviderSpecificFieldsXmlNode extends DefaultXmlNode {
        private final SourceRulesMosProvider sourceRulesMosProvider;
        private final InstrumentGroupRuleSetting instrumentGroupRuleSetting;
        private final TypogenAndIndicatorContainer typogenAndIndicatorContainer;

        private DataProviderSpecificFieldsXmlNode(SourceRulesMosProvider sourceRulesMosProvider
                , InstrumentGroupDefinitionBuilder instrumentGroupDefinitionBuilder, InstrumentGroupRuleSetting instrumentGroupRuleSetting, ManagedObject mainSourceMo) {
            this.sourceRulesMosProvider = sourceRulesMosProvider;
            this.instrumentGroupRuleSetting = instrumentGroupRuleSetting;
            this.typogenAndIndicatorContainer = new TypogenAndIndicatorContainer(mainSourceMo, sourceRulesMosProvider.getAllTypogenTypeMos());
            instrumentGroupDefinitionBuilder.setTypogenAndIndicatorContainer(this.typogenAndIndicatorContainer);
        }

        @Override
        public XmlNode getSubNode(final String childName, final Attributes xmlAttrs) {
            // The field setting keeps the raw source, typogen and indicator codes even when none
            // of them resolves to an MO.
            if ("field".equals(childName)) {
                FieldRuleSetting fieldRuleSetting = new FieldRuleSetting();
                String sourceCode = xmlAttrs.getValue("source");
                String typogenCode = xmlAttrs.getValue("typogen");
                String indicatorCode = xmlAttrs.getValue("indicator");

                fieldRuleSetting.setSourceCode(sourceCode);
                fieldRuleSetting.setTypogenCode(typogenCode);
                fieldRuleSetting.setIndicatorCode(indicatorCode);
                // Unlike the group defaults, the field source is looked up among all data
                // providers, source settings included; without a match, neither a typogen nor an
                // indicator mapping is added.
                ManagedObject sourceMo = sourceRulesMosProvider.getAllDataProviderMos().filter(TDataProviderType.EXT_CODE, sourceCode).getFirstOrNull();
                if (sourceMo != null) {
                    ManagedObject typogenMo = sourceRulesMosProvider.getAllTypogenTypeMos().findMo(TTypogenTypeType.EXT_CODE, typogenCode);
                    int specificSourceId = sourceMo.get(TDataProviderType.ID);
                    // Typogen and indicator are handled independently: for example, a field with a
                    // known source and typogen but an unknown indicator adds only the
                    // typogen-to-source entry.
                    if (typogenMo != null) {
                        int typogenTypeId = typogenMo.get(TTypogenTypeType.ID);
                        typogenAndIndicatorContainer.addSpecificSourceByTypogen(typogenTypeId, specificSourceId);
                    }
                    // A found indicator type is indexed twice, by its id and by the indicator
                    // field that TIndicatorTypeType derives from the MO, both pointing to the same
                    // source id.
                    ManagedObject indicatorTypeMo = sourceRulesMosProvider.getAllIndicatorTypeMos().filter(TIndicatorTypeType.EXT_CODE, indicatorCode).getFirstOrNull();
                    if (indicatorTypeMo != null) {
                        int indicatorTypeId = indicatorTypeMo.get(TIndicatorTypeType.ID);
                        typogenAndIndicatorContainer.addSpecificSourceByIndicatorType(indicatorTypeId, specificSourceId);
                        typogenAndIndicatorContainer.addSpecificSourceByIndicatorField(TIndicatorTypeType.getIndicatorField(indicatorTypeMo), specificSourceId);
                    }
                }
                instrumentGroupRuleSetting.addFieldSetting(fieldRuleSetting);
            }
            // Every child, field included, is then passed on to DefaultXmlNode's own handling.
            return super.getSubNode(childName, xmlAttrs);
        }
    }
}
