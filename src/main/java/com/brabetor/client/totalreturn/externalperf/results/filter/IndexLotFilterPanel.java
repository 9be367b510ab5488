/*
 * Filters results when an index lot is selected. A combo lists only indexes that appear in the
 * current results and belong to the selected lot, and choosing one restricts result rows to that
 * index. The base refresh fills resultIndexIds and selectedEntityMo before calling refresh here,
 * which re-evaluates the combo's filter. A selection in the combo fires the results refresh, which
 * then calls accept on each row.
 */
package com.brabetor.client.totalreturn.externalperf.results.filter;

import com.brabetor.client.components.index.IndexComboBoxBuilder;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.param.IndexLotCompoType;
import com.brabetor.metamodel.param.IndexLotType;

import java.awt.BorderLayout;

import javax.swing.JPanel;

class IndexLotFilterPanel extends MoFilterPanel {
    private final JMoFilterableCombo indexCombo;

    IndexLotFilterPanel(final MoSet moSet, final MoAccess moAccess, final RefreshFunctor resultsRefreshFunctor) {
        super(moSet, moAccess, resultsRefreshFunctor);

        final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet,
                selectionHandler,
                descriptionHandler,
                false);

        indexCombo = IndexComboBoxBuilder.init(editorFactory)
                .withMaximumWidth(400)
                .withMoFilter(new MoFilter() {
                    @Override
                    public boolean accept(final ManagedObject indexMo) {
                        // Before the first refresh with a lot, or with no lot selected, the combo
                        // offers no indexes.
                        if (selectedEntityMo == null) {
                            return false;
                        }
                        final Integer indexId = indexMo.get(CompositeIndexType.ID);

                        // Indexes with no result row are dropped before the composition lookup.
                        if (!resultIndexIds.contains(indexId)) {
                            return false;
                        }
                        final Integer indexLotId = selectedEntityMo.get(IndexLotType.ID);
                        // An index belongs to the lot only if a composition object keyed by both
                        // ids exists in the MoSet. For example, lot 7 and index 12 need a compo
                        // with INDEX_LOT_ID 7 and INDEX_ID 12.
                        final ManagedObject compoMo = moSet.findMo(KeyBuilder.init(IndexLotCompoType.INSTANCE)
                                .set(IndexLotCompoType.INDEX_LOT_ID, indexLotId)
                                .set(IndexLotCompoType.INDEX_ID, indexId)
                                .getKey());

                        return compoMo != null;
                    }
                })
                .get();
        indexCombo.setName("indexComboForIndexLot");

        final JPanel indexPanel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(CompositeIndexType.INSTANCE), indexCombo)
                .getFilledPanel();

        add(indexPanel, BorderLayout.CENTER);

        // Each index selection re-runs result filtering, so accept sees the new choice.
        selectionHandler.addListener(CompositeIndexType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(final ManagedObject shareMo) {
                resultsRefreshFunctor.refresh();
            }
        });
    }

    @Override
    public boolean accept(final ManagedObject resultMo) {
        // With no index selected every row passes. Otherwise only rows with entity type id 4 whose
        // ENTITY_ID equals the selected index's ID pass.
        return acceptForEntityMo(resultMo, CompositeIndexType.INSTANCE, CompositeIndexType.ID, 4);
    }

    @Override
    public void refresh() {
        // The resize runs after the refresh, so it works on the updated item list.
        indexCombo.refresh();
        indexCombo.resize();
    }

    @Override
    public void clear() {
        indexCombo.clearSelection();
    }

    @Override
    protected void setPanelEnabled(final boolean enabled) {
        indexCombo.setEnabled(enabled);
    }

    @Override
    protected boolean isFilterEnabled() {
        return indexCombo.getSelectedItem() != null;
    }
}
