/*
 * Shows a numeric matrix as two linked Swing tables in one scroll pane: a fixed row-header table
 * with each line's entity name and counter, and a scrollable table with one editable value column
 * per line. The two factory methods choose the mode: instrument mode builds an
 * InstrumentMatrixLinesManager over instrument and delta objects and offers delta deletion, export
 * and rollback; aggregated mode builds a UdGroupMatrixLinesManager over an empty object set and
 * forwards double-clicks to a click functor. Data must be loaded into the shared MoSet before the
 * lines manager is built on it, and the layout comes last because the tables need the manager's
 * line type and fields. Both tables report into one selection handler. Selection listeners set the
 * fullRowMustBeSelected flag, which each MatrixRenderer reads through FullRowSelection.
 */
package com.brabetor.client.risk.exante.matrix;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.risk.exante.matrix.actions.DeleteAllDeltasMoAction;
import com.brabetor.client.risk.exante.matrix.actions.DeleteOneDeltaMoAction;
import com.brabetor.client.risk.exante.matrix.actions.ExportMatrixAction;
import com.brabetor.client.risk.exante.matrix.model.InstrumentMatrixLinesManager;
import com.brabetor.client.risk.exante.matrix.model.MatrixLinesManagerBasedOnMoSet;
import com.brabetor.client.risk.exante.matrix.model.UdGroupMatrixLinesManager;
import com.brabetor.client.risk.exante.matrix.renderers.FixedColumnMatrixRenderer;
import com.brabetor.client.risk.exante.matrix.renderers.MatrixCellEditorProvider;
import com.brabetor.client.risk.exante.matrix.renderers.MatrixRenderer;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.core.util.KeyPair;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.risk.AtrskMatrixDescriptionType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MatrixPanel extends AbstractJMoPanel {
    private static final Log LOG = LogFactory.getLog(MatrixPanel.class);
    private MoAccess moAccess;
    private MoSet moSet;
    private MoDescriptionHandler descriptionHandler;
    private MoSelectionHandler selectionHandler;
    private boolean isReadOnly;
    /**
     * True only after a row is picked in the fixed table rather than in the matrix table; every
     * matrix selection event resets it to false.
     */
    private boolean fullRowMustBeSelected;
    /**
     * Raised while the matrix listener selects a line, so a fixed-table selection event during
     * that call does not clear the matrix cell selection or switch to full-row mode.
     */
    private boolean selectionInMatrixTable = false;
    private JMoTable fixedJMoTable;
    private JMoTable matrixJMoTable;
    private MatrixLinesManagerBasedOnMoSet matrixLinesManager;
    private List<ManagedObject> attrInstrMos;
    private List<ManagedObject> deltaMos;
    private ObjectType lineObjectType;
    private boolean isAggregatedView;
    /**
     * Holds the line object type once the lines manager is set, and is passed to applyChanges on
     * commit.
     */
    private final Set<ObjectType> excludedTypes = new HashSet<ObjectType>();
    /**
     * Set only in aggregated mode; instrument mode leaves it null, and there the double-click
     * handlers and view action that call it are never installed.
     */
    private RiskExAnteMatrixMainPanel.MatrixClickFunctor matrixClickFunctor;


    /**
     * Builds an editable instrument-mode panel; matrixMos must hold at least one element, because
     * the first one's ID is passed to the lines manager.
     */
    public static MatrixPanel initForInstrument(double[][] matrix, List<ManagedObject> attrInstrMos, List<String> instrCodes,
                                         List<ManagedObject> deltaMos, List<ManagedObject> matrixMos, Date calculDate,
                                         MoAccess moAccess, boolean simulation, boolean isReadOnly) {
        return new MatrixPanel(matrix, attrInstrMos, instrCodes, deltaMos, matrixMos, calculDate, moAccess, simulation, isReadOnly);
    }

    /**
     * Builds an aggregated, group-level panel whose double-clicks and view action pass the clicked
     * cell's instrument and sector codes to matrixClickFunctor.
     */
    public static MatrixPanel initForUdGroup(double[][] matrix, List<ManagedObject> classifiedInstrMos, List<String> udGroupCodes, MoAccess moAccess,
                                      RiskExAnteMatrixMainPanel.MatrixClickFunctor matrixClickFunctor, boolean isReadOnly) {
        return new MatrixPanel(matrix, classifiedInstrMos, udGroupCodes, moAccess, matrixClickFunctor, isReadOnly);
    }

    private MatrixPanel(double[][] matrix, List<ManagedObject> classifiedInstrMos, List<String> udGroupCodes, MoAccess moAccess,
                        RiskExAnteMatrixMainPanel.MatrixClickFunctor matrixClickFunctor, boolean isReadOnly) {
        this.matrixClickFunctor = matrixClickFunctor;
        // Empty instrument and delta lists leave the MoSet empty; the true flag selects aggregated
        // mode for the toolbar and mouse listeners.
        initAndLoadData(Collections.<ManagedObject>emptyList(), Collections.<ManagedObject>emptyList(), moAccess, isReadOnly, true);
        // The manager receives this.moSet, so this call must follow initAndLoadData, which creates
        // that set.
        initMatrixLineManagerAndLineType(new UdGroupMatrixLinesManager(matrix, classifiedInstrMos, udGroupCodes, this.moSet));
        createLayout();
    }

    private MatrixPanel(double[][] matrix, List<ManagedObject> attrInstrMos, List<String> instrCodes,
                        List<ManagedObject> deltaMos, List<ManagedObject> matrixMos, Date calculDate,
                        MoAccess moAccess, boolean simulation, boolean isReadOnly) {
        initAndLoadData(attrInstrMos, deltaMos, moAccess, isReadOnly, false);
        // matrixMos.get(0) throws if the list is empty.
        initMatrixLineManagerAndLineType(new InstrumentMatrixLinesManager(moSet, instrCodes, matrix,
                matrixMos.get(0).get(AtrskMatrixDescriptionType.ID),
                calculDate, simulation));
        createLayout();
    }

    /**
     * Stores the inputs first, because loadData reads attrInstrMos, deltaMos and moAccess to build
     * the MoSet.
     */
    private void initAndLoadData(List<ManagedObject> attrInstrMos, List<ManagedObject> deltaMos, MoAccess moAccess, boolean isReadOnly, boolean isAggregatedView) {
        this.attrInstrMos = attrInstrMos;
        this.deltaMos = deltaMos;
        this.isAggregatedView = isAggregatedView;
        this.moAccess = moAccess;
        descriptionHandler = moAccess.getDescriptionHandler();
        selectionHandler = new MoSelectionHandler();
        this.isReadOnly = isReadOnly;
        loadData();
    }

    private void initMatrixLineManagerAndLineType(MatrixLinesManagerBasedOnMoSet managerBasedOnMoSet) {
        this.matrixLinesManager = managerBasedOnMoSet;
        lineObjectType = matrixLinesManager.getLineObjectType();
        // The line type is added to the types handed to applyChanges on commit.
        excludedTypes.add(lineObjectType);
    }

    @Override
    protected void loadData() {
        // Replaces the MoSet with a new one holding all instrument objects, then all delta
        // objects, built with the locale from moAccess.
        this.moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(attrInstrMos)
                .addAll(deltaMos)
                .getMoSet();
    }

    /**
     * True while the MoSet holds edits that commit has not saved and rollback has not discarded.
     */
    public boolean isModified() {
        return moSet.containsChanges();
    }

    /**
     * Returns the result of applyChanges; after a save, the callback clears the manager's pending
     * changes and redraws the panel. Any exception is logged and reported as false.
     */
    public boolean commit() {
        try {
            return moAccess.applyChanges(moSet, new AuditCommentFunctor() {
                public void onCancelWithoutSaving() {
                }

                public void onSave() {
                    matrixLinesManager.clearChanges();
                    MatrixPanel.this.repaint();
                    MatrixPanel.this.revalidate();
                }
            }, excludedTypes.toArray(new ObjectType[excludedTypes.size()]));
        } catch (Exception e) {
            LOG.error(e);

            return false;
        }
    }

    protected void createLayout() {
        createFixedTable();
        createMatrixTable();
        createTableSelectionListeners();
        createTableMouseListeners();

        // The matrix table scrolls freely; the fixed table sits in the row-header viewport, so it
        // follows vertical scrolling but stays at the left edge.
        JScrollPane scroll = new JScrollPane(matrixJMoTable);
        JViewport viewport = new JViewport();
        viewport.setView(fixedJMoTable);
        // Sizing the viewport from the fixed table gives the row header its full width, 260 plus
        // 40 pixels.
        viewport.setPreferredSize(fixedJMoTable.getPreferredSize());
        scroll.setRowHeaderView(viewport);
        // Putting the fixed table's header in the upper-left corner lines it up with the matrix
        // column headers.
        scroll.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, fixedJMoTable.getTableHeader());

        this.setLayout(new BorderLayout());
        this.add(createToolbar(), BorderLayout.NORTH);
        this.add(scroll, BorderLayout.CENTER);
    }

    private JToolBar createToolbar() {
        // Aggregated mode gets export and view-by-instrument; instrument mode gets delta deletion,
        // export and rollback.
        if(isAggregatedView) {
            return createSectorMatrixToolbar();
        } else {
            return createInstrumentMatrixToolbar();
        }
    }

    private JToolBar createInstrumentMatrixToolbar() {
        JToolBar toolbar = new JToolBar();

        // The cast holds because this toolbar is built only when not aggregated, where the manager
        // is an InstrumentMatrixLinesManager.
        JButton clearOneDeltaBtn = toolbar.add(new DeleteOneDeltaMoAction(selectionHandler, (InstrumentMatrixLinesManager) matrixLinesManager, matrixJMoTable, getAccess()));
        clearOneDeltaBtn.setName("clearOneDelta");

        JButton clearAllDeltasBtn = toolbar.add(new DeleteAllDeltasMoAction(selectionHandler, (InstrumentMatrixLinesManager) matrixLinesManager, getAccess()));
        clearAllDeltasBtn.setName("clearAllDeltasBtn");

        toolbar.addSeparator();

        JButton exportBtn = toolbar.add(new ExportMatrixAction(this, moSet, matrixLinesManager));
        exportBtn.setName("export");

        toolbar.addSeparator();

        JButton rollBackBtn = new JButton(IconsResource.getImageIcon("rollback"));
        rollBackBtn.setToolTipText(ATRResource.getString("rollback.changes"));
        rollBackBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                rollBack();
            }
        });
        rollBackBtn.setName("rollBackBtn");
        // In read-only mode rollback is disabled, and getAccess gives the delete actions
        // Access.NONE.
        rollBackBtn.setEnabled(!isReadOnly);
        toolbar.add(rollBackBtn);
        return toolbar;
    }

    private JToolBar createSectorMatrixToolbar() {
        JToolBar toolbar = new JToolBar();

        JButton exportBtn = toolbar.add(new ExportMatrixAction(this,moSet, matrixLinesManager));
        exportBtn.setName("export");

        JButton viewByInstrumentButton = toolbar.add(new ViewByInstrumentAction(lineObjectType,  selectionHandler, this));
        viewByInstrumentButton.setName("viewByInstrumentButton");
        return toolbar;
    }

    private Access getAccess() {
        // Maps the read-only flag to the access level passed to both delete actions: FULL when
        // editable, NONE otherwise.
        if(!isReadOnly) {
            return Access.FULL;
        }
        return Access.NONE;
    }

    private void rollBack() {
        // Reverts the manager's changes, then repaints and revalidates so the tables redraw the
        // restored values.
        matrixLinesManager.rollBack();
        MatrixPanel.this.repaint();
        MatrixPanel.this.revalidate();
    }

    private void createTableSelectionListeners() {
        // One matrix listener instance is shared so the fixed-table listener can detach and
        // reattach exactly that object while clearing the matrix selection.
        MatrixListSelectionListener matrixListSelectionListener = new MatrixListSelectionListener();

        fixedJMoTable.getSelectionModel().addListSelectionListener(new FixedTableListSelectionListener(matrixListSelectionListener));
        matrixJMoTable.getSelectionModel().addListSelectionListener(matrixListSelectionListener);
    }

    private void createTableMouseListeners() {
        // Only aggregated mode installs double-click handling; in instrument mode clicks just
        // select.
        if(isAggregatedView) {
            fixedJMoTable.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // A click count above one means a double-click; single clicks only change the
                    // selection.
                    if(e.getClickCount() > 1) {
                        processClassifiedIntruments();
                    }
                }
            });

            matrixJMoTable.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if(e.getClickCount() > 1) {
                        processClassifiedIntruments();
                    }
                }
            });
        }
    }

    private void processClassifiedIntruments() {
        // Uses the line last selected in either table; with no selected line nothing is sent.
        ManagedObject lineMo = selectionHandler.getLastSelectedMo(lineObjectType);

        if (lineMo == null) {
            return;
        }
        // Converts the zero-based column index into the one-based counter used for value columns:
        // column 0 gives counter 1. With no selected column, getSelectedColumn returns -1, so the
        // counter becomes 0.
        int groupColumnCounter = matrixJMoTable.getSelectedColumn() + 1;
        List<String> classifiedInstrCodes = ((UdGroupMatrixLinesManager) matrixLinesManager).getFilteringClassifiedInstrCodes(lineMo, groupColumnCounter);
        KeyPair<String, String> sectorCodes = ((UdGroupMatrixLinesManager) matrixLinesManager).getFilteringClassifiedSectorCodes(lineMo, groupColumnCounter);
        matrixClickFunctor.process(classifiedInstrCodes, sectorCodes);
    }

    private void createFixedTable() {
        FixedColumnMatrixRenderer fixedColumnMatrixRenderer = new FixedColumnMatrixRenderer(lineObjectType, matrixLinesManager.getEntityCounterField(), selectionHandler, 0);
        FixedColumnMatrixRenderer fixedColumnMatrixCounterRenderer = new FixedColumnMatrixRenderer(lineObjectType, matrixLinesManager.getEntityCounterField(), selectionHandler, 1);
        // The fixed table shows the entity name and the counter field with sorting disabled; it is
        // not scrollable because the enclosing row header scrolls it.
        fixedJMoTable = JMoTableBuilder.init(lineObjectType, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isReadOnly)
                .disableSort()
                .addColorColumn(getEntityHeaderColumn(), matrixLinesManager.getMatrixEntityStringifier(), fixedColumnMatrixRenderer)
                .sortOnNextColumn()
                .addColorColumn("", matrixLinesManager.getEntityCounterField(), fixedColumnMatrixCounterRenderer)
                .setScrollable(false)
                .getTable();
        // Single selection on the column model allows only one column to be selected at a time.
        fixedJMoTable.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fixedJMoTable.getTableHeader().setReorderingAllowed(false);
        // Fixed widths of 260 and 40 pixels give the name and counter columns a constant width,
        // which the row-header viewport relies on.
        TableUtils.fixSizeColumn(fixedJMoTable, 0, 260);
        TableUtils.fixSizeColumn(fixedJMoTable, 1, 40);
        fixedJMoTable.setName("fixedJMoTable");
    }

    private String getEntityHeaderColumn() {
        if (!isAggregatedView) {
            return descriptionHandler.getName(ATTRInstrumentType.INSTANCE);
        }
        return descriptionHandler.getName(UdGroupType.INSTANCE);
    }

    private void createMatrixTable() {
        // Builds one column per line, so the table is square: with 3 lines, the columns are headed
        // "1", "2", "3" and bound to value fields 1 to 3.
        List<ManagedObject> allLineMos = matrixLinesManager.createAndResetAllLineMos();
        // The matrix table gets its own new selection handler; its selections reach the shared
        // handler only through MatrixListSelectionListener.
        JMoTableBuilder moTableBuilder = JMoTableBuilder.init(lineObjectType, moSet, new MoSelectionHandler(), descriptionHandler, MoStatusProvider.NULL, isReadOnly);
        for (int i = 0; i < allLineMos.size(); ++i) {
            int instrumentCounter = i + 1;
            DoubleField valueField = matrixLinesManager.getValueField(instrumentCounter);
            MatrixRenderer matrixRenderer = new MatrixRenderer(createFullRowSelection(), matrixLinesManager, instrumentCounter, selectionHandler);
            moTableBuilder.addEditableColumn(instrumentCounter + "", valueField, new MatrixCellEditorProvider(valueField), matrixRenderer);
            // Only the first column gets a comparable provider, which compares rows by their
            // entity counter value.
            if (i == 0) {
                moTableBuilder.setCurrentColumnComparableProvider(new MoComparableProvider() {
                    public Comparable get(ManagedObject mo, ReadOnlyMoSet moSet, MoDescriptionHandler handler) {
                        return (Comparable) mo.get(matrixLinesManager.getEntityCounterField());
                    }
                });
            }
        }
        matrixJMoTable = moTableBuilder.setScrollable(true).
                disableSort().
                getTable();
        matrixJMoTable.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        matrixJMoTable.getTableHeader().setReorderingAllowed(false);
        // Column selection is turned on so a click selects a single cell, whose column
        // processClassifiedIntruments then reads.
        matrixJMoTable.setColumnSelectionAllowed(true);
        matrixJMoTable.setName("matrixJMoTable");
    }

    /**
     * The returned object reads the field on every call, so renderers always see the current flag,
     * not the value at creation time.
     */
    private FullRowSelection createFullRowSelection() {
        return new FullRowSelection() {
            public boolean isFullRowSelected() {
                return fullRowMustBeSelected;
            }
        };
    }

    public interface FullRowSelection {
        public boolean isFullRowSelected();
    }

    /**
     * Each settled matrix selection ends full-row mode. With no selected row it clears the shared
     * line selection; otherwise it selects that row's line object in the shared handler. Both
     * tables are then repainted.
     */
    private class MatrixListSelectionListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            if (e.getValueIsAdjusting()) {
                return;
            }
            fullRowMustBeSelected = false;
            int selectedRow = matrixJMoTable.getSelectedRow();
            if (selectedRow == -1) {
                selectionHandler.clearSelection(lineObjectType);
            } else {
                selectionInMatrixTable = true;
                // Column 0 of the matrix model holds the line object itself, which is cast and
                // passed to the shared handler.
                ManagedObject lineMo = (ManagedObject) matrixJMoTable.getModel().getValueAt(selectedRow, 0);
                selectionHandler.select(lineMo);
            }
            // Lowered again straight after the select call, so only fixed-table events raised
            // during that call are treated as coming from the matrix.
            selectionInMatrixTable = false;
            repaintTables();
        }
    }

    private class FixedTableListSelectionListener implements ListSelectionListener {
        private final MatrixListSelectionListener matrixListSelectionListener;

        private FixedTableListSelectionListener(MatrixListSelectionListener matrixListSelectionListener) {
            this.matrixListSelectionListener = matrixListSelectionListener;
        }

        /**
         * An empty fixed-table selection resets both flags and clears the matrix. A selection made
         * directly in the fixed table clears the matrix cell selection and turns on full-row mode.
         * A selection caused by the matrix listener leaves the matrix as it is.
         */
        public void valueChanged(ListSelectionEvent e) {
            if (e.getValueIsAdjusting()) {
                return;
            }
            int selectedRow = fixedJMoTable.getSelectedRow();
            if (selectedRow == -1) {
                fullRowMustBeSelected = false;
                selectionInMatrixTable = false;
                clearMatrixTableSelection();
            } else {
                if (!selectionInMatrixTable) {
                    clearMatrixTableSelection();
                    fullRowMustBeSelected = true;
                }
            }
            repaintTables();
        }

        // Clears the matrix selection without notifying the matrix table listener
        private void clearMatrixTableSelection() {
            // Without detaching, clearing would fire the matrix listener, which would see row -1
            // and clear the shared line selection that the fixed table just made.
            matrixJMoTable.getSelectionModel().removeListSelectionListener(matrixListSelectionListener);
            matrixJMoTable.getSelectionModel().clearSelection();
            // The column selection is cleared too, because column selection is enabled and would
            // otherwise keep one cell's column marked.
            matrixJMoTable.getColumnModel().getSelectionModel().clearSelection();
            matrixJMoTable.getSelectionModel().addListSelectionListener(matrixListSelectionListener);
        }
    }

    private void repaintTables() {
        fixedJMoTable.repaint();
        matrixJMoTable.repaint();
    }

    /**
     * Toolbar action for aggregated mode: it does the same as a double-click, sending the selected
     * cell's instrument and sector codes to the click functor. It stays disabled until a line of
     * the given type is selected.
     */
    private static class ViewByInstrumentAction extends MoAction {
        private static final ImageIcon VIEW_MATRIX_ICON = IconsResource.getImageIcon("matrix");
        private final MatrixPanel matrixPanel;

        private ViewByInstrumentAction(ObjectType objectType, MoSelectionHandler selectionHandler, MatrixPanel matrixPanel) {
            // Passes Access.FULL whatever the panel's read-only flag is, so the read-only setting
            // does not disable this action.
            super(objectType, selectionHandler, Access.FULL);
            this.matrixPanel = matrixPanel;
            this.putValue(NAME, ATRResource.getString("risk.matrix.by.securities.view"));
            this.putValue(SHORT_DESCRIPTION, ATRResource.getString("risk.matrix.by.securities.view"));
            this.putValue(SMALL_ICON, VIEW_MATRIX_ICON);
            this.setEnabled(false);
            // Enables the action when a line is selected and disables it when the selection is
            // cleared to null.
            selectionHandler.addListener(objectType, new MoSingleSelectionListener() {
                @Override
                public void moSelected(ManagedObject mo) {
                    ViewByInstrumentAction.this.setEnabled(mo != null);
                }
            });
        }

        @Override
        public void actionPerformed() {
            matrixPanel.processClassifiedIntruments();
        }

        @Override
        protected boolean specificallyEnabled() {
            // Gives the same result as the listener above: enabled exactly when the handler holds
            // a selected line.
            return selectionHandler.getLastSelectedMo(objectType) != null;
        }
    }

    /**
     * Exposes the row-header table built in createLayout; it is null before the constructor
     * finishes.
     */
    public JMoTable getFixedJMoTable() {
        return fixedJMoTable;
    }
}
