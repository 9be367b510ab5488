/*
 * Builds the Swing widgets for choosing a comparison operator and an operand for one double field,
 * and wires listeners that show or hide them as the choices change. Callers chain the init
 * methods, then the listener and category methods, then buildFilledPanel. Later steps read widgets
 * that earlier steps store in fields, so the combos and editors must exist before
 * initOperandCategoryContentPanel, getEditorManager and buildFilledPanel run. The operand is
 * either a constant typed into the first editor, two constants for BETWEEN, or an indicator field
 * picked from a category popup. An indicator operand is shown on a card panel alongside a source
 * combo and a ratio field placed after a "*" label.
 */
package com.brabetor.client.checks.instrument.settings.panel;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.ReadOnlyFunctor;
import com.brabetor.gui.mo.field.DoubleFormatterFactory;
import com.brabetor.gui.mo.filter.FieldNameProvider;
import com.brabetor.gui.mo.filter.FilterMenuItem;
import com.brabetor.gui.mo.filter.OperandType;
import com.brabetor.gui.mo.filter.SourceProvider;
import com.brabetor.gui.mo.filter.fielditem.DoubleFieldItem;
import com.brabetor.gui.mo.filter.fielditem.FieldItem;
import com.brabetor.gui.mo.filter.filteringfieldvisitor.EditorManager;
import com.brabetor.gui.mo.filter.filteroperation.FilterOperation;
import com.brabetor.gui.mo.utils.JComboUtils;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.text.DefaultFormatterFactory;

import org.jetbrains.annotations.NotNull;

class DynamicPresenceOperatorAndOperandBuilder {

    /**
     * Card key of the blank card that is shown until a category is chosen; CardLayout finds cards
     * by these strings, so the two keys must differ.
     */
    private static final String EMPTY_PANEL = "";

    /**
     * Card key of the card that holds the operand combo, the source combo, the "*" label and the
     * ratio field.
     */
    private static final String OPERAND_CATEGORY_SELECTED = "OPERAND_CATEGORY_SELECTED";

    /**
     * Editor for a constant operand and for the first value of BETWEEN; it is the editor
     * registered for the field in the caller's map.
     */
    private JFormattedTextField firstTextEditor;

    /**
     * Editor for the second value of BETWEEN, hidden for every other operator.
     */
    private JFormattedTextField secondTextEditor;

    private JLabel betweenAndLabel;

    private JComboBox operatorComboBox;

    private JComboBox operandComboBox;

    private JComboBox secondSourceComboBox;

    private JComboBox operandTypeComboBox;

    /**
     * The field every widget is built for; its name prefixes the component names, and its null
     * rule decides whether the null-check operators are offered.
     */
    private final DoubleField doubleField;

    private JPanel operandCategoryContentPanel;

    private JButton operandShowCategoryButton;

    private JFormattedTextField ratioTextField;

    private JLabel multiplelabel;

    DynamicPresenceOperatorAndOperandBuilder(DoubleField doubleField) {
        this.doubleField = doubleField;
    }

    DynamicPresenceOperatorAndOperandBuilder initTextEditors(Map<DoubleField, JFormattedTextField> doubleEditorByField, DoubleFormat doubleFormat) {
        // A supplied format applies only to the first editor; without one, the first editor falls
        // back to the field's own formatter factory, which the second editor always uses.
        DefaultFormatterFactory formatterFactory = (doubleFormat != null) ?
                DoubleFormatterFactory.createFormatterFactory(doubleFormat, false) :
                DoubleFormatterFactory.createFormatterFactory(this.doubleField);
        firstTextEditor = createFormattedTextEditor(formatterFactory, "editor" + this.doubleField.getName());
        // Only the first editor is registered, so the caller reaches the constant value through
        // the field key.
        doubleEditorByField.put(this.doubleField, firstTextEditor);
        secondTextEditor = createFormattedTextEditor(DoubleFormatterFactory.createFormatterFactory(this.doubleField), "secondEditor" + this.doubleField.getName());
        // Stays hidden until the operator listener sees BETWEEN.
        secondTextEditor.setVisible(false);
        return this;
    }

