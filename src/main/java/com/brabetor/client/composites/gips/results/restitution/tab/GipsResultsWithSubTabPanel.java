/*
 * Base Swing panel with two sub-tabs, composites and portfolios, each showing a tree of managed
 * objects, which keeps the selected composite in step between them. Subclasses build the two
 * views, assign the tree-table and tree-panel fields, then call createTabbedPane. That method
 * builds the tab pane and attaches a SubTabChangeListener. On a tab change, the listener reads the
 * last selected composite from the tab being left through the two abstract getters, then reselects
 * it on the tab being entered using the shared selection handlers. getSelectedComposite and
 * selectCompositeByMo route the same way, based on the tab currently selected.
 */
package com.brabetor.client.composites.gips.results.restitution.tab;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.table.TableModelInstanceProvider;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public abstract class GipsResultsWithSubTabPanel extends JPanel {

    /**
     * Index of the composites sub-tab. It matches the position at which createTabbedPane adds the
     * composites panel, which is first, and SubTabChangeListener compares against it.
     */
    public static final int COMPOSITES_SUB_TAB = 0;

    public static final int PORTFOLIOS_SUB_TAB = 1;

    protected JTabbedPane tabbedPane;

    protected MoSelectionHandler compositeViewSelectionHandler;

    protected MoSelectionHandler portfoliosViewSelectionHandler;

    protected JTreeTableScrollPane compositeResultsTreeTable;

    protected JMoTreePanel portfoliosTreePanel;

    /**
     * Containers added as tab contents when the pane is built. Subclasses fill them, and being
     * final they stay the same instances the tabs hold.
     */
    protected final JPanel compositeResultsPanel = new JPanel(new BorderLayout());

    protected final JPanel portfolioResultsPanel = new JPanel(new BorderLayout());

    protected final Set<Long> createdGipsResultIds = new TreeSet<>();

    protected List<Integer> periodIds = new ArrayList<>();

    /**
     * Checked when the pane is built to decide whether the sub-tabs are usable.
     */
    private final Access accessToConstituentsResults;

    protected final TableModelInstanceProvider tableModelInstanceProvider;

    protected final MoSet moSet;

    protected final MoAccess moAccess;

    protected final MoDescriptionHandler descriptionHandler;

    protected SubTabChangeListener listener;

    /**
     * The selection handlers are created here, before any tab exists, so the listener and the
     * selection methods can use them as soon as the pane is built. The description handler is
     * taken from moAccess, so moAccess must not be null.
     */
    protected GipsResultsWithSubTabPanel(Access accessToConstituentsResults,
            TableModelInstanceProvider tableModelInstanceProvider, MoSet moSet, MoAccess moAccess) {

        this.accessToConstituentsResults = accessToConstituentsResults;
        this.tableModelInstanceProvider = tableModelInstanceProvider;
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.compositeViewSelectionHandler = new MoSelectionHandler();
        this.portfoliosViewSelectionHandler = new MoSelectionHandler();
    }

    protected abstract ManagedObject getLastSelectedCompositeFromCompositeSubTab();

    protected abstract ManagedObject getLastSelectedCompositeFromPortfolioSubTab();

    /**
     * Must run after compositeResultsTreeTable and portfoliosTreePanel are set, because the
     * listener is given the references those fields hold at this moment. A later reassignment of
     * the fields does not reach the listener, which has its own setters. When access to
     * constituent results is refused, the builder is asked to disable and shows the refusal
     * message as its tooltip.
     */
    protected void createTabbedPane() {

        GuiTabbedPanelBuilder tabbedPanelBuilder = GuiTabbedPanelBuilder.initHorizontal()
                .add(ATRResource.getString("gips.composites"),
                        compositeResultsPanel)
                .add(ATRResource.getString("key.Portfolios"),
                        portfolioResultsPanel);

        if (!accessToConstituentsResults.isAllowed()) {
            tabbedPanelBuilder.setDisabled().setToolTip(accessToConstituentsResults.getFailedMessageAsString());
        }
        // tabbedPane stays null until here, so getSelectedComposite, selectCompositeByMo and
        // selectTab may only be called after createTabbedPane.
        this.tabbedPane = tabbedPanelBuilder.getPanel();

        registerListener(this.compositeResultsTreeTable, this.portfoliosTreePanel);
    }

    /**
     * Index 0 is the composites sub-tab. Any other index, including -1 when nothing is selected,
     * reads from the portfolios sub-tab.
     */
    protected ManagedObject getSelectedComposite() {
        int selectedIndex = this.tabbedPane.getSelectedIndex();
        if (selectedIndex == 0) {
            return getLastSelectedCompositeFromCompositeSubTab();
        } else {
            return getLastSelectedCompositeFromPortfolioSubTab();
        }
    }

    /**
     * A null composite is ignored. The selection handler is forced before the view expands to the
     * node, the same order the tab listener uses.
     */
    protected void selectCompositeByMo(ManagedObject compositeNodeMo) {
        if (compositeNodeMo == null) {
            return;
        }
        int selectedIndex = this.tabbedPane.getSelectedIndex();
        if (selectedIndex == 0) {
            compositeViewSelectionHandler.forceSelect(compositeNodeMo);
            this.compositeResultsTreeTable.expandAndSelectNode(compositeNodeMo);
        } else {
            portfoliosViewSelectionHandler.forceSelect(compositeNodeMo);
            this.portfoliosTreePanel.expandAndSelectNode(compositeNodeMo);
        }
    }

    /**
     * Reassigns the fields from its arguments, which createTabbedPane passes from those same
     * fields. The listener's previous index starts as the tab selected when the pane is built, so
     * the first change knows which tab it left.
     */
    private void registerListener(JTreeTableScrollPane compositeResultsTreeTable,
            JMoTreePanel portfoliosTreePanel) {
        this.compositeResultsTreeTable = compositeResultsTreeTable;
        this.portfoliosTreePanel = portfoliosTreePanel;
        listener = new SubTabChangeListener(this.tabbedPane.getSelectedIndex(), this, compositeResultsTreeTable, portfoliosTreePanel);
        this.tabbedPane.addChangeListener(listener);
    }

    /**
     * JTabbedPane fires the change listener when the index actually changes, which carries the
     * selection over to the new tab.
     */
    public void selectTab(int idTab) {
        this.tabbedPane.setSelectedIndex(idTab);
    }
}
