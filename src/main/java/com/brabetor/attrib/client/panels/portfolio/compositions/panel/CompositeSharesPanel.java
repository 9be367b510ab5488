/*
 * Shows a read-only table of the share classes tied to one composition node, built from the shared
 * MoSet. The constructor first resolves the composite and the node's composition detail rows. It
 * also picks a default share class, which must carry the GIPS flag when the firm is of GIPS type
 * and the LOM flag otherwise. Only then does createLayout build the table. The table filter reads
 * those fields, so it shows the shares named by the detail rows, or the default share when there
 * are no detail rows.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.panel;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.filter.JMoFilterDialog;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.TCompositeFirmTypeType;
import com.brabetor.metamodel.portfolio.PortfolioCompoNodeType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionDetailsType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class CompositeSharesPanel extends JPanel
{

    /**
     * Supplies the share classes for the table and is used to resolve the composite, firm and
     * default share.
     */
    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Composition detail rows of the node; when non-empty, their SHARE_ID values alone decide
     * which shares are listed.
     */
    private final MoList compositionDetailsMos;
    /**
     * Fallback share shown only when there are no detail rows; null when no share class matches.
     */
    private final ManagedObject defaultShareMo;
    private final ManagedObject compositeMo;

    public CompositeSharesPanel(ManagedObject compoNodeMo, MoSet moSet, MoDescriptionHandler descriptionHandler)
    {
        setLayout(new BorderLayout());
        this.descriptionHandler = descriptionHandler;
        this.moSet = moSet;
        // The composite is looked up from the node's parent portfolio id, not its own id, and
        // drives the icon column and row colors.
        this.compositeMo = PtfCompositionPanelUtils.getCompositeMo(compoNodeMo.get(PortfolioCompoNodeType.PARENT_PORTF_ID),
            moSet);
        // Only the first firm is consulted; with several firms the rest are ignored.
        ManagedObject firmMo = moSet.getAll(GipsFirmType.INSTANCE).getFirstOrNull();
        MoFieldFilter gipsOrLomFilter;
        if (TCompositeFirmTypeType.isGips(firmMo)) {
            gipsOrLomFilter = new MoFieldFilter(PortfolioShareClassType.IS_GIPS, Boolean.TRUE);
        } else {
            gipsOrLomFilter = new MoFieldFilter(PortfolioShareClassType.IS_LOM, Boolean.TRUE);
        }
        this.compositionDetailsMos = PtfCompositionsViewPanel.getCompositionDetailsMos(compoNodeMo, moSet);
        // First share class of the node's own portfolio with the firm-dependent flag set to TRUE,
        // or null when none matches.
        this.defaultShareMo = moSet.getAll(PortfolioShareClassType.INSTANCE,
            new AndFilter(new MoFilter[]{
                new MoFieldFilter(PortfolioShareClassType.PORTF_ID, compoNodeMo.get(PortfolioCompoNodeType.PORTF_ID)),
                gipsOrLomFilter}
            )).getFirstOrNull();
        // Must run after every field is assigned, because the anonymous filter built there reads
        // compositionDetailsMos and defaultShareMo.
        createLayout();
        setOpaque(false);
    }

    private void createLayout() {
        RendererParameters rendererParams = PtfCompositionPanelUtils.createGipsLomShareRenderer(compositeMo, moSet);
        // Column 0 is the icon column, followed by the name and code columns, which share one
        // color renderer.
        JMoTablePanel compositeSharesTable = JMoTableBuilder.init(PortfolioShareClassType.INSTANCE,
            moSet,
            new MoSelectionHandler(),
            descriptionHandler,
            MoStatusProvider.NULL,
            false)
            .addIconColumn("",
                new PtfCompositionPanelUtils.GipsLomShareTypeIconConverter(compositeMo, moSet, descriptionHandler)
            )
            .addColorColumn(PortfolioShareClassType.NAME, rendererParams)
            .addColorColumn(PortfolioShareClassType.PSH_CODE, rendererParams)
            .setFilter(new MoFilter() {
                // Example: detail rows with share ids 5 and 7 show exactly shares 5 and 7 and
                // ignore the default share; with no rows, only the share whose key equals the
                // default's is shown; with neither, the table is empty.
                @Override
                public boolean accept(ManagedObject shareMo) {
                    if (compositionDetailsMos.isNotEmpty()) {
                        return compositionDetailsMos.filter(PortfolioHierarchyCompositionDetailsType.SHARE_ID,
                            shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID)
                        ).isNotEmpty();
                    } else if (defaultShareMo != null) {
                        return shareMo.getKey().equals(defaultShareMo.getKey());
                    }
                    return false;
                }
            })
            .getTablePanel(JMoFilterDialog.ParentProvider.NULL);
        // Index 0 refers to the icon column added first above, so reordering the columns must keep
        // this index in step.
        TableUtils.resizeIconColumn(compositeSharesTable.getTable(), 0);
        // Fixes the table panel at 300 by 100 before it is wrapped in a scroll pane.
        JComponentUtils.resizeComponent(compositeSharesTable, new Dimension(300, 100));
        add(new JScrollPane(compositeSharesTable), BorderLayout.CENTER);
    }

}