    @NotNull
    private JFormattedTextField createFormattedTextEditor(DefaultFormatterFactory formatterFactory, String name) {
        JFormattedTextField firstEditor = new JFormattedTextField();
        firstEditor.setName(name);
        firstEditor.setFormatterFactory(formatterFactory);
        return firstEditor;
    }

    DynamicPresenceOperatorAndOperandBuilder initBeetweenEndLabel() {
        betweenAndLabel = new JLabel(GUIResource.getGuiString("filter.and"));
        betweenAndLabel.setVisible(false);
        return this;
    }

    /**
     * Starts on CONSTANT, so a fresh row shows the constant editor rather than the indicator
     * widgets.
     */
    DynamicPresenceOperatorAndOperandBuilder initOperandTypeComboBox() {
        operandTypeComboBox = new JComboBox<OperandType>();
        operandTypeComboBox.addItem(OperandType.CONSTANT);
        operandTypeComboBox.addItem(OperandType.INDICATOR);
        operandTypeComboBox.setSelectedItem(OperandType.CONSTANT);
        operandTypeComboBox.setName("operandType");
        operandTypeComboBox.setVisible(true);
        return this;
    }

    DynamicPresenceOperatorAndOperandBuilder initOperatorComboBox(FilterOperation[] operationsAvailable) {
        operatorComboBox = new JComboBox<FilterOperation>();
        operatorComboBox.setName(this.doubleField.getName() + "OperationsCombo");
        // IS_NULL and IS_NOT_NULL are added only for fields that allow null, and the input order
        // is kept. For example, {EQUALS, IS_NULL} on a field without null allowed yields a combo
        // holding just EQUALS.
        for (FilterOperation allowedOperation : operationsAvailable) {
            boolean isNullOrNotNullOperation = allowedOperation.equals(FilterOperation.IS_NULL) || allowedOperation.equals(FilterOperation.IS_NOT_NULL);
            if (!isNullOrNotNullOperation || this.doubleField.isNullAllowed()) {
                operatorComboBox.addItem(allowedOperation);
            }
        }
        return this;
    }

    DynamicPresenceOperatorAndOperandBuilder initOperandComboBox(ReadOnlyFunctor readOnlyFunctor) {
        operandComboBox = new JComboBox<FieldItem>();
        operandComboBox.setVisible(false);
        // Read-only rights disable the combo; it stays hidden until a category is picked or an
        // indicator comparison is chosen.
        operandComboBox.setEnabled(!readOnlyFunctor.isReadOnly());
        operandComboBox.setName("operandComboBox");
        return this;
    }

    DynamicPresenceOperatorAndOperandBuilder initSecondSourceComboBox(SourceProvider sourceProvider) {
        // The source provider builds this combo for the field; the listeners show it only for
        // indicator comparisons.
        secondSourceComboBox = sourceProvider.createComboBox(this.doubleField);
        secondSourceComboBox.setVisible(false);
        return this;
    }

    /**
     * Needs initOperandComboBox and initSecondSourceComboBox to have run first, since both combos
     * are placed on the operand card.
     */
    DynamicPresenceOperatorAndOperandBuilder initOperandCategoryContentPanel() {
        ratioTextField = new JFormattedTextField();
        ratioTextField.setFormatterFactory(DoubleFormatterFactory.createFormatterFactory(DoubleFormat.DISPLAY_DOUBLE));
        ratioTextField.setVisible(false);
        ratioTextField.setEnabled(false);
        ratioTextField.setName("RatioTextField");

        multiplelabel = new JLabel("*");
        multiplelabel.setVisible(false);

        JPanel operandFieldAndSource = GUIGridPanelBuilder.init().
                add(operandComboBox).
                add(secondSourceComboBox).
                add(multiplelabel, new Insets(5, 5, 5, 5)).
                add(ratioTextField).
                insertGlue().
                getFilledPanel();

        CardLayout cardLayout = new CardLayout();
        operandCategoryContentPanel = new JPanel(cardLayout);
        operandCategoryContentPanel.add(new JPanel(), EMPTY_PANEL);
        operandCategoryContentPanel.add(operandFieldAndSource, OPERAND_CATEGORY_SELECTED);

        // The blank card shows first; displaySecondCategoryContentPanel switches to the operand
        // card once a category menu item is clicked.
        cardLayout.show(operandCategoryContentPanel, EMPTY_PANEL);
        return this;
    }

