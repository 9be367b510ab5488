/*
 * Builds a Swing panel for a share class's fund-universe-analysis settings: a hedged-flag editor,
 * a source-holding combo and a reference type/entity picker. When a share class is selected
 * through the shared selection handler, the source combo is refreshed and the share's stored
 * reference type and id are pushed into the picker. Picks made in the picker go back the other
 * way: a private handler writes them onto the last-selected share class through the MoSet.
 * createLayout must run before initListeners, because the listener uses components that are only
 * created during layout.
 */
package com.brabetor.attrib.client.panels.portfolio.share;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.reference.ReferenceEntityPanelBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TSourceHoldingType;

import java.awt.BorderLayout;
import java.util.Set;

import javax.swing.JPanel;

/**
 * Panel with common fields of {@link com.brabetor.attrib.model.portfolio.PortfolioShareClass}.
 */
public class ShareOptionsPanel extends JPanel {

    private final JMoEditorFactory editorFactory;
    private final MoSelectionHandler selectionHandler;
    private final MoSet moSet;
    private final MoAccess moAccess;
    /**
     * Assigned in createFuaPanel, so it is null until createLayout has run; the share-class
     * listener depends on it being set.
     */
    private ReferenceEntityPanelBuilder.ReferenceEntityComponents fuaEntityComponents;
    /**
     * Also assigned during layout; its filter reads the last-selected share class each time it is
     * evaluated.
     */
    private JMoComboBox fuaSourceCombo;

    /**
     * @param editorFactory for generating editor components
     * @param selectionHandler for getting selected objects (portfolio, share class etc..)
     * @param moSet  for access to MO values
     */
    public ShareOptionsPanel(Integer ptfId, JMoEditorFactory editorFactory, MoSelectionHandler selectionHandler,
            MoSet moSet, MoAccess moAccess) {
        this.editorFactory = editorFactory;
        this.selectionHandler = selectionHandler;
        this.moSet = moSet;
        this.moAccess = moAccess;
        // This order is required: initListeners registers a callback that dereferences
        // fuaSourceCombo and fuaEntityComponents, which createLayout assigns.
        createLayout(ptfId);
        initListeners();
    }

    private void initListeners() {
        selectionHandler.addListener(PortfolioShareClassType.INSTANCE, new MoSingleSelectionListener() {
            public void moSelected(ManagedObject shareClassMo) {
                // A null selection is ignored, so the panel keeps showing the values of the
                // previously selected share class.
                if (shareClassMo == null) {
                    return;
                }
                // The combo is refreshed before the reference values are set, because its filter
                // depends on which share class was last selected.
                fuaSourceCombo.refresh();
                fuaEntityComponents.setSelectedReferenceMo(shareClassMo.get(PortfolioShareClassType.FUA_REFERENCE_TYPE_ID),
                        shareClassMo.get(PortfolioShareClassType.FUA_REFERENCE_ID));
            }
        });
    }

    private void createLayout(Integer ptfId) {
        setLayout(new BorderLayout());
        JPanel tmpPanel = GUIGridPanelBuilder.init()
                .insertSeparator(ATRResource.getString("fund.universe.analysis.management"))
                .add(createFuaPanel(ptfId)).getFilledPanel();
        add(tmpPanel, BorderLayout.CENTER);
    }

