/*
 * Builds a share-class combo whose items are limited by a MoFilter to shares that have result rows
 * and belong to the selected portfolio, using selectedEntityMo and resultShareIds inherited from
 * MoFilterPanel. The combo only shows current items once those inherited fields are set and
 * refresh reapplies the filter. Picking a share triggers the results refresh functor, which makes
 * the results filter call accept on result rows. accept then passes only rows of the share-class
 * entity type whose entity id is the picked share id. clear drops the pick, and the filter counts
 * as active only while the combo holds a selection.
 */
package com.brabetor.client.totalreturn.externalperf.results.filter;

import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.client.utils.params.EntityStringificationSwitchListener;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.tablemodel.restitution.totalreturn.TotalReturnResultsTableType;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Filter for the portfolio selection mode: offers the share classes of the selected portfolio that
 * have result rows.
 */
class PortfolioFilterPanel extends MoFilterPanel {
    private final JMoFilterableCombo shareComboBox;

    PortfolioFilterPanel(final MoSet moSet, final MoAccess moAccess, final RefreshFunctor resultsRefreshFunctor) {
        super(moSet, moAccess, resultsRefreshFunctor);

        final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler,
                false);

        final JMoFilterableComboBuilder comboBuilder;
        // The combo is keyed by the share id field, and the builder is handed to the editor
        // factory below, which ties the combo to selectionHandler and descriptionHandler.
        comboBuilder = JMoFilterableComboBuilder.initWith(PortfolioShareClassType.PORTF_SHARE_ID)
                .withMaximumWidth(400)
                .withMoFilter(new MoFilter() {
                    @Override
                    public boolean accept(final ManagedObject shareMo) {
                        // Before the first refresh there is no selected portfolio, so no shares
                        // are offered.
                        if (selectedEntityMo == null) {
                            return false;
                        }
                        final Integer shareId = shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID);
                        if (!resultShareIds.contains(shareId)) {
                            return false;
                        }

                        final Integer portfId = shareMo.get(PortfolioShareClassType.PORTF_ID);
                        // Shares from other portfolios are excluded even if they have results,
                        // because result ids are collected across all portfolios.
                        return selectedEntityMo.get(PortfolioType.ID).equals(portfId);
                    }
                })
                .withStringificationSwitch(EntityStringificationSwitchListener.forShare())
                .withName("shareComboForPortfolio");
        shareComboBox = editorFactory.getFilterableComboBox(comboBuilder);

        final JPanel sharePanel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(PortfolioShareClassType.INSTANCE), shareComboBox)
                .getFilledPanel();

        add(sharePanel, BorderLayout.CENTER);

        // Picking a share re-runs the result filter at once.
        selectionHandler.addListener(PortfolioShareClassType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(final ManagedObject shareMo) {
                // This re-runs the whole results filter, so accept below sees the new share
                // straight away.
                resultsRefreshFunctor.refresh();
            }
        });
    }

    @Override
    public boolean accept(final ManagedObject resultMo) {
        // With no share picked, the panel imposes no restriction.
        final ManagedObject selectedShareMo = selectionHandler.getLastSelectedMo(PortfolioShareClassType.INSTANCE);
        if (selectedShareMo == null) {
            return true;
        }

        final Integer entityTypeId = resultMo.get(TotalReturnResultsTableType.ENTITY_TYPE_ID);
        final Integer entityId = resultMo.get(TotalReturnResultsTableType.ENTITY_ID);

        // Example: with share 12 picked, a row with entity type PORTF_SHARE and entity id 12
        // passes, while a row with id 12 but another entity type fails, because ids of different
        // entity types can coincide.
        final Integer shareId = selectedShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID);

        // PORTF_SHARE is the share-class entity type also used in MoFilterPanel; only rows for the
        // picked share pass.
        return entityTypeId.equals(TEntityTypeType.PORTF_SHARE) && entityId.equals(shareId);
    }

    @Override
    public void refresh() {
        // The filter is reapplied here, so items drop out when the selected portfolio or the
        // result ids change.
        shareComboBox.refresh();
        // The new width is measured on the items that remain after the refresh and is still capped
        // by the 400 set on the builder.
        shareComboBox.resize();
    }

    @Override
    public void clear() {
        shareComboBox.clearSelection();
    }

    @Override
    protected void setPanelEnabled(final boolean enabled) {
        shareComboBox.setEnabled(enabled);
    }

    @Override
    protected boolean isFilterEnabled() {
        // This reads the combo's own selection, while accept reads the last share recorded by
        // selectionHandler.
        return shareComboBox.getSelectedItem() != null;
    }
}