    /**
     * This listener and the operator listener both touch operandShowCategoryButton, so
     * createOperandShowCategoryComponents must run before the user can change a selection.
     */
    DynamicPresenceOperatorAndOperandBuilder addOperandTypeComboBoxActionListener() {
        operandTypeComboBox.addActionListener(e -> {
            JComboBox source = (JComboBox) e.getSource();
            OperandType operandType = (OperandType) source.getSelectedItem();
            // The constant editor shows only while the type combo is itself visible and set to
            // CONSTANT; INDICATOR swaps it for the operand combo, source combo, category button,
            // "*" label and ratio field.
            firstTextEditor.setVisible(source.isVisible() && operandType == OperandType.CONSTANT);
            firstTextEditor.setEnabled(source.isVisible() && operandType == OperandType.CONSTANT);
            operandComboBox.setVisible((operandType == OperandType.INDICATOR));
            secondSourceComboBox.setVisible((operandType == OperandType.INDICATOR));
            operandShowCategoryButton.setVisible((operandType == OperandType.INDICATOR));
            ratioTextField.setVisible(operandType == OperandType.INDICATOR);
            ratioTextField.setEnabled(operandType == OperandType.INDICATOR);
            multiplelabel.setVisible(operandType == OperandType.INDICATOR);
        });
        return this;
    }

    DynamicPresenceOperatorAndOperandBuilder addOperatorComboBoxActionListener() {
        operatorComboBox.addActionListener(e -> {
            JComboBox operatorCombo = (JComboBox) e.getSource();
            FilterOperation selectedOperation = (FilterOperation) operatorCombo.getSelectedItem();

            boolean nullOperatorSelected = Objects.equals(selectedOperation, FilterOperation.IS_NOT_NULL) ||
                    Objects.equals(selectedOperation, FilterOperation.IS_NULL);

            // These six operators take no operand type, so they hide the type combo and, with it,
            // every indicator widget.
            boolean withOperandType = !Objects.equals(selectedOperation, FilterOperation.DATE_IS) &&
                    !Objects.equals(selectedOperation, FilterOperation.BETWEEN) &&
                    !Objects.equals(selectedOperation, FilterOperation.IS_NULL) &&
                    !Objects.equals(selectedOperation, FilterOperation.IS_NOT_NULL) &&
                    !Objects.equals(selectedOperation, FilterOperation.IN) &&
                    !Objects.equals(selectedOperation, FilterOperation.NOT_IN);

            // For BETWEEN, withOperandType is false, so the first editor shows whatever the type
            // combo holds. EQUALS with INDICATOR hides it, and IS_NULL or IS_NOT_NULL always hide
            // it.
            boolean showFirstTextEditor = !nullOperatorSelected && (!withOperandType || operandTypeComboBox.getSelectedItem() == OperandType.CONSTANT);

            operandTypeComboBox.setVisible(withOperandType);

            boolean isIndicatorComparison = operandTypeComboBox.getSelectedItem() == OperandType.INDICATOR;
            operandComboBox.setVisible(withOperandType && isIndicatorComparison);
            secondSourceComboBox.setVisible(withOperandType && isIndicatorComparison);
            firstTextEditor.setVisible(showFirstTextEditor);
            firstTextEditor.setEnabled(showFirstTextEditor);
            // Only BETWEEN adds the "and" label and the second editor, so that two values can be
            // entered.
            boolean betweenSelected = Objects.equals(selectedOperation, FilterOperation.BETWEEN);
            secondTextEditor.setVisible(betweenSelected);
            secondTextEditor.setEnabled(betweenSelected);
            betweenAndLabel.setVisible(betweenSelected);

            operandShowCategoryButton.setVisible(Objects.equals(operandTypeComboBox.getSelectedItem(), OperandType.INDICATOR) && withOperandType);

            // Ratio field and "*" show only for indicator comparisons.
            ratioTextField.setVisible(withOperandType && isIndicatorComparison);
            multiplelabel.setVisible(withOperandType && isIndicatorComparison);
        });
        return this;
    }

