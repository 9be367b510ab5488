/*
 * Lays out a JMoTable in a BorderLayout panel, with a toolbar above, the table in a scroll pane in
 * the centre and, if requested, a row count label below. The toolbar is hidden unless the panel is
 * externally filterable, in which case a FilterAction button is put on it; buttons added later
 * through addAction are inserted ahead of that button. FilterAction opens a JMoFilterDialog and
 * installs the chosen filter on the table, wrapped in a RowCountMoFilter. That wrapper stops
 * accepting objects once a maximum count is reached, unless the show-all check box is ticked. Its
 * counter is state that has to be reset between filtering passes.
 */
package com.brabetor.gui.mo.table;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.table.filter.FilterFunctor;
import com.brabetor.gui.mo.table.filter.JMoFilterDialog;
import com.brabetor.gui.mo.utils.ColorUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JToolTip;

/**
 * A table panel that provides its own filtering feature.<br>
 * Also the panel adds a JLabel that indicates the number of rows, it also provides a JToolbar
 * that allows to add new action like add, delete etc.<br>
 */
public class JMoTablePanel extends JPanel {
    private final JMoTable table;
    private final String numberRowsLabelKey;
    private final boolean externallyFilterable;
    private final boolean withNumberRows;
    /**
     * Read from the table once, at construction, and used only to build the filter dialog.
     */
    private final List<Column> columns;
    private final MoDescriptionHandler descriptionHandler;

    private final JToolBar toolBar = new JToolBar();
    private FilterAction filterAction;

    /**
     * Toolbar position for the next addAction button. The filter button is appended first while
     * the toolbar is empty, and each later insert at 0, 1, 2… pushes it right, so custom buttons
     * keep the order they were added in and the filter button stays last.
     */
    private int index = 0;
    private JLabel rowsNumberLabel;

    public JMoTablePanel(JMoTable table, MoDescriptionHandler descriptionHandler, JMoFilterDialog.ParentProvider parentProvider, TableModels.FieldStringifierProvider stringifierProvider, boolean withNumberRows, String numberRowsLabelKey, boolean externallyFilterable) {
        this.table = table;
        this.columns = table.getColumns();
        this.descriptionHandler = descriptionHandler;
        this.withNumberRows = withNumberRows;
        this.numberRowsLabelKey = numberRowsLabelKey;
        this.externallyFilterable = externallyFilterable;
        createLayout(parentProvider, stringifierProvider);
    }

    private void createLayout(JMoFilterDialog.ParentProvider parentProvider, TableModels.FieldStringifierProvider stringifierProvider) {
        setLayout(new BorderLayout());
        // Toolbar - filter button
        toolBar.setVisible(false);
        // addAction never changes visibility, so on a panel that is not externally filterable its
        // buttons stay hidden unless the caller shows the toolbar through getToolBar.
        if (externallyFilterable) {
            filterAction = new FilterAction(table, columns, descriptionHandler, parentProvider, stringifierProvider);
            toolBar.setVisible(true);
            addFilterActionInToolBar();
        }
        add(toolBar, BorderLayout.NORTH);
        // Table
        add(new JScrollPane(table));
        // Number of rows below the table
        if (withNumberRows) {
            JPanel p = new JPanel(new BorderLayout());
            rowsNumberLabel = new JLabel(ATRResource.getMessage(numberRowsLabelKey, table.getRowCount()));
            rowsNumberLabel.setName("nbRows");
            // Re-reads the row count on every event from the model the table had at construction,
            // so the label follows filtering and refreshes.
            table.getModel().addTableModelListener(e -> rowsNumberLabel.setText(ATRResource.getMessage(numberRowsLabelKey, table.getRowCount())));
            p.add(rowsNumberLabel, BorderLayout.WEST);
            add(p, BorderLayout.SOUTH);
        }
    }

    public void refresh() {
        table.refresh();
    }

