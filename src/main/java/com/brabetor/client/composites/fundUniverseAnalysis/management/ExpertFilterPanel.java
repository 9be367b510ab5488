/*
 * Provides an expert filter over the share classes of a MoSet, implemented as a MoFilter that
 * tests each share's PORTF_SHARE_ID against a set of ids. The user builds a filter expression in a
 * MoFilterPanel with portfolio and share menus. Apply runs an FUAExpertFilterOperationContext on
 * that expression through moAccess and keeps the share ids it returns. Clear resets the panel and
 * restores every share id of the set. After either button, refreshFunctor.refresh() lets the owner
 * re-filter its view.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.management;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.client.panels.filter.ExpertFilterBuilderAdapter;
import com.brabetor.client.panels.filter.ExpertFilterEndFunctor;
import com.brabetor.client.panels.filter.ExpertFilterPanelBuilder;
import com.brabetor.client.totalreturn.externalperf.settings.filter.FilterChangeImpl;
import com.brabetor.client.utils.typologies.TypogenTypeManager;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.filter.MoFilterPanel;
import com.brabetor.interfaces.composites.operations.funduniverseanalysis.FUAExpertFilterOperationContext;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JPanel;

class ExpertFilterPanel extends JPanel implements MoFilter {

    final FilterChangeImpl filterChange;
    final MoFilterPanel filterPanel;
    private final TypogenTypeManager ptfTypogenTypeManager;
    private final RefreshFunctor refreshFunctor;
    final MoSet moSet;
    final MoAccess moAccess;
    private ExpertFilterEndFunctor endFunctor = ExpertFilterEndFunctor.NULL;
    /**
     * Replaced in the constructor by every share id of the set; a null value makes accept pass all
     * shares.
     */
    Set<Integer> filteredShareIds = Collections.emptySet();

    ExpertFilterPanel(MoSet moSet, MoAccess moAccess, RefreshFunctor refreshFunctor) {
        this.setLayout(new BorderLayout());
        this.moAccess = moAccess;
        this.refreshFunctor = refreshFunctor;
        this.moSet = moSet;
        // Before any filter is applied, every share present in the set is accepted.
        filteredShareIds = moSet.getAll(PortfolioShareClassType.INSTANCE).getUniqueValues(PortfolioShareClassType.PORTF_SHARE_ID);
        ptfTypogenTypeManager = new TypogenTypeManager(moSet, 1);
        // The functor reads filterPanel and endFunctor only when it is called. This lets
        // filterChange be built before filterPanel is assigned just below, and lets it pick up an
        // end functor set later.
        filterChange = new FilterChangeImpl(new ExpertFilterBuilderImpl(), new FilterChangeImpl.FilterChangeFunctor() {
            public MoFilterPanel getFilterPanel() {
                return filterPanel;
            }

            public ExpertFilterEndFunctor getEndFunctor() {
                return endFunctor;
            }
        });

        filterPanel = ExpertFilterPanelBuilder.init(filterChange, moAccess, moSet)
                .addPortfolioMenu(ptfTypogenTypeManager, false, false)
                .addShareMenu()
                .get();
        this.add(filterPanel, BorderLayout.CENTER);
        this.add(createFilterButtons(), BorderLayout.SOUTH);

        this.setName("expertFilterPanel");
    }

    /**
     * For example, with ids {5, 7} a share with id 7 passes and one with id 9 is rejected.
     */
    public boolean accept(ManagedObject shareMo) {
        if(filteredShareIds == null) return true;
        return filteredShareIds.contains(shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID));
    }

    /**
     * Replaces the end functor that filterChange obtains through the functor; until this is called
     * it is ExpertFilterEndFunctor.NULL.
     */
    void setEndFunctor(ExpertFilterEndFunctor endFunctor) {
        this.endFunctor = endFunctor;
    }

    String getFilterChange() {
        return filterChange.get();
    }

    /**
     * Resets and redraws the panel, resets and ends the expression, then restores all share ids.
     * The owner is notified last, so it re-filters against the full set.
     */
    void clearFilters() {
        filterPanel.reset();
        filterPanel.refresh();
        filterChange.reset();
        filterChange.end();
        filteredShareIds = moSet.getAll(PortfolioShareClassType.INSTANCE)
                .getUniqueValues(PortfolioShareClassType.PORTF_SHARE_ID);
        refreshFunctor.refresh();
    }

    private class ExpertFilterBuilderImpl extends ExpertFilterBuilderAdapter {

        /**
         * Only the portfolio type gets extra fields, taken from the typology manager; every other
         * type gets an empty list.
         */
        public Collection<Field> getFieldsForType(ObjectType objectType) {
            if(PortfolioType.INSTANCE.equals(objectType)){
                return ptfTypogenTypeManager.getFields();
            }
            return Collections.emptyList();
        }

        protected MoFilterPanel getPanel() {
            return filterPanel;
        }

    }

    private JPanel createFilterButtons() {
        final JButton applyButton = createApplyButton();
        final JButton clearButton = createClearButton();
        return GUIGridPanelBuilder.initAnchorRight().add(applyButton).add(clearButton).getFilledPanel();
    }

    private JButton createClearButton() {
        final JButton clearButton = new JButton(ATRResource.getString("Clear"),IconsResource.getImageIcon("clear.icon"));
        clearButton.addActionListener( e -> clearFilters());

        clearButton.setName("expertFilterPanel_clearButton");
        return clearButton;
    }

    JButton createApplyButton(){
        final JButton applyButton = new JButton(ATRResource.getString("preview"),IconsResource.getImageIcon("preview.icon"));
        applyButton.addActionListener( e -> {
            // Errors from the operation are reported through a dialog attached to this panel.
            FUAExpertFilterOperationContext context = new FUAExpertFilterOperationContext(filterChange.get(), new MoOperationErrorCallbackDialog(this));
            moAccess.runOperation(context);
            // The operation's result replaces the current ids outright before the owner is told to
            // refresh.
            filteredShareIds = context.getFilteredShareIds();
            refreshFunctor.refresh();
        });
        applyButton.setName("expertFilterPanel_applyButton");
        return applyButton;
    }

}