    DynamicPresenceOperatorAndOperandBuilder addOperandComboBoxActionListener() {
        operandComboBox.addActionListener(e -> {
            JComboBox source = (JComboBox) e.getSource();
            FieldItem selectedItem = (FieldItem) source.getSelectedItem();
            // A combo with no selection, as happens after removeAllItems in the category menu
            // listener, is ignored.
            if (selectedItem != null) {
                FilterOperation selectedOperation = (FilterOperation) operatorComboBox.getSelectedItem();
                // This exclusion list differs from the operator listener's: it adds LIKE and
                // NOT_LIKE but leaves out IN and NOT_IN.
                boolean withSecondSource = !Objects.equals(selectedOperation, FilterOperation.LIKE) &&
                        !Objects.equals(selectedOperation, FilterOperation.NOT_LIKE) &&
                        !Objects.equals(selectedOperation, FilterOperation.DATE_IS) &&
                        !Objects.equals(selectedOperation, FilterOperation.BETWEEN) &&
                        !Objects.equals(selectedOperation, FilterOperation.IS_NULL) &&
                        !Objects.equals(selectedOperation, FilterOperation.IS_NOT_NULL);

                secondSourceComboBox.setVisible(withSecondSource && operandTypeComboBox.getSelectedItem() == OperandType.INDICATOR);
            }
        });
        return this;
    }

    DynamicPresenceOperatorAndOperandBuilder createOperandShowCategoryComponents(ReadOnlyFunctor readOnlyFunctor, List<FilterMenuItem> firstLevelMenuItems, List<Field> fieldsWithoutDistantValue) {

        // The category tree is first built in a scratch JMenu; its components are then moved into
        // this popup, which the button opens.
        JPopupMenu popupMenu = new JPopupMenu();
        operandShowCategoryButton = createOperandShowCategoryButton(readOnlyFunctor, popupMenu);

        JMenu operandCategoryMenu = new JMenu();
        // getEditorManager reads the editors and combos, so the init methods must have run before
        // this call.
        createOperandCategoryObjectTypesMenu(operandCategoryMenu, firstLevelMenuItems, fieldsWithoutDistantValue, getEditorManager());
        for (Component component : operandCategoryMenu.getMenuComponents()) {
            popupMenu.add(component);
        }
        return this;
    }

    private JButton createOperandShowCategoryButton(ReadOnlyFunctor readOnlyFunctor, JPopupMenu popupMenu) {
        JButton showOperandCategoryButton = new JButton(ATRResource.getString("choose.category"));
        showOperandCategoryButton.setName("showOperandCategoryButton");
        showOperandCategoryButton.addActionListener((ActionEvent e) -> {
            JComponent source = (JComponent) e.getSource();
            // Opens the popup just below the button's lower edge.
            popupMenu.show(source, 0, source.getHeight());
        });

        // Read-only rights disable the button; it stays hidden until an indicator operand is
        // chosen.
        showOperandCategoryButton.setEnabled(!readOnlyFunctor.isReadOnly());
        showOperandCategoryButton.setVisible(false);
        return showOperandCategoryButton;
    }

