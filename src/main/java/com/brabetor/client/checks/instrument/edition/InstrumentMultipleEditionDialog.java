/*
 * Provides a modal dialog for mass editing that lets the user pick one editable column of a table
 * model and enter one value for it. The column list comes from the table model for the given
 * object type and model id. Columns in the non-editable list, the name and code columns, and
 * columns carrying an external code type are left out, and the rest are sorted by displayed name.
 * Choosing a column resolves the field it reads and swaps in a matching value editor backed by a
 * private local object set. The OK button follows whether the value is allowed, and the caller
 * reads the selected field and value once the dialog has closed.
 */
package com.brabetor.client.checks.instrument.edition;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.table.TechColumnInterface;
import com.brabetor.client.table.TechTableModelInterface;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.client.utils.editor.AttrInstrumentTypogenTypedEditor;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.tables.DistantFieldVisitor;
import com.brabetor.core.mo.utils.tables.headers.TableModelsColumnsHelper;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.editor.DefaultTypedEditor;
import com.brabetor.gui.mo.table.editor.MoCellEditor;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.TYesNoType;
import com.brabetor.tablemodel.data.instruments.ATTRInstrumentTableType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.collections.map.HashedMap;
import org.jetbrains.annotations.NotNull;

class InstrumentMultipleEditionDialog extends ATRDialog {

    private final ManagedObject[] selectedMos;
    private final MoPanelContext moPanelContext;
    private final List<Field> nonEditableColumns;
    private JComboBox fieldsComboBox;
    private JPanel valuePanel;
    private Field selectedField;
    private MoCellEditor moEditor;
    private MoSet localMoSet;
    private MoSelectionHandler selectionHandler;
    private int maxSizeComboField;
    private JComponent component;


    /**
     * Permits to create a dialog to edit common field on several mos.
     *
     * @param selectedMos          the mos to edit
     * @param parent               the parent component
     * @param moPanelContext       the context
     * @param tableModelObjetType  the object type
     * @param currentModelId       id of current model
     * @param nonEditableColumns   list of non editable columns
     */
    InstrumentMultipleEditionDialog(ManagedObject[] selectedMos, Component parent,
                                    MoPanelContext moPanelContext, ObjectType tableModelObjetType,
                                    Integer currentModelId, List<Field> nonEditableColumns) {
        super(JComponentUtils.getParentFrameForComponent(parent), ATRResource.getString("checks.data.results.mass.update"), true);

        this.selectedMos = selectedMos;
        this.moPanelContext = moPanelContext;
        // The list is copied so that adding name and code does not change the caller's list, which
        // may be a shared constant.
        this.nonEditableColumns = new ArrayList<>(nonEditableColumns);
        this.nonEditableColumns.add(ATTRInstrumentTableType.NAME);
        this.nonEditableColumns.add(ATTRInstrumentTableType.CODE);
        // createLayout must run first, because it creates the combo box that initListeners
        // attaches its listener to.
        createLayout(tableModelObjetType, currentModelId);
        initListeners();

        // A new combo already has item 0 selected, and selecting it again fires no event.
        // Switching to item 1 and back forces a SELECTED event, so the listener builds the editor
        // for the first field. With an empty combo both items are null, no editor is built and
        // selectedField stays null.
        fieldsComboBox.setSelectedItem(fieldsComboBox.getItemAt(1));
        fieldsComboBox.setSelectedItem(fieldsComboBox.getItemAt(0));
    }

    private void createLayout(ObjectType tableModelObjectType, Integer currentModelId) {
        setMinimumSize(new Dimension(600, 150));
        // The label shows how many instruments are being edited, taken from the length of the
        // selected array.
        JLabel rowsSelectedLabel = new JLabel(ATRResource.getMessage("nbInstruments", selectedMos.length));
        rowsSelectedLabel.setName("numberInstrumentsSelected");
        fieldsComboBox = createFieldComboBox(tableModelObjectType, currentModelId);
        fieldsComboBox.setName("fieldsComboBox");
        // Composants
        valuePanel = new JPanel(new BorderLayout());
        valuePanel.setName("valuePanel");
        GUIGridPanelBuilder builder = GUIGridPanelBuilder.init()
                .add(new JLabel(ATRResource.getString("Field")), new Insets(0, 0, 0, 0))
                .add(fieldsComboBox)
                .add(ATRResource.getString("value.label"), valuePanel);

        // maxSizeComboField is set as a side effect of createFieldComboBox above, so this resize
        // must come after that call.
        JComponentUtils.resizeComponent(fieldsComboBox, new Dimension(maxSizeComboField, 20));

        // On organise les 2 panels
        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.add(builder.getPanel(), BorderLayout.NORTH);
        centerPanel.add(rowsSelectedLabel, BorderLayout.SOUTH);

        getMainContainer().add(centerPanel);
        getMainContainer().setBorder(BorderFactory.createEmptyBorder(20, 20, 10, 10));

        // Preferences d'affichage
        setResizable(false);
        // pack runs before centerFrame, so the frame is centred using its final size.
        pack();
        centerFrame();
    }

