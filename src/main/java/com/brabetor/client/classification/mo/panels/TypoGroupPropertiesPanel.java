/*
 * Shows the typology group last selected in the shared selection handler as four read-only fields.
 * When the current segmentation allows time lines, it also shows a table of that group's time
 * lines with add, edit and delete actions. A CardLayout switches between an empty card, the fields
 * alone, and the fields above the time-line table: setSegmentation picks the card and reset shows
 * the empty one. update copies the selected group's ids and names into both field panels and
 * refreshes the table. Each time-line row is keyed by the group's three ids plus its begin date,
 * and the add and edit actions write rows into the MoSet after a dialog checks the dates.
 */
package com.brabetor.client.classification.mo.panels;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.mo.utils.ClassificationMoUtils;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupTimeLineType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

/**
 * Displays the properties of a typology group.
 */
class TypoGroupPropertiesPanel extends JPanel {
    /**
     * Card names for mainPanel; showPanel chooses among these three.
     */
    private static final String WITH_TIME_LINE_PROPERTIES = "WITH_TIME_LINE_PROPERTIES";
    private static final String NO_TIME_LINE_PROPERTIES = "NO_TIME_LINE_PROPERTIES";
    private static final String EMPTY = "EMPTY";
    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private final boolean isRightReadOnly;
    private final CardLayout cardLayout = new CardLayout();
    private final JPanel mainPanel = new JPanel(cardLayout);
    /**
     * Built by createTimeLinesTable during createLayout, so it is set before any public method can
     * run.
     */
    private JMoTable timeLinesTable;
    /**
     * Segmentation last passed to setSegmentation; update reads it to decide whether the time-line
     * table needs a refresh.
     */
    private ManagedObject segmentMo;
    /**
     * Two separate field panels are needed because a Swing component can sit in only one card;
     * update writes the same values into both so switching cards shows current data.
     */
    private PropertiesDetailsPanel propertiesDetailsNoTimeLinePanel;
    private PropertiesDetailsPanel propertiesDetailsTimeLinePanel;

    TypoGroupPropertiesPanel(MoSet moSet, MoAccess moAccess,
                             MoSelectionHandler selectionHandler, boolean isRightReadOnly) {
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.isRightReadOnly = isRightReadOnly;
        // Runs last because building the table and actions reads moSet, selectionHandler,
        // descriptionHandler and isRightReadOnly, which must already be assigned.
        createLayout();
    }

    /**
     * Must only be called while a typology group is selected, since its fields are read from the
     * selection without a null check.
     */
    public void update() {
        final ManagedObject selectedTypoGroupMo = selectionHandler
                .getLastSelectedMo(TypologyGroupType.INSTANCE);
        String typoValueId = selectedTypoGroupMo.get(TypologyGroupType.TYPOLOGY_ID)
                .toString();
        propertiesDetailsNoTimeLinePanel.typoValueIdTextField.setText(typoValueId);
        propertiesDetailsTimeLinePanel.typoValueIdTextField.setText(typoValueId);

        // The link stringifier follows TYPOLOGY_DESCR_ID from the group to its description object
        // and renders that object with the description type's stringifier, giving the category
        // name rather than its id.
        MoStringifier typoDescr = TypeStringifiers.getStringifier(TypologyDescriptionType.INSTANCE);
        MoStringifier typoDescStringifier = new MoLinkStringifier(TypologyGroupType.TYPOLOGY_DESCR_ID, typoDescr);
        String typoDescrName = typoDescStringifier.toString(selectedTypoGroupMo, moSet);
        propertiesDetailsNoTimeLinePanel.typoDescTextField.setText(typoDescrName);
        propertiesDetailsTimeLinePanel.typoDescTextField.setText(typoDescrName);

        String typodescrId = selectedTypoGroupMo.get(TypologyGroupType.TYPOLOGY_DESCR_ID).toString();
        propertiesDetailsNoTimeLinePanel.typoIdTxtField.setText(typodescrId);
        propertiesDetailsTimeLinePanel.typoIdTxtField.setText(typodescrId);

        // The value name comes from the description handler's stringifier for the group type,
        // while the value id above is the raw TYPOLOGY_ID.
        MoStringifier stringifier = descriptionHandler.getStringifier(TypologyGroupType.INSTANCE);
        String typoValueName = stringifier.toString(selectedTypoGroupMo, moSet);
        propertiesDetailsNoTimeLinePanel.typoValueNameTxtField.setText(typoValueName);
        propertiesDetailsTimeLinePanel.typoValueNameTxtField.setText(typoValueName);

        // Refreshing makes the table run its filter again against the newly selected group.
        // Without it the table would keep showing the previous group's time lines.
        if (ClassificationMoUtils.isTimeLinesAllowed(segmentMo)) timeLinesTable.refresh();

        revalidate();
    }

