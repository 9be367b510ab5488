/*
 * Builds the asset breakdown view of a Brinson restitution: a tree table of results above a
 * transaction table, in one panel with a toolbar. The constructor creates the transaction table at
 * once. The tree table and toolbar arrive later through setTreeTable, which lays both out in a
 * vertical split. getHierarchyManager builds a new hierarchy whose children are filtered by
 * portfolio weighting and stores that functor for getHierarchyBasedFunctor. The selected result
 * decides whether the open-instrument action is enabled.
 */
package com.brabetor.attrib.client.panels.restitution.brinson.view;

import com.brabetor.attrib.client.panels.revaluation.EditTransactionActionMoFunctor;
import com.brabetor.attrib.client.panels.revaluation.EditTransactionMoAction;
import com.brabetor.attrib.client.panels.revaluation.graphic.AliveFlagRenderer;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.impactanalysis.ChangeActionHandler;
import com.brabetor.client.utils.datalocking.PortfolioDataLockingManager;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.tableModels.ColumnFilter;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.metamodel.results.AttrPerfEffectsType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.results.SegmentableResultHierarchy;
import com.brabetor.metamodel.segmentation.ClassificationSorter;
import com.brabetor.tablemodel.data.transaction.TransactionType;
import com.brabetor.tablemodel.restitution.equity.AssetBreakdownTableType;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

public class AssetBreakDownView implements View {

        /**
         * Set from outside through setModelId; null until then.
         */
        private Integer assetBreakdownModelId;

        /**
         * Null until setTreeTable is called.
         */
        private JTreeTableScrollPane assetBreakdownTable;

        private final JPanel assetBreakdownTablePanel = new JPanel(new BorderLayout());

        /**
         * Given through setOpenInstrumentAction; setSelectedResult dereferences it, so it must be
         * set first.
         */
        private CustomAbstractAction action;

        private final MoSet moSet;

        private final MoSelectionHandler selectionHandler;

        private final MoAccess moAccess;

        /**
         * Handed to ViewTransactionAction only; getHierarchyManager builds its own manager and
         * does not return this one.
         */
        private final HierarchyManager hierarchyManager;

        private final ManagedObject rootResult;

        private final AttrResult attrResult;
        
        private final JComponent parentComponent;

        private final ColumnFilter columnFilter;

        private final MoDescriptionHandler descriptionHandler;

        private final JPanel transactionPanel;

        /**
         * Assigned only by getHierarchyManager, so getHierarchyBasedFunctor returns null before
         * that call and the latest functor after it.
         */
        private SegmentableResultHierarchy hierarchyBasedFunctor;

        public AssetBreakDownView(MoSet moSet, MoSelectionHandler selectionHandler, MoAccess moAccess, HierarchyManager hierarchyManager, ManagedObject rootResult, AttrResult attrResult, JComponent parentComponent, ColumnFilter columnFilter) {
            this.moSet = moSet;
            this.selectionHandler = selectionHandler;
            this.moAccess = moAccess;
            this.hierarchyManager = hierarchyManager;
            this.rootResult = rootResult;
            this.attrResult = attrResult;
            this.parentComponent = parentComponent;
            this.columnFilter = columnFilter;
            this.descriptionHandler = moAccess.getDescriptionHandler();
            // Must stay last: createTransactionTable reads moSet, selectionHandler,
            // descriptionHandler, attrResult and moAccess, which are all assigned above.
            this.transactionPanel = createTransactionTable();
        }

        @Override
        public Integer getModelId() {
            return assetBreakdownModelId;
        }

        @Override
        public void setModelId(Integer modelId) {
            this.assetBreakdownModelId = modelId;
        }

        @Override
        public ObjectType getTableModelType() {
            return AssetBreakdownTableType.INSTANCE;
        }

        @Override
        public JTreeTableScrollPane getTreeTable() {
            return this.assetBreakdownTable;
        }

