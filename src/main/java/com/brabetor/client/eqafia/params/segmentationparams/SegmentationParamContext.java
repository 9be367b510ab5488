/*
 * Resolves the current portfolio, segment and group selection into segmentation group parameter
 * objects (AttrUdgroupParamType) held in a MoSet, and answers calculation option lookups for the
 * selected portfolio configuration. Selections come from the MoSelectionHandler, and group-tree
 * navigation, repaint and refresh are passed on to the SegmentationParamFunctor. A parameter is
 * identified by the selected portfolio ID, the selected segment ID and a group ID. Read methods
 * return null or an empty list while a portfolio or segment is unselected, so callers must handle
 * those results.
 */
package com.brabetor.client.eqafia.params.segmentationparams;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.param.AttrUdgroupParamType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TPortfConfigType;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class SegmentationParamContext {

    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private final SegmentationParamFunctor segmentationParamFunctor;
    /**
     * Only stored and returned by its getter; nothing in this class reads it.
     */
    private final boolean isRightReadOnly;

    public SegmentationParamContext(boolean isRightReadOnly, MoSelectionHandler selectionHandler,
                                    MoDescriptionHandler descriptionHandler,
                                    SegmentationParamFunctor segmentationParamFunctor) {
        this.isRightReadOnly = isRightReadOnly;
        this.selectionHandler = selectionHandler;
        this.descriptionHandler = descriptionHandler;
        this.segmentationParamFunctor = segmentationParamFunctor;
    }

    public boolean isRightReadOnly() {
        return isRightReadOnly;
    }

    public MoDescriptionHandler getDescriptionHandler() {
        return descriptionHandler;
    }

    public MoSelectionHandler getSelectionHandler() {
        return selectionHandler;
    }

    /**
     * Returns the last selected MO of the type from the selection handler, which may be null when
     * nothing of that type is selected, as the null checks in the methods below expect.
     */
    public ManagedObject getSelectedGroupMo() {
        return selectionHandler.getLastSelectedMo(UdGroupType.INSTANCE);
    }

    public ManagedObject getSelectedSegmentMo() {
        return selectionHandler.getLastSelectedMo(UdSegmentType.INSTANCE);
    }

    public ManagedObject getSelectedPortfolioMo() {
        return selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
    }

    public void repaintParentGUI() {
        segmentationParamFunctor.repaintUI();
    }

    public MoList getDirectChildren(ManagedObject groupMo) {
        return segmentationParamFunctor.getDirectChildren(groupMo);
    }

    public ManagedObject getParentGroup(ManagedObject currentGroupMo) {
        return segmentationParamFunctor.getParentGroup(currentGroupMo);
    }

    public ManagedObject getGroupParamMo(ManagedObject udGroupMo, ReadOnlyMoSet moSet) {
        // Without a selected portfolio and segment no param key can be built, so null is returned
        // instead of failing while building the key.
        if (getSelectedPortfolioMo() == null || getSelectedSegmentMo() == null) {
            return null;
        }
        // Because the key includes the selected portfolio and segment, one group maps to a
        // different parameter object for each portfolio and segment pair.
        Key key = createGroupParamKey(udGroupMo);
        return moSet.findMo(key);
    }

    /**
     * Like getGroupParamMo, null is returned while no portfolio or segment is selected.
     */
    public ManagedObject findGroupParamMo(ManagedObject groupMo, MoSet moSet) {
        // The MoSet argument is accepted where getGroupParamMo expects a ReadOnlyMoSet.
        return getGroupParamMo(groupMo, moSet);
    }

    /**
     * Get root group for currently selected segment. If there is no segment selected or no matching root group,
     * a null object is returned.
     */
    public ManagedObject getRootGroupMo(MoSet moSet) {
        ManagedObject selectedSegmentMo = getSelectedSegmentMo();
        if (selectedSegmentMo == null) {
            return getRootGroupNullObject(moSet);
        } else {
            // The root group is looked up under the selected segment's own ID, so segment 7
            // resolves to the UdGroup whose key is 7.
            ManagedObject rootGroupMo = moSet.findMo(KeyBuilder.createSingle(UdGroupType.INSTANCE,
                    selectedSegmentMo.get(UdSegmentType.ID)));
            // A missing root group falls back to the placeholder object, so callers get a non-null
            // group either way.
            return rootGroupMo == null ? getRootGroupNullObject(moSet) : rootGroupMo;
        }
    }

    /**
     * Create and reset a null object for root group mo when there is no root mo to be returned by
     * {@link #getRootGroupMo(MoSet)}
     */
    public ManagedObject getRootGroupNullObject(MoSet moSet) {
        // Each call builds a new placeholder group with the fixed ID -10 and the name "no
        // segmentation".
        ManagedObject mo = ManagedObjectBuilder.init(UdGroupType.INSTANCE)
                .set(UdGroupType.ID, -10)
                .set(UdGroupType.EXT_NAME, "no segmentation")
                .getMo();
        // The moSet is reset for the UdGroupType type with a one-element list holding only this
        // placeholder.
        moSet.reset(new ObjectType[]{UdGroupType.INSTANCE}, Collections.singletonList(mo));
        return mo;
    }

    public Set<ManagedObject> getFilteredLeafGroupMos() {
        return segmentationParamFunctor.getLeafBucketFilterMos();
    }

    /**
     * A null group is ignored. An existing parameter is written only when the field value actually
     * changes. Otherwise a new parameter is created under the selection-based key and the field is
     * then set on it.
     */
    public void updateOrCreateGroupParam(ManagedObject groupMo, Field updatedField, Object value, MoSet moSet) {
        if (groupMo == null) {
            return;
        }
        ManagedObject paramMo = getGroupParamMo(groupMo, moSet);
        if (paramMo != null) {
            Object currentValue = paramMo.get(updatedField);
            // Skipping equal values means re-applying the same value issues no update on the
            // moSet.
            if (!Utils.equals(currentValue, value)) {
                moSet.update(paramMo.getKey(), updatedField, value);
            }
        } else {
            Key key = createGroupParamKey(groupMo);
            // The object must exist under the key before update can set a field on it.
            moSet.create(key);
            moSet.update(key, updatedField, value);
        }
    }

    /**
     * Get all {@link AttrUdgroupParamType} objects for currently selected portfolio and segment when an additional
     * custom filter is done on the list.
     */
    public MoList getCurrentGroupParams(MoFilter additionalFilter, MoSet moSet) {
        ManagedObject portfolioMo = getSelectedPortfolioMo();
        ManagedObject segmentMo = getSelectedSegmentMo();
        if (portfolioMo == null || segmentMo == null) {
            return MoList.empty();
        }
        // All three filters must accept an object, so the additional filter can only narrow the
        // current portfolio and segment's parameters.
        return moSet.getAll(AttrUdgroupParamType.INSTANCE,
                new AndFilter(new MoFilter[]{
                        new MoFieldFilter(AttrUdgroupParamType.ATPTF_ID, portfolioMo.get(PortfolioType.ID)),
                        new MoFieldFilter(AttrUdgroupParamType.UD_SEGMENT_ID, segmentMo.get(UdSegmentType.ID)),
                        additionalFilter}));
    }

    /**
     * Returns an empty string when no option value is found. Otherwise it finds the MO of the link
     * field's target type keyed by that value and formats it with that type's stringifier.
     */
    public String getCurrentCalcOptionValueLabel(LinkField calcOptionKey, MoSet moSet) {
        Integer calcOptionValue = getCurrentCalcOptionValue(calcOptionKey, moSet);
        if (calcOptionValue == null) {
            return "";
        }
        ManagedObject calOptionValueMo = moSet.findMo(KeyBuilder
                .createSingle(calcOptionKey.getTargetType(), calcOptionValue));
        return TypeStringifiers.getStringifier(calcOptionKey.getTargetType()).toString(calOptionValueMo, moSet);
    }

    /**
     * Finds the ATTRLinkAttrPtfBenchType link for the selected portfolio and portfolio
     * configuration and takes its calc setting ID. It then passes all CalcOptionValueType objects
     * of that setting to CalcOptionType.getOptionValue for the requested option. Returns null when
     * either selection or the link is missing.
     */
    public Integer getCurrentCalcOptionValue(LinkField calcOptionKey, MoSet moSet) {
        ManagedObject selectedPortfConfigMo = selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE);
        ManagedObject selectedPortfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
        if (selectedPortfMo == null || selectedPortfConfigMo == null) {
            return null;
        }

        final Integer portfId = selectedPortfMo.get(PortfolioType.ID);
        final Integer portfConfigId = selectedPortfConfigMo.get(TPortfConfigType.ID);

        final List<ManagedObject> portfConfigMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE, new MoFilter() {
            @Override
            public boolean accept(ManagedObject portfConfigMo) {
                return Utils.equals(portfConfigMo.get(ATTRLinkAttrPtfBenchType.ATPTF_ID), portfId)
                        && Utils.equals(portfConfigMo.get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID), portfConfigId);
            }
        });
        if (portfConfigMos.isEmpty()) {
            return null;
        }
        // If several links match, only the first one in list order supplies the setting.
        Integer settingId = portfConfigMos.get(0).get(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID);
        return (Integer) CalcOptionType.getOptionValue(calcOptionKey,
                moSet.getAll(CalcOptionValueType.INSTANCE,
                        new MoFieldFilter(CalcOptionValueType.CALC_SETTING_ID, settingId)));
    }

    /**
     * Create a key for a {@link AttrUdgroupParamType} object based on given segmentation group.
     */
    private Key createGroupParamKey(ManagedObject groupMo) {
        // Both selections must be non-null here; getGroupParamMo checks this before calling.
        ManagedObject selectedSegmentMo = getSelectedSegmentMo();
        ManagedObject selectedPortfMo = getSelectedPortfolioMo();
        return KeyBuilder.init(AttrUdgroupParamType.INSTANCE)
                .set(AttrUdgroupParamType.ATPTF_ID, selectedPortfMo.get(PortfolioType.ID))
                .set(AttrUdgroupParamType.UD_SEGMENT_ID, selectedSegmentMo.get(UdSegmentType.ID))
                .set(AttrUdgroupParamType.USER_DEFINED_GROUP_ID, groupMo.get(UdGroupType.ID))
                .getKey();
    }

	/**
	 * Delegates to the functor, like repaintParentGUI.
	 */
	public void refreshTree() {
		segmentationParamFunctor.refreshTree();
	}
}