    public void setSegmentation(final ManagedObject udSegmentMo) {
        this.segmentMo = udSegmentMo;
        showPanel(segmentMo);
    }

    public void reset() {
        // A null segmentation makes showPanel show the empty card.
        showPanel(null);
    }

    private void createLayout() {
        propertiesDetailsNoTimeLinePanel = new PropertiesDetailsPanel();
        propertiesDetailsTimeLinePanel = new PropertiesDetailsPanel();
        // The time-line card stacks the details above the table. The no-time-line card holds the
        // other details panel alone.
        JSplitPane splitPane = GUISplitPanelBuilder.initVertical().
                setTop(propertiesDetailsTimeLinePanel).setBottom(createTimeLinesTable()).getSplitPane();
        mainPanel.add(splitPane, WITH_TIME_LINE_PROPERTIES);
        mainPanel.add(propertiesDetailsNoTimeLinePanel, NO_TIME_LINE_PROPERTIES);
        // A blank panel shown when no segmentation is set.
        mainPanel.add(new JPanel(), EMPTY);

        this.setLayout(new BorderLayout());
        this.add(mainPanel, BorderLayout.CENTER);
    }

    private JComponent createTimeLinesTable() {
        // The filter runs for each time-line object and reads the current group selection on every
        // call, so after refresh the table follows whichever group is selected. With no group
        // selected every row is rejected and the table is empty. A row passes only if all three
        // ids match the group's: a group with group id 4, descr id 2 and typology id 7 shows only
        // time lines carrying 4, 2 and 7. Rows sort by begin date by default, and the end-date
        // column cannot be sorted.
        timeLinesTable = JMoTableBuilder.init(TypologyGroupTimeLineType.INSTANCE, moSet, selectionHandler,
                descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
                .setFilter(new MoFilter() {
                    public boolean accept(ManagedObject mo) {
                        ManagedObject selectedTypoGroupMo = selectionHandler.getLastSelectedMo(
                                TypologyGroupType.INSTANCE);
                        if (selectedTypoGroupMo == null) return false;

                        Integer groupId = selectedTypoGroupMo.get(TypologyGroupType.GROUP_ID);
                        Integer typoDesrcId = selectedTypoGroupMo.get(TypologyGroupType.TYPOLOGY_DESCR_ID);
                        Integer typoId = selectedTypoGroupMo.get(TypologyGroupType.TYPOLOGY_ID);

                        return Utils.equals(groupId, mo.get(TypologyGroupTimeLineType.GROUP_ID))
                                && Utils.equals(typoDesrcId, mo.get(TypologyGroupTimeLineType.TYPOLOGY_DESCR_ID))
                                && Utils.equals(typoId, mo.get(TypologyGroupTimeLineType.TYPOLOGY_ID));
                    }
                })
                .addColumn(TypologyGroupTimeLineType.BEGIN_DATE).setDefaultSorted()
                .addColumn(TypologyGroupTimeLineType.END_DATE).disableSort().getTable();
        // Column dragging is turned off, so begin date always stays the first column.
        timeLinesTable.getTableHeader().setReorderingAllowed(false);
        timeLinesTable.setName("timeLines");
        TableUtils.resizeColumns(timeLinesTable, 50);
        JPanel tablePanel = new JPanel(new BorderLayout());
        // The toolbar sits above the scrolled table.
        tablePanel.add(createActions(), BorderLayout.NORTH);
        tablePanel.add(new JScrollPane(timeLinesTable), BorderLayout.CENTER);
        return tablePanel;
    }

    /**
     * Each action object is added to both the toolbar and the popup menu, so enabling or disabling
     * it updates the button and the menu item together. Delete and edit start disabled and are
     * switched by their own selection listeners. Add starts enabled.
     */
    private JToolBar createActions() {
        JToolBar jToolBar = new JToolBar();
        JMoPopupMenu moPopupMenu = new JMoPopupMenu();

        DeleteTimeLineAction deleteAction = new DeleteTimeLineAction(moSet, selectionHandler, isRightReadOnly);
        jToolBar.add(deleteAction).setName("deleteTimeLine");
        moPopupMenu.add(deleteAction);
        deleteAction.setEnabled(false);
        AddTimeLineAction addAction = new AddTimeLineAction(moSet, selectionHandler, this, isRightReadOnly);
        jToolBar.add(addAction).setName("addTimeLine");
        moPopupMenu.add(addAction);
        addAction.setEnabled(true);
        EditionTimeLineAction editionAction = new EditionTimeLineAction(moSet, selectionHandler, this, isRightReadOnly);
        jToolBar.add(editionAction).setName("editTimeLine");
        moPopupMenu.add(editionAction);
        editionAction.setEnabled(false);

        // The popup menu is attached to the time-line table.
        timeLinesTable.setPopupMenu(moPopupMenu);
        return jToolBar;
    }

    /**
     * The parameter shadows the field of the same name. A null value means no segmentation is set
     * and shows the empty card.
     */
    private void showPanel(ManagedObject segmentMo) {
        if (segmentMo == null) {
            cardLayout.show(mainPanel, EMPTY);
        } else if (ClassificationMoUtils.isTimeLinesAllowed(segmentMo)) {
            cardLayout.show(mainPanel, WITH_TIME_LINE_PROPERTIES);
        } else {
            cardLayout.show(mainPanel, NO_TIME_LINE_PROPERTIES);
        }
    }

    /**
     * Action to delete a time line.
     */
    private static class DeleteTimeLineAction extends MoAction {
        private final MoSet moSet;

        /**
         * The listener enables the action whenever a time line is selected and disables it when
         * the selection clears. The final setEnabled(false) makes it start disabled before any
         * selection event arrives.
         */
        private DeleteTimeLineAction(MoSet moSet, MoSelectionHandler selectionHandler, boolean isRightReadOnly) {
            super(TypologyGroupTimeLineType.INSTANCE, selectionHandler, ClassificationMoUtils.getAccess(isRightReadOnly));
            this.moSet = moSet;
            putValue(NAME, ATRResource.getString("button.Remove"));
            putValue(SHORT_DESCRIPTION, ATRResource.getString("button.Remove"));
            putValue(SMALL_ICON, IconsResource.getImageIcon("filter.less"));
            selectionHandler.addListener(TypologyGroupTimeLineType.INSTANCE, new MoSingleSelectionListener() {
                public void moSelected(ManagedObject mo) {
                    DeleteTimeLineAction.this.setEnabled(mo != null);
                }
            });
            setEnabled(false);
        }

        @Override
        public void actionPerformed() {
            // Deletes by the key of the last selected time line. The enable logic keeps this
            // reachable only while one is selected.
            ManagedObject timeLineMo = selectionHandler.getLastSelectedMo(TypologyGroupTimeLineType.INSTANCE);
            moSet.delete(timeLineMo.getKey());
        }

        @Override
        protected boolean specificallyEnabled() {
            return selectionHandler.getLastSelectedMo(TypologyGroupTimeLineType.INSTANCE) != null;
        }

    }

    private static class AddTimeLineAction extends MoAction {
        private final MoSet moSet;
        private final JComponent parent;

        /**
         * parent is the owning panel, used to place the dialog and any date error messages.
         */
        private AddTimeLineAction(MoSet moSet, MoSelectionHandler selectionHandler, JComponent parent, boolean isRightReadOnly) {
            super(TypologyGroupTimeLineType.INSTANCE, selectionHandler, ClassificationMoUtils.getAccess(isRightReadOnly));
            this.moSet = moSet;
            this.parent = parent;
            putValue(NAME, ATRResource.getString("button.New"));
            putValue(SHORT_DESCRIPTION, ATRResource.getString("TypoGroupProperties.newTimeLine"));
            putValue(SMALL_ICON, IconsResource.getImageIcon("filter.plus"));
        }

        @Override
        public void actionPerformed() {
            // The dialog panel is wrapped in a JOptionPane. createDialog returns a modal dialog,
            // so setVisible blocks until the user closes it and the chosen option is then read
            // from opt.
            TimeLineDialog timeLineDialog = new TimeLineDialog(moSet, selectionHandler, parent);
            final JOptionPane opt = new JOptionPane(timeLineDialog, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);

            final JDialog dialog = opt.createDialog(parent, ATRResource.getString("TypoGroupProperties.newTimeLine"));
            opt.selectInitialValue();
            dialog.setVisible(true);

            // only continue when OK was pressed
            if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(opt.getValue())) return;
            // If the dates fail the check, a message is shown and nothing is saved. The dialog is
            // not reopened, so the entered dates are lost.
            if (timeLineDialog.checkDates()) timeLineDialog.createTimeLine();
        }

        @Override
        protected boolean specificallyEnabled() {
            // Adding needs no time-line selection, only a selected group, because createKey reads
            // the group.
            return true;
        }
    }