    private JPanel createFuaPanel(Integer ptfId) {
        // A separate handler keeps the picker's own selections (entity type, benchmark, index,
        // config) apart from the main handler. The listeners below turn those selections into
        // field updates on the share class.
        MoSelectionHandler referencePanelSelectionHandler = new MoSelectionHandler();
        referencePanelSelectionHandler.addListener(TEntityTypeType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject entityTypeMo) {
                ManagedObject lastSelectedShareMo = selectionHandler.getLastSelectedMo(PortfolioShareClassType.INSTANCE);
                if (lastSelectedShareMo == null || entityTypeMo == null) {
                    return;
                }

                // The type id is written first. Then the reference id is reset to -1, so an id
                // belonging to the old type is not kept. For example, switching from a benchmark
                // to a composite index leaves FUA_REFERENCE_ID at -1 until an index is picked.
                moSet.update(lastSelectedShareMo.getKey(), PortfolioShareClassType.FUA_REFERENCE_TYPE_ID,
                        entityTypeMo.get(TEntityTypeType.ID));
                moSet.update(lastSelectedShareMo.getKey(), PortfolioShareClassType.FUA_REFERENCE_ID, -1);
            }
        });
        referencePanelSelectionHandler.addListener(BenchmarkType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject benchmarkMo) {
                ManagedObject lastSelectedShareMo = selectionHandler.getLastSelectedMo(PortfolioShareClassType.INSTANCE);
                if (lastSelectedShareMo == null || benchmarkMo == null) {
                    return;
                }

                // Only the reference id is written here; the type id stays as the entity-type
                // listener set it.
                moSet.update(lastSelectedShareMo.getKey(), PortfolioShareClassType.FUA_REFERENCE_ID,
                        benchmarkMo.get(BenchmarkType.BENCH_ID));
            }
        });
        referencePanelSelectionHandler.addListener(CompositeIndexType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject indexMo) {
                ManagedObject lastSelectedShareMo = selectionHandler.getLastSelectedMo(PortfolioShareClassType.INSTANCE);
                if (lastSelectedShareMo == null || indexMo == null) {
                    return;
                }

                // Same pattern as the benchmark listener, with the composite index's ID as the
                // reference id.
                moSet.update(lastSelectedShareMo.getKey(), PortfolioShareClassType.FUA_REFERENCE_ID,
                        indexMo.get(CompositeIndexType.ID));
            }
        });
        referencePanelSelectionHandler.addListener(TPortfConfigType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject configMo) {
                ManagedObject lastSelectedShareMo = selectionHandler.getLastSelectedMo(PortfolioShareClassType.INSTANCE);
                if (lastSelectedShareMo == null || configMo == null) {
                    return;
                }

                // Same pattern again, with the portfolio config's ID as the reference id.
                moSet.update(lastSelectedShareMo.getKey(), PortfolioShareClassType.FUA_REFERENCE_ID, configMo.get(TPortfConfigType.ID));
            }
        });
        // The builder is scoped to the given portfolio, allows an empty reference, adds a
        // benchmark refresh button tied to share classes and prefixes component names with "FUA".
        fuaEntityComponents = ReferenceEntityPanelBuilder.init(moAccess
                , moSet, referencePanelSelectionHandler).withPortfolio(ptfId)
                .setNulAllowed().withBenchmarkRefreshButton(PortfolioShareClassType.INSTANCE)
                .withPrefixComponentsName("FUA").complete();
        JMoComboBox referenceTypeComboBox = fuaEntityComponents.getReferenceTypeComboBox();
        fuaSourceCombo = createFUASourceCombo();

        JPanel fuaPanel = GUIGridPanelBuilder.init()
                .add(editorFactory.getEditor(PortfolioShareClassType.IS_HEDGED))
                .newRow()
                .add(moAccess.getDescriptionHandler().getName(PortfolioShareClassType.FUA_SOURCE_HOLDING_ID), fuaSourceCombo)
                .newRow()
                .add(fuaEntityComponents.getReferenceTypeLabel()).add(referenceTypeComboBox)
                .newRow()
                .add(fuaEntityComponents.getReferenceEntityLabel()).add(fuaEntityComponents.getReferenceEntityPanel())
                .newRow()
                .getFilledPanel();

        // Both combos are resized after the grid is filled, using the MoSet's values.
        JComboUtils.resize(referenceTypeComboBox, moSet);
        JComboUtils.resize(fuaSourceCombo, moSet);
        return fuaPanel;
    }

    private JMoComboBox createFUASourceCombo() {
        return (JMoComboBox) editorFactory.getEditor(PortfolioShareClassType.FUA_SOURCE_HOLDING_ID, false, new MoFilter() {
            @Override
            public boolean accept(ManagedObject valuationSourceMo) {
                Integer valuationSourceId = valuationSourceMo.get(TSourceHoldingType.ID);
                ManagedObject lastSelectedShareMo = selectionHandler.getLastSelectedMo(PortfolioShareClassType.INSTANCE);
                // With no share class selected, every candidate is rejected and the combo offers
                // nothing.
                if (lastSelectedShareMo == null) {
                    return false;
                }

                // The share's source-holding ids are re-queried for every candidate the filter
                // checks, not cached.
                Set<Integer> shareSourceHoldingIds = getShareSourceHoldingIds(lastSelectedShareMo);
                // A share with no source-holding rows can only show the undefined entry. Otherwise
                // only its linked sources pass: for a share linked to sources 3 and 7, only ids 3
                // and 7 are accepted.
                if (shareSourceHoldingIds.isEmpty()) {
                    return valuationSourceId.equals(TSourceHoldingType.MO_UNDEFINED.getId());
                }
                return shareSourceHoldingIds.contains(valuationSourceId);
            }
        }, true);
    }

    private Set<Integer> getShareSourceHoldingIds(ManagedObject lastSelectedShareMo) {
        // Source-holding rows are matched on the share's PORTF_SHARE_ID. getUniqueValues gives
        // each source id once, even when several rows carry the same id.
        MoList shareSourceHoldingMos = moSet.getAll(ShareSourceHoldingType.INSTANCE, new MoFieldFilter(ShareSourceHoldingType.PORTF_SHARE_ID,
                lastSelectedShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID)));
        return shareSourceHoldingMos.getUniqueValues(ShareSourceHoldingType.SOURCE_HOLDING_ID);
    }
}