        @Override
        public void setTreeTable(JTreeTableScrollPane jMoTreeTable, JToolBar treeToolBar, boolean thirdCurrencyconversion) {
            this.assetBreakdownTable = jMoTreeTable;
            this.assetBreakdownTable.setName("assetBreakdownTable");
            // The tree table goes on top and the transaction panel at the bottom, with the divider
            // 300 pixels down.
            JSplitPane splitPane = GUISplitPanelBuilder.initVertical().
                    setTop(this.assetBreakdownTable).
                    setBottom(transactionPanel).
                    setDividerLocation(300).getSplitPane();
            treeToolBar.addSeparator();
            // Both toolbar actions read the selection through the view's selection handler and
            // work on the view's MoSet.
            treeToolBar.add(new ViewTransactionAction(selectionHandler, moSet, moAccess, hierarchyManager, attrResult, parentComponent)).setName("transactionRefresh");
            treeToolBar.addSeparator();
            treeToolBar.add(new OpenTransactionFrameAction(selectionHandler, attrResult, moAccess, moSet));
            // The toolbar goes north and the split in the centre of the single container returned
            // by getContainer.
            assetBreakdownTablePanel.add(treeToolBar, BorderLayout.NORTH);
            assetBreakdownTablePanel.add(splitPane, BorderLayout.CENTER);
        }

        @Override
        public MoSet getComponentMoSet() {
            return this.moSet;
        }

        @Override
        public JPanel getContainer() {
            return this.assetBreakdownTablePanel;
        }

        @Override
        public void setSelectedResult(ManagedObject mo) {
            // Enables the open-instrument action only for a selected result that has an
            // instrument.
            updateOpenInstrumentActionState(mo, action);
        }

        @Override
        public void setOpenInstrumentAction(CustomAbstractAction action) {
            this.action = action;
        }

        @Override
        public ColumnFilter getColumnFilter() {
            return this.columnFilter;
        }

        @Override
        public HierarchyManager getHierarchyManager() {
            // Each call builds a new manager and a new filtering functor over the component MoSet,
            // rooted at rootResult.
            HierarchyManagerBuilder builder = HierarchyManagerBuilder.init(getComponentMoSet());
            SegmentableResultHierarchy equityHierarchyFunctor = new SegmentableResultHierarchy(attrResult);
            this.hierarchyBasedFunctor = new FilteringHierarchyBasedFunctor(equityHierarchyFunctor, attrResult);
            // Results are sorted by ClassificationSorter on the user-defined group and instrument
            // fields, the same way as in HierarchyStringifier.
            return builder.declare(this.attrResult.getObjectType(), hierarchyBasedFunctor)
                    .registerSorter(this.attrResult.getObjectType(), new ClassificationSorter(this.attrResult.getUserDefinedGroupField(), this.attrResult.getInstrumentField(), getComponentMoSet()))
                    .get(this.rootResult);
        }

        /**
         * Functor which filters out children without portfolio weightings. 
         */
        private static class FilteringHierarchyBasedFunctor extends SegmentableResultHierarchy {

            /**
             * The wrapped functor gives the unfiltered children and answers the rename question;
             * this class delegates to it rather than using its own superclass state.
             */
            private final SegmentableResultHierarchy equityHierarchyFunctor;
            private final DoubleField portfWeighting;

            private FilteringHierarchyBasedFunctor(SegmentableResultHierarchy equityHierarchyFunctor, AttrResult attrResult) {
                super(attrResult);
                this.equityHierarchyFunctor = equityHierarchyFunctor;
                this.portfWeighting = AttrPerfEffectsType.PORTF_WEIGHTING;
            }

            @Override
            public List<ManagedObject> getChildren(ManagedObject parent, MoSet moSet) {
                // A child is kept only if its portfolio weighting is neither null nor NaN; for
                // example, a child with weighting 0.0 stays and one with NaN is dropped.
                return MoUtils.filter(equityHierarchyFunctor.getChildren(parent, moSet), new MoFilter() {
                    @Override
                    public boolean accept(ManagedObject mo) {
                        return !DoubleUtils.isNaNOrNull(mo.get(portfWeighting));
                    }
                });
            }

            @Override
            public void clearCache() {
                // Children come from the wrapped functor, so its cache is the one that is cleared.
                equityHierarchyFunctor.clearCache();
            }

