/*
 * Top-level result filter: it combines a common filter panel with one MoFilterPanel per entity
 * selection mode and serves as the MoFilter for result rows. A row passes only if both the common
 * panel and the panel of the current mode accept it. refresh records the mode, refreshes the
 * common panel, then shows and refreshes only the matching mode panel while hiding the rest. The
 * clear button and clearFilters reset every panel.
 */
package com.brabetor.client.totalreturn.externalperf.results.filter;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

public class ResultFilterPanel extends JPanel implements MoFilter, TRFilterPanel {
    private final MoSet moSet;
    private final MoAccess moAccess;
    /**
     * After createLayout every EntitySelectionMode has an entry, dedicated or placeholder, so
     * lookups by mode never return null.
     */
    private final Map<EntitySelectionMode, MoFilterPanel> filterPanelBySelectionMode = new HashMap<>();
    private final RefreshFunctor resultsRefreshFunctor;
    /**
     * Starts at EMPTY, so accept before the first refresh uses that mode's placeholder panel.
     */
    private EntitySelectionMode entitySelectionMode = EntitySelectionMode.EMPTY;

    private CommonFilterPanel commonFilterPanel;
    private JButton clearButton;
    private JPanel selectionPanel;

    public ResultFilterPanel(final MoSet moSet, final MoAccess moAccess, final RefreshFunctor resultsRefreshFunctor) {
        setLayout(new BorderLayout());

        this.resultsRefreshFunctor = resultsRefreshFunctor;
        this.moSet = moSet;
        this.moAccess = moAccess;

        createLayout();
        createClearButton();
    }

    @Override
    public MoFilter getMoFilter() {
        return this ;
    }

    @Override
    public void clearFilters() {
        // Hidden panels are cleared too, so switching mode later does not bring back an old
        // selection.
        for (final MoFilterPanel moFilterPanel : filterPanelBySelectionMode.values()) {
            moFilterPanel.clear();
        }

        commonFilterPanel.clear();
    }

    @Override
    public boolean isFilterEnabled() {
        // Every panel is checked, hidden ones included, so a selection left in an inactive mode
        // still counts as an enabled filter.
        for (final MoFilterPanel moFilterPanel : filterPanelBySelectionMode.values()) {
            if (moFilterPanel.isFilterEnabled()) {
                return true;
            }
        }
        return commonFilterPanel.isFilterEnabled();
    }

    @Override
    public void refresh(final EntitySelectionMode entitySelectionMode, final ManagedObject selectedEntityMo, final Date beginDate, final Date endDate) {
        this.entitySelectionMode = entitySelectionMode;
        // The common panel is refreshed for every mode. Only the matching mode panel is refreshed,
        // so hidden panels keep the ids and entity from their last refresh.
        commonFilterPanel.refresh(selectedEntityMo, beginDate, endDate);

        for (final Map.Entry<EntitySelectionMode, MoFilterPanel> entry : filterPanelBySelectionMode.entrySet()) {
            final MoFilterPanel filterPanel = entry.getValue();
            if (entitySelectionMode == entry.getKey()) {
                filterPanel.setVisible(true);
                filterPanel.refresh(selectedEntityMo, beginDate, endDate);
            } else {
                filterPanel.setVisible(false);
            }
        }
    }


    @Override
    public boolean accept(final ManagedObject resultMo) {
        final MoFilterPanel moFilterPanel = filterPanelBySelectionMode.get(entitySelectionMode);

        // The common filter is checked first; with &&, the mode panel is consulted only for rows
        // the common panel accepts.
        return commonFilterPanel.accept(resultMo) && moFilterPanel.accept(resultMo);
    }


    @Override
    public JButton getClearButton() {
        return clearButton;
    }

    private void createLayout() {
        // The selection panel must exist before any filter panel is added, because addFilterPanel
        // places each one inside it.
        selectionPanel = new JPanel();
        selectionPanel.setLayout(new BoxLayout(selectionPanel, BoxLayout.Y_AXIS));
        selectionPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Selection")));

        // The five dedicated panels are registered first, so the placeholder loop skips their
        // modes.
        addFilterPanel(new SettingGroupFilterPanel(moSet, moAccess, resultsRefreshFunctor), EntitySelectionMode.SETTING_GROUP);
        addFilterPanel(new PortfolioFilterPanel(moSet, moAccess, resultsRefreshFunctor), EntitySelectionMode.PORTFOLIO);
        addFilterPanel(new PortfolioLotFilterPanel(moSet, moAccess, resultsRefreshFunctor), EntitySelectionMode.PORTFOLIO_LOT);
        addFilterPanel(new IndexLotFilterPanel(moSet, moAccess, resultsRefreshFunctor), EntitySelectionMode.INDEX_LOT);
        addFilterPanel(new BenchmarkLotFilterPanel(moSet, moAccess, resultsRefreshFunctor), EntitySelectionMode.BENCHMARK_LOT);

        // Every other selection mode gets a placeholder panel
        for (final EntitySelectionMode selectionMode : EntitySelectionMode.values()) {
            if (filterPanelBySelectionMode.get(selectionMode) == null) {
                addFilterPanel(new EmptyFilterPanel(moSet, moAccess, resultsRefreshFunctor, selectionMode), selectionMode);
            }
        }

        commonFilterPanel = new CommonFilterPanel(moSet, moAccess, resultsRefreshFunctor);

        selectionPanel.setPreferredSize(new Dimension(600, 110));


        add(selectionPanel, BorderLayout.CENTER);
        add(commonFilterPanel, BorderLayout.SOUTH);
    }

    private JPanel createClearButton() {
        // Clicking the button clears every mode panel and the common panel.
        clearButton = ResultFilterUtils.createClearButton(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                clearFilters();
            }
        });

        return GUIGridPanelBuilder.initAnchorRight()
                .add(clearButton)
                .getPanel();
    }

    private void addFilterPanel(final MoFilterPanel filterPanel, final EntitySelectionMode selectionMode) {
        filterPanelBySelectionMode.put(selectionMode, filterPanel);
        selectionPanel.add(filterPanel);
        // Panels start hidden; refresh makes only the one for the current mode visible.
        filterPanel.setVisible(false);
    }

}