    private static class EditionTimeLineAction extends MoAction {
        private final MoSet moSet;
        private final JComponent parent;

        /**
         * Enable handling matches the delete action: it is active only while a time line is
         * selected.
         */
        private EditionTimeLineAction(MoSet moSet, MoSelectionHandler selectionHandler, JComponent parent, boolean isRightReadOnly) {
            super(TypologyGroupTimeLineType.INSTANCE, selectionHandler, ClassificationMoUtils.getAccess(isRightReadOnly));
            this.moSet = moSet;
            this.parent = parent;
            putValue(NAME, ATRResource.getString("button.Edit"));
            putValue(SHORT_DESCRIPTION, ATRResource.getString("TypoGroupProperties.editTimeLine"));
            putValue(SMALL_ICON, IconsResource.getImageIcon("button-edit"));
            selectionHandler.addListener(TypologyGroupTimeLineType.INSTANCE, new MoSingleSelectionListener() {
                public void moSelected(ManagedObject mo) {
                    EditionTimeLineAction.this.setEnabled(mo != null);
                }
            });
            setEnabled(false);
        }

        @Override
        public void actionPerformed() {
            // The selected row is captured before the dialog opens. Its key stays fixed as the row
            // being edited even if the selection changes while the dialog is up.
            ManagedObject selectedTimeLineMo = selectionHandler.getLastSelectedMo(TypologyGroupTimeLineType.INSTANCE);
            TimeLineDialog timeLineDialog = new TimeLineDialog(moSet, selectionHandler, selectedTimeLineMo, parent);
            final JOptionPane opt = new JOptionPane(timeLineDialog, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);

            final JDialog dialog = opt.createDialog(parent, ATRResource.getString("TypoGroupProperties.editTimeLine"));
            opt.selectInitialValue();
            dialog.setVisible(true);

            // only continue when OK was pressed
            if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(opt.getValue())) return;
            // The original key is passed so editTimeLine can replace the row when the begin date,
            // which is part of the key, was changed.
            if (timeLineDialog.checkDates()) timeLineDialog.editTimeLine(selectedTimeLineMo.getKey());
        }