    public JButton addAction(
            final Action action,
            final String buttonName
    ) {
        // A null action adds no button and returns null, so callers must check the result.
        if (action == null) {
            return null;
        }
        // tooltip in red when the action is not allowed
        final JButton button = new JButton(action) {
            // Swing calls this each time it builds the tooltip, so the colouring reflects the
            // action's access at that moment.
            @Override
            public JToolTip createToolTip() {
                JToolTip tip = super.createToolTip();
                handlePopup(action, tip);
                return tip;
            }

            private void handlePopup(Action action, JToolTip tip) {
                // Only a CustomAbstractAction carries an access check; any other action keeps the
                // default tooltip colours.
                if (action instanceof CustomAbstractAction abstractAction
                        && !abstractAction.getAccess().isAllowed()
                ) {
                    tip.setBackground(ColorUtils.lighter(Color.RED));
                    tip.setForeground(Color.BLACK);
                }
            }
        };
        // Drops the text taken from the action, so the button shows only the action's icon.
        button.setText("");
        button.setName(buttonName);
        toolBar.add(button, index++);
        return button;
    }

    private void addFilterActionInToolBar() {
        JButton button = toolBar.add(filterAction);
        button.setName((String) filterAction.getValue(Action.NAME));
    }

    public JToolBar getToolBar() {
        return toolBar;
    }

    public JMoTable getTable() {
        return table;
    }


    /**
     * Toolbar action that opens the filter dialog and, as that dialog's FilterFunctor, receives
     * the filter to install on the table through apply.
     */
    public static class FilterAction extends CustomAbstractAction implements FilterFunctor {
        private final Integer maxRowCount;
        private final AlertLabel maxRowCountAlertLabel;
        private final JCheckBox showAllResultsCheckBox;
        private JMoFilterDialog dialog;
        private JMoTable table;
        /**
         * Filter last handed to the table by apply. It stays MoFilter.ALL until apply runs, and
         * clearRowCountMoFilter uses this to tell whether there is a counter to reset.
         */
        private MoFilter applyRowCountMoFilter = MoFilter.ALL;
        private RowCountMoFilter defaultFilterRowCountMoFilter;

        /**
         * Starts with no dialog and no table, so getMoFilter returns MoFilter.ALL until a dialog
         * is attached.
         */
        public FilterAction(Integer maxRowCount, AlertLabel maxRowCountAlertLabel, JCheckBox showAllResultsCheckBox) {
            this.maxRowCount = maxRowCount;
            this.maxRowCountAlertLabel = maxRowCountAlertLabel;
            this.showAllResultsCheckBox = showAllResultsCheckBox;
            final String filterStr = GUIResource.getGuiString("action.filter.name");
            putValue(Action.NAME, filterStr);
            putValue(
                    Action.SMALL_ICON,
                    IconsResource.getImageIcon("filter.off")
            );
            putValue(
                    Action.SHORT_DESCRIPTION,
                    GUIResource.getGuiString("action.filter.shortDescription")
            );
            putValue(
                    Action.LONG_DESCRIPTION,
                    GUIResource.getGuiString("action.filter.longDescription")
            );
            this.dialog = null;
        }

        /**
         * Creates the action with a filter Dialog for the given columns.<br>
         * The filter dialog contains an editor that allows to filter this model
         *
         * @param table the table to apply the dialog to
         */
        public FilterAction(JMoTable table, List<Column> columns, MoDescriptionHandler descriptionHandler, JMoFilterDialog.ParentProvider parentProvider, TableModels.FieldStringifierProvider stringifierProvider) {
            // No row limit, alert label or check box: the counting wrapper then only delegates,
            // and apply skips the warning because the check box is null.
            this(null, null, null);
            this.table = table;
            this.dialog = new JMoFilterDialog(columns, descriptionHandler, this, this, parentProvider, stringifierProvider);
        }

        /**
         * Populate a filter Dialog for this moSet, update the dialog if one already exists.<br>
         * The filter dialog contains an editor that allows to filter this model
         *
         * @param table The table to apply the dialog to
         */
        public void setFilterDialog(JMoTable table, List<Column> columns, MoDescriptionHandler descriptionHandler, JMoFilterDialog.ParentProvider parentProvider, TableModels.FieldStringifierProvider stringifierProvider) {
            this.table = table;
            // An existing dialog is kept and only re-pointed at this action, so the columns,
            // description handler, parent and stringifier are used only when no dialog exists yet.
            if (this.dialog == null) {
                this.dialog = new JMoFilterDialog(columns, descriptionHandler, this, this, parentProvider, stringifierProvider);
            } else {
                this.dialog.setFilterFunctor(this);
            }
        }

