/*
 * Shows the instrument filter panel for a data-check rule and picks the filter-panel builder from
 * the rule type's ID. The constructor stores the rule type and MoSet, builds the layout, and then
 * applies the filter held in the given field. createLayout chooses one of seven type-specific
 * builders, each created with read-only set to false. completeFilterPanelBuilder then sets the
 * builder's source, fills its instrument menus, creates the panel and places it in the centre of
 * the border layout.
 */
package com.brabetor.client.checks.instrument.settings.panel;

import com.brabetor.client.components.instrument.filterPanel.InstrumentFilterPanel;
import com.brabetor.client.components.instrument.filterPanel.InstrumentMenuFilter;
import com.brabetor.core.exception.NotYetImplementedException;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.filter.MoFilterPanel;
import com.brabetor.gui.mo.filter.MoFilterPanelBuilder;
import com.brabetor.gui.mo.filter.SourceProvider;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.instrument.checks.TInstrumentCheckRuleTypeType;

import java.awt.BorderLayout;

public class DataCheckInstrumentFilterPanel extends InstrumentFilterPanel {

    private final MoSet moSet;
    private final ManagedObject checkRuleType;

    public DataCheckInstrumentFilterPanel(StringField filterField, MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, MoFilterPanel.Type type,
                                          FilterChoice choice, SourceProvider sourceProvider, ManagedObject checkRuleType) {
        super(selectionHandler, moAccess, moSet, type, choice, sourceProvider);
        // Both fields are assigned before createLayout is called below, because createLayout reads
        // checkRuleType to choose the builder and passes moSet into that builder.
        this.moSet = moSet;
        this.checkRuleType = checkRuleType;
        createLayout();
        // The filter from filterField is applied to the selection handler and MoSet only after
        // createLayout has created and added the filter panel.
        updateMoSetWithXmlFilter(filterField, selectionHandler, moSet);
    }

    @Override
    protected void createLayout() {
        // The rule type's ID selects the builder, and every listed case follows the same steps:
        // build a type-specific builder on the shared XML filter change and MoAccess with
        // read-only false, then finish it in completeFilterPanelBuilder.
        switch (checkRuleType.get(TInstrumentCheckRuleTypeType.ID)) {
            case TInstrumentCheckRuleTypeType.STATIC_PRESENCE:
                MoFilterPanelBuilder staticPresenceFilterPanelBuilder = new StaticPresenceMoFilterPanelBuilder(xmlFilterChange, moPanelContext.getMoAccess(), false, moSet);
                completeFilterPanelBuilder(staticPresenceFilterPanelBuilder);
                break;
            case TInstrumentCheckRuleTypeType.STATIC_CHARACTERISTICS_CHANGE:
                MoFilterPanelBuilder staticCharacteristicsFilterPanelBuilder = new StaticCharacteristicsMoFilterPanelBuilder(xmlFilterChange, moPanelContext.getMoAccess(), false, moSet);
                completeFilterPanelBuilder(staticCharacteristicsFilterPanelBuilder);
                break;
            case TInstrumentCheckRuleTypeType.STATIC_ACROSS_ONE_CRITERIA:
                MoFilterPanelBuilder acrossOneCriteriaMoFilterPanelBuilder = new StaticAcrossOneCriteriaMoFilterPanelBuilder(xmlFilterChange, moPanelContext.getMoAccess(), false, moSet);
                completeFilterPanelBuilder(acrossOneCriteriaMoFilterPanelBuilder);
                break;
            case TInstrumentCheckRuleTypeType.STATIC_ACROSS_SOURCES:
                MoFilterPanelBuilder acrossSourcesMoFilterPanelBuilder = new StaticAcrossSourcesMoFilterPanelBuilder(xmlFilterChange, moPanelContext.getMoAccess(), false, moSet);
                completeFilterPanelBuilder(acrossSourcesMoFilterPanelBuilder);
                break;
            case TInstrumentCheckRuleTypeType.STATIC_CONDITIONAL_RULE:
                MoFilterPanelBuilder staticConditionalRuleMoFilterPanelBuilder = new StaticConditionalRuleMoFilterPanelBuilder(xmlFilterChange, moPanelContext.getMoAccess(), false, moSet);
                completeFilterPanelBuilder(staticConditionalRuleMoFilterPanelBuilder);
                break;
            case TInstrumentCheckRuleTypeType.DYNAMIC_PRESENCE:
                MoFilterPanelBuilder dynamicPresenceFilterPanelBuilder = new DynamicPresenceMoFilterPanelBuilder(xmlFilterChange, moPanelContext.getMoAccess(), false, moSet);
                completeFilterPanelBuilder(dynamicPresenceFilterPanelBuilder);
                break;
            case TInstrumentCheckRuleTypeType.DYNAMIC_SPIKE:
                MoFilterPanelBuilder dynamicSpikeFilterPanelBuilder = new DynamicSpikeMoFilterPanelBuilder(xmlFilterChange, moPanelContext.getMoAccess(), false, moSet);
                completeFilterPanelBuilder(dynamicSpikeFilterPanelBuilder);
                break;
            default:
                // Any ID without a case above stops construction with NotYetImplementedException,
                // whose message carries the ID, so no filter panel is created or added.
                throw new NotYetImplementedException("TInstrumentCheckRuleTypeType with id " + checkRuleType.get(TInstrumentCheckRuleTypeType.ID));
        }

    }

    /**
     * Finishing step shared by every builder: the source is set and the menus are filled before
     * createFilterPanel, because the builder hands its source provider and first-level menu items
     * to the panel at that call.
     */
    private void completeFilterPanelBuilder(MoFilterPanelBuilder moFilterPanelBuilder) {
        moFilterPanelBuilder.withSource(sourceProvider);
        InstrumentMenuFilter.build(choice, moFilterPanelBuilder, moPanelContext,
                typogenTypeManager, instrFreeIndicatorsTypeManager, instrExternalCodesTypeManager);
        // The created panel replaces the inherited filterPanel field and is then added at
        // BorderLayout.CENTER, so this component's layout has to be a BorderLayout.
        filterPanel = moFilterPanelBuilder.createFilterPanel(BrabetorTypesRepository.get(), type);
        filterPanel.setName("filterPanel");
        add(filterPanel, BorderLayout.CENTER);
        setName("instrumentFilterPanel");
    }


}
