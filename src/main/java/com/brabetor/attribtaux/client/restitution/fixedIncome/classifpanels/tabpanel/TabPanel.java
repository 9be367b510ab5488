/*
 * Abstract base for the classification tab panels, holding the context every tab needs. The
 * constructor derives the description handler from moAccess and the AttrResult from the result
 * type's additional data. Subclasses build the layout and must assign rightTreeTable and
 * resultsPanel; the getters return null until they do. createToolbarAndMenu adds search, audit,
 * instrument and, outside simulation, multi-period actions to both the tree's default toolbar and
 * a popup menu, then attaches the menu to the tree table.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome.classifpanels.tabpanel;

import com.brabetor.attribtaux.client.restitution.fixedIncome.action.AuditMoAction;
import com.brabetor.attribtaux.client.restitution.fixedIncome.classifpanels.RestitutionFIAClassifPanel;
import com.brabetor.attribtaux.client.restitution.fixedIncome.summarypanels.FixedIncomeResultsPanel;
import com.brabetor.client.table.TableModelInstanceProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.actions.SearchMoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.treetable.JMoTreeTable;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.results.SegmentableNodeStringifier;

import javax.swing.JPanel;
import javax.swing.JToolBar;

abstract class TabPanel extends JPanel {
    private final ObjectType tableObjectType;
    private final TableModelInstanceProvider techWrapper;
    private final Integer modelId;
    private final RestitutionFIAClassifPanel parentPanel;
    final MoSet moSet;
    final MoAccess moAccess;
    final MoDescriptionHandler descriptionHandler;
    final ObjectType resultObjectType;
    final AttrResult result;
    final MoSelectionHandler treeTablesSelectionHandler;
    /**
     * Package-private and not final, so a subclass can set it while building its layout.
     */
    JMoTreeTable rightTreeTable;
    FixedIncomeResultsPanel resultsPanel;

    TabPanel(ObjectType tableObjectType, TableModelInstanceProvider techWrapper, Integer modelId, MoSet moSet,
            MoAccess moAccess, ObjectType resultObjectType,
            MoSelectionHandler treeTablesSelectionHandler, RestitutionFIAClassifPanel parentPanel) {
        this.tableObjectType = tableObjectType;
        this.techWrapper = techWrapper;
        this.modelId = modelId;
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.resultObjectType = resultObjectType;
        // Every result-field lookup here and in subclasses goes through this AttrResult, taken
        // from the result type by AttrResult.ID.
        this.result = resultObjectType.getAdditionalData(AttrResult.ID);
        this.treeTablesSelectionHandler = treeTablesSelectionHandler;
        this.parentPanel = parentPanel;
    }

    public JMoTreeTable getRightTreeTable() {
        return rightTreeTable;
    }

    public FixedIncomeResultsPanel getResultsPanel() {
        return resultsPanel;
    }

    JToolBar createToolbarAndMenu(boolean simulation, JTreeTableScrollPane treeScroll, OpenFrameAction openFrameAction,
            HierarchyManager hierarchyManager) {
        final JMoTreeTable treeTable = treeScroll.getRightTable();
        // The menu is built for the same table that the toolbar controls, so the two offer the
        // same actions.
        final JMoPopupMenu menu = JMoPopupMenu.getExpandTreeTablePopupMenu(treeTable, modelId, null, null, null);
        final JToolBar toolBar = treeScroll.getDefaultTreeToolBar();
        final SearchMoAction searchMoAction = new SearchMoAction(
                new SearchMoAction.Context(treeTable.getTree(), hierarchyManager, moSet, descriptionHandler),
                result.getObjectType(), parentPanel);
        // Search compares nodes by the same segmentable-node text that the synthesis tree shows,
        // so what the user types matches the visible labels.
        searchMoAction.setNodeStringifiers(new MoStringifier[] { new SegmentableNodeStringifier(result, descriptionHandler) });
        toolBar.addSeparator();
        toolBar.add(searchMoAction);
        toolBar.addSeparator();
        // One audit action instance goes into both the toolbar and the menu.
        final AuditMoAction auditMenuItem = openFrameAction.createAuditMenuItem();
        toolBar.add(auditMenuItem);
        menu.addAction(auditMenuItem);
        // Each instrument action is fetched once for the menu and once for the toolbar through the
        // openFrameAction getter.
        menu.addAction(openFrameAction.getOrCreateOpenInstrumentAction());
        toolBar.add(openFrameAction.getOrCreateOpenInstrumentAction());
        menu.addAction(openFrameAction.getOrCreateOpenInstrumentIndicatorAction());
        toolBar.add(openFrameAction.getOrCreateOpenInstrumentIndicatorAction());
        // In simulation mode the multi-period action is left out of both the menu and the toolbar.
        if (!simulation) {
            final OpenMultiPeriodFrameAction openMultiPeriodFrameAction = new OpenMultiPeriodFrameAction(
                    treeTablesSelectionHandler, resultObjectType, tableObjectType, modelId, techWrapper);
            menu.addAction(openMultiPeriodFrameAction);
            toolBar.add(openMultiPeriodFrameAction);
        }

        // The menu is attached only after all its actions have been added.
        treeTable.setPopupMenu(menu);

        return toolBar;
    }

}
