/*
 * Builds a scrollable grid with one column per control data type, sorted by id, and rows for the
 * missing-data, spike and stale-data checks plus their numeric parameters. Each column keeps its
 * widgets in a DataControlComponents keyed by field, created on demand by getOrCreateColumn.
 * Checkbox and number-field edits are written through moSet.update to the association object that
 * links the selected generic rule to that column's type. Change listeners on moSet then enable or
 * disable dependent widgets, and a selection listener per type fills or resets its column when a
 * generic rule is selected or cleared.
 */
package com.brabetor.client.fia.datacontrol;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.fields.AbstractField;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoCheckBox;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.field.DoubleFormatterFactory;
import com.brabetor.gui.mo.field.JMoAbstractNumericField;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.functions.rate.DataControlGenericRuleType;
import com.brabetor.metamodel.functions.rate.DataControlTypeRuleAssocType;
import com.brabetor.metamodel.typology.internaltypology.TControlDataTypeType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.DefaultFormatterFactory;

public class FIARuleDataControlsPanel extends JPanel{

  /**
   * Minimum width and height in pixels for the scroll pane built in createControlPanel.
   */
  private static final int WIDTH = 300;
  private static final int HEIGHT = 350;
  private final MoSet moSet;
  private final MoDescriptionHandler descriptionHandler;
  private final MoSelectionHandler moSelectionHandler;
  private final boolean isRightReadOnly;
  /**
   * Filled lazily by getOrCreateColumn, so a lookup for any id returns a column, empty if no
   * widgets were registered for it.
   */
  private final Map<Integer, DataControlComponents> dataControlComponentsByType = new HashMap<>();
  private final JMoEditorFactory editorFactory;
  /**
   * Type ids whose column header gets a " ( Bps )" suffix in createUnit; typePercent does the same
   * for " ( % )".
   */
  private final List<Integer> typeBp = new ArrayList<Integer>();
  private final List<Integer> typePercent = new ArrayList<Integer>();

  public FIARuleDataControlsPanel(final MoSet moSet, final MoDescriptionHandler descriptionHandler, MoSelectionHandler moSelectionHandler, boolean isRightReadOnly) {
    this.moSet = moSet;
    this.descriptionHandler = descriptionHandler;
    this.moSelectionHandler = moSelectionHandler;
    this.isRightReadOnly = isRightReadOnly;
    this.editorFactory = new JMoEditorFactory(moSet, moSelectionHandler, descriptionHandler, isRightReadOnly);

    // Must run before createControlPanel, because createHeader reads typeBp and typePercent
    // through createUnit.
    initUnitMapping();

    JScrollPane controlPanel = createControlPanel();

    // Registered after the panel is built, so these moSet listeners find columns already holding
    // their widgets.
    addListenerOnUpdateDataToCheckToEnableDataControls();
    addListenerOnDeleteDataToCheckToDisableDataControls();
    addListenerOnUpdateStaleDataCheckBox();
    addListenerOnUpdateSpikeDataCheckBox();

    setLayout(new BorderLayout());
    add(controlPanel);

  }

  // special settings for number fields! (fill for example typeBp already with right row-values)
  private void initUnitMapping() {
    Collections.addAll(this.typeBp, TControlDataTypeType.MO_OAS.getId(), TControlDataTypeType.MO_LOAS.getId());
    Collections.addAll(this.typePercent, TControlDataTypeType.MO_YIELD_TO_WORST.getId());
  }

