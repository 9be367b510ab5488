/*
 * Filters the settings listed under a setting group by the group's dynamic XML filter. Preview
 * sends the XML to a server operation that returns matching setting ids. It then queries those
 * settings and rebuilds the shared MoSet from them, the caller's entity objects and related
 * objects already loaded, and refreshes the view. accept() then keeps only rows whose id is in
 * filteredSettingIds, so nothing shows until a preview has run. The end functor saves the edited
 * XML into the share or non-share filter field of the selected setting group, and initFilter seeds
 * the editor without previewing.
 */
package com.brabetor.client.totalreturn.externalperf.settings.filter;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.types.TotalReturnSettingFrameType;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.client.totalreturn.externalperf.settings.TotalReturnSettingGroupsPanel;
import com.brabetor.client.totalreturn.externalperf.settings.TotalReturnSettingsTablePanel;
import com.brabetor.client.totalreturn.externalperf.settings.TotalReturnSettingsUtils;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.interfaces.totalreturn.operations.TRSettingExpertFilterOperationContext;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.functions.perf.setting.SettingGroupManager;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.SettingGroupType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.resources.IconsResource;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A specific {@link ExpertFilterPanel} that handles filters displayed below a {@link TotalReturnSettingsTablePanel} for a list of settings grouped
 * by a setting group, i.e. in {@link TotalReturnSettingGroupsPanel}
 * as such it manages {@link SettingGroupType#DYNAMIC_FILTER_XML_OTHER} and {@link SettingGroupType#DYNAMIC_FILTER_XML_SHARE} fields
 */
public class DynamicSettingGroupFilterPanel extends ExpertFilterPanel {

    /**
     * Read in accept() for its hide-closed-settings flag.
     */
    private final TotalReturnSettingGroupsPanel parent;
    private final MoSelectionHandler selectionHandler;
    /**
     * Table that receives the missing-filter warning, cleared again once a defined filter is
     * previewed.
     */
    private final TotalReturnSettingsTablePanel dynamicSettingsTablePanel;
    private final TotalReturnSettingFrameType.TotalReturnSettings settingsType;
    /**
     * Objects from the caller that seed the list reloaded into moSet on every preview.
     */
    private final List<ManagedObject> entityMos;

    /**
     * Creates the panel; on end, the filter is stored in the selected {@link SettingGroupType} mo
     */
    public DynamicSettingGroupFilterPanel(final TotalReturnSettingGroupsPanel parent, final MoAccess moAccess, final MoSelectionHandler selectionHandler,
                                          final TotalReturnSettingsTablePanel dynamicSettingsTablePanel, final RefreshFunctor refreshFunctor, final MoSet moSet,
                                          final TotalReturnSettingFrameType.TotalReturnSettings settingsType, final boolean isRightReadOnly, final List<ManagedObject> entityMos) {
        super(null, moAccess, refreshFunctor, moSet, settingsType, isRightReadOnly);
        this.parent = parent;
        this.selectionHandler = selectionHandler;
        this.dynamicSettingsTablePanel = dynamicSettingsTablePanel;
        this.settingsType = settingsType;
        this.entityMos = entityMos;

        // Reads the selected setting group when the functor runs, not at construction, so a group
        // must be selected at that point.
        setEndFunctor(() -> {
            final ManagedObject settingGroupMo = selectionHandler.getLastSelectedMo(SettingGroupType.INSTANCE);
            // Shares store the XML in DYNAMIC_FILTER_XML_SHARE; every other type uses
            // DYNAMIC_FILTER_XML_OTHER.
            if (TotalReturnSettingFrameType.TotalReturnSettings.SHARES == settingsType) {
                moSet.update(settingGroupMo.getKey(), SettingGroupType.DYNAMIC_FILTER_XML_SHARE, getFilterChange());
            } else {
                moSet.update(settingGroupMo.getKey(), SettingGroupType.DYNAMIC_FILTER_XML_OTHER, getFilterChange());
            }
        });
    }

    @Override
    protected JPanel createFilterButtons() {
        final JButton applyButton = createApplyButton();
        final JButton clearButton = createClearButton();

        // Only preview and clear buttons, aligned to the right.
        return GUIGridPanelBuilder.initAnchorRight().add(applyButton).add(clearButton).getFilledPanel();
    }

    /**
     * Create a new button "Preview" which will filter the frame
     */
    @Override
    protected JButton createApplyButton() {
        final JButton applyButton = new JButton(ATRResource.getString("preview"), IconsResource.getImageIcon("preview.icon"));
        final TotalReturnSettingFrameType.TotalReturnSettings settingsType = super.getSettingsType();
        applyButton.addActionListener(e -> {
            final String xmlFilter = filterChange.get();
            // Filter is not defined: show a warning and accept no setting
            if (!SettingGroupManager.DynamicGroup.isDefined(xmlFilter)) {
                final ManagedObject settingGroupMo = selectionHandler.getLastSelectedMo(SettingGroupType.INSTANCE);
                // Null makes accept() reject every row, so an undefined filter shows an empty
                // table plus the warning.
                filteredSettingIds = null;
                final MessageParamStringifier paramStringifier = ClientSideMessageParamStringifier.get(moSet, moAccess.getDescriptionHandler(), BrabetorObjectTypeProvider.get(),
                        moAccess.getLocale());
                dynamicSettingsTablePanel
                        .setWarningMessage(Message.error("msg.externalPerf.noFilterInSettingGroup").set("SETTING_GROUP_NAME", settingGroupMo.get(SettingGroupType.NAME))
                                .format(paramStringifier));
            } else {
                dynamicSettingsTablePanel.setWarningMessage(null);
                // The empty MoList and error dialog go to the operation; errors are reported
                // through a dialog owned by this panel.
                final TRSettingExpertFilterOperationContext context = new TRSettingExpertFilterOperationContext(xmlFilter, settingsType.isForShare(), new MoList(),
                        new MoOperationErrorCallbackDialog(this));
                moAccess.runOperation(context);
                filteredSettingIds = context.getFilteredSettingIds();
            }
            // An empty id list skips the reload and only refreshes, and accept() then rejects
            // every row because no id matches.
            if (filteredSettingIds != null && !filteredSettingIds.isEmpty()) {
                final MoList allMos = new MoList(entityMos);
                // Example: ids [3, 7] fetch settings 3 and 7 from the server, added after the
                // entity objects.
                allMos.addAll(moAccess.runQueries(moAccess.startQuery(TotalReturnSettingType.INSTANCE, Constraints.in(TotalReturnSettingType.ID, filteredSettingIds)).selectAll()));
                final MoList settingMosByOtherEntity;
                // Settings of other entity types already in moSet are carried over so the reset
                // below does not drop them: benchmark and index settings for shares, portfolio
                // share settings otherwise.
                if (TotalReturnSettingFrameType.TotalReturnSettings.SHARES == settingsType) {
                    settingMosByOtherEntity = moSet.getAll(TotalReturnSettingType.INSTANCE,
                            new OrFilter(new MoFilter[] { new MoFieldFilter(TotalReturnSettingType.ENTITY_TYPE_ID, TEntityTypeType.BENCHMARK),
                                    new MoFieldFilter(TotalReturnSettingType.ENTITY_TYPE_ID, TEntityTypeType.INDEX) }));
                } else {
                    settingMosByOtherEntity = moSet.getAll(TotalReturnSettingType.INSTANCE, new MoFieldFilter(TotalReturnSettingType.ENTITY_TYPE_ID, TEntityTypeType.PORTF_SHARE));
                }
                allMos.addAll(settingMosByOtherEntity);
                // Portfolios, share classes, benchmarks and composite indexes currently loaded are
                // re-added for the same reason.
                allMos.addAll(moSet.getAll(PortfolioType.INSTANCE));
                allMos.addAll(moSet.getAll(PortfolioShareClassType.INSTANCE));
                allMos.addAll(moSet.getAll(BenchmarkType.INSTANCE));
                allMos.addAll(moSet.getAll(CompositeIndexType.INSTANCE));
                // Replaces all five listed types at once with the assembled list, so any of them
                // not gathered above disappears from moSet.
                moSet.reset(new ObjectType[] { TotalReturnSettingType.INSTANCE, PortfolioShareClassType.INSTANCE, PortfolioType.INSTANCE, BenchmarkType.INSTANCE, CompositeIndexType.INSTANCE }, allMos);
                refreshFunctor.refresh();
            } else {
                refreshFunctor.refresh();
            }
        });
        applyButton.setName(settingsType + "applyButton");
        return applyButton;
    }

    @Override
    public boolean accept(final ManagedObject settingMo) {
        // No preview has run yet, or the last preview found no defined filter.
        if (filteredSettingIds == null) {
            return false;
        }
        // With hide-closed on, settings rejected by the closing-date check are dropped before the
        // id lookup.
        if (parent.isHideClosedSettings() && !TotalReturnSettingsUtils.filterClosingDateForBenchmarkIndex(moSet, settingMo, settingsType)) {
            return false;
        }
        return filteredSettingIds.contains(settingMo.get(TotalReturnSettingType.ID));
    }

    /**
     * Initializes the dynamic filter
     * @param xmlFilter the xml string of the filter to be initialized
     */
    public void initFilter(final String xmlFilter) {
        // Only loads the XML into the editor, typically the group's stored filter;
        // filteredSettingIds is untouched until Preview is pressed.
        filterChange.init(xmlFilter);
    }

}