        /**
         * Obtain the current MoFilter on the current context dialog
         *
         * @return The moFilter from this dialog
         */
        public MoFilter getCurrentMoFilter() {
            // Needs a dialog; unlike getMoFilter, it has no MoFilter.ALL fallback.
            return dialog.getFilter();
        }

        /**
         * Obtain the MoFilter on the current context dialog
         *
         * @return The row counting moFilter from this dialog if any, MoFilter.ALL otherwise
         */
        public MoFilter getMoFilter() {
            if (dialog == null) {
                return MoFilter.ALL;
            }
            if (this.defaultFilterRowCountMoFilter == null) {
                // Wraps the filter the dialog returns on the first call; later calls return this
                // same wrapper even if the dialog would now return a different filter.
                this.defaultFilterRowCountMoFilter = new RowCountMoFilter(maxRowCount, this.dialog.getFilter(), showAllResultsCheckBox);
            }
            return this.defaultFilterRowCountMoFilter;
        }

        /**
         * Resets both counters so the next pass can accept up to maxRowCount objects again. It
         * relies on getMoFilter having already built the cached wrapper.
         */
        public void clearRowCountMoFilter() {
            this.defaultFilterRowCountMoFilter.clear();
            // applyRowCountMoFilter is only ever MoFilter.ALL or a RowCountMoFilter set by apply,
            // so the cast holds once it differs from ALL.
            if (!MoFilter.ALL.equals(this.applyRowCountMoFilter)) {
                ((RowCountMoFilter) this.applyRowCountMoFilter).clear();
            }
        }

        /**
         * Shows the dialog
         */
        public void actionPerformed() {
            // Packs before centring so the window size used for centring is final.
            dialog.pack();
            GUIUtils.centerWindow(dialog);
            dialog.setVisible(true);
        }

        /**
         * Launch the moFilter from the dialog
         */
        public void apply(MoFilter filter) {
            // Builds a fresh counting wrapper for each apply. Its count is reset before the table
            // evaluates it and again afterwards, so a later evaluation of the same filter also
            // starts from zero.
            this.applyRowCountMoFilter = new RowCountMoFilter(maxRowCount, filter, showAllResultsCheckBox);
            ((RowCountMoFilter) this.applyRowCountMoFilter).clear();
            table.setExternalFilter(this.applyRowCountMoFilter);
            ((RowCountMoFilter) this.applyRowCountMoFilter).clear();
            // Exactly maxRowCount rows with show-all unticked is taken as truncation. With a limit
            // of 500, 500 rows raises the too-many-results warning with 500 as its argument, while
            // 499 rows clears the label.
            if ((showAllResultsCheckBox != null) && !showAllResultsCheckBox.isSelected() && (table.getRowCount() == maxRowCount)) {
                maxRowCountAlertLabel.warning(ATRResource.getMessage("msg.too.many.results", maxRowCount));
            } else {
                if (maxRowCountAlertLabel != null) {
                    maxRowCountAlertLabel.clear();
                }
            }
        }
    }

    /**
     * MoFilter decorator that counts the objects its delegate accepts and, while limiting, passes
     * only the first maxRowCount of them in evaluation order.
     */
    private static class RowCountMoFilter implements MoFilter {
        private final Integer maxRowCount;
        private final MoFilter moFilter;
        private final JCheckBox showAllResultsCheckBox;
        /**
         * Objects accepted by the delegate since the last clear(); it grows only while the limit
         * is active.
         */
        private int rowCount = 0;

        RowCountMoFilter(Integer maxRowCount, MoFilter moFilter, JCheckBox showAllResultsCheckBox) {
            this.maxRowCount = maxRowCount;
            this.moFilter = moFilter;
            this.showAllResultsCheckBox = showAllResultsCheckBox;
        }

        private void clear() {
            rowCount = 0;
        }

        public boolean accept(ManagedObject mo) {
            boolean accept = moFilter.accept(mo);
            if (maxRowCount != null) {
                // A ticked show-all box turns the limit off and stops counting. With maxRowCount
                // 3, the first three accepted objects pass (counts 0, 1 and 2 are below 3), and
                // the fourth fails at count 3.
                if (!showAllResultsCheckBox.isSelected()) {
                    if (accept) {
                        accept = rowCount++ < maxRowCount;
                    }
                    return accept;
                }
            }
            return accept;
        }
    }
}
