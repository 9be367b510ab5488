/*
 * Shows a share class's net value chart under criteria combos for NAV currency and source holding,
 * with no reference series, refresh button or operation. A FilterComponentManager holds the share
 * net value set and the combos; the chart panel gets that same set and this panel's
 * selectionHandler, so combo selections reach the chart. The constructor builds the layout, where
 * the combos are requested, before asking the manager to select a currency and source holding.
 */
package com.brabetor.client.datamgt.portfolio.holding.chart;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.portfolio.ShareNetValueType;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class NavSubRedEvolutionPanel extends JPanel implements ChartPanelHandler
{
    private final MoDescriptionHandler descriptionHandler;

    private final ChartPanelManager chartPanelManager;

    private final MoSelectionHandler selectionHandler;

    private final FilterComponentManager filterComponentManager;

    /**
     * moSet is only handed to the filter component manager and is not kept.
     */
    public NavSubRedEvolutionPanel(MoSet moSet, MoDescriptionHandler descriptionHandler,
        ChartPanelManager chartPanelManager)
    {
        this.descriptionHandler = descriptionHandler;
        this.chartPanelManager = chartPanelManager;

        selectionHandler = new MoSelectionHandler();

        filterComponentManager = new FilterComponentManager(moSet, descriptionHandler, selectionHandler);

        createLayout();

        filterComponentManager.selectCurrencyAndSourceHolding();
    }

    /**
     * Passes the name on to the filter component manager as well.
     */
    @Override
    public void setName(String name)
    {
        super.setName(name);
        filterComponentManager.setName(name);
    }

    /**
     * Completion is delegated wholly to the filter component manager.
     */
    @Override
    public void complete()
    {
        filterComponentManager.complete();
    }

    private void createLayout()
    {
        setLayout(new BorderLayout());

        JMoEditorFactory editorFactory = new JMoEditorFactory(filterComponentManager
            .getShareNetValuesMoSet(), selectionHandler, descriptionHandler, false);
        // Both combos sit on a single row, each labelled with its field's name.
        JPanel panel = GUIGridPanelBuilder.init()
            .add(descriptionHandler.getName(ShareNetValueType.NAV_CURRENCY_ID),
                filterComponentManager.getOrCreateCurrencyCombo(editorFactory)).add(
                descriptionHandler.getName(ShareNetValueType.SOURCE_HOLDING_ID),
                filterComponentManager.getOrCreateSourceHoldingCombo(editorFactory)).getFilledPanel();
        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("criteria")));
        add(panel, BorderLayout.NORTH);
        add(new ChartShareNetValuePanel(filterComponentManager.getShareNetValuesMoSet(),
            selectionHandler, descriptionHandler, chartPanelManager), BorderLayout.CENTER);
    }

}
