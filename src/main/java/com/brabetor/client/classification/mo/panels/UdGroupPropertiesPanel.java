/*
 * Builds the properties view for the group last selected in the shared selection handler, and
 * writes the user's edits back into the shared MoSet. The main panel uses a CardLayout with three
 * cards: details plus a local-currency table, details only, or empty. update() picks the card,
 * fills the per-language name fields and refreshes the currency table, while reset() clears the
 * fields and shows the empty card. Typing in a name field creates or updates the group's
 * per-language name object, and a MoSet listener copies each name change onto the group's and
 * matching segment's names. Nested actions add, edit and delete the group's dated currency rows
 * through a small dialog.
 */
package com.brabetor.client.classification.mo.panels;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.mo.renderers.WarningIconConverter;
import com.brabetor.client.classification.mo.utils.ClassificationMoUtils;
import com.brabetor.client.components.currencies.CurrencyComboBuilder;
import com.brabetor.client.components.currencies.CurrencyEditorProvider;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.framework.baas.client.TechEntityMoCellRenderer;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.LimitedPlainDocument;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.segmentation.UdGroupCurrencyType;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupTimeLineType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechModuleLangType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TLanguageType;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;
import com.brabetor.metamodel.typology.utils.CurrencyLgStringifier;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

@SuppressWarnings("serial")
class UdGroupPropertiesPanel extends JPanel {
    /**
     * Card keys: each string must be the same in the mainPanel.add call and in the cardLayout.show
     * calls, or the card is not found.
     */
    private static final String WITH_LOCAL_CURRENCY = "WITH_LOCAL_CURRENCY";
    private static final String WITHOUT_LOCAL_CURRENCY = "WITHOUT_CURRENCY_LOCAL";
    private static final String EMPTY = "EMPTY";

    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Passed to the editor factories, the currency table, the three actions and the name fields,
     * so one flag governs every editable part of the panel.
     */
    private final boolean isRightReadOnly;

    private final CardLayout cardLayout = new CardLayout();
    private final JPanel mainPanel = new JPanel(cardLayout);
    /**
     * Reassigned each time a UdGroupPropertiesDetailsPanel is built, so after createLayout it
     * holds the factory made by the details panel built last.
     */
    private JMoEditorFactory editorFactory;
    /**
     * Like entityLabel, replaced on each details panel build, so setVisibleEntityCombo acts on the
     * combo and label created by the details panel built last.
     */
    private JMoComboBox techEntityCombo;
    private JLabel entityLabel;
    /**
     * Set by displayUdGroupLgValues and cleared by reset; while it is null, createOrUpdate returns
     * at once, so text typed after a reset is not written.
     */
    private ManagedObject currentUdGroupMo;
    private JMoTable localCurrencyTable;
    /**
     * Must exist before the table builder runs, because it supplies both the icon column and its
     * tooltip stringifier; createLocalCurrencyPanel creates it first.
     */
    private WarningIconConverter iconConverter;
    private UdGroupPropertiesDetailsPanel localCurrencyDetailsPanel;
    private UdGroupPropertiesDetailsPanel withoutLocalCurrencyDetailsPanel;

    UdGroupPropertiesPanel(
            MoSet moSet,
            MoAccess moAccess,
            MoSelectionHandler selectionHandler,
            boolean isRightReadOnly) {
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        descriptionHandler = moAccess.getDescriptionHandler();
        this.isRightReadOnly = isRightReadOnly;

        // The layout must come first: the constructor fields for the table, the details panels and
        // the entity combo are all filled here, and update and reset use them without null checks.
        createLayout();
        addListeners();
    }

    private void createLayout() {
        // Built before the split pane so that its constructor creates the first editor factory and
        // entity combo; createLocalCurrencyPanel is then called while the split pane is assembled.
        localCurrencyDetailsPanel = new UdGroupPropertiesDetailsPanel();
        JSplitPane splitPane = GUISplitPanelBuilder.initVertical()
                .setTop(new JScrollPane(localCurrencyDetailsPanel))
                .setBottom(createLocalCurrencyPanel()).getSplitPane();
        mainPanel.add(splitPane, WITH_LOCAL_CURRENCY);

        withoutLocalCurrencyDetailsPanel = new UdGroupPropertiesDetailsPanel();
        mainPanel.add(new JScrollPane(withoutLocalCurrencyDetailsPanel), WITHOUT_LOCAL_CURRENCY);

        // Blank card shown by reset when no group is displayed.
        mainPanel.add(new JPanel(), EMPTY);

        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
    }

