/*
 * Keeps a panel's MoSet in step with the rule settings of the selected data source. Selecting a
 * source loads its SourceRuleSetting and rebuilds the instrument-group MOs from it. Selecting a
 * group rebuilds the static and dynamic field MOs from that group's field settings. commit copies
 * the edited MOs back into the settings and writes them as XML to the source MO's RULES field.
 * Shared state is the current setting, the current group setting, the current source MO and the
 * current group key, plus code-to-MO lookup maps built once at construction. The creation
 * listeners read the current group's code, so a group setting must be selected before field MOs
 * are created.
 */
package com.brabetor.client.datamgt.source.model;

import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.source.rules.DataSourceRuleAccessor;
import com.brabetor.metamodel.source.rules.SourceRulesMosProvider;
import com.brabetor.metamodel.source.rules.xml.FieldRuleSetting;
import com.brabetor.metamodel.source.rules.xml.InstrumentGroupRuleSetting;
import com.brabetor.metamodel.source.rules.xml.SourceRuleSetting;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public final class SourceManagementModel {
    /**
     * A static counter shared by every instance of this model. Each group MO created in
     * initInstrumentGroups takes the next value, so a reload within the process does not reuse an
     * earlier group key.
     */
    private static final AtomicInteger INSTRUMENT_GROUP_ID = new AtomicInteger(1);
    /**
     * Maps EXT_CODE to the provider MO, excluding source settings. initStaticDynamicData uses it
     * to resolve the source codes stored in field rule settings. If two MOs share a code, the one
     * put last wins.
     */
    private final Map<String, ManagedObject> dataSourceCodeToMo = new HashMap<>();
    private final Map<String, ManagedObject> typogenCodeToMo = new HashMap<>();
    private final Map<String, ManagedObject> indicatorCodeToMo = new HashMap<>();
    private final MoPanelContext panelContext;
    /**
     * Stays null until a source is selected. After that it is the setting that commit serializes.
     */
    private SourceRuleSetting currentSourceRuleSetting;
    /**
     * The group whose fields are shown and written back. selectSourceSetting points it at the
     * first group, and selectInstrumentGroup changes it.
     */
    private InstrumentGroupRuleSetting instrumentGroupRuleSetting;
    /**
     * commit does nothing while this is null.
     */
    private ManagedObject currentSourceMo;
    /**
     * Key of the selected group's MO in the MoSet. deleteInstrumentGroup sets it to null, which
     * makes commit skip the group field update.
     */
    private Key currentInstrumentGroupKey;

    public SourceManagementModel(final MoPanelContext panelContext) {
        this.panelContext = panelContext;
        MoSet moSet = panelContext.getMoSet();

        // Fills derived columns on field MOs created after construction, tagging each with the
        // current group's code.
        moSet.addCreationChangeListener(StaticDataFieldType.INSTANCE, mo -> {
            updateMoStaticFields(moSet, mo, instrumentGroupRuleSetting.getCode());
        });

        moSet.addCreationChangeListener(DynamicDataFieldType.INSTANCE, mo -> {
            updateMoDynamicFields(moSet, mo, instrumentGroupRuleSetting.getCode());
        });

        // Runs after the listeners are registered. It reads the MoSet only once, so providers,
        // indicators or typogens added later are absent from the maps.
        init();
    }

    public Key getCurrentInstrumentGroupKey() {
        return currentInstrumentGroupKey;
    }

    private void init() {
        // manage mo betwen ext_code and esk to easily merge data
        MoList allSources = panelContext.getMoSet().getAll(TDataProviderType.INSTANCE);
        for (ManagedObject sourceMo : allSources) {
            // Source settings are left out, so only plain providers are listed by getDataSourceMos
            // and used to resolve field source codes.
            if (!TDataProviderType.isSourceSetting(sourceMo)) {
                dataSourceCodeToMo.put(sourceMo.get(TDataProviderType.EXT_CODE), sourceMo);
            }
        }

        MoList allIndicators = panelContext.getMoSet().getAll(TIndicatorTypeType.INSTANCE);
        // Indicators and typogens are keyed by EXT_CODE to match the codes stored in
        // FieldRuleSetting.
        allIndicators.forEach(mo -> indicatorCodeToMo.put(mo.get(TIndicatorTypeType.EXT_CODE), mo));
        MoList allTypogen = panelContext.getMoSet().getAll(TTypogenTypeType.INSTANCE);
        allTypogen.forEach(mo -> typogenCodeToMo.put(mo.get(TTypogenTypeType.EXT_CODE), mo));
    }

    /**
     * Load rules and init model.
     */
    public void selectSourceSetting(ManagedObject sourceMo) {
        // Committing first writes pending edits for the previously selected source into its own
        // RULES field before currentSourceRuleSetting is replaced.
        commit();
        if (TDataProviderType.isSourceSetting(sourceMo)) {
            // Missing rules load as an empty setting, given one blank instrument group, so the
            // previous source's settings are never kept for this one.
            currentSourceRuleSetting = loadRulesSetting(sourceMo);
            if (currentSourceRuleSetting.getInstrumentGroupRuleSettings().isEmpty()) {
                currentSourceRuleSetting.addInstrumentGroupRuleSetting(new InstrumentGroupRuleSetting());
            }
            initInstrumentGroups(false);
        }
        // Runs even when the branch above is skipped, for a source that is not a source setting.
        // This relies on a setting having been loaded earlier, otherwise it throws a
        // NullPointerException.
        instrumentGroupRuleSetting = currentSourceRuleSetting.getFirstInstrumentGroupRuleSetting();
        currentSourceMo = sourceMo;
    }

    /**
     * Unlike selectSourceSetting, this does not commit first and leaves instrumentGroupRuleSetting
     * unchanged, so a group is picked later through selectInstrumentGroup. A source that is not
     * mixed keeps the previous setting and only changes currentSourceMo.
     */
    public void selectMixedSource(ManagedObject sourceMo) {
        if (TDataProviderType.isMixedSource(sourceMo)) {
            currentSourceRuleSetting = loadRulesSetting(sourceMo);
            initInstrumentGroups(true);
        }
        currentSourceMo = sourceMo;
    }

    /**
     * The provider re-reads the three MO types from the MoSet on each call instead of using the
     * maps built in init.
     */
    private SourceRuleSetting loadRulesSetting(ManagedObject sourceMo) {
        return new DataSourceRuleAccessor(new SourceRulesMosProvider() {
            public MoList getAllDataProviderMos() {
                return panelContext.getMoSet().getAll(TDataProviderType.INSTANCE);
            }

            public MoList getAllTypogenTypeMos() {
                return panelContext.getMoSet().getAll(TTypogenTypeType.INSTANCE);
            }

            public MoList getAllIndicatorTypeMos() {
                return panelContext.getMoSet().getAll(TIndicatorTypeType.INSTANCE);
            }
        }).getRulesSetting(TechnicalMessageHandler.NULL, sourceMo);
    }

    /**
     * Clears every group MO, then creates one MO per group setting. Each setting gets its MO key
     * so that commit can find the edited MO later. For a mixed source, code and order are copied,
     * and a blank code becomes a name built from the order: order 3 gives "Instrument Group 3".
     * That name is also stored back in the setting so that selectInstrumentGroup's code match
     * finds it. Otherwise the default source EXT_CODEs are turned into provider IDs. A code that
     * matches no provider leaves the field unset.
     */
    private void initInstrumentGroups(boolean isMixedSource) {
        MoSet moSet = panelContext.getMoSet();
        // first clear model
        moSet.reset(InstrumentGroupType.INSTANCE, Collections.emptyList());

        // if no Unassigned instrument group found, create it
        if (isMixedSource) {
            // Runs before the loop so that an Unassigned group added here also gets an MO.
            addUnassignedGroupIfNeeded();
        }

        // init from previous data
        for (InstrumentGroupRuleSetting setting : currentSourceRuleSetting.getInstrumentGroupRuleSettings()) {
            int currentOrder = setting.getOrder();
            ManagedObject mo = moSet.create(KeyBuilder.createSingle(InstrumentGroupType.INSTANCE, INSTRUMENT_GROUP_ID.getAndIncrement()));
            setting.setAssociateyMoKey(mo.getKey());
            moSet.update(mo.getKey(), InstrumentGroupType.XML_EXPERT_FILTER, setting.getFilter());

            if (isMixedSource) {
                String settingCode = setting.getCode();
                if (StringUtils.isEmptyString(settingCode)) {
                    String newCode = "Instrument Group " + currentOrder;
                    moSet.update(mo.getKey(), InstrumentGroupType.CODE, newCode);
                    setting.setCode(newCode);
                } else {
                    moSet.update(mo.getKey(), InstrumentGroupType.CODE, settingCode);
                }
                moSet.update(mo.getKey(), InstrumentGroupType.ORDER, currentOrder);
            } else {
                if (setting.getDefaultSource() != null) {
                    ManagedObject defaultSemiStaticSourceMo = moSet.find(TDataProviderType.INSTANCE,
                                    TDataProviderType.EXT_CODE, setting.getDefaultSource())
                            .getFirstOrNull();
                    if (defaultSemiStaticSourceMo != null) {
                        moSet.update(mo.getKey(), InstrumentGroupType.DEFAULT_SEMI_STATIC_SOURCE_ID,
                                defaultSemiStaticSourceMo.get(TDataProviderType.ID));
                    }
                }

                if (setting.getDynamicDefaultSource() != null) {
                    ManagedObject defaultDynamicSourceMo = moSet.find(TDataProviderType.INSTANCE,
                                    TDataProviderType.EXT_CODE, setting.getDynamicDefaultSource())
                            .getFirstOrNull();
                    if (defaultDynamicSourceMo != null) {
                        moSet.update(mo.getKey(), InstrumentGroupType.DEFAULT_DYNAMIC_SOURCE_ID,
                                defaultDynamicSourceMo.get(TDataProviderType.ID));
                    }
                }
            }

            // Rebase happens only after every field has been written, so the loaded values are
            // what the MO is rebased to.
            moSet.rebase(mo.getKey());
        }
    }


    /**
     * Scans every group for order 10000, the order this method gives the "Unassigned" group it
     * appends. Because of that check, reloading rules that already hold such a group does not add
     * a second one.
     */
    private void addUnassignedGroupIfNeeded() {
        boolean hasUnassignedGroup = false;
        for (InstrumentGroupRuleSetting setting : currentSourceRuleSetting.getInstrumentGroupRuleSettings()) {
            int currentOrder = setting.getOrder();
            if (currentOrder == 10000) {
                hasUnassignedGroup = true;
            }
        }

        if (!hasUnassignedGroup) {
            InstrumentGroupRuleSetting newInstrumentGroupRuleSetting =
                    new InstrumentGroupRuleSetting();
            newInstrumentGroupRuleSetting.setOrder(10000);
            newInstrumentGroupRuleSetting.setCode("Unassigned");
            currentSourceRuleSetting.addInstrumentGroupRuleSetting(newInstrumentGroupRuleSetting);
        }
    }

    /**
     * Instrument group is changed. Refresh static and dynamic data.
     */
    public void selectInstrumentGroup(ManagedObject instrumentGroupMo) {
        // Matches by code, not by MO key, and the first setting with an equal code wins. If no
        // code matches, nothing changes: the field MOs and the current key stay as they were. The
        // field MOs are rebuilt before the key is updated.
        for (InstrumentGroupRuleSetting setting : currentSourceRuleSetting.getInstrumentGroupRuleSettings()) {
            if (Objects.equals(setting.getCode(), instrumentGroupMo.get(InstrumentGroupType.CODE))) {
                instrumentGroupRuleSetting = setting;
                initStaticDynamicData();
                currentInstrumentGroupKey = instrumentGroupMo.getKey();
                return;
            }
        }
    }

    /**
     * Only the key is switched here. instrumentGroupRuleSetting stays as it was, and commit writes
     * the MO at currentInstrumentGroupKey into whatever setting that field holds. The returned
     * order is the one the setting holds after addInstrumentGroupRuleSetting.
     */
    public int addInstrumentGroup(ManagedObject instrumentGroupMo) {
        InstrumentGroupRuleSetting newSetting = new InstrumentGroupRuleSetting();
        newSetting.setAssociateyMoKey(instrumentGroupMo.getKey());
        newSetting.setCode(instrumentGroupMo.get(InstrumentGroupType.CODE));
        currentSourceRuleSetting.addInstrumentGroupRuleSetting(newSetting);
        currentInstrumentGroupKey = instrumentGroupMo.getKey();
        return newSetting.getOrder();
    }

    /**
     * Filter and field settings are copied from the current group setting, not from any setting of
     * the given MO. Default sources and order are not copied.
     */
    public int duplicateInstrumentGroup(ManagedObject duplicatedInstrumentGroupMo) {
        InstrumentGroupRuleSetting duplicatedSetting = new InstrumentGroupRuleSetting();
        duplicatedSetting.setAssociateyMoKey(duplicatedInstrumentGroupMo.getKey());
        duplicatedSetting.setCode(duplicatedInstrumentGroupMo.get(InstrumentGroupType.CODE));
        duplicatedSetting.setFilter(instrumentGroupRuleSetting.getFilter());
        // Copies the current group's field settings list, so that clearing one group's list in
        // updateFieldRuleSettings leaves the other group's list intact.
        duplicatedSetting.setFieldSettings(new ArrayList<>(instrumentGroupRuleSetting.getFieldSettings()));
        currentSourceRuleSetting.addInstrumentGroupRuleSetting(duplicatedSetting);
        currentInstrumentGroupKey = duplicatedInstrumentGroupMo.getKey();
        return duplicatedSetting.getOrder();
    }

    /**
     * Matches by code as selectInstrumentGroup does. Clearing the associated key before removal
     * means updateSourceRuleSettingGroupOrder would skip this setting if it were still referenced.
     */
    public void deleteInstrumentGroup(ManagedObject instrumentGroupMo) {
        for (InstrumentGroupRuleSetting setting : currentSourceRuleSetting.getInstrumentGroupRuleSettings()) {
            if (Objects.equals(setting.getCode(), instrumentGroupMo.get(InstrumentGroupType.CODE))) {
                setting.setAssociateyMoKey(null);
                currentSourceRuleSetting.removeInstrumentGroupRuleSetting(setting);
                currentInstrumentGroupKey = null;
                return;
            }
        }
    }

    /**
     * Refresh current source settings with ui model data
     */
    public void commit() {
        // Each of these three guards leaves the settings untouched: no source selected, no pending
        // change in the MoSet, or the source MO no longer in the set.
        if (currentSourceMo == null) {
            return;
        }

        MoSet moSet = panelContext.getMoSet();
        if (!moSet.containsChanges()) {
            return;
        }

        ManagedObject updatedSourceMo = moSet.findMo(currentSourceMo.getKey());
        if (updatedSourceMo == null) {
            return;
        }

        // Code and name come from the edited source MO, so a rename in the UI reaches the
        // serialized rules.
        currentSourceRuleSetting.setCode(updatedSourceMo.get(TDataProviderType.EXT_CODE));
        currentSourceRuleSetting.setName(updatedSourceMo.get(TDataProviderType.EXT_NAME));

        // for mixed source update instrument group order from instrument group mos
        updateSourceRuleSettingGroupOrder(updatedSourceMo);

        // Update current instrument group rule
        updateInstrumentGroupFields(updatedSourceMo);

        // update field settings for each instrument group rule
        updateFieldRuleSettings(moSet);

        // push settings to mo xml field
        panelContext.getMoSet().update(updatedSourceMo.getKey(), TDataProviderType.RULES,
                currentSourceRuleSetting.toXml());
    }

    /**
     * Runs only for mixed sources. It copies ORDER from each group's linked MO. A setting with no
     * key, or whose MO is gone, keeps its previous order.
     */
    private void updateSourceRuleSettingGroupOrder(ManagedObject updatedSourceMo) {
        if (!TDataProviderType.isMixedSource(updatedSourceMo)) {
            return;
        }
        List<InstrumentGroupRuleSetting> instrumentGroupRuleSettings = currentSourceRuleSetting.getInstrumentGroupRuleSettings();
        for (InstrumentGroupRuleSetting groupRuleSetting : instrumentGroupRuleSettings) {
            Key associateyMoKey = groupRuleSetting.getAssociateyMoKey();
            if (associateyMoKey == null) {
                continue;
            }
            ManagedObject instrumentGroupMo = panelContext.getMoSet().findMo(associateyMoKey);
            if (instrumentGroupMo == null) {
                continue;
            }

            groupRuleSetting.setOrder(instrumentGroupMo.get(InstrumentGroupType.ORDER));
        }
    }

    /**
     * Copies the selected group MO back into instrumentGroupRuleSetting: the code for mixed
     * sources only, then the filter and both default sources converted from provider IDs to
     * EXT_CODEs. A null ID leaves that default as it was.
     */
    private void updateInstrumentGroupFields(ManagedObject updatedSourceMo) {
        if (currentInstrumentGroupKey == null) {
            return;
        }

        ManagedObject updatedInstrumentGroupMo = panelContext.getMoSet().findMo(currentInstrumentGroupKey);
        if (updatedInstrumentGroupMo != null) {

            if (TDataProviderType.isMixedSource(updatedSourceMo)) {
                instrumentGroupRuleSetting.setCode(updatedInstrumentGroupMo.get(InstrumentGroupType.CODE));
            }

            instrumentGroupRuleSetting.setFilter(updatedInstrumentGroupMo.get(InstrumentGroupType.XML_EXPERT_FILTER));
            setDefaultSource(updatedInstrumentGroupMo.get(InstrumentGroupType.DEFAULT_SEMI_STATIC_SOURCE_ID),
                    instrumentGroupRuleSetting::setDefaultSource);
            setDefaultSource(updatedInstrumentGroupMo.get(InstrumentGroupType.DEFAULT_DYNAMIC_SOURCE_ID),
                    instrumentGroupRuleSetting::setDynamicDefaultSource);

            instrumentGroupRuleSetting.setFilter(updatedInstrumentGroupMo.get(InstrumentGroupType.XML_EXPERT_FILTER));
        }
    }

    /**
     * Resolves the provider by its single-field key from the ID and passes its EXT_CODE to the
     * setter. A null ID means the setter is not called.
     */
    private void setDefaultSource(Integer defaultSourceId, Consumer<String> consumer) {
        if (defaultSourceId != null) {
            ManagedObject defaultSourceMo = panelContext.getMoSet().findMo(KeyBuilder.createSingle(TDataProviderType.INSTANCE, defaultSourceId));
            consumer.accept(defaultSourceMo.get(TDataProviderType.EXT_CODE));
        }
    }

    /**
     * Rebuilds the current group's field list from scratch from every field MO now in the set.
     * Static fields come first, sorted by typogen code, then dynamic fields, sorted by indicator
     * code. Each entry holds the provider's EXT_CODE plus either a typogen code or an indicator
     * code.
     */
    private void updateFieldRuleSettings(MoSet moSet) {
        List<FieldRuleSetting> fieldRuleSettings = instrumentGroupRuleSetting.getFieldSettings();
        fieldRuleSettings.clear();
        moSet.getAll(StaticDataFieldType.INSTANCE)
                .sort(MoSorter.MoSorterWithField.initWithField(StaticDataFieldType.TYPOGEN_TYPE_CODE))
                .forEach(mo -> {
                    FieldRuleSetting fieldRuleSetting = new FieldRuleSetting();
                    ManagedObject datasourceMo = moSet.getMo(KeyBuilder.createSingle(TDataProviderType.INSTANCE,
                            mo.get(StaticDataFieldType.SOURCE_ID)));
                    fieldRuleSetting.setSourceCode(datasourceMo.get(TDataProviderType.EXT_CODE));
                    fieldRuleSetting.setTypogenCode(mo.get(StaticDataFieldType.TYPOGEN_TYPE_CODE));
                    fieldRuleSettings.add(fieldRuleSetting);
                });

        moSet.getAll(DynamicDataFieldType.INSTANCE)
                .sort(MoSorter.MoSorterWithField.initWithField(DynamicDataFieldType.INDICATOR_TYPE_CODE))
                .forEach(mo -> {
                    FieldRuleSetting fieldRuleSetting = new FieldRuleSetting();
                    ManagedObject datasourceMo = moSet.getMo(KeyBuilder.createSingle(TDataProviderType.INSTANCE,
                            mo.get(DynamicDataFieldType.SOURCE_ID)));
                    fieldRuleSetting.setSourceCode(datasourceMo.get(TDataProviderType.EXT_CODE));
                    fieldRuleSetting.setIndicatorCode(mo.get(DynamicDataFieldType.INDICATOR_TYPE_CODE));
                    fieldRuleSettings.add(fieldRuleSetting);
                });
    }

    /**
     * Listeners are paused while the MOs are recreated, and the derived columns are filled by
     * direct calls instead. A setting whose source code is unknown is skipped. If both the
     * indicator and the typogen resolve, the dynamic branch wins.
     */
    private void initStaticDynamicData() {
        MoSet moSet = panelContext.getMoSet();
        moSet.reset(StaticDataFieldType.INSTANCE, Collections.emptyList());
        moSet.reset(DynamicDataFieldType.INSTANCE, Collections.emptyList());
        moSet.pauseListeners();

        // init model from instrument group field settings
        List<FieldRuleSetting> fieldRuleSettings = instrumentGroupRuleSetting.getFieldSettings();
        for (FieldRuleSetting fieldRuleSetting : fieldRuleSettings) {
            ManagedObject sourceMo = dataSourceCodeToMo.get(fieldRuleSetting.getSourceCode());
            ManagedObject indicatorMo = indicatorCodeToMo.get(fieldRuleSetting.getIndicatorCode());
            ManagedObject typogenMo = typogenCodeToMo.get(fieldRuleSetting.getTypogenCode());
            if (sourceMo == null) {
                continue;
            }
            if (indicatorMo != null) {
                // The dynamic MO key is built from the indicator ID, just as static MO keys come
                // from the typogen ID.
                ManagedObject mo = moSet.create(KeyBuilder.createSingle(DynamicDataFieldType.INSTANCE,
                        indicatorMo.get(TIndicatorTypeType.ID)));
                moSet.update(mo.getKey(), DynamicDataFieldType.SOURCE_ID, sourceMo.get(TDataProviderType.ID));


                updateMoDynamicFields(moSet, mo, instrumentGroupRuleSetting.getCode());
                moSet.rebase(mo.getKey());
            } else if (typogenMo != null) {
                ManagedObject mo = moSet.create(KeyBuilder.createSingle(StaticDataFieldType.INSTANCE, typogenMo.get(TTypogenTypeType.ID)));
                moSet.update(mo.getKey(), StaticDataFieldType.SOURCE_ID, sourceMo.get(TDataProviderType.ID));

                updateMoStaticFields(moSet, mo, instrumentGroupRuleSetting.getCode());
                moSet.rebase(mo.getKey());
            }
        }

        moSet.resumeListeners();
    }

    /**
     * Looks up the indicator type by the MO's INDICATOR_TYPE_ID. Table name and column come from
     * the description handler; code and group code are stored as given.
     */
    private void updateMoDynamicFields(MoSet moSet, ManagedObject mo, String instrumentGroupCode) {
        ManagedObject indicatorTypeMo =
                moSet.find(TIndicatorTypeType.INSTANCE, TIndicatorTypeType.ID, mo.get(DynamicDataFieldType.INDICATOR_TYPE_ID))
                        .getFirstOrNull();

        MoDescriptionHandler descriptionHandler = panelContext.getDescriptionHandler();
        moSet.update(mo.getKey(), DynamicDataFieldType.INDICATOR_TABLE,
                descriptionHandler.getName(TIndicatorTypeType.getIndicatorObjectType(indicatorTypeMo)));
        moSet.update(mo.getKey(), DynamicDataFieldType.INDICATOR_COLUMN,
                TIndicatorTypeType.getFieldName(indicatorTypeMo, descriptionHandler));
        moSet.update(mo.getKey(), DynamicDataFieldType.INDICATOR_TYPE_CODE, indicatorTypeMo.get(TIndicatorTypeType.EXT_CODE));
        moSet.update(mo.getKey(), DynamicDataFieldType.INSTRUMENT_GROUP_CODE, instrumentGroupCode);
    }

    /**
     * Looks up the typogen type by TYPOGEN_TYPE_ID. It copies the typogen class ID into GROUP_ID
     * and stores the EXT_CODE and the group code.
     */
    private void updateMoStaticFields(MoSet moSet, ManagedObject mo, String instrumentGroupCode) {
        ManagedObject typogenTypeMo =
                moSet.find(TTypogenTypeType.INSTANCE, TTypogenTypeType.ID,
                        mo.get(StaticDataFieldType.TYPOGEN_TYPE_ID)).getFirstOrNull();
        moSet.update(mo.getKey(), StaticDataFieldType.GROUP_ID, typogenTypeMo.get(TTypogenTypeType.TYPOGEN_CLASS_ID));
        moSet.update(mo.getKey(), StaticDataFieldType.TYPOGEN_TYPE_CODE, typogenTypeMo.get(TTypogenTypeType.EXT_CODE));
        moSet.update(mo.getKey(), StaticDataFieldType.INSTRUMENT_GROUP_CODE, instrumentGroupCode);
    }

    /**
     * Returns a new list on each call, sorted by ManagedObject's natural order. Changing the
     * returned list does not touch the map.
     */
    public ArrayList<ManagedObject> getDataSourceMos() {
        ArrayList<ManagedObject> dataSourceMos = new ArrayList<>(dataSourceCodeToMo.values());
        dataSourceMos.sort(Comparator.naturalOrder());
        return dataSourceMos;
    }

    /**
     * get currently selected data source mo (source setting for a pure source, mixed source for a mixed source).
     * 
     * @return selected mo
     */
    public ManagedObject getSelectedSourceMo() {
        return currentSourceMo;
    }

}