    @NotNull
    private JComboBox createFieldComboBox(ObjectType tableModelObjectType, Integer modelId) {
        // Recuperation des columns de la table
        TechWrapper tableModelProvider = TechWrapper.getInstance();
        TechTableModelInterface tableModel = tableModelProvider.getTableModel(tableModelObjectType, modelId);
        // With no table model the combo is empty, no field can be chosen and maxSizeComboField
        // stays 0.
        if (tableModel == null) {
            return new JComboBox();
        }

        List<TechColumnInterface> editableTechColumns = new ArrayList<>();
        for (TechColumnInterface techColumn : tableModel.getColumns()) {
            Field columnField = techColumn.getColumnField();
            // A column is kept only if it is not in the non-editable list and its field has no
            // external code type entry.
            if (!nonEditableColumns.contains(columnField) && columnField.getAdditionalData(ATTRInstrumentTableType.EXTERNAL_CODE_TYPE_KEY) == null) {
                editableTechColumns.add(techColumn);
            }
        }

        // Columns are sorted by their displayed name, computed in the same way as the renderer's
        // labels.
        editableTechColumns.sort(Comparator.comparing(this::getTechColumnName));

        // Creation de la combo des champs
        JComboBox fieldComboBox = new JComboBox<>(editableTechColumns.toArray());
        // Renderer pour la liste des champs
        fieldComboBox.setRenderer(new DefaultListCellRenderer() {

            // Caches the display name for each column, including null for hidden columns, so each
            // name is computed only once for the life of the renderer.
            final Map<Object, String> displayValueByColumn = new HashedMap();

            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                String name = null;
                // containsKey is checked rather than testing the result for null, so a cached null
                // for a hidden column is not computed again.
                if (!displayValueByColumn.containsKey(value)) {
                    TechColumnInterface techColumn = (TechColumnInterface) value;
                    // An invisible column still appears in the list, but it gets a null name and
                    // is drawn as an empty label.
                    if (techColumn != null && techColumn.isVisible()) {
                        name = getTechColumnName(techColumn);
                    }
                    displayValueByColumn.put(value, name);
                } else {
                    name = displayValueByColumn.get(value);
                }

                // Hidden or null columns render as an empty label.
                if (name == null) { // Si vide, on retourne un libelle vide
                    return super.getListCellRendererComponent(list, "", index, isSelected, cellHasFocus);
                }

                // This runs for every rendered cell, so the combo's own tooltip holds whichever
                // name was rendered last.
                fieldComboBox.setToolTipText(name);
                JComponent listCellRendererComponent = (JComponent) super.getListCellRendererComponent(list, name, index, isSelected, cellHasFocus);
                listCellRendererComponent.setToolTipText(name);
                return listCellRendererComponent;
            }
        });
        maxSizeComboField = getMaxSize(editableTechColumns);
        return fieldComboBox;
    }

    private String getTechColumnName(TechColumnInterface techColumn) {
        if (techColumn != null) {
            // The name is resolved from the column accessor using the panel's description handler
            // and object set.
            return TableModelsColumnsHelper.getName(techColumn.getColumnAccessor(), moPanelContext.getDescriptionHandler(), moPanelContext.getMoSet());
        }

        return null;
    }

    private int getMaxSize(Collection<TechColumnInterface> editableTechColumns) {
        int maxSize = 0;
        for (TechColumnInterface editableTechColumn : editableTechColumns) {
            // Width is estimated from the field's internal name length, not from the displayed
            // name.
            int length = editableTechColumn.getColumnField().getName().length();
            if (length > maxSize) {
                maxSize = length;
            }
        }
        // About 7 pixels per character, capped at 200: a longest name of 20 characters gives 140,
        // and one of 40 characters gives 280, which is capped to 200.
        return Math.min(maxSize * 7, 200);
    }

    /**
     * Initialisation des listener attaches au composants
     */
    private void initListeners() {
        // Created once and reused for every field choice, so editor values land in this set and
        // not in the panel's object set.
        localMoSet = createLocalMoSet();
        selectionHandler = new MoSelectionHandler();

        fieldsComboBox.addItemListener(itemEvent -> {
            // Only SELECTED events are handled; the matching DESELECTED event is ignored, so the
            // editor is rebuilt once for each change.
            if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                TechColumnInterface column = (TechColumnInterface) itemEvent.getItem();
                TableModels.Accessor columnAccessor = column.getColumnAccessor();
                DistantFieldVisitor distantFieldProvider = new DistantFieldVisitor();
                columnAccessor.safeVisit(distantFieldProvider);
                // The resolved field may belong to another object type than the instrument, and
                // that type decides which editor fillPanelValue builds.
                selectedField = distantFieldProvider.getDistantField();
                fillPanelValue(selectionHandler, localMoSet);

                // Text fields are sized to 150 pixels and combo boxes to 200; other editor kinds
                // keep their own size.
                if (component != null) {
                    if (component instanceof JTextField) {
                        JComponentUtils.resizeComponent(component, new Dimension(150, 20));
                    } else if (component instanceof JComboBox) {
                        JComponentUtils.resizeComponent(component, new Dimension(200, 20));
                    }
                }
                // Revalidation and repaint are needed because the value panel's content was just
                // replaced.
                repaint();
                validate();
            }
        });

    }

    private void fillPanelValue(MoSelectionHandler selectionHandler, MoSet localMoSet) {
        // On nettoie les composants existant
        valuePanel.removeAll();

        // Champ de l'instrument : editeur standard
        if (selectedField.getObjectType().equals(ATTRInstrumentType.INSTANCE)) {
            moEditor = new DefaultTypedEditor(localMoSet, selectedField, moPanelContext.getDescriptionHandler(), selectionHandler);
            // For instrument fields that allow null, OK is always enabled; otherwise it is enabled
            // only while the value is not null, checked now and again on each property change.
            if (selectedField.isNullAllowed()) {
                btOk.setEnabled(true);
            } else {
                btOk.setEnabled(getValue() != null);
                // adding listener to enable button according to selected value
                moEditor.getEditor().addPropertyChangeListener(evt -> btOk.setEnabled(getValue() != null));
            }
        } else { // Sinon, on cree le panel demandee
            // The typogen editor also receives the panel's read-only flag, and OK again requires a
            // non-null value.
            moEditor = new AttrInstrumentTypogenTypedEditor(localMoSet, selectedField, moPanelContext.getDescriptionHandler(), selectionHandler, moPanelContext.isReadOnly());
            btOk.setEnabled(getValue() != null);
            // adding listener to enable button according to selected value
            moEditor.getEditor().addPropertyChangeListener(evt -> btOk.setEnabled(getValue() != null));
            // The value is also checked on each key release, so typing updates the OK button.
            moEditor.getEditor().addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent e) {
                    btOk.setEnabled(getValue() != null);
                }
            });
        }

        component = moEditor.getEditor();
        // The editor is forced enabled before it is placed on the panel.
        component.setEnabled(true);
        valuePanel.add(component, BorderLayout.WEST);
    }

    /**
     * Fills the set with the objects the editors need as choices: typogen types, instrument types,
     * third parties, benchmarks and data providers copied from the panel's set, plus cached
     * typologies and the yes/no objects.
     */
    private MoSet createLocalMoSet() {
        MoAccess moAccess = moPanelContext.getMoAccess();
        MoSet readOnlyMoSet = moPanelContext.getMoSet();
        // The local mo set
        return MoSetBuilder.init()
                // Add mos needed for fields in the panel
                .addAll(readOnlyMoSet.getAll(TTypogenTypeType.INSTANCE))
                .addAll(readOnlyMoSet.getAll(TInstrumentTypeType.INSTANCE))
                .addAll(readOnlyMoSet.getAll(TTypogenTypeLgType.INSTANCE))
                .addAll(readOnlyMoSet.getAll(ThirdPartyType.INSTANCE))
                .addAll(readOnlyMoSet.getAll(BenchmarkType.INSTANCE))
                .addAll(readOnlyMoSet.getAll(TDataProviderType.INSTANCE))
                .addAll(moAccess.getAllTypologiesFromCache(BrabetorTypesRepository.get()))
                .addAll(TYesNoType.INSTANCE.getInitialMos())
                .getMoSet();
    }

    public Object getValue() {
        // The value is null until a field has been selected, for example when the combo is empty.
        if (moEditor == null) {
            return null;
        }
        return moEditor.getValue();
    }

    /**
     * Returns the selected field
     *
     * @return The selected field
     */
    Field getSelectedField() {
        return selectedField;
    }

    public Component getEditor() {
        // moEditor is set only in fillPanelValue, so this requires that a field has already been
        // selected.
        return moEditor.getEditor();
    }

}
