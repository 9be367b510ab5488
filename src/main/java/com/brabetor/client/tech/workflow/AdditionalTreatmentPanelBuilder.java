/*
 * Builds the Swing panel that edits a workflow task's additional treatment: a combo choosing the
 * treatment definition, a check box, and a table of the task's prompt values. The constructor
 * loads treatment definitions, parameters and LOVs into a private localMoSet next to the caller's
 * task and task param rows. The combo edits localMoSet, and ParamChangeListener mirrors each task
 * param change into the caller's moSet and rebuilds the prompts when the treatment changes. The
 * check flag lives in one reserved prompt that the table hides.
 */
package com.brabetor.client.tech.workflow;

import com.brabetor.attrib.client.panels.reporting.generation.editor.AbstractValueEditor;
import com.brabetor.attrib.client.panels.reporting.lov.LOVHelper;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.workflow.NameStringifier;
import com.brabetor.client.workflow.PanelParameterUtils;
import com.brabetor.client.workflow.PromptHelper;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.functions.treatment.TreatmentDefParamLinkType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionLgType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterLgType;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterType;
import com.brabetor.metamodel.misc.JavaDataTypeType;
import com.brabetor.metamodel.reporting.template.RepListOfValueType;
import com.brabetor.metamodel.typology.TTreatmentTypeType;
import com.brabetor.metamodel.workflow.WFTaskParamType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.metamodel.workflow.WFTaskType;