            @Override
            public boolean isToBeRenamed(ManagedObject mo) {
                // Delegated so that renaming follows the same functor that supplies the children.
                return equityHierarchyFunctor.isToBeRenamed(mo);
            }
        }

        @Override
        public SegmentableResultHierarchy getHierarchyBasedFunctor() {
            return hierarchyBasedFunctor;
        }

    private JPanel createTransactionTable() {

        AliveFlagRenderer rendererParams = new AliveFlagRenderer();

        // Every column shares one AliveFlagRenderer; IS_CASH is shown through IsCashStringifier
        // under the description handler's name for that field.
        JMoTable table = JMoTableBuilder.init(TransactionType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, true).addColorColumn(TransactionType.PORTFOLIO_ID, rendererParams).addColorColumn(TransactionType.INSTRUMENT_ID, rendererParams)
                .addColorColumn(TransactionType.DATE, rendererParams).addColorColumn(descriptionHandler.getName(TransactionType.IS_CASH), new IsCashStringifier(), rendererParams).addColorColumn(TransactionType.TRANSACTION_TYPE_ID, rendererParams).addColorColumn(TransactionType.CATEGORY_TYPE_ID, rendererParams)
                .addColorColumn(TransactionType.QUANTITY, rendererParams).addColorColumn(TransactionType.PRICE, rendererParams).addColorColumn(TransactionType.VALO_LOCAL, rendererParams).addColorColumn(TransactionType.VALO_BASE, rendererParams).addColorColumn(TransactionType.EXPO_LOCAL, rendererParams)
                .addColorColumn(TransactionType.EXPO_BASE, rendererParams).addColorColumn(TransactionType.WEIGHTING_RULE_ID, rendererParams).setScrollable(true).getTable();

        table.setName("transactionTable");

        JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(table);
        // Excel support is added to the default popup before the transaction actions, which follow
        // after a separator.
        ExcelSupportBuilder.addExcelSupportToJMo(table, popupMenu, moSet);
        popupMenu.addSeparator();
        popupMenu.addAction(new OpenTransactionFrameAction(selectionHandler, attrResult, moAccess, moSet));
        // The edit functor receives the transaction table itself as its parent component.
        popupMenu.addAction(new EditTransactionMoAction(selectionHandler, false, createEditTransactionFunctor(table), ATRResource.getString("edit.Transaction")));
        table.setPopupMenu(popupMenu);

        TableUtils.resizeColumns(table, 90);

        JScrollPane jScrollPane = new JScrollPane(table);

        JPanel jPanel = new JPanel(new BorderLayout());
        jPanel.add(jScrollPane, BorderLayout.CENTER);
        jPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("key.Transactions")));
        return jPanel;
    }
    
    private EditTransactionActionMoFunctor createEditTransactionFunctor(JComponent parentComponent) {
        // Here the parentComponent parameter is the transaction table and shadows the view's field
        // of the same name; a new locking manager and change handler are made for each functor.
        PortfolioDataLockingManager lockDateManager = new PortfolioDataLockingManager(moAccess);
        ChangeActionHandler changeActionHandler = createChangeActionHandler();
        return new EditTransactionActionMoFunctor(moAccess, changeActionHandler, lockDateManager, parentComponent, true);
    }

    private ChangeActionHandler createChangeActionHandler() {
        // The handler reports no aggregated selection and gives the view's parentComponent field
        // as its parent panel, not the table that was passed to the functor.
        return new ChangeActionHandler() {

            @Override
            public boolean isAggregatedSelected() {
                return false;
            }

            @Override
            public JComponent getParentPanel() {
                return parentComponent;
            }

            @Override
            public void reloadTransactions() {
            }
            
        };
    }
        
    private void updateOpenInstrumentActionState(ManagedObject mo, CustomAbstractAction action) {
        // A cleared selection disables the action.
        if (mo == null) {
            action.setEnabled(false);
        } else {
            // Only results carrying an instrument enable it; for example, a root result found by
            // RestitutionBrinsonUtils has no instrument and leaves the action disabled.
            Integer instrId = mo.get(attrResult.getInstrumentField());
            action.setEnabled(instrId != null);
        }
    }
}