        @Override
        protected boolean specificallyEnabled() {
            return selectionHandler.getLastSelectedMo(TypologyGroupTimeLineType.INSTANCE) != null;
        }
    }

    /**
     * A panel used as the message content of a JOptionPane, not a window itself. It holds the two
     * date pickers and turns their dates into time-line rows.
     */
    private static class TimeLineDialog extends JPanel {
        final GUIDateComboBox beginDateCombo;
        final GUIDateComboBox endDateCombo;
        private final MoSet moSet;
        private final MoSelectionHandler selectionHandler;
        private final JComponent parent;

        TimeLineDialog(MoSet moSet, MoSelectionHandler selectionHandler, JComponent parent) {
            // With no time line given, both date pickers start without a preset date, which is the
            // add case.
            this(moSet, selectionHandler, null, parent);
        }

        TimeLineDialog(MoSet moSet, MoSelectionHandler selectionHandler, ManagedObject selectedTimeLineMo, JComponent parent) {
            this.moSet = moSet;
            this.selectionHandler = selectionHandler;
            this.parent = parent;
            Locale locale;
            // Both pickers use the MoSet's current locale for date display.
            locale = moSet.getCurrentLocale();
            this.beginDateCombo = new GUIDateComboBox(locale);
            Locale endDateLocale;
            endDateLocale = moSet.getCurrentLocale();
            this.endDateCombo = new GUIDateComboBox(endDateLocale);
            beginDateCombo.setName("beginDate");
            endDateCombo.setName("endDate");
            // In edit mode the pickers are preset to the row's existing begin and end dates.
            if (selectedTimeLineMo != null) {
                beginDateCombo.setDate(selectedTimeLineMo.get(TypologyGroupTimeLineType.BEGIN_DATE));
                endDateCombo.setDate(selectedTimeLineMo.get(TypologyGroupTimeLineType.END_DATE));
            }
            setLayout(new BorderLayout());
            add(GUIGridPanelBuilder.init()
                    .add(ATRResource.getString("begin_date"), beginDateCombo).newRow()
                    .add(ATRResource.getString("endDate"), endDateCombo).getFilledPanel(), BorderLayout.CENTER);
        }

        /**
         * Because the begin date is part of the key, an existing row with the same group and begin
         * date is not duplicated; only its end date is overwritten. The end date is written even
         * when null, which leaves the period open.
         */
        void createTimeLine() {
            Key key = createKey();
            if (!moSet.contains(key)) moSet.create(key);
            moSet.update(key, TypologyGroupTimeLineType.END_DATE, endDateCombo.getDate());
        }

        /**
         * If the begin date is unchanged the key already exists and only the end date is updated.
         * A new begin date deletes the old row and creates one under the new key. If the new begin
         * date matches another existing row, that row's end date is overwritten and the edited row
         * stays in place.
         */
        void editTimeLine(Key timeLineKey) {
            Key key = createKey();
            if (!moSet.contains(key)) {
                moSet.delete(timeLineKey);
                moSet.create(key);
            }
            moSet.update(key, TypologyGroupTimeLineType.END_DATE, endDateCombo.getDate());
        }

        /**
         * The key combines the selected group's descr id, typology id and group id with the chosen
         * begin date, matching the three ids the table filter compares. It requires a group to be
         * selected.
         */
        private Key createKey() {
            ManagedObject selectedTypoGroupMo = selectionHandler
                    .getLastSelectedMo(TypologyGroupType.INSTANCE);
            return KeyBuilder.init(TypologyGroupTimeLineType.INSTANCE)
                    .set(TypologyGroupTimeLineType.TYPOLOGY_DESCR_ID,
                            selectedTypoGroupMo.get(TypologyGroupType.TYPOLOGY_DESCR_ID))
                    .set(TypologyGroupTimeLineType.TYPOLOGY_ID,
                            selectedTypoGroupMo.get(TypologyGroupType.TYPOLOGY_ID))
                    .set(TypologyGroupTimeLineType.GROUP_ID,
                            selectedTypoGroupMo.get(TypologyGroupType.GROUP_ID))
                    .set(TypologyGroupTimeLineType.BEGIN_DATE, beginDateCombo.getDate())
                    .getKey();
        }

        /**
         * A begin date is required, while a null end date is accepted as open-ended. An end date
         * is rejected when DateUtils.daysBetween from begin to end is zero or less. On failure a
         * message is shown over parent and false is returned.
         */
        boolean checkDates() {
            final Date beginDate = beginDateCombo.getDate();
            final Date endDate = endDateCombo.getDate();

            if (beginDate == null) {
                MessageDialog.showMessageDialog(parent,
                        ATRResource.getString("PurgeIFrame.dialog.beginDate.msg"));
                return false;
            }
            if (endDate != null && DateUtils.daysBetween(beginDate, endDate) <= 0) {
                MessageDialog.showMessageDialog(parent,
                        ATRResource.getString("PurgeIFrame.dialog.wrongDates.msg"));
                return false;
            }
            return true;
        }
    }

    /**
     * Four read-only text fields in a titled border, laid out in label-and-field rows: typology
     * id, category name, value id, value name. The outer panel's update method fills them.
     */
    private static class PropertiesDetailsPanel extends JPanel {
        private final JTextField typoValueNameTxtField;
        private final JTextField typoIdTxtField;
        private final JTextField typoValueIdTextField;
        private final JTextField typoDescTextField;

        private PropertiesDetailsPanel() {
            this.setLayout(new BorderLayout());
            typoValueNameTxtField = JMoEditorFactory.getJTextFieldReadOnly("typoValue");
            typoIdTxtField = JMoEditorFactory.getJTextFieldReadOnly("typoId");
            typoValueIdTextField = JMoEditorFactory.getJTextFieldReadOnly("typoValueId");
            typoDescTextField = JMoEditorFactory.getJTextFieldReadOnly("typoDescText");
            JPanel detailsPanel = GUIGridPanelBuilder.init()
                    .add(ATRResource.getString("PropertiesTableModel.typo.id"), typoIdTxtField)
                    .newRow()
                    .add(ATRResource.getString("PropertiesTableModel.category.name"), typoDescTextField)
                    .newRow()
                    .add(ATRResource.getString("PropertiesTableModel.value.id"), typoValueIdTextField)
                    .newRow()
                    .add(ATRResource.getString("PropertiesTableModel.value.name"), typoValueNameTxtField)
                    .resizeAllComboBox().getFilledPanel();
            // Sets a 250 by 20 size on the value-name field, the field holding the longest text.
            JComponentUtils.resizeComponent(typoValueNameTxtField, new Dimension(250, 20));
            setBorder(BorderFactory.createTitledBorder(ATRResource
                    .getString("properties")));
            add(detailsPanel, BorderLayout.CENTER);
        }
    }
}
