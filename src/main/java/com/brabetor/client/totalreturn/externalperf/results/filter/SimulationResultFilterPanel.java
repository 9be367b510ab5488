/*
 * Filters total-return results by period, currency and valuation type, each picked in a combo box
 * built by ResultFilterUtils and laid out in a titled panel. A private MoSelectionHandler links
 * the parts: the combos are bound to it, accept reads back the last selected object of each type,
 * and a listener per type calls the results refresh functor. refresh rebuilds the period and
 * currency id sets from the results in the MoSet. Because the combos' filters read those same
 * sets, refreshing the combos afterwards narrows their choices to values present in the results.
 */
package com.brabetor.client.totalreturn.externalperf.results.filter;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.typology.internaltypology.TPerfSettingValuationTypeType;
import com.brabetor.tablemodel.restitution.totalreturn.TotalReturnResultsTableType;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

public class SimulationResultFilterPanel
extends JPanel implements MoFilter, TRFilterPanel {

    /**
     * These final sets are captured by the period and currency combo filters, so refilling them in
     * place is what changes the combos' choices.
     */
    private final HashSet<Integer> resultPeriodIds = new HashSet<Integer>();
    private final HashSet<Integer> resultCurrencyIds = new HashSet<Integer>();
    private final MoSet moSet;
    private JMoComboBox periodCombo;
    private JMoComboBox currencyCombo;
    private JMoComboBox valuationTypeCombo;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private JButton clearButton;


    public SimulationResultFilterPanel(MoSet moSet, MoAccess moAccess, final RefreshFunctor resultsRefreshFunctor) {
        this.setLayout(new BorderLayout());

        this.moSet = moSet;

        this.selectionHandler = new MoSelectionHandler();
        this.descriptionHandler = moAccess.getDescriptionHandler();

        // moSet, selectionHandler and descriptionHandler must be assigned first, because the
        // editor factory is built from all three and the row labels come from descriptionHandler.
        createLayout();

        // Creates the clearButton field, wired to clearFilters, which getClearButton hands out.
        createClearButton();

        // Any change of currency, period or valuation type selection asks for the results to be
        // refreshed; the selected object itself is not used.
        selectionHandler.addListener(TCurrencyType.INSTANCE, new MoSingleSelectionListener() {

            @Override
            public void moSelected(ManagedObject shareMo) {
                resultsRefreshFunctor.refresh();
            }
        });

        selectionHandler.addListener(TFrequencyType.INSTANCE, new MoSingleSelectionListener() {

            @Override
            public void moSelected(ManagedObject shareMo) {
                resultsRefreshFunctor.refresh();
            }
        });
        selectionHandler.addListener(TPerfSettingValuationTypeType.INSTANCE, new MoSingleSelectionListener() {

            @Override
            public void moSelected(ManagedObject shareMo) {
                resultsRefreshFunctor.refresh();
            }
        });
    }

    @Override
    public void clearFilters() {
        // An index of -1 leaves each combo with no selected item, which is what isFilterEnabled
        // tests.
        periodCombo.setSelectedIndex(-1);
        currencyCombo.setSelectedIndex(-1);
        valuationTypeCombo.setSelectedIndex(-1);
    }

    @Override
    public boolean isFilterEnabled(){
        // The filter is active as soon as any one combo has a selection.
        return periodCombo.getSelectedItem() != null ||
        currencyCombo.getSelectedItem() != null ||
        valuationTypeCombo.getSelectedItem() != null;
    }

    @Override
    public void refresh(EntitySelectionMode entitySelectionMode, ManagedObject selectedEntityMo, Date beginDate, Date endDate) {
        // The id sets are cleared and refilled from the current results, so the combo choices
        // follow the results as they change.
        resultCurrencyIds.clear();
        resultPeriodIds.clear();
        // Every result adds its currency and frequency ids, and duplicates collapse in the sets,
        // so two results in the same currency yield one currency choice.
        for(ManagedObject resultMo : moSet.getAll(TotalReturnResultsTableType.INSTANCE)){
            // FILTERING currencies
            resultCurrencyIds.add(resultMo.get(TotalReturnResultsTableType.PERF_CURRENCY_ID));
            resultPeriodIds.add(resultMo.get(TotalReturnResultsTableType.FREQUENCY_ID));
        }

        // The combos are refreshed only after the sets are full, so their filters see the new ids.
        // The valuation type combo is refreshed too, although its filter does not use these sets.
        periodCombo.refresh();
        currencyCombo.refresh();
        valuationTypeCombo.refresh();
    }

    @Override
    public boolean accept(ManagedObject resultMo) {
        // Each criterion applies only when a value of that type has been selected; an unselected
        // criterion lets every result through.
        ManagedObject selectedCurrencyMo = selectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE);

        if(selectedCurrencyMo != null){
            // For example, with currency id 3 selected, a result whose PERF_CURRENCY_ID is 5 is
            // rejected here and the remaining checks are skipped.
            Integer currencyId = selectedCurrencyMo.get(TCurrencyType.ID);

            // FILTERING currencies
            if( ! currencyId.equals( resultMo.get(TotalReturnResultsTableType.PERF_CURRENCY_ID)) ){
                return false;
            }
        }

        ManagedObject selectedPeriodMo = selectionHandler.getLastSelectedMo(TFrequencyType.INSTANCE);

        if(selectedPeriodMo != null){
            // This is the same test against the result's FREQUENCY_ID.
            Integer periodId = selectedPeriodMo.get(TFrequencyType.ID);

            if( ! periodId.equals( resultMo.get(TotalReturnResultsTableType.FREQUENCY_ID)) ){
                return false;
            }
        }

        ManagedObject selectedValuationTypeMo = selectionHandler.getLastSelectedMo(TPerfSettingValuationTypeType.INSTANCE);

        if(selectedValuationTypeMo != null){
            // This is the same test against VALUATION_TYPE_ID; a result that passes all three
            // checks is accepted.
            Integer valuationTypeId = selectedValuationTypeMo.get(TPerfSettingValuationTypeType.ID);

            if( ! valuationTypeId.equals( resultMo.get(TotalReturnResultsTableType.VALUATION_TYPE_ID)) ){
                return false;
            }
        }

        return true;
    }

    /**
     * Creates and initializes following components :
     * - periodCombo
     * - currencyCombo
     * - valuationTypeCombo
     *
     */
    private void createLayout(){
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        // Period combo
        periodCombo = ResultFilterUtils.createPeriodCombo(editorFactory, resultPeriodIds, selectionHandler);

        // Currency combo
        currencyCombo = ResultFilterUtils.createCurrencyCombo(editorFactory, resultCurrencyIds, selectionHandler);

        // Perf settings valuation type
        valuationTypeCombo = ResultFilterUtils.createValuationTypeCombo(editorFactory, selectionHandler);



        // One labelled row per combo: the period label comes from ATRResource, and the other two
        // labels are the description handler's names for their types.
        JPanel otherPanel = GUIGridPanelBuilder.
        init().
        add(ATRResource.getString("Period"), periodCombo).newRow().
        add(descriptionHandler.getName(TCurrencyType.INSTANCE), currencyCombo).newRow().
        add(descriptionHandler.getName(TPerfSettingValuationTypeType.INSTANCE), valuationTypeCombo).
        getFilledPanel();
        otherPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("other")));
        this.add(otherPanel, BorderLayout.CENTER);


        this.add(otherPanel, BorderLayout.CENTER);
    }

    private JPanel createClearButton(){
        this.clearButton = ResultFilterUtils.createClearButton(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent e) {
                // The button only clears the selections; it does not call the refresh functor
                // itself.
                clearFilters();
            }
        });
        return GUIGridPanelBuilder.
        initAnchorRight().
        add(clearButton).
        getPanel();
    }


    @Override
    public JButton getClearButton() {
        return this.clearButton;
    }

    @Override
    public MoFilter getMoFilter() {
        // The panel is its own MoFilter, so callers use its accept method directly.
        return this;
    }
}