import java.awt.Component;
import java.awt.Dimension;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class AdditionalTreatmentPanelBuilder {

  /**
   * The workflow task row; its TASK_PARAM_ID identifies the task param and every prompt this panel
   * edits.
   */
  private final ManagedObject taskMo;

  private final MoAccess      moAccess;

  private final MoSet         moSet;

  private final MoSelectionHandler selectionHandler;

  private final boolean rightReadOnly;

  private final  MoDescriptionHandler descriptionHandler;

  /**
   * Lookup data for this panel only, plus the task and task param rows added from moSet; the
   * treatment combo edits this set.
   */
  private MoSet localMoSet;

  private PromptHelper promptHelper;

  /**
   * Set by createParameterTable and reused by updateLovHelper, so the LOV lookup sees exactly the
   * prompts the table shows.
   */
  private MoFilter filter;

  private ValueEditor editorProvider;

  /**
   * Key of the reserved check prompt; assigned by the selection listener and by recreatePrompts
   * before the check box writes to it.
   */
  private Key isCheckProcesPromptMoKey;

  private JCheckBox isCheckProcessCheckBox;

  /**
   * Construction loads the lookup data first, then create() builds the components and wires the
   * listeners.
   */
  public static JPanel create(
                              ManagedObject taskMo,
                              MoSet moSet,
                              MoAccess moAccess,
                              boolean rightReadOnly) {
    AdditionalTreatmentPanelBuilder builder = new AdditionalTreatmentPanelBuilder(taskMo, moAccess, moSet, rightReadOnly);
    return builder.create();
  }

  private AdditionalTreatmentPanelBuilder(
                                          ManagedObject taskMo,
                                          MoAccess moAccess,
                                          MoSet moSet,
                                          boolean rightReadOnly) {
    this.taskMo = taskMo;
    this.moAccess = moAccess;
    this.moSet = moSet;
    this.selectionHandler = new MoSelectionHandler();
    this.rightReadOnly = rightReadOnly;
    this.descriptionHandler = moAccess.getDescriptionHandler();
    loadData();
  }

  private void loadData() {
    // Only definitions of the three COMPL_PROCESS_BASED_ON_* types qualify.
    Constraint treatmentTypeConstraint = Constraints.or(
        Constraints.equal(
            TreatmentDefinitionType.TYPE,
            TTreatmentTypeType.COMPL_PROCESS_BASED_ON_BATCH_ID),
        Constraints.equal(
            TreatmentDefinitionType.TYPE,
            TTreatmentTypeType.COMPL_PROCESS_BASED_ON_FREE_SQL_ID),
        Constraints.equal(
            TreatmentDefinitionType.TYPE,
            TTreatmentTypeType.COMPL_PROCESS_BASED_ON_STORED_PROC_ID)
        );

    // A null DI_RESTRICTED counts as unrestricted, so only definitions explicitly flagged true are
    // dropped.
    treatmentTypeConstraint = Constraints.and(
        treatmentTypeConstraint,
        Constraints.or(
          Constraints.isNull(TreatmentDefinitionType.DI_RESTRICTED),
          Constraints.equal(TreatmentDefinitionType.DI_RESTRICTED, false)));


    // The Lg and parameter link queries repeat the definition constraint joined on the definition
    // ID, so they return rows only for qualifying definitions; LOVs and all treatment parameters
    // load unfiltered. The task and task param rows are added so the combo has a row to edit.
    localMoSet = MoSetBuilder.init(
      moAccess.getLocale()).addAll(
        moAccess.runQueries(moAccess.startQuery(TreatmentDefinitionType.INSTANCE, treatmentTypeConstraint).selectAll(), moAccess.startQuery(TreatmentDefinitionLgType.INSTANCE,
            Constraints.and(
                Constraints.equal(TreatmentDefinitionLgType.ID, TreatmentDefinitionType.ID),
                treatmentTypeConstraint
            )).selectAll(), moAccess.startQuery(TreatmentDefParamLinkType.INSTANCE, Constraints.and(Constraints.equal(TreatmentDefParamLinkType.TREATMENT_DEF_ID,
                TreatmentDefinitionType.ID), treatmentTypeConstraint)).selectAll(), moAccess.startQuery(RepListOfValueType.INSTANCE).selectAll(), 
                moAccess.startQuery(TreatmentParameterType.INSTANCE).selectAll(), moAccess.startQuery(TreatmentParameterLgType.INSTANCE).selectAll())
      ).addAll(moSet.getAll(WFTaskType.INSTANCE)).addAll(moSet.getAll(WFTaskParamType.INSTANCE)).getMoSet();
    // The combo's edits land in localMoSet, so this listener is what carries them into moSet.
    localMoSet.addUpdateChangeListener(WFTaskParamType.INSTANCE, new ParamChangeListener());

    promptHelper = new PromptHelper(taskMo, WFTaskPromptType.PROMPT_TYPE_ID, moSet);
  }

  private JScrollPane createParameterTable() {
    RendererParameters rendererParams = promptHelper.getPromptRenderer();

    // the prompt with id -10000 holds the check flag and is edited through the check box, not the table
    filter = new AndFilter(new MoFilter[] {
        new MoFieldFilter(WFTaskPromptType.TASK_PARAM_ID, taskMo.get(WFTaskType.TASK_PARAM_ID)),
        new NotFilter(new MoFieldFilter(WFTaskPromptType.PROMPT_ID, -10000))
    });

    editorProvider = new ValueEditor(selectionHandler);

    // Built on moSet rather than localMoSet, so the table shows and edits the caller's prompts;
    // the name column resolves parameter names from localMoSet.
    JMoTable table = JMoTableBuilder.init(WFTaskPromptType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, rightReadOnly)
      .sortOnNextColumn()
      .addColorColumn(descriptionHandler.getName(WFTaskPromptType.INSTANCE), new NameStringifier(TreatmentParameterType.INSTANCE, localMoSet, descriptionHandler), rendererParams)
      .addColorColumn(WFTaskPromptType.PROMPT_TYPE_ID, rendererParams)
      .addEditableColumn(WFTaskPromptType.VALUE, editorProvider, rendererParams)
      .setFilter(filter)
      .setEditableRowFilter(promptHelper.getEditablePromptFilter())
      .getTable();
    table.setRowHeight(24);

    return new JScrollPane(table);
  }

  /**
   * Replaces this task param's prompts with one per parameter linked to the new definition. Every
   * existing prompt for the task param is deleted first, the reserved check prompt included. For
   * example, switching from a definition linked to parameters 1 and 2 to one linked to parameter 3
   * leaves one prompt keyed (taskParamId, 3) plus a recreated check prompt set to false.
   */
  private void recreatePrompts(Integer treatmentDefId) {
    Integer taskParamId = taskMo.get(WFTaskType.TASK_PARAM_ID);
    MoList promptMos = moSet.find(WFTaskPromptType.INSTANCE, WFTaskPromptType.TASK_PARAM_ID, taskParamId);
    for (ManagedObject promptMo : promptMos) {
      moSet.delete(promptMo.getKey());
    }

    MoList linkMos = localMoSet.find(TreatmentDefParamLinkType.INSTANCE, TreatmentDefParamLinkType.TREATMENT_DEF_ID, treatmentDefId);
    for (ManagedObject linkMo : linkMos) {
      ManagedObject paramMo = MoLinkUtils.findTargetMo(linkMo, TreatmentDefParamLinkType.TREATMENT_PARAMETER_ID, localMoSet);
      Key key = KeyBuilder.init(WFTaskPromptType.INSTANCE)
        .set(WFTaskPromptType.TASK_PARAM_ID, taskParamId)
        .set(WFTaskPromptType.PROMPT_ID, paramMo.get(TreatmentParameterType.ID))
        .getKey();
      ManagedObject promptMo = moSet.create(key);
      // Prompt type is copied from the parameter, and the field type is the code convertType
      // derives from its Java type name.
      moSet.update(key, WFTaskPromptType.PROMPT_TYPE_ID, paramMo.get(TreatmentParameterType.PROMPT_TYPE_ID));
      moSet.update(key, WFTaskPromptType.FIELD_TYPE_ID, convertType(paramMo));
      if (!promptHelper.isPromptFilledByUser(promptMo)) {
        moSet.update(key, WFTaskPromptType.VALUE, null);
      }
    }
    // The prompt set has changed, so the LOVs are refreshed; then the check prompt is recreated,
    // and both its stored value and the check box are reset to false.
    updateLovHelper();
    isCheckProcesPromptMoKey = PanelParameterUtils.createPromptKey(taskParamId, -10000, 6, moSet);
    moSet.update(isCheckProcesPromptMoKey, WFTaskPromptType.VALUE, "false");
    isCheckProcessCheckBox.setSelected(false);
  }

  /**
   * Maps the parameter's Java type name to a JavaDataTypeType id and lets the visitor choose the
   * field type code; the result stays null if no visit method runs.
   */
  private Integer convertType(ManagedObject paramMo) {
    String javaType = paramMo.get(TreatmentParameterType.JAVA_TYPE);
    int javaDataTypeId = JavaDataTypeType.getJavaDataTypeId(javaType);
    TypeConvertionVisitor visitor = new TypeConvertionVisitor();
    JavaDataTypeType.visit(javaDataTypeId, visitor);
    return visitor.type;
  }

  private JPanel create() {
    JMoEditorFactory editorFactory = new JMoEditorFactory(localMoSet, selectionHandler, descriptionHandler, rightReadOnly);
    // Editors from this factory work on localMoSet, which is why the combo's changes need
    // ParamChangeListener to reach moSet.
    JComponent additionalProcessCombo = editorFactory.getEditor(WFTaskParamType.ADDITIONAL_ID, false);
    // The chain evaluates createIsCheckProcessCheckBox before createParameterTable, and both run
    // before the listener below is registered, so the check box, filter and editorProvider exist
    // whenever updateLovHelper runs.
    JPanel panel = GUIGridPanelBuilder.init()
            .add(descriptionHandler.getName(WFTaskParamType.ADDITIONAL_ID), additionalProcessCombo)
            .newRow()
            .add(createIsCheckProcessCheckBox())
            .newRow()
            .add(createParameterTable(), 4, true)
        .getFilledPanel();

    ManagedObject paramMo = moSet.findMo(KeyBuilder.createSingle(WFTaskParamType.INSTANCE, taskMo.get(WFTaskType.TASK_PARAM_ID)));
    // On task param selection, this refreshes the LOV helper, obtains the key of that param's
    // reserved check prompt, and shows its stored flag, unchecked when no value is stored.
    selectionHandler.addListener(WFTaskParamType.INSTANCE, (MoSingleSelectionListener) mo ->  {
        updateLovHelper();
        isCheckProcesPromptMoKey = PanelParameterUtils.createPromptKey(mo.get(WFTaskParamType.ID), -10000, 6, moSet);
        isCheckProcessCheckBox.setSelected(PanelParameterUtils.getBooleanPromptValue(isCheckProcesPromptMoKey, false, moSet));
    });
    // Selecting the task and then its param fires the listener at startup, which sets
    // isCheckProcesPromptMoKey before the user can click the check box.
    selectionHandler.forceSelect(taskMo);
    selectionHandler.forceSelect(paramMo);

    // Fix the combo at 300 by 20 and turn off auto-resize so its width stays constant.
    JComponentUtils.resizeComponent(additionalProcessCombo, new Dimension(300, 20));
    ((JMoComboBox)additionalProcessCombo).setAutoResize(false);

    return panel;
  }

  private JComponent createIsCheckProcessCheckBox() {
    isCheckProcessCheckBox = new JCheckBox(ATRResource.getString("button.Check"));
    isCheckProcessCheckBox.setName("isCheckProcessCheckBox");
    // Stores the state as the text "true" or "false" in the reserved prompt's VALUE, the same form
    // recreatePrompts writes.
    isCheckProcessCheckBox.addActionListener(e -> moSet.update(
            isCheckProcesPromptMoKey,
            WFTaskPromptType.VALUE,
            "" + isCheckProcessCheckBox.isSelected())
    );
    return isCheckProcessCheckBox;
  }

  /**
   * Rebuilds the LOV helper for only the LOVs that visible prompts reference. Prompts whose
   * parameters have LOV_ID 5, 5 and null give the set {5}, so the helper covers one list; prompts
   * whose parameter is absent from localMoSet are skipped. With no LOV at all the helper is
   * cleared, and ValueEditor then falls back to typed editors.
   */
  private void updateLovHelper() {
    MoList promptMos = moSet.getAll(WFTaskPromptType.INSTANCE, filter);

    Set<Integer> requiredLovIds = new HashSet<>();
    for (ManagedObject promptMo : promptMos) {
      Key key = KeyBuilder.createSingle(TreatmentParameterType.INSTANCE, promptMo.get(WFTaskPromptType.PROMPT_ID));
      ManagedObject paramMo = localMoSet.findMo(key);
      if (paramMo == null) {
        continue;
      }
      Integer lovId = paramMo.get(TreatmentParameterType.LOV_ID);
      if (lovId != null) {
        requiredLovIds.add(lovId);
      }
    }

    if (requiredLovIds.isEmpty()) {
      editorProvider.setLovHelper(null);
      return;
    }

    MoList requiredLovMos = localMoSet.getAll(RepListOfValueType.INSTANCE, new InMoFilter(RepListOfValueType.ID, requiredLovIds));
    LOVHelper lovHelper = LOVHelper.initWithLovMos(moSet, moAccess, requiredLovMos);
    editorProvider.setLovHelper(lovHelper);
  }

  /**
   * Sets type to the field type code that recreatePrompts stores in FIELD_TYPE_ID; type stays null
   * for any Java type that gets no visit call.
   */
  private static class TypeConvertionVisitor implements JavaDataTypeType.Visitor {
    public Integer type;

    public void visitInteger() {
      type = 2;
    }

    public void visitLong() {
      type = 10;
    }

    public void visitString() {
      type = 9;
    }

    public void visitBoolean() {
      type = 6;
    }

    public void visitDouble() {
      type = 3;
    }

    public void visitFloat() {
      type = 4;
    }

    public void visitShort() {
      type = 5;
    }

    public void visitDate() {
      type = 7;
    }

  }

  /**
   * Chooses the VALUE cell editor from the prompt's parameter: a LOV editor when the parameter has
   * a parentless LOV and a helper is loaded, otherwise an editor typed by FIELD_TYPE_ID, or plain
   * text.
   */
  private class ValueEditor extends AbstractValueEditor {

    private ValueEditor(MoSelectionHandler selectionHandler) {
      super(WFTaskPromptType.VALUE, null, AdditionalTreatmentPanelBuilder.this.moAccess, selectionHandler,
          AdditionalTreatmentPanelBuilder.this.rightReadOnly);
    }

    @Override
    public Component getEditor(
                               MoSet moSet,
                               MoSelectionHandler isolatedSelectionHandler,
                               MoDescriptionHandler descriptionHandler) {
      // With no prompt selected there is no parameter to inspect, so a plain text editor is
      // returned.
      ManagedObject variableMo = isolatedSelectionHandler.getLastSelectedMo(WFTaskPromptType.INSTANCE);
      if (variableMo == null) {
        return super.getTextEditor(moSet, isolatedSelectionHandler);
      }

      ManagedObject lovMo = getLov(variableMo, moSet);
      if (lovMo == null || lovHelper == null) {
        return getTypedEditor(getVariableType(variableMo, moSet), variableMo, moSet, isolatedSelectionHandler);
      } else {
        Component lovEditor = getLOVEditor(lovMo);
        // A LOV with a parent falls back to free text; only parentless LOVs get the list editor.
        if (lovHelper.hasParent(lovMo)) {
          return getTextEditor(moSet, isolatedSelectionHandler);
        } else {
          return lovEditor;
        }
      }
    }

    /**
     * The prompt row is itself the edited variable, so no lookup is needed.
     */
    @Override
    protected ManagedObject getEditedVariable(
        ManagedObject mo,
        ReadOnlyMoSet moSet) {
      return mo;
    }

    @Override
    protected ManagedObject getLov(
        ManagedObject mo,
        ReadOnlyMoSet moSet) {

      // Resolves through localMoSet, where parameters and LOVs were loaded, ignoring the moSet
      // argument; returns null when the prompt's parameter is not loaded.
      Key key = KeyBuilder.createSingle(TreatmentParameterType.INSTANCE, mo.get(WFTaskPromptType.PROMPT_ID));
      ManagedObject paramMo = localMoSet.findMo(key);
      if (paramMo == null) {
        return null;
      }

      return MoLinkUtils.findTargetMo(paramMo, TreatmentParameterType.LOV_ID, localMoSet);
    }

    @Override
    protected Integer getVariableType(
        ManagedObject mo,
        ReadOnlyMoSet moSet) {
      // Reads the code that recreatePrompts stored via convertType.
      return mo.get(WFTaskPromptType.FIELD_TYPE_ID);
    }

    @Override
    public MoStringifier getValueStringifier(MoDescriptionHandler descriptionHandler) {
      MoStringifier valueStringifier = super.getValueStringifier(descriptionHandler);
      // The base value stringifier is wrapped by the prompt helper's, so table cells render
      // through both.
      return promptHelper.getPromptStringifier(valueStringifier);
    }
  }

  private class ParamChangeListener implements MoUpdateListener {

    public void moUpdated(
                          ManagedObject mo,
                          Field field,
                          Object value) {
      // Every task param update is mirrored into moSet first. Only a change to ADDITIONAL_ID on
      // this task's own param triggers a prompt rebuild, and the new value is used as the
      // treatment definition id.
      moSet.update(mo.getKey(), field, value);
      Key paramKey = KeyBuilder.createSingle(WFTaskParamType.INSTANCE, taskMo.get(WFTaskType.TASK_PARAM_ID));
      if (mo.getKey().equals(paramKey) && WFTaskParamType.ADDITIONAL_ID.equals(field)) {
        recreatePrompts((Integer)value);
      }
    }
  }
}
