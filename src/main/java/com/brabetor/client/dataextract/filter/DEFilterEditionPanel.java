/*
 * Edits the filter of one selected-field managed object and writes it back, as XML, to that
 * object's FILTER value in the panel context's shared set. The constructor parses the stored XML
 * into a filter object. It then builds a private MoSet holding prompts, selected fields, matching
 * data-extract fields and one filter object per filter type supported for the data type. Next it
 * lays out a filter-type combo, an operand-mode combo and a card panel with one card per operator
 * tag. Combo changes and updates to any filter object in the private set all end in save(), which
 * serializes the filter of the selected type.
 */
package com.brabetor.client.dataextract.filter;

import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoLabel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.interfaces.dataextract.model.DataType;
import com.brabetor.interfaces.dataextract.model.filters.AvailableFilterTypes;
import com.brabetor.interfaces.dataextract.model.filters.FilterType;
import com.brabetor.interfaces.dataextract.model.filters.Mode;
import com.brabetor.interfaces.dataextract.model.filters.OperandType;
import com.brabetor.interfaces.dataextract.model.filters.Operator;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatSelectedFieldType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxPromptType;
import com.brabetor.interfaces.dataextract.model.universes.DEFieldType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class DEFilterEditionPanel extends JPanel {

    /**
     * Card name of the empty operand panel shown for the blank combo entry; operator tags name
     * every other card.
     */
    private static final String NO_FILTER = "NO_FILTER";
    private final AvailableFilterTypes availableFilterTypes;
    private final MoDescriptionHandler descriptionHandler;
    private final DataType dataType;
    private final MoSelectionHandler localSelectionHandler = new MoSelectionHandler();
    private final MoSet localMoSet;

    private final CardLayout operandsCardLayout = new CardLayout(0, 0);

    /**
     * One filter object key per supported filter type, all held in localMoSet; save() looks up the
     * selected type here, so values entered under one type are still there after switching to
     * another type and back.
     */
    private final Map<FilterType, Key> filterMoByFilterType = new HashMap<>();
    private final OperandPanelContainerImpl operandPanelContainer;
    private final MoPanelContext panelContext;
    private final Key currentEditedFieldKey;
    private JComboBox<FilterTypeItem> filterTypeComboBox;
    private JPanel operandsCardPanel;
    private OperandPanel.Builder operandPanelBuilder;
    private OperandTypeComboBox operandTypeComboBox;


    public DEFilterEditionPanel(AvailableFilterTypes availableFilterTypes, DataType dataType, @NotNull ManagedObject currentEditedField,
                                MoStringifier stringifier, MoPanelContext panelContext) {
        super(new BorderLayout());
        this.panelContext = panelContext;
        this.currentEditedFieldKey = currentEditedField.getKey();
        this.availableFilterTypes = availableFilterTypes;
        this.descriptionHandler = this.panelContext.getDescriptionHandler();
        this.dataType = dataType;

        MoSet moSet = panelContext.getMoSet();
        MoList promptMos = moSet.getAll(DEGfxPromptType.INSTANCE);
        MoList gfxFieldMos = moSet.getAll(DEGfxFormatSelectedFieldType.INSTANCE);
        // Keeps only the data-extract fields whose unique name matches the FIELD_UNIQUE_NAME of
        // some selected-field object.
        MoList deFieldMos = moSet.getAll(DEFieldType.INSTANCE, mo -> {
            Set<String> uniqueNames = gfxFieldMos.getUniqueValues(DEGfxFormatSelectedFieldType.FIELD_UNIQUE_NAME);
            return uniqueNames.contains(mo.get(DEFieldType.UNIQUE_NAME));
        });
        Set<String> fieldUniqueNames = gfxFieldMos.getUniqueValues(DEGfxFormatSelectedFieldType.FIELD_UNIQUE_NAME);

        String xmlFilter = currentEditedField.get(DEGfxFormatSelectedFieldType.FILTER);

        // Parses the stored XML against the data type, the prompt names and the selected field
        // names; a null result is treated as no filter by createMoSet and initialiseSelection.
        ManagedObject filterMo = availableFilterTypes.getValuatedFilter(xmlFilter, this.dataType, promptMos.getUniqueValues(DEGfxPromptType.NAME),
                fieldUniqueNames);
        // Order matters: createLayout hands localMoSet and operandPanelContainer to the operand
        // panel builder, and initialiseSelection needs the combos and cards that createLayout
        // builds.
        localMoSet = createMoSet(filterMo, promptMos, gfxFieldMos, deFieldMos);
        operandPanelContainer = new OperandPanelContainerImpl();
        createLayout(currentEditedField, stringifier);
        initialiseSelection(filterMo);
        // Any update to a filter object of a supported type in the private set is written back at
        // once through save().
        for (FilterType filterType : availableFilterTypes.getFiltersSupportedForType(dataType))
            localMoSet.addUpdateChangeListener(filterType.getFilterObjectType(), (mo, field, value) -> save());
        // Selects the edited field in the private selection handler, which the field-name label in
        // the filter row is bound to.
        localSelectionHandler.forceSelect(currentEditedField);
    }

    private void createLayout(@NotNull ManagedObject currentEditedField, MoStringifier stringifier) {
        // The builder must exist before the cards are created, since every operand editor is made
        // through it.
        operandPanelBuilder = OperandPanel.Builder.init(localMoSet, filterMoByFilterType, operandPanelContainer, currentEditedField, stringifier, panelContext.getMoAccess());
        filterTypeComboBox = createOperatorComboBox();
        filterTypeComboBox.setName("filterTypeComboBox");
        operandsCardPanel = createOperandPanel();
        operandsCardPanel.setName("operandsCardPanel");
        // Hidden until an operand mode is picked or an existing filter is loaded.
        operandsCardPanel.setVisible(false);
        operandTypeComboBox = OperandTypeComboBox.createOperandTypeComboBox(getOperandTypeComboListener(), panelContext.isReadOnly());
        // Attached only after the operand-type combo exists, because this listener drives that
        // combo.
        filterTypeComboBox.addActionListener(getFilterTypeComboListener());

        add(createFilterLayout(stringifier), BorderLayout.NORTH);
        add(GUIGridPanelBuilder.init().add(operandsCardPanel).getFilledPanel(),
                BorderLayout.CENTER);

    }

    @NotNull
    private ActionListener getFilterTypeComboListener() {
        // Shows the card of the chosen operator and saves at once. For a type without operands the
        // mode combo is cleared and every operand panel reset to STATIC. If FIELD mode is active
        // but the new operator does not support field operands, the combo falls back to static.
        // The blank entry shows the empty card, and save() then clears the stored filter.
        return e -> {
            FilterType filterType = getSelectedFilterType();
            String key;
            if (filterType == null) {
                key = NO_FILTER;
                operandTypeComboBox.noChoice();
            } else {
                key = filterType.getOperator().getTag();
                boolean supportFieldOperand = filterType.getOperator().isSupportFieldOperand();
                List<OperandType> operandTypes = filterType.getOperandTypes();
                operandTypeComboBox.setAvailableChoices(true, !operandTypes.isEmpty(), !operandTypes.isEmpty() && supportFieldOperand);
                if (operandTypes.isEmpty()) {
                    operandTypeComboBox.noChoice();
                    switchToStaticOperands();
                } else if (operandTypeComboBox.getCurrentMode() == Mode.FIELD && !supportFieldOperand) {
                    operandTypeComboBox.selectStatic();
                    switchToStaticOperands();
                }
            }
            operandsCardLayout.show(operandsCardPanel, key);
            save();
        };
    }

    private FilterType getSelectedFilterType() {
        FilterTypeItem selectedItem = (FilterTypeItem) filterTypeComboBox.getSelectedItem();
        if (selectedItem == null) {
            return null;
        }
        return selectedItem.getFilterType();
    }

    @NotNull
    private JPanel createFilterLayout(MoStringifier stringifier) {
        JComboUtils.resize(filterTypeComboBox);

        JPanel radioPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
        JMoLabel label = new JMoLabel(DEGfxFormatSelectedFieldType.FIELD_UNIQUE_NAME, localMoSet, stringifier, localSelectionHandler, true);
        label.setName("filter.operand.1");
        radioPanel.add(label);
        radioPanel.add(filterTypeComboBox);
        radioPanel.add(operandTypeComboBox);
        return radioPanel;
    }

    @NotNull
    private ActionListener getOperandTypeComboListener() {
        return e -> {
            operandsCardPanel.setVisible(true);
            // Applies the chosen mode to every registered operand panel, including those on cards
            // not currently shown.
            for (SwitchPanel operandPanel : operandPanelContainer.getOperandPanels()) {
                operandPanel.switchToMode(operandTypeComboBox.getCurrentMode());
            }
        };
    }

    private void switchToStaticOperands() {
        for (SwitchPanel operandPanel : operandPanelContainer.getOperandPanels()) {
            operandPanel.switchToMode(Mode.STATIC);
        }
    }

    /**
     * Puts the combos and cards into the state of the loaded filter; each filter object is first
     * selected in the local selection handler so the editors bound to them display their values.
     */
    private void initialiseSelection(ManagedObject filterMo) {


        for (Key key : filterMoByFilterType.values()) {
            ManagedObject moInMoSet = localMoSet.getMo(key);
            localSelectionHandler.select(moInMoSet);
        }
        if (filterMo != null) {
            // Falls back to the blank entry at index 0 if no combo item matches the loaded
            // filter's type.
            FilterTypeItem filterTypeItem = filterTypeComboBox.getModel().getElementAt(0);
            FilterType filterType = availableFilterTypes.getFilterFor(filterMo);
            for (int i = 0; i < filterTypeComboBox.getModel().getSize(); i++) {
                FilterTypeItem elementAt = filterTypeComboBox.getModel().getElementAt(i);
                FilterType elementAtFilterType = elementAt.getFilterType();
                if (elementAtFilterType != null && elementAtFilterType.equals(filterType)) {
                    filterTypeItem = elementAt;
                    break;
                }
            }
            filterTypeComboBox.setSelectedItem(filterTypeItem);
            operandsCardLayout.show(operandsCardPanel, filterType.getOperator().getTag());
            // The mode is the first one recorded for this operator by its operand panels, or
            // STATIC when none was recorded.
            Mode mode = operandPanelContainer.getCurrentMode(filterType);
            boolean supportFieldOperand = filterType.getOperator().isSupportFieldOperand();
            List<OperandType> operandTypes = filterType.getOperandTypes();
            // Unlike the combo listener, which always passes true first, here all three flags
            // depend on the filter type having operands.
            operandTypeComboBox.setAvailableChoices(!operandTypes.isEmpty(), !operandTypes.isEmpty(), !operandTypes.isEmpty() && supportFieldOperand);
            operandTypeComboBox.select(mode);
            operandsCardPanel.setVisible(true);
        } else {
            // With no loaded filter the mode combo starts with no choice and the operand cards
            // stay hidden.
            filterTypeComboBox.setEnabled(!panelContext.isReadOnly());
            operandTypeComboBox.noChoice();
        }
    }

    /**
     * Builds the private set; with supported types A, B and C and a loaded filter of type B, it
     * gets B's parsed object plus empty objects for A and C, and filterMoByFilterType gets three
     * entries.
     */
    private MoSet createMoSet(ManagedObject initialFilterMo, MoList promptMos, MoList selectedFieldMos, MoList deFieldMos) {
        MoSetBuilder moSetBuilder = MoSetBuilder.init()
                .addAll(promptMos)
                .addAll(selectedFieldMos)
                .addAll(deFieldMos);
        FilterType filterTypeInitial = null;
        if (initialFilterMo != null) {
            filterTypeInitial = availableFilterTypes.getFilterFor(initialFilterMo);
            moSetBuilder.add(initialFilterMo);
            filterMoByFilterType.put(filterTypeInitial, initialFilterMo.getKey());
        }
        for (FilterType filterType : availableFilterTypes.getFiltersSupportedForType(dataType)) {
            // Skips the loaded filter's type so its parsed object is not replaced by an empty one;
            // with no loaded filter filterTypeInitial is null, equals returns false, and every
            // type gets an empty object.
            if (!filterType.equals(filterTypeInitial)) {
                ManagedObject emptyFilterMo = filterType.createEmptyMo();
                moSetBuilder.add(emptyFilterMo);
                filterMoByFilterType.put(filterType, emptyFilterMo.getKey());
            }
        }
        return moSetBuilder.getMoSet();
    }

    private JPanel createOperandPanel() {
        JPanel mainPanel = new JPanel(operandsCardLayout);
        JPanel emptyPanel = new JPanel();
        emptyPanel.setName("emptyPanel");
        // Added first, so CardLayout shows this empty card until another one is requested.
        mainPanel.add(emptyPanel, NO_FILTER);
        JMoEditorFactory editorFactory = new JMoEditorFactory(localMoSet, localSelectionHandler, descriptionHandler, panelContext.isReadOnly());
        for (FilterType filterType : availableFilterTypes.getFiltersSupportedForType(dataType)) {
            Operator operator = filterType.getOperator();
            List<OperandType> operandTypes = filterType.getOperandTypes();
            if (operandTypes.isEmpty()) {
                createPanelWithoutOperand(mainPanel, filterType);
            } else {
                GUIGridPanelBuilder panelBuilder = GUIGridPanelBuilder.init();
                // BETWEEN lays its operands out over two rows, IN and NOT_IN use expandable rows
                // of three, and any other operator puts all its operands in one grid.
                if (operator == Operator.BETWEEN) {
                    addBetweenFilterToPanel(editorFactory, filterType, operandTypes, panelBuilder);
                } else if (operator == Operator.IN || operator == Operator.NOT_IN) {
                    addInNotInFilterToPanel(editorFactory, filterType, panelBuilder);
                } else {
                    addBasicFiltersToPanel(editorFactory, filterType, operandTypes, panelBuilder);
                }
                JPanel filledPanel = panelBuilder.getFilledPanel();
                filledPanel.setName(filterType.getOperator().getTag());
                mainPanel.add(filledPanel, filterType.getOperator().getTag());
            }
        }
        return mainPanel;
    }

    private void createPanelWithoutOperand(JPanel mainPanel, FilterType filterType) {
        JPanel panelWithoutOperand = new JPanel();
        panelWithoutOperand.setName(filterType.getOperator().getTag());
        mainPanel.add(panelWithoutOperand, filterType.getOperator().getTag());
    }

    private void addBasicFiltersToPanel(JMoEditorFactory editorFactory, FilterType filterType, List<OperandType> operandTypes, GUIGridPanelBuilder panelBuilder) {
        for (OperandType operandType : operandTypes) {
            OperandPanel operandPanel = operandPanelBuilder.get(editorFactory, filterType, operandType, true, true);
            panelBuilder.add(operandPanel);
        }
    }

    private void addInNotInFilterToPanel(JMoEditorFactory editorFactory, FilterType filterType, GUIGridPanelBuilder panelBuilder) {
        MultiRowOperandsPanel multiRowOperandsPanel = new MultiRowOperandsPanel(editorFactory, filterType, operandPanelBuilder, dataType);
        panelBuilder.add(multiRowOperandsPanel);
        // Registered directly in the container so mode switches reach it; this overload records no
        // mode for the operator.
        operandPanelContainer.addOperandPanel(multiRowOperandsPanel);
    }

    private void addBetweenFilterToPanel(JMoEditorFactory editorFactory, FilterType filterType, List<OperandType> operandTypes, GUIGridPanelBuilder panelBuilder) {
        int count = 0;
        for (OperandType operandType : operandTypes) {
            count++;
            OperandPanel operandPanel = operandPanelBuilder.get(editorFactory, filterType, operandType, DataType.BOOLEAN != operandType.getType(), true);
            panelBuilder.add(operandPanel);
            // Starts a new row after the second operand only, so a third or later operand joins
            // the second row.
            if (count == 2) {
                panelBuilder.newRow();
            }
        }
    }

    private JComboBox<FilterTypeItem> createOperatorComboBox() {
        List<FilterType> operators = new ArrayList<>();
        // The null first entry is the blank no-filter item at index 0, the one initialiseSelection
        // falls back to.
        operators.add(null);
        operators.addAll(availableFilterTypes.getFiltersSupportedForType(dataType));
        DefaultComboBoxModel<FilterTypeItem> comboBoxModel = new DefaultComboBoxModel<>();
        for (FilterType filterType : operators) {
            comboBoxModel.addElement(new FilterTypeItem(filterType));
        }
        JComboBox<FilterTypeItem> comboBox = new JComboBox<>(comboBoxModel);
        comboBox.setEnabled(!panelContext.isReadOnly());
        return comboBox;
    }

    /**
     * Null clears FILTER when the blank entry is chosen or no object exists for the type;
     * otherwise the object is serialized by the filter type found for it and the XML is stored on
     * the edited field.
     */
    private void save() {
        FilterType filterType = getSelectedFilterType();
        if (filterType == null) {
            panelContext.getMoSet().update(currentEditedFieldKey, DEGfxFormatSelectedFieldType.FILTER, null);
        } else {
            Key filterMoKey = filterMoByFilterType.get(filterType);
            ManagedObject selectedFilterMo = localMoSet.getMo(filterMoKey);
            if (selectedFilterMo == null) {
                panelContext.getMoSet().update(currentEditedFieldKey, DEGfxFormatSelectedFieldType.FILTER, null);
            } else {
                String xml = availableFilterTypes.getFilterFor(selectedFilterMo).toXml(selectedFilterMo);
                panelContext.getMoSet().update(currentEditedFieldKey, DEGfxFormatSelectedFieldType.FILTER, xml);
            }
        }
    }

    /**
     * Collects the panels that react to mode switches and remembers one starting mode per
     * operator.
     */
    private static class OperandPanelContainerImpl implements OperandPanelContainer {
        private final List<SwitchPanel> operandPanels;
        private final Map<Operator, Mode> modeByOperator = new HashMap<>();

        private OperandPanelContainerImpl() {
            this.operandPanels = new ArrayList<>();
        }

        void addOperandPanel(SwitchPanel operandPanel) {
            operandPanels.add(operandPanel);
        }

        @Override
        public void addOperandPanel(SwitchPanel operandPanel, Mode mode, FilterType filterType) {
            operandPanels.add(operandPanel);
            // Only the first mode registered for an operator is kept; later panels of the same
            // operator do not overwrite it.
            if (!modeByOperator.containsKey(filterType.getOperator()))
                modeByOperator.put(filterType.getOperator(), mode);
        }

        List<SwitchPanel> getOperandPanels() {
            return operandPanels;
        }

        Mode getCurrentMode(FilterType filterType) {
            Mode mode = modeByOperator.get(filterType.getOperator());
            if (mode == null) {
                return Mode.STATIC;
            }
            return mode;
        }
    }

    /**
     * Combo item wrapping a filter type; a null type stands for no filter and is displayed as a
     * single space.
     */
    private static class FilterTypeItem {
        private final FilterType filterType;

        private FilterTypeItem(FilterType filterType) {
            this.filterType = filterType;
        }

        @Override
        public String toString() {
            if (filterType == null) {
                return " ";
            } else {
                return filterType.getOperator().getDisplay();
            }
        }

        FilterType getFilterType() {
            return filterType;
        }
    }


}