    public void update() {
        // The tech-entity combo and its label are shown only when the selection is the root.
        if (ClassificationMoUtils.isRootSelected(selectionHandler)) {
            setVisibleEntityCombo(true);
        } else {
            setVisibleEntityCombo(false);
        }

        // Leaf groups of the instrument classification segment get the card with the currency
        // table; all other groups get the details-only card.
        if (isLeafOfSecuritySegmentation()) {
            cardLayout.show(mainPanel, WITH_LOCAL_CURRENCY);
        } else {
            cardLayout.show(mainPanel, WITHOUT_LOCAL_CURRENCY);
        }

        // Both details panels are filled because either card may be showing; each call also
        // reloads currentUdGroupMo from the selection handler.
        displayUdGroupLgValues(localCurrencyDetailsPanel.textFieldByIsoCode);
        displayUdGroupLgValues(withoutLocalCurrencyDetailsPanel.textFieldByIsoCode);

        // currentUdGroupMo was just reloaded above, so the warning icons are recomputed for the
        // group now selected; with no group, the converter keeps its previous state.
        if (currentUdGroupMo != null) {
            iconConverter.reset(currentUdGroupMo);
        }
        // Refresh re-runs the table filter, so only rows of the newly selected group are listed.
        localCurrencyTable.refresh();
        revalidate();
    }