  private JScrollPane createControlPanel() {

    // Sorting by ID fixes one column order; the header loop and every row loop walk this same
    // list, so each cell lines up under its header.
    MoList controlDataTypeMos = moSet.getAll(TControlDataTypeType.INSTANCE).sort(MoSorter.initWithField(TControlDataTypeType.ID));
    GUIGridPanelBuilder panelBuilder = GUIGridPanelBuilder.init();
    // Empty label fills the top-left cell above the column of row labels.
    panelBuilder.add(new JLabel());
    for (ManagedObject controlDataTypeMo : controlDataTypeMos) {
      panelBuilder.addLabelWithoutOffset(createHeader(moSet, controlDataTypeMo), 1);
    }

    // Rows are added top to bottom in this order, with 30-unit empty rows separating the three
    // check groups.
    createMissingDataComponents(controlDataTypeMos, panelBuilder);
    panelBuilder.newEmptyRow(30);
    createSpikeDataComponents(controlDataTypeMos, panelBuilder);
    panelBuilder.newEmptyRow(30);
    createStaleDataComponents(controlDataTypeMos, panelBuilder);

    createListeners(controlDataTypeMos);

    JScrollPane controlPanel = new JScrollPane(panelBuilder.getFilledPanel());
    controlPanel.setName("dataControlPanel");
    controlPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("fiaControlGenericRule.dataControl")));
    controlPanel.setMinimumSize(new Dimension(WIDTH, HEIGHT));

    return controlPanel;
  }
  
  /**
   * Creates and stores an empty column if the id has none yet.
   */
  public DataControlComponents getBuilder(final Integer controlDataTypeId){
    return getOrCreateColumn(controlDataTypeId);
  }

  private void createMissingDataComponents(MoList controlDataTypeMos, GUIGridPanelBuilder panelBuilder) {
    addCheckBoxesToPanel(controlDataTypeMos, panelBuilder, DataControlTypeRuleAssocType.MISSING_DATA);

  }

  private void createSpikeDataComponents(MoList controlDataTypeMos, GUIGridPanelBuilder panelBuilder) {
    addCheckBoxesToPanel(controlDataTypeMos, panelBuilder, DataControlTypeRuleAssocType.SPIKE_DATA);
    
    final AbstractField<Double> spikeRelativeValue = DataControlTypeRuleAssocType.SPIKE_DATA_RELATIVE_VALUE;
    addNumberFieldsToControlDataLine(controlDataTypeMos, panelBuilder, spikeRelativeValue);
    final AbstractField<Double> spikeAbsolute = DataControlTypeRuleAssocType.SPIKE_DATA_ABSOLUTE;
    addNumberFieldsToControlDataLine(controlDataTypeMos, panelBuilder, spikeAbsolute);
  }

  private void createStaleDataComponents(MoList controlDataTypeMos, GUIGridPanelBuilder panelBuilder) {
    addCheckBoxesToPanel(controlDataTypeMos, panelBuilder, DataControlTypeRuleAssocType.STALE_DATA);
    
    AbstractField<Integer> staleDataFieldDays = DataControlTypeRuleAssocType.STALE_DATA_DAYS;
    addNumberFieldsToControlDataLine(controlDataTypeMos, panelBuilder, staleDataFieldDays);
    AbstractField<Double> staleDataFieldThreshold = DataControlTypeRuleAssocType.STALE_DATA_THRESHOLD;
    addNumberFieldsToControlDataLine(controlDataTypeMos, panelBuilder, staleDataFieldThreshold);
  }

  private void createListeners(MoList controlDataTypeMos) {
    for (ManagedObject controlDataTypeMo : controlDataTypeMos) {
      Integer controlDataTypeId = controlDataTypeMo.get(TControlDataTypeType.ID);

      // Each listener is bound to one type id and refreshes only that column when a generic rule
      // is selected.
      moSelectionHandler.addListener(DataControlGenericRuleType.INSTANCE, createSelectionListener(controlDataTypeId));
    }
  }

  /**
   * Adds one row: a label with the field's name, then one checkbox per type in header order, each
   * registered in its column under dataControlField.
   */
  private void addCheckBoxesToPanel(MoList controlDataTypeMos, GUIGridPanelBuilder panelBuilder, BooleanField dataControlField) {
    panelBuilder.newRow();
    panelBuilder.add(new JLabel(descriptionHandler.getName(dataControlField)));

    for (ManagedObject controlDataTypeMo : controlDataTypeMos) {
      JCheckBox checkBox = createDataControlCheckBox(controlDataTypeMo, dataControlField);
      
      panelBuilder.add(checkBox, new Insets(5, 5, 0, 5));
      Integer controlDataTypeId = controlDataTypeMo.get(TControlDataTypeType.ID);
      // Keyed by field, so each column holds at most one widget per field; registering the same
      // field again replaces the earlier widget.
      getOrCreateColumn(controlDataTypeId).addComponent(checkBox, dataControlField);
    }
  }

  private void addNumberFieldsToControlDataLine(MoList controlDataTypeMos, GUIGridPanelBuilder panelBuilder,
      AbstractField<?> dataControlField) {
    panelBuilder.newRow();
    panelBuilder.add(new JLabel(descriptionHandler.getName(dataControlField)), new Insets(0, 50, 0, 0));

    for (final ManagedObject controlDataTypeMo : controlDataTypeMos) {

      // A fresh editor is made per type, so each cell edits its own value.
      final JMoAbstractNumericField jMoNumberField = (JMoAbstractNumericField) editorFactory.getEditor(dataControlField);
      // The name joins field name and the type's EXT_CODE, which distinguishes the same field
      // across columns.
      jMoNumberField.setName(dataControlField.getName() + "_" + controlDataTypeMo.get(TControlDataTypeType.EXT_CODE));
      // Enabled here, but the stale-data and spike listeners and resetAllFields later switch it
      // according to the matching checkbox.
      jMoNumberField.setEnabled(true);

      // Update the controlDataTypeRuleAssoc in the moset
      jMoNumberField.addKeyListener(new KeyListener() {
        @Override
        public void keyTyped(final KeyEvent e) {
          updateRuleAssocMo(jMoNumberField.getValue(), controlDataTypeMo.get(TControlDataTypeType.ID), dataControlField);
        }

        @Override
        public void keyPressed(final KeyEvent e) {
          updateRuleAssocMo(jMoNumberField.getValue(), controlDataTypeMo.get(TControlDataTypeType.ID), dataControlField);
        }

        @Override
        public void keyReleased(final KeyEvent e) {
          updateRuleAssocMo(jMoNumberField.getValue(), controlDataTypeMo.get(TControlDataTypeType.ID), dataControlField);
        }
      });

      jMoNumberField.addFocusListener(new FocusListener() {
        @Override
        public void focusLost(final FocusEvent event) {
          updateRuleAssocMo(jMoNumberField.getValue(), controlDataTypeMo.get(TControlDataTypeType.ID), dataControlField);
        }

        @Override
        public void focusGained(final FocusEvent event) {
          
        }
      });

      // set formatter of number fields to right values
      if (TControlDataTypeType.isFormatPercentRequired(controlDataTypeMo) && 
          DataControlTypeRuleAssocType.isSpecificFormatApplied(dataControlField)) {
        DefaultFormatterFactory formatterFactory = DoubleFormatterFactory.createFormatterFactory(DoubleFormat.PERCENT, false);
        jMoNumberField.setFormatterFactory(formatterFactory);
      }
      else if (TControlDataTypeType.isBpRequired(controlDataTypeMo) && DataControlTypeRuleAssocType.isSpecificFormatApplied(dataControlField)) {
        jMoNumberField.setFormatterFactory(DoubleFormatterFactory.createFormatterFactory(DoubleFormat.BP));
      }
      
      panelBuilder.add(jMoNumberField);

      Integer controlDataTypeId = controlDataTypeMo.get(TControlDataTypeType.ID);
      getOrCreateColumn(controlDataTypeId).addComponent(jMoNumberField, dataControlField);
    }
  }

  /**
   * Header text is the type's stringified description plus a unit suffix, padded with four spaces
   * on each side; for an id in typePercent whose description is D, the result is "    D ( % )
   * ".
   */
  private JLabel createHeader(MoSet moSet, ManagedObject controlDataTypeMo) {
    MoStringifier stringifier = descriptionHandler.getStringifier(TControlDataTypeType.INSTANCE);
    Integer controlDataTypeId = controlDataTypeMo.get(TControlDataTypeType.ID);
    return new JLabel("    " + stringifier.toString(controlDataTypeMo, moSet) + createUnit(controlDataTypeId) + "    ");
  }

  /**
   * Checks typeBp before typePercent; an id in neither list gets no suffix.
   */
  private String createUnit(Integer controlDataTypeId) {
    if(typeBp.contains(controlDataTypeId)) {
      return " ( Bps )";
    } else if(typePercent.contains(controlDataTypeId)) {
      return " ( % )";
    } else {
      return "";
    }
  }

  private void addListenerOnDeleteDataToCheckToDisableDataControls() {
    // When an association is deleted, its type's column is unchecked, cleared and disabled through
    // resetAllFields.
    moSet.addDeletionChangeListener(DataControlTypeRuleAssocType.INSTANCE, (moKey) -> {
      ManagedObject assocMo = moSet.getMo(moKey);

      getOrCreateColumn(assocMo.get(DataControlTypeRuleAssocType.CONTROL_DATA_TYPE_ID)).resetAllFields();
    });
  }

  private void addListenerOnUpdateDataToCheckToEnableDataControls() {
    moSet.addUpdateChangeListener(DataControlTypeRuleAssocType.INSTANCE, (assocMo, field, value) -> {
      // Only a change to CONTROL_DATA_TYPE_ID enables that type's checkboxes, and only when
      // isRightReadOnly is false; number fields are left to the check listeners below.
      if (field.equals(DataControlTypeRuleAssocType.CONTROL_DATA_TYPE_ID)) {
        Integer controlDataTypeId = (Integer) value;
        getOrCreateColumn(controlDataTypeId).setEnabledAllCheckBoxes(!isRightReadOnly);
      }
    });
  }

  private void addListenerOnUpdateStaleDataCheckBox() {
    moSet.addUpdateChangeListener(DataControlTypeRuleAssocType.INSTANCE, (assocMo, field, value) -> {
      if (field.equals(DataControlTypeRuleAssocType.STALE_DATA)) {
        Integer controlDataTypeId = assocMo.get(DataControlTypeRuleAssocType.CONTROL_DATA_TYPE_ID);
        // Unboxes the new checkbox value through BooleanUtils.
        boolean isStaleData = BooleanUtils.getBoolean((Boolean) value);

        DataControlComponents dataControlComponents = getOrCreateColumn(controlDataTypeId);
        // Assumes the column holds both stale-data number fields, as it does for every type listed
        // when the panel was built; a missing field makes getComponent return null.
        dataControlComponents.getComponent(DataControlTypeRuleAssocType.STALE_DATA_DAYS).setEnabled(isStaleData);
        dataControlComponents.getComponent(DataControlTypeRuleAssocType.STALE_DATA_THRESHOLD).setEnabled(isStaleData);
      }
    });
  }

  private void addListenerOnUpdateSpikeDataCheckBox() {
    moSet.addUpdateChangeListener(DataControlTypeRuleAssocType.INSTANCE, (assocMo, field, value) -> {
      if (field.equals(DataControlTypeRuleAssocType.SPIKE_DATA)) {
        Integer controlDataTypeId = assocMo.get(DataControlTypeRuleAssocType.CONTROL_DATA_TYPE_ID);
        // Holds the new SPIKE_DATA value despite the variable name; it drives both spike number
        // fields.
        boolean isStaleData = BooleanUtils.getBoolean((Boolean) value);

        DataControlComponents dataControlComponents = getOrCreateColumn(controlDataTypeId);
        dataControlComponents.getComponent(DataControlTypeRuleAssocType.SPIKE_DATA_RELATIVE_VALUE).setEnabled(isStaleData);
        dataControlComponents.getComponent(DataControlTypeRuleAssocType.SPIKE_DATA_ABSOLUTE).setEnabled(isStaleData);
      }
    });
  }

  private JCheckBox createDataControlCheckBox(ManagedObject controlDataTypeMo, final BooleanField dataControlSelectedField) {
    // The editor for a BooleanField is cast to JMoCheckBox; its name follows the same
    // field-plus-EXT_CODE scheme as the number fields.
    final JMoCheckBox checkBox = (JMoCheckBox) editorFactory.getEditor(dataControlSelectedField);
    checkBox.setName(dataControlSelectedField.getName() + "_" + controlDataTypeMo.get(TControlDataTypeType.EXT_CODE));

    // Update the controlDataTypeRuleAssoc in the moset
    checkBox.addItemListener((ItemEvent e) -> {
      // ItemEvent.SELECTED is 1, so the stored value is true when the box becomes checked and
      // false when it is cleared.
      updateRuleAssocMo(1 == e.getStateChange(), controlDataTypeMo.get(TControlDataTypeType.ID), (Field) dataControlSelectedField);
    });
    // Starts disabled; it is enabled when an association gets its CONTROL_DATA_TYPE_ID set or when
    // initialiseAllFields loads an existing one.
    checkBox.setEnabled(false);
    return checkBox;
  }

  /**
   * Builds a listener for one type id that syncs its column with the selected generic rule.
   */
  private MoSingleSelectionListener createSelectionListener(final Integer dataControlId) {
    return new MoSingleSelectionListener() {
      @Override
      public void moSelected(ManagedObject genericRuleMo) {
        DataControlComponents dataControlComponents = getOrCreateColumn(dataControlId);

        // A null selection means no rule is selected, so the column is cleared and disabled.
        if (genericRuleMo == null) {
          dataControlComponents.resetAllFields();
        } else {
          MoList genericRuleAssocMoListForDataControl = FIARuleControlDataToCheckPanel.getFilteredGenericRuleAssocMoList(genericRuleMo,
              dataControlId, moSet);

          if (genericRuleAssocMoListForDataControl.isNotEmpty()) {
            // Only the first matching association is shown; any further ones for the same rule and
            // type are ignored here.
            ManagedObject assocMo = genericRuleAssocMoListForDataControl.getFirstOrNull();
            dataControlComponents.initialiseAllFields(assocMo);
          } else {
            dataControlComponents.resetAllFields();
          }
        }
      }
    };
  }

  private void updateRuleAssocMo(Object value, Integer controlDataTypeId, Field dataControlSelectedField) {

    // Edits are dropped when no generic rule is selected.
    ManagedObject genericRuleMo = moSelectionHandler.getLastSelectedMo(DataControlGenericRuleType.INSTANCE);
    if (genericRuleMo == null) {
      return;
    }

    // Edits are also dropped when the selected rule has no association for this type, so typing
    // into a column without an association changes nothing in moSet.
    ManagedObject ruleAssocMo = FIARuleControlDataToCheckPanel.getFilteredGenericRuleAssocMoList(genericRuleMo, controlDataTypeId, moSet)
        .getFirstOrNull();
    if (ruleAssocMo != null) {
      moSet.update(ruleAssocMo.getKey(), dataControlSelectedField, value);
    }
  }

  /**
   * Lazily creates and caches the column for an id, so repeated calls with the same id return the
   * same instance.
   */
  private DataControlComponents getOrCreateColumn(final Integer controlDataTypeId) {
    DataControlComponents dataControlComponents = dataControlComponentsByType.get(controlDataTypeId);
    if (dataControlComponents == null) {
      dataControlComponents = new DataControlComponents();
      dataControlComponentsByType.put(controlDataTypeId, dataControlComponents);
    }
    return dataControlComponents;
  }

  static class DataControlComponents {

    /**
     * Field-to-widget map for one column; HashMap iteration order is arbitrary, so the loops below
     * avoid depending on it.
     */
    private final Map<Field, Component> componentByField = new HashMap<>();

    public void addComponent(Component component, Field field) {
      componentByField.put(field, component);
    }

    public Component getComponent(Field field) {
      return componentByField.get(field);
    }

    public Collection<Component> getAllComponents() {
      return componentByField.values();
    }

    /**
     * Affects checkboxes only and leaves number fields untouched.
     */
    public void setEnabledAllCheckBoxes(boolean isEnabled) {
      componentByField.values().stream().filter(component -> component instanceof JCheckBox)
          .forEach(component -> component.setEnabled(isEnabled));
    }

    /**
     * Unchecks each checkbox, empties each number field, and disables every widget, including the
     * checkboxes.
     */
    public void resetAllFields() {
      for (Component component : componentByField.values()) {
        if (component instanceof JCheckBox) {
          ((JCheckBox) component).setSelected(false);
        } else if (component instanceof JMoAbstractNumericField) {
          ((JMoAbstractNumericField) component).setText("");
        }
        component.setEnabled(false);
      }
    }

    /**
     * Loads one association into the column; a null association leaves every widget as it is.
     */
    public void initialiseAllFields(ManagedObject assocMo) {
      if (assocMo == null) {
        return;
      }

      for (Map.Entry<Field, Component> entry : componentByField.entrySet()) {
        Component component = entry.getValue();
        Field field = entry.getKey();
        Object fieldValue = assocMo.get(field);

        if (component instanceof JCheckBox) {
          JCheckBox checkBox = (JCheckBox) component;
          // The cast expects a Boolean value for each checkbox field; setSelected takes a
          // primitive, so the value is unboxed here.
          checkBox.setSelected((Boolean) fieldValue);
          checkBox.setEnabled(true);

          // Dependent number fields are enabled from the checkbox state here rather than in their
          // own entries, so the result is the same whatever order the map yields them.
          if (field.equals(DataControlTypeRuleAssocType.SPIKE_DATA)) {
            componentByField.get(DataControlTypeRuleAssocType.SPIKE_DATA_RELATIVE_VALUE).setEnabled(checkBox.isSelected());
            componentByField.get(DataControlTypeRuleAssocType.SPIKE_DATA_ABSOLUTE).setEnabled(checkBox.isSelected());

          } else if (field.equals(DataControlTypeRuleAssocType.STALE_DATA)) {
            componentByField.get(DataControlTypeRuleAssocType.STALE_DATA_DAYS).setEnabled(checkBox.isSelected());
            componentByField.get(DataControlTypeRuleAssocType.STALE_DATA_THRESHOLD).setEnabled(checkBox.isSelected());
          }
        } else if (component instanceof JMoAbstractNumericField) {
          ((JMoAbstractNumericField) component).setValue(fieldValue);
        }
      }
    }
  }
}