    /**
     * Recurses over the menu tree: an item with FieldsInfo becomes a clickable leaf, and any other
     * item becomes a submenu filled from its children.
     */
    private void createOperandCategoryObjectTypesMenu(JMenu categoryMenu, List<FilterMenuItem> firstLevelMenuItems, List<Field> fieldsWithoutDistantValue, EditorManager editorManager) {
        for (FilterMenuItem filterMenuItem : firstLevelMenuItems) {
            FilterMenuItem.FieldsInfo fieldsInfo = filterMenuItem.getFieldsInfo();
            if (fieldsInfo != null) {
                JMenuItem menuItem = new JMenuItem(filterMenuItem.getName());
                categoryMenu.add(menuItem);
                menuItem.addActionListener(e -> {
                    // Each click rebuilds the operand choices from scratch for the chosen
                    // category.
                    operandComboBox.setVisible(true);
                    operandComboBox.removeAllItems();
                    List<Field> sortedFields = getSortedFields(fieldsInfo);
                    for (Field field : sortedFields) {
                        // Fields listed in fieldsWithoutDistantValue are skipped, and every
                        // remaining field must be a DoubleField for the cast below.
                        if (!fieldsWithoutDistantValue.contains(field)) {
                            operandComboBox.addItem(new DoubleFieldItem((DoubleField) field, editorManager,
                                    fieldsInfo.getFieldNameProvider(),
                                    fieldsInfo.isBenchmarkFromPtfCharac(),
                                    null));
                        }
                    }
                    // After a pick, the button shows the chosen category's path in place of its
                    // initial label.
                    operandShowCategoryButton.setText(filterMenuItem.getPath());
                    displaySecondCategoryContentPanel();
                });
            } else {
                JMenu popupMenu = new JMenu(filterMenuItem.getName());
                createOperandCategoryObjectTypesMenu(popupMenu, filterMenuItem.getChildren(), fieldsWithoutDistantValue, editorManager);
                categoryMenu.add(popupMenu);
            }
        }
    }

    @NotNull
    private List<Field> getSortedFields(FilterMenuItem.FieldsInfo fieldsInfo) {
        FieldNameProvider nameProvider = fieldsInfo.getFieldNameProvider();
        List<Field> sortedFields = fieldsInfo.getIncludedFields();
        // Sorts the list returned by getIncludedFields in place, by localized name and ignoring
        // case; for example, "beta" and "Alpha" end up as "Alpha", "beta".
        sortedFields.sort((field1, field2) -> {
            return StringUtils.compareIgnoreCase(nameProvider.getLocalizedName(field1, true), nameProvider.getLocalizedName(field2, true));
        });
        return sortedFields;
    }

    private void displaySecondCategoryContentPanel() {
        // Does nothing if initOperandCategoryContentPanel has not built the card panel yet.
        if (operandCategoryContentPanel != null) {
            ((CardLayout) operandCategoryContentPanel.getLayout()).show(operandCategoryContentPanel, OPERAND_CATEGORY_SELECTED);
        }
    }

    EditorManager getEditorManager() {
        // Each call makes a new manager over the widgets as they are now, so widgets created after
        // the call are not in it.
        EditorManager editorManager = new EditorManager(firstTextEditor, secondTextEditor, operandTypeComboBox, operandComboBox, secondSourceComboBox);
        editorManager.setOperatorComboBox(operatorComboBox);
        return editorManager;
    }

    JPanel buildFilledPanel() {
        // Left-to-right order is operator, operand type, category button, first editor, "and"
        // label, second editor, then the operand card.
        JPanel filledPanel = GUIGridPanelBuilder.init()
                .add(operatorComboBox)
                .add(operandTypeComboBox, null)
                .add(operandShowCategoryButton, null)
                .add(firstTextEditor)
                .add(betweenAndLabel)
                .add(secondTextEditor)
                .add(operandCategoryContentPanel)
                .insertGlue()
                .getFilledPanel();
        // The panel is named after the field, like the editors and the operator combo.
        filledPanel.setName(this.doubleField.getName());
        JComboUtils.resize(operatorComboBox);
        return filledPanel;

    }

    /**
     * The ratio editor is not part of the editor manager, so callers read its value through this
     * getter.
     */
    JFormattedTextField getRatioTextField() {
        return ratioTextField;
    }
}