    private JComponent createLocalCurrencyPanel() {
        createIconConverter();

        // Editor for the currency-code column; it offers every currency (MoFilter.ALL), shows ISO
        // codes and obeys the read-only flag.
        CurrencyEditorProvider currencyEditorProvider = new CurrencyEditorProvider(
                isRightReadOnly,
                UdGroupCurrencyType.CURRENCY_ID,
                MoFilter.ALL,
                new CurrencyIsoCodeStringifier());
        localCurrencyTable = JMoTableBuilder.init(
                UdGroupCurrencyType.INSTANCE,
                moSet,
                selectionHandler,
                descriptionHandler,
                MoStatusProvider.NULL,
                isRightReadOnly)
                .setFilter(mo -> {
                    // Keeps a currency row only when its UD_GROUP_ID equals the selected group's
                    // ID; for example, with group 7 selected, only rows whose UD_GROUP_ID is 7 are
                    // shown.
                    ManagedObject groupMo = selectionHandler.getLastSelectedMo(UdGroupType.INSTANCE);
                    if (groupMo != null && mo != null) {
                        return Utils.equals(
                                groupMo.get(UdGroupType.ID),
                                mo.get(UdGroupCurrencyType.UD_GROUP_ID));
                    } else {
                        // With no selected group, or a null row, every row is hidden, so the table
                        // is empty.
                        return false;
                    }
                })
                .addIconColumn("", iconConverter).setCurrentColumnToolTip(iconConverter.getStringifier())
                .addColumn(UdGroupCurrencyType.DATE).setDefaultSorted()
                .addEditableColumn(
                        ATRResource.getString("classif.currencyCode"),
                        UdGroupCurrencyType.CURRENCY_ID,
                        currencyEditorProvider)
                .addColumn(
                        descriptionHandler.getName(UdGroupCurrencyType.CURRENCY_ID),
                        new MoLinkStringifier(
                                UdGroupCurrencyType.CURRENCY_ID,
                                new CurrencyLgStringifier()))
                .getTable();
        localCurrencyTable.setName("localCurrency");
        // Column indices follow the builder order: 0 is the icon, 1 the date, 2 the editable
        // currency code and 3 the currency name from the linked currency.
        TableUtils.fixSizeColumn(localCurrencyTable, 1, 80);
        TableUtils.fixSizeColumn(localCurrencyTable, 2, 100);
        TableUtils.resizeColumn(localCurrencyTable, 3, 100);
        TableUtils.resizeIconColumn(localCurrencyTable, 0);

        JPanel tablePanel = new JPanel(new BorderLayout());
        // The toolbar goes above the table, and the same action objects also go into the table's
        // popup menu.
        tablePanel.add(createActions(localCurrencyTable), BorderLayout.NORTH);
        tablePanel.add(new JScrollPane(localCurrencyTable), BorderLayout.CENTER);
        tablePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("localCurrency.title")));
        return tablePanel;
    }

    private void createIconConverter() {
        this.iconConverter = new WarningIconConverter(moSet);
    }

    private JToolBar createActions(JMoTable localCurrencyTable) {
        JToolBar jToolBar = new JToolBar();
        JMoPopupMenu moPopupMenu = new JMoPopupMenu();

        // The three actions share this panel's MoSet and selection handler, so their changes show
        // up in the filtered table after a refresh.
        DeleteCurrencyAction deleteAction = new DeleteCurrencyAction(
                moSet,
                selectionHandler,
                isRightReadOnly);
        jToolBar.add(deleteAction).setName("deleteCurrencyGroup");
        moPopupMenu.add(deleteAction);
        // Starts disabled; the selection listener in DeleteCurrencyAction enables it once a
        // currency row is selected.
        deleteAction.setEnabled(false);

        AddCurrencyLocalSettingAction addAction = new AddCurrencyLocalSettingAction(
                moSet,
                selectionHandler,
                descriptionHandler,
                this,
                isRightReadOnly);
        jToolBar.add(addAction).setName("addCurrencyGroup");
        moPopupMenu.add(addAction);
        // Add needs no selected currency row, and its specificallyEnabled always returns true.
        addAction.setEnabled(true);

        EditCurrencyLocalSettingAction editionAction = new EditCurrencyLocalSettingAction(
                moSet,
                selectionHandler,
                descriptionHandler,
                this,
                isRightReadOnly);
        jToolBar.add(editionAction).setName("editCurrencyGroup");
        moPopupMenu.add(editionAction);
        // Starts disabled until a currency row is selected, the same as delete.
        editionAction.setEnabled(false);

        localCurrencyTable.setPopupMenu(moPopupMenu);
        return jToolBar;
    }

    private void createTechEntityComboBox() {
        entityLabel = new JLabel(descriptionHandler.getName(TechEntityType.INSTANCE));
        // The editor returned for the segment's TECH_ENTITY_ID field is cast to JMoComboBox so a
        // custom renderer can be set on it; any other editor type would throw ClassCastException
        // here.
        techEntityCombo = (JMoComboBox) editorFactory.getEditor(UdSegmentType.TECH_ENTITY_ID, false);
        techEntityCombo.setRenderer(new TechEntityMoCellRenderer(techEntityCombo, moSet));
        // Hidden at first; update shows it only when the root is selected.
        setVisibleEntityCombo(false);
    }

    private void addListeners() {
        // Mirrors group name changes onto the group's external name and the matching segment
        moSet.addUpdateChangeListener(
                UdGroupLgType.INSTANCE,
                (udGroupLgMo, field, value) -> {
                    // Group id and language come from the changed name object; the same id is used
                    // below to look up a segment.
                    Integer udGroupId = udGroupLgMo.get(UdGroupLgType.UD_GROUP_ID);
                    String isoCode = udGroupLgMo.get(UdGroupLgType.LANGUAGE_ISO_CODE);
                    String text = (String) value;
                    // Only NAME changes are mirrored; changes to other fields of the name object
                    // are ignored.
                    if (field.equals(UdGroupLgType.NAME)) {
                        // The group's EXT_NAME follows only the name in the current locale's
                        // language; for example, with locale language "fr", editing the "fr" name
                        // updates EXT_NAME, and editing "en" does not.
                        if (isoCode.equals(moSet.getCurrentLocale().getLanguage())) {
                            moSet.update(
                                    KeyBuilder.createSingle(UdGroupType.INSTANCE, udGroupId),
                                    UdGroupType.EXT_NAME,
                                    text);
                        }

                        // The segment is looked up with the group's id as its key, so mirroring
                        // happens only when a segment with that same id exists.
                        ManagedObject segmentMo = moSet.findMo(KeyBuilder.createSingle(UdSegmentType.INSTANCE, udGroupId));
                        if (segmentMo != null) {
                            if (isoCode.equals(moSet.getCurrentLocale().getLanguage())) {
                                moSet.update(segmentMo.getKey(), UdSegmentType.EXT_NAME, text);
                            }
                            // The segment's per-language name is mirrored for every language, not
                            // only the current one, and is keyed by the same language and id.
                            Key udSegmentLgKey = KeyBuilder.init(UdSegmentLgType.INSTANCE).
                                    set(UdSegmentLgType.LANGUAGE_ISO_CODE, isoCode).
                                    set(UdSegmentLgType.UD_SEGMENT_ID, udGroupId).getKey();
                            // Creates the segment name object when it is missing, so the update
                            // below always has a target.
                            if (moSet.findMo(udSegmentLgKey) == null) {
                                moSet.create(udSegmentLgKey);
                            }
                            moSet.update(udSegmentLgKey, UdSegmentLgType.NAME, text);
                        }
                    }
                });
    }

    private void setVisibleEntityCombo(boolean isVisible) {
        techEntityCombo.setVisible(isVisible);
        entityLabel.setVisible(isVisible);
    }

    /**
     * Returns true only when the group's segment has the instrument classification type and no
     * hierarchy row names the group as ANCESTOR_ID, meaning it has no children.
     */
    private boolean isLeafOfSecuritySegmentation() {
        ManagedObject groupMo = selectionHandler.getLastSelectedMo(UdGroupType.INSTANCE);
        if (groupMo == null) {
            return false;
        }
        ManagedObject segmentMo = moSet.findMo(
                KeyBuilder.createSingle(
                        UdSegmentType.INSTANCE,
                        groupMo.get(UdGroupType.UD_SEGMENT_ID)));
        // segmentMo is used without a null check, so a segment must exist for the group's
        // UD_SEGMENT_ID whenever a group is selected.
        Integer segmentTypeId = segmentMo.get(UdSegmentType.SEGMENT_TYPE_ID);
        if (!TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID.equals(segmentTypeId)) {
            return false;
        }

        MoList childrenMos = moSet.find(
                UdHierarchyType.INSTANCE,
                UdHierarchyType.ANCESTOR_ID,
                groupMo.get(UdGroupType.ID));
        return childrenMos.isEmpty();
    }

    private void displayUdGroupLgValues(Map<String, JTextField> textFieldByIsoCode) {
        // Reloads the current group on every call; when nothing is selected the fields keep their
        // old text.
        currentUdGroupMo = selectionHandler.getLastSelectedMo(UdGroupType.INSTANCE);
        if (currentUdGroupMo != null) {
            // One lookup for each language field; the key combines the field's ISO code with the
            // group id.
            for (String isoCode : textFieldByIsoCode.keySet()) {
                Key udGroupLgMoKey = KeyBuilder.init(UdGroupLgType.INSTANCE)
                        .set(UdGroupLgType.LANGUAGE_ISO_CODE, isoCode)
                        .set(UdGroupLgType.UD_GROUP_ID, currentUdGroupMo.get(UdGroupType.ID))
                        .getKey();
                ManagedObject udGroupLgMo = moSet.findMo(udGroupLgMoKey);

                JTextField textField = textFieldByIsoCode.get(isoCode);
                if (udGroupLgMo != null) {
                    textField.setText(udGroupLgMo.get(UdGroupLgType.NAME));
                } else {
                    // A language with no name object for this group gets an empty field, so names
                    // from a previously shown group do not remain.
                    textField.setText(null);
                }
            }
        }
    }

    private void createOrUpdate(String isoCode, JTextField textField) {
        if (currentUdGroupMo == null) {
            return;
        }
        // Writing here triggers the update listener registered in addListeners, which mirrors the
        // name to the group and segment.
        createOrUpdate(isoCode, currentUdGroupMo.get(UdGroupType.ID), textField.getText());
    }

    private void createOrUpdate(String isoCode, Integer udGroupId, String text) {
        Key udGroupLgMoKey = KeyBuilder.init(UdGroupLgType.INSTANCE)
                .set(UdGroupLgType.UD_GROUP_ID, udGroupId)
                .set(UdGroupLgType.LANGUAGE_ISO_CODE, isoCode)
                .getKey();
        // Empty text is stored as null. For a language with no name object, "" leads to no
        // creation and the findMo check below returns; "abc" creates the object and sets its NAME.
        if (StringUtils.isEmptyString(text)) {
            text = null;
        }

        // An object is created only for non-empty text; clearing a field keeps an existing object
        // and sets its NAME to null.
        if (moSet.findMo(udGroupLgMoKey) == null && text != null) {
            moSet.create(udGroupLgMoKey);
        }
        // Looked up again so both cases work: an object that already existed, and one just created
        // above.
        ManagedObject udGroupLgMo = moSet.findMo(udGroupLgMoKey);
        if (udGroupLgMo == null) {
            return;
        }
        moSet.update(udGroupLgMoKey, UdGroupLgType.NAME, text);
    }

    /**
     * Clearing currentUdGroupMo first stops the clearing of field text from being written back,
     * since createOrUpdate returns early when it is null.
     */
    public void reset() {
        currentUdGroupMo = null;
        for (JTextField textField : localCurrencyDetailsPanel.textFieldByIsoCode.values()) {
            textField.setText(null);
        }
        for (JTextField textField : withoutLocalCurrencyDetailsPanel.textFieldByIsoCode.values()) {
            textField.setText(null);
        }
        cardLayout.show(mainPanel, EMPTY);
    }

    /**
     * Deletes the currency row selected in the table; enabling follows the currency selection.
     */
    private static class DeleteCurrencyAction extends MoAction {
        private final MoSet moSet;

        private DeleteCurrencyAction(
                MoSet moSet,
                MoSelectionHandler selectionHandler,
                boolean isRightReadOnly) {
            super(
                    UdGroupCurrencyType.INSTANCE,
                    selectionHandler,
                    ClassificationMoUtils.getAccess(isRightReadOnly));
            this.moSet = moSet;
            putValue(NAME, ATRResource.getString("button.Remove"));
            putValue(SHORT_DESCRIPTION, ATRResource.getString("button.Remove"));
            putValue(SMALL_ICON, IconsResource.getImageIcon("filter.less"));
            // Keeps the enabled state in step with selection: enabled with a selected currency
            // row, disabled when it is cleared.
            selectionHandler.addListener(
                    UdGroupCurrencyType.INSTANCE,
                    (MoSingleSelectionListener) mo -> setEnabled(mo != null));
        }

        @Override
        public void actionPerformed() {
            ManagedObject udGroupCurrencyMo = selectionHandler.getLastSelectedMo(UdGroupCurrencyType.INSTANCE);
            // Relies on the action being enabled only while a currency row is selected, since a
            // null selection would throw here.
            moSet.delete(udGroupCurrencyMo.getKey());
        }

        @Override
        protected boolean specificallyEnabled() {
            return selectionHandler.getLastSelectedMo(UdGroupCurrencyType.INSTANCE) != null;
        }
    }

    /**
     * Opens an empty CurrencyLocalDialog and creates a currency row for the selected group when
     * the user confirms.
     */
    private static class AddCurrencyLocalSettingAction extends MoAction {
        private final MoSet moSet;
        private final MoDescriptionHandler descriptionHandler;
        private final JComponent parent;

        private AddCurrencyLocalSettingAction(
                MoSet moSet,
                MoSelectionHandler selectionHandler,
                MoDescriptionHandler descriptionHandler,
                JComponent parent,
                boolean isRightReadOnly) {
            super(
                    UdGroupCurrencyType.INSTANCE,
                    selectionHandler,
                    ClassificationMoUtils.getAccess(isRightReadOnly));
            this.moSet = moSet;
            this.descriptionHandler = descriptionHandler;
            this.parent = parent;
            putValue(NAME, ATRResource.getString("button.New"));
            putValue(SHORT_DESCRIPTION, ATRResource.getString("GroupProperties.newCurrencyLocal"));
            putValue(SMALL_ICON, IconsResource.getImageIcon("filter.plus"));
        }

        @Override
        public void actionPerformed() {
            CurrencyLocalDialog currencyLocalDialog =
                    new CurrencyLocalDialog(moSet, selectionHandler, descriptionHandler);

            // The dialog panel is wrapped in an OK/Cancel option pane, so the standard buttons
            // decide the outcome.
            JOptionPane opt = new JOptionPane(currencyLocalDialog, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
            JDialog dialog = opt.createDialog(parent, ATRResource.getString("GroupProperties.newCurrencyLocal"));
            dialog.setVisible(true);

            // OK gives Integer 0 (OK_OPTION); Cancel gives another value and closing the window
            // gives null, so in both cases nothing is created.
            if (!Integer.valueOf(0).equals(opt.getValue())) {
                return;
            }

            currencyLocalDialog.createGroupCurrency();
        }

        @Override
        protected boolean specificallyEnabled() {
            return true;
        }
    }

    /**
     * Opens the dialog pre-filled from the selected currency row and replaces that row on OK.
     */
    private static class EditCurrencyLocalSettingAction extends MoAction {
        private final MoSet moSet;
        private final MoDescriptionHandler descriptionHandler;
        private final JComponent parent;

        private EditCurrencyLocalSettingAction(
                MoSet moSet,
                MoSelectionHandler selectionHandler,
                MoDescriptionHandler descriptionHandler,
                JComponent parent,
                boolean isRightReadOnly) {
            super(
                    UdGroupCurrencyType.INSTANCE,
                    selectionHandler,
                    ClassificationMoUtils.getAccess(isRightReadOnly));
            this.moSet = moSet;
            this.descriptionHandler = descriptionHandler;
            this.parent = parent;
            putValue(NAME, ATRResource.getString("button.Edit"));
            putValue(SHORT_DESCRIPTION, ATRResource.getString("GroupProperties.editCurrencyLocal"));
            putValue(SMALL_ICON,
                    IconsResource.getImageIcon("button-edit"));
            selectionHandler.addListener(
                    UdGroupCurrencyType.INSTANCE,
                    (MoSingleSelectionListener) mo -> setEnabled(mo != null));
        }

        @Override
        public void actionPerformed() {
            ManagedObject selectedUdGroupCurrencyMo = selectionHandler.getLastSelectedMo(UdGroupCurrencyType.INSTANCE);
            CurrencyLocalDialog currencyLocalDialog = new CurrencyLocalDialog(
                    moSet,
                    selectionHandler,
                    selectedUdGroupCurrencyMo,
                    descriptionHandler);

            JOptionPane opt = new JOptionPane(currencyLocalDialog, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
            JDialog dialog = opt.createDialog(parent, ATRResource.getString("GroupProperties.editCurrencyLocal"));
            dialog.setVisible(true);

            if (!Integer.valueOf(0).equals(opt.getValue())) {
                return;
            }
            // The old key is passed because the date is part of the key, so a changed date has to
            // become a new object.
            currencyLocalDialog.editCurrencyGroup(selectedUdGroupCurrencyMo.getKey());
        }

        @Override
        protected boolean specificallyEnabled() {
            return selectionHandler.getLastSelectedMo(UdGroupCurrencyType.INSTANCE) != null;
        }
    }

    /**
     * Dialog content for one currency row of the selected group: a begin date that must lie inside
     * a valid timeline of the group, and a currency.
     */
    private static class CurrencyLocalDialog extends JPanel {
        private final MoSet moSet;
        /**
         * Read once from the selection at construction; every key and timeline lookup in the
         * dialog uses this id.
         */
        private final Integer groupId;
        final GUIDateComboBox beginDateCombo;
        private final JMoComboBox currencyCombo;


        CurrencyLocalDialog(
                MoSet moSet,
                MoSelectionHandler selectionHandler,
                MoDescriptionHandler descriptionHandler) {
            this(moSet, selectionHandler, null, descriptionHandler);
        }

        CurrencyLocalDialog(
                MoSet moSet,
                MoSelectionHandler selectionHandler,
                ManagedObject selectedCurrencySettingMo,
                MoDescriptionHandler descriptionHandler) {
            this.moSet = moSet;
            Locale locale = moSet.getCurrentLocale();

            beginDateCombo = new GUIDateComboBox(locale);
            beginDateCombo.setName("beginDate");
            // A group must be selected when the dialog is built, or this call throws on the null
            // result.
            groupId = selectionHandler.getLastSelectedMo(UdGroupType.INSTANCE).get(UdGroupType.ID);

            JMoEditorFactory notReadOnlyeditorFactory = new JMoEditorFactory(
                    moSet,
                    selectionHandler,
                    descriptionHandler,
                    false);

            // The factory is built as not read-only so the currency combo is always selectable
            // inside the dialog.
            currencyCombo = CurrencyComboBuilder.init(notReadOnlyeditorFactory)
                    .withIsoCodeOnlyStringifier()
                    .getSelectionComboBox();
            // Defaults to the first currency; in edit mode selectCurrency then replaces it with
            // the row's currency.
            currencyCombo.setSelectedIndex(0);

            if (selectedCurrencySettingMo != null) {
                beginDateCombo.setDate(selectedCurrencySettingMo.get(UdGroupCurrencyType.DATE));
                selectCurrency(moSet, selectedCurrencySettingMo);

            } else {
                // Default date for a new row: today with the time removed when the group has no
                // timeline, or otherwise the latest timeline END_DATE.
                MoList timeLineMos = moSet.find(
                        TypologyGroupTimeLineType.INSTANCE,
                        TypologyGroupTimeLineType.GROUP_ID,
                        groupId);
                if (timeLineMos.isEmpty()) {
                    beginDateCombo.setDate(DateUtils.removeTimeFromDate(new Date()));

                } else {
                    Date validEndDate = getValidEndDate(timeLineMos);
                    beginDateCombo.setDate(validEndDate);
                }
            }

            setLayout(new BorderLayout());
            add(GUIGridPanelBuilder.init()
                    .add(ATRResource.getString("begin_date"), beginDateCombo).newRow()
                    .add(ATRResource.getString("currency"), currencyCombo)
                    .getFilledPanel(), BorderLayout.CENTER);

            // On each date change, a date outside every valid timeline of the group shows a
            // warning and is replaced with the latest timeline end date.
            beginDateCombo.addActionListener(e -> {
                Date date = beginDateCombo.getDate();
                MoList timeLineMos = moSet.find(
                        TypologyGroupTimeLineType.INSTANCE,
                        TypologyGroupTimeLineType.GROUP_ID,
                        groupId);
                boolean isValid = ClassificationMoUtils.isPresentInAValidTimeLine(
                        timeLineMos, moSet, date, groupId);
                if (!isValid) {
                    Date validEndDate = getValidEndDate(timeLineMos);
                    MessageDialog.showMessageWarningDialog(
                            this,
                            ATRResource.getString("label.warning"),
                            ATRResource.getString("dialog.localCurrencyBeginDateNotInTimeLine"));
                    beginDateCombo.setDate(validEndDate);
                }
            });
        }

        /**
         * Sorts the given list in place by END_DATE in ascending order and returns the last entry;
         * for end dates A < B < C it returns C.
         */
        private Date getValidEndDate(List<ManagedObject> timeLineMos) {
            timeLineMos.sort(new MoFieldComparator(TypologyGroupTimeLineType.END_DATE));
            return timeLineMos.get(timeLineMos.size() - 1).get(TypologyGroupTimeLineType.END_DATE);
        }

        private void selectCurrency(MoSet moSet, ManagedObject selectedCurrencySettingMo) {
            ManagedObject currencyMo = moSet.findMo(KeyBuilder.createSingle(
                    TCurrencyType.INSTANCE,
                    selectedCurrencySettingMo.get(UdGroupCurrencyType.CURRENCY_ID)));
            // Selects the currency linked by the row's CURRENCY_ID, looked up by its key in the
            // MoSet.
            currencyCombo.setSelectedItem(currencyMo);
        }

        void createGroupCurrency() {
            Key key = createKey();
            // If a row with this date already exists for the group, it is reused, and only its
            // currency is overwritten.
            if (!moSet.contains(key)) {
                moSet.create(key);
            }
            updateCurrency(key);
        }

        void editCurrencyGroup(Key currencyGroupKey) {
            Key key = createKey();
            // The old row is deleted before the check; when the date is unchanged, the new key
            // equals the deleted one, so the row is created again with the chosen currency.
            moSet.delete(currencyGroupKey);
            if (!moSet.contains(key)) {
                moSet.create(key);
            }
            updateCurrency(key);
        }

        private void updateCurrency(Key key) {
            // With no currency selected the row stays without a CURRENCY_ID value.
            ManagedObject currencyMo = (ManagedObject) currencyCombo.getSelectedItem();
            if (currencyMo != null) {
                moSet.update(key, UdGroupCurrencyType.CURRENCY_ID,
                        currencyMo.get(TCurrencyType.ID));
            }
        }

        /**
         * The key is (date, group), so a group holds at most one currency row per date.
         */
        private Key createKey() {
            return KeyBuilder.init(UdGroupCurrencyType.INSTANCE).
                    set(UdGroupCurrencyType.DATE, beginDateCombo.getDate()).
                    set(UdGroupCurrencyType.UD_GROUP_ID, groupId).getKey();
        }
    }


    /**
     * Inner class, so it uses the outer MoSet and flags; its constructor also replaces the outer
     * editorFactory, techEntityCombo and entityLabel.
     */
    private class UdGroupPropertiesDetailsPanel extends JPanel {
        /**
         * One name field per language ISO code, filled by createNameTextField and read by update
         * and reset.
         */
        private final Map<String, JTextField> textFieldByIsoCode = new HashMap<>();

        private UdGroupPropertiesDetailsPanel() {
            setLayout(new BorderLayout());

            // A fresh factory for each details panel, so this panel's editors are its own; the
            // field then holds the latest one.
            editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);
            createTechEntityComboBox();

            // The boolean pairs passed to the builder vary by field; the entity label and combo
            // are added last so update can show or hide them.
            GUIGridPanelBuilder panelBuilder = GUIGridPanelBuilder.init()
                    .add(editorFactory, UdGroupType.ID, false, true).newRow()
                    .add(editorFactory, UdGroupType.EXT_CODE).newRow()
                    .add(editorFactory, UdGroupType.GROUP_ORDER, true, true).newRow()
                    .add(editorFactory, UdGroupType.HIERARCHY_ORDER, true, true).newRow()
                    .add(entityLabel).add(techEntityCombo);
            createUdGroupLgPanel(panelBuilder);
            JPanel pan = new JPanel(new GridBagLayout());
            pan.add(panelBuilder.getPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            pan.add(Box.createGlue(), new GridBagConstraints(0, 1, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            pan.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("properties")));
            add(pan, BorderLayout.CENTER);
        }

        private void createUdGroupLgPanel(GUIGridPanelBuilder panelBuilder) {
            // Languages come from the TechModuleLang objects; with none, no name rows are added
            // and the field map stays empty.
            List<ManagedObject> availableLgMos = moSet.getAll(TechModuleLangType.INSTANCE);
            if (availableLgMos.isEmpty()) {
                return;
            }
            panelBuilder.newRow(20);
            // Sorted by ISO code so the name rows appear in a stable order.
            availableLgMos.sort((availableLgMo1, availableLgMo2) ->
                    StringUtils.compare(
                            availableLgMo1.get(TechModuleLangType.LANGUAGE_ISO_CODE),
                            availableLgMo2.get(TechModuleLangType.LANGUAGE_ISO_CODE)));
            for (ManagedObject techModuleLgMo : availableLgMos) {
                String isoCode = techModuleLgMo.get(TechModuleLangType.LANGUAGE_ISO_CODE);
                ManagedObject lgMo = moSet.findMo(KeyBuilder.createSingle(TLanguageType.INSTANCE, isoCode));
                // The language's display text comes from the TLanguageType stringifier and goes
                // into the "PropertiesTableModel.name" pattern as its argument.
                String lgValue = descriptionHandler.getStringifier(TLanguageType.INSTANCE)
                        .toString(lgMo, moSet);
                String label = MessageFormat.format(ATRResource.getString("PropertiesTableModel.name"), lgValue);

                JTextField nameTextField = createNameTextField(isoCode);
                // Read-only rights disable the name field, which also stops its listeners from
                // getting edits.
                nameTextField.setEnabled(!isRightReadOnly);
                JPanel panel = new JPanel(new BorderLayout());
                panel.add(nameTextField, BorderLayout.CENTER);

                panelBuilder.add(label, panel).newRow();
            }
        }

        private JTextField createNameTextField(String isoCode) {
            JTextField jTextField = new JTextField();
            jTextField.setName(isoCode + "Txt");
            // Input is capped at the NAME field's maximum length, so the text written back always
            // fits.
            jTextField.setDocument(new LimitedPlainDocument(UdGroupLgType.NAME.getMaxLength()));
            // Focus loss and every key callback write the current text, so the MoSet follows the
            // field as the user types; one keystroke can call createOrUpdate several times with
            // the same text.
            jTextField.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent e) {
                    createOrUpdate(isoCode, jTextField);
                }
            });
            jTextField.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent e) {
                    createOrUpdate(isoCode, jTextField);
                }

                @Override
                public void keyTyped(KeyEvent e) {
                    createOrUpdate(isoCode, jTextField);
                }

                @Override
                public void keyPressed(KeyEvent e) {
                    createOrUpdate(isoCode, jTextField);
                }
            });
            // Registering the field here is what lets update fill it and reset clear it.
            textFieldByIsoCode.put(isoCode, jTextField);
            return jTextField;
        }
    }
}
