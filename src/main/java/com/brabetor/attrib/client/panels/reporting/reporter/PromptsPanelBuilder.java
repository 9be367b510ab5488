/*
 * Builds a Swing grid panel with one labelled editor per report prompt field, then links cascading
 * list-of-values combo boxes so that picking a value in a parent combo reloads its child and
 * empties and disables that child's children. Editors and labels come from the
 * LOVInterceptingFactory, while each field's hidden flag and default value come from template
 * variables in the shared MoSet, filtered by the template's id. Once every editor has been
 * requested, the factory's LOVInfo list is matched against the LovPrompt set, grouped under root
 * prompts, to attach the listeners. Template defaults are parsed and written into the report
 * object only when modification checks are off.
 */
package com.brabetor.attrib.client.panels.reporting.reporter;

import com.brabetor.attrib.client.panels.reporting.generation.DestringifierFieldVisitor;
import com.brabetor.attrib.client.panels.reporting.lov.LOVHelper;
import com.brabetor.attrib.client.panels.reporting.lov.LOVInfo;
import com.brabetor.attrib.client.panels.reporting.lov.LOVInterceptingFactory;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboModel;
import com.brabetor.gui.mo.model.MoSelectionComboModel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.interfaces.reporting.types.ReporterObjectTypeExtractor;
import com.brabetor.interfaces.tech.operations.lov.LovTmpObjectType;
import com.brabetor.interfaces.tech.operations.lov.utils.LovPrompt;
import com.brabetor.metamodel.reporting.template.RepListOfValueType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;
import com.brabetor.metamodel.reporting.template.TPromptTypeType;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PromptsPanelBuilder {
    /**
     * Named values for the nullability argument of editorFactory.getEditor, so the two call sites
     * read clearly.
     */
    private static final boolean NULL_NOT_ALLOWED = false;
    private static final boolean NULL_ALLOWED = true;

    /**
     * Every list-of-values prompt with its parent link; used to tell whether a prompt is a parent
     * LOV and to build the cascade tree.
     */
    private final HashSet<LovPrompt> lovPrompts;
    private final LOVHelper lovHelper;
    private final MoAccess moAccess;
    private final ManagedObject templateMo;
    private final MoSet moSet;
    private final LOVInterceptingFactory editorFactory;
    /**
     * Prompt types compared by id in isPromptSupported; an empty list makes every prompt
     * unsupported.
     */
    private final List<TPromptTypeType.MoTPromptTypeType> supportedPromptTypes;

    /**
     * The arguments are forwarded to the private constructor in a different order, so both
     * parameter lists must be kept in step when one changes.
     */
    public static PromptsPanelBuilder init(ManagedObject templateMo, LOVHelper lovHelper, HashSet<LovPrompt> lovPrompts,
                                           List<TPromptTypeType.MoTPromptTypeType> supportedPromptTypes, MoSet moSet,
                                           LOVInterceptingFactory editorFactory, MoAccess moAccess) {
        return new PromptsPanelBuilder(lovPrompts, lovHelper, moAccess, templateMo, moSet, editorFactory, supportedPromptTypes);
    }

    private PromptsPanelBuilder(HashSet<LovPrompt> lovPrompts, LOVHelper lovHelper, MoAccess moAccess, ManagedObject templateMo, MoSet moSet, LOVInterceptingFactory editorFactory, List<TPromptTypeType.MoTPromptTypeType> supportedPromptTypes) {
        this.lovPrompts = lovPrompts;
        this.lovHelper = lovHelper;
        this.moAccess = moAccess;
        this.templateMo = templateMo;
        this.moSet = moSet;
        this.editorFactory = editorFactory;
        this.supportedPromptTypes = supportedPromptTypes;
    }

    /**
     * Adds one row per field, in list order. When checkIfModificationsAllowed is true, editors
     * accept null and their third getEditor argument is true only for a supported, non-parent
     * prompt. When it is false, editors refuse null and template defaults are written into the
     * object under reportMoKey.
     */
    public JPanel getPromptsPanel(List<Field> fields, Key reportMoKey, boolean checkIfModificationsAllowed){
        final GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();
        builder.setMaxSizeForCombo(800);
        for(Field field : fields) {
            final JLabel jLabel = editorFactory.getLabel(field);
            final JComponent component;
            if (checkIfModificationsAllowed) {
                // The field is expected to carry its template variable as associated data; it is
                // dereferenced at once.
                final ManagedObject promptVariableMo = ReporterObjectTypeExtractor.ASSOCIATED_MO.getAdditionalData(field);
                final Integer promptTypeId = promptVariableMo.get(RepTemplateVariableType.PROMPT_TYPE_ID);
                final boolean promptSupported = isPromptSupported(promptTypeId);
                boolean isParentLov = false;
                final String promptName = promptVariableMo.get(RepTemplateVariableType.NAME);
                // The loop does not stop at a match, so the last prompt with this name in HashSet
                // iteration order decides isParentLov.
                for (LovPrompt lovPrompt : lovPrompts) {
                    if (lovPrompt.getPromptName().equals(promptName)) {
                        isParentLov = lovHelper.isParent(lovPrompt.getLovMo());
                    }
                }

                component = editorFactory.getEditor(field, NULL_ALLOWED, promptSupported && !isParentLov);
            } else {
                component = editorFactory.getEditor(field, NULL_NOT_ALLOWED);
            }
            builder.add(jLabel).add(component);
            // Width is fixed at 200 pixels while the editor keeps its own preferred height,
            // rounded from double to int.
            component.setMaximumSize(new Dimension(200, DoubleUtils.getInt(component.getPreferredSize().getHeight())));
            component.setPreferredSize(new Dimension(200, DoubleUtils.getInt(component.getPreferredSize().getHeight())));

            // This returns null when no variable of the template has the field's name; the next
            // two lines dereference it, so every field must match one.
            final ManagedObject repTemplateVariableMo = getRepTemplateVariableMo(field);
            final String defaultValueAsStr = repTemplateVariableMo.get(RepTemplateVariableType.DEFAULT_VALUE);
            final Boolean isHidden = repTemplateVariableMo.get(RepTemplateVariableType.HIDDEN);

            // A hidden prompt still occupies its row in the builder; only its label and editor are
            // made invisible.
            if(Boolean.TRUE.equals(isHidden)) {
                jLabel.setVisible(false);
                component.setVisible(false);
            }
                // Checkbox text is cleared, which leaves the separate label as the only caption.
                if (component instanceof JCheckBox) {
                    ((JCheckBox) component).setText("");
                }
                // Combo boxes are resized to 350 by 20, replacing the 200-pixel width set above.
                if(component instanceof JComboBox) {
                    JComponentUtils.resizeComponent(component, new Dimension(350, 20));
                }
            builder.newRow();
            if (!checkIfModificationsAllowed) {
                setReportMoFieldDefaultValue(component, repTemplateVariableMo, checkIfModificationsAllowed, reportMoKey, field, defaultValueAsStr);
            }
            component.setName(field.getName());
        }
        // Fetched after the loop, once every getEditor call for this panel has been made.
        List<LOVInfo> lovInfos = editorFactory.getLovInfos();

        // Each root's descendants are searched for the children of every LOVInfo. Each child found
        // gets a listener on its parent's combo, and the child's combo is disabled.
        MultiValuesHashMap<LovPrompt, LovPrompt> lovPromptsByRootLovPrompt = getLovPromptsByRootLovPrompts();
        for(LovPrompt rootLovPrompt : lovPromptsByRootLovPrompt.keySet()){
            for (LOVInfo lovInfo : lovInfos) {
                final String lovPromptName = lovInfo.getPromptName();
                final ManagedObject lovMo = lovInfo.getLovMo();
                // A fresh LovPrompt built from name and LOV object serves as the search key for
                // getChildren.
                final LovPrompt searchedLovByName = new LovPrompt(lovPromptName, lovMo);
                // The set depends only on rootLovPrompt, so it is the same for every lovInfo in
                // this loop.
                HashSet<LovPrompt> rootChildrenLovPrompts = getRootChildrenLovPrompts(lovPromptsByRootLovPrompt, rootLovPrompt);
                List<LovPrompt> children = LovPrompt.getChildren(rootChildrenLovPrompts, searchedLovByName);
                for (LovPrompt child : children) {
                    addComboboxListener(lovInfos, lovInfo, child.getLovMo());
                    // Each child is expected to have an LOVInfo here; a missing one throws,
                    // whereas the listener returns early instead.
                    LOVInfo lovInfoChild = getLovInfoForChild(lovInfos, child.getLovMo());
                    lovInfoChild.getLovComboBox().setEnabled(false);
                }
            }
        }

        return builder.getFilledPanel();
    }

    /**
     * Copies the descendants listed under rootLovPrompt into a HashSet, which drops duplicates.
     * The key always exists because callers pass keys from keySet.
     */
    private HashSet<LovPrompt> getRootChildrenLovPrompts(MultiValuesHashMap<LovPrompt, LovPrompt> lovPromptsByRootLovPrompt, LovPrompt rootLovPrompt) {
        HashSet<LovPrompt> rootLovPromptsSet = new HashSet<>();
        List<LovPrompt> rootLovPromptsList = lovPromptsByRootLovPrompt.get(rootLovPrompt);
        rootLovPromptsSet.addAll(rootLovPromptsList);
        return rootLovPromptsSet;
    }

    /**
     * Groups each non-root prompt under its topmost ancestor; roots are never stored as values. A
     * prompt whose chain ends at a prompt outside lovPrompts is skipped. Example: A with no
     * parent, B with parent A and C with parent B give A mapped to [B, C].
     */
    private MultiValuesHashMap<LovPrompt, LovPrompt> getLovPromptsByRootLovPrompts() {
        Set<LovPrompt> rootLovPrompts = getRootLovPrompts();
        MultiValuesHashMap<LovPrompt, LovPrompt> lovPromptsByRootLovPrompt = new MultiValuesHashMap<>();
        for(LovPrompt lovPrompt : lovPrompts){
            LovPrompt rootLovPrompt = getRootLovPrompt(lovPrompt, null);
            if(rootLovPrompts.contains(rootLovPrompt) && !rootLovPrompt.equals(lovPrompt)){
                lovPromptsByRootLovPrompt.add(rootLovPrompt, lovPrompt);
            }
        }
        return lovPromptsByRootLovPrompt;
    }

    /**
     * A root is any prompt whose parent is null.
     */
    private Set<LovPrompt> getRootLovPrompts() {
        Set<LovPrompt> rootLovPrompts = new HashSet<>();
        for(LovPrompt lovPrompt : lovPrompts){
            if(lovPrompt.getParentLovPrompt() == null) {
                rootLovPrompts.add(lovPrompt);
            }
        }
        return rootLovPrompts;
    }

    // Walks up the parent chain and returns the topmost prompt
    private LovPrompt getRootLovPrompt(LovPrompt lovPrompt, LovPrompt previousParentLovPrompt) {
        // Trace for C, whose parent B has parent A: (C,null) then (B,C) then (A,B) then (null,A)
        // returns A. A prompt with no parent returns itself. Recursion depth equals chain length,
        // so the parent chain must end.
        if(lovPrompt == null) {
            return previousParentLovPrompt;
        }
        LovPrompt parentLovMo = lovPrompt.getParentLovPrompt();
        previousParentLovPrompt = lovPrompt;
        return getRootLovPrompt(parentLovMo, previousParentLovPrompt);
    }

    /**
     * Adds one listener per child, so a parent with two children gets two listeners. Each event
     * looks up the child's LOVInfo again, takes the parent's selected VALUE_COLUMN as the code and
     * has lovHelper reload the child combo with it. It returns early when the child has no editor
     * or nothing is selected.
     */
    private void addComboboxListener(final List<LOVInfo> lovInfos, final LOVInfo lovInfo1, final ManagedObject childLovMo) {
        lovInfo1.getLovComboBox().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                LOVInfo lovInfoChild = getLovInfoForChild(lovInfos, childLovMo);
                if (lovInfoChild == null) {
                    return;
                }
                // Combo items are assumed to be LOV temporary objects.
                final ManagedObject selectedMo = (ManagedObject) lovInfo1.getLovComboBox().getSelectedItem();
                if (selectedMo == null) {
                    return;
                }
                final String code = selectedMo.get(LovTmpObjectType.VALUE_COLUMN);
                lovHelper.updateModelForSubLovs(childLovMo, lovInfoChild.getLovComboBox(), code);
                // The child's own children still hold values from its previous selection, so they
                // are emptied and disabled.
                resetChildrenComboboxModel(lovInfoChild, lovInfos);
            }
        });
    }

    /**
     * Empties and disables only the direct children of the given combo, each via rebuildLovMoset
     * with an empty MoList followed by a model refresh. Deeper levels are not visited here. A
     * model that is not a MoSelectionComboModel is cast to JMoFilterableComboModel, so any other
     * model type throws ClassCastException.
     */
    private void resetChildrenComboboxModel(LOVInfo lovInfoChild, List<LOVInfo> lovInfos) {
        List<LovPrompt> childLovInfo = getChildLovInfo(lovInfoChild);
        for (LovPrompt lovMoByName : childLovInfo) {
            final ManagedObject lovMo = lovMoByName.getLovMo();
            LOVInfo lovInfo = getLovInfoForChild(lovInfos, lovMo);
            final ComboBoxModel model = lovInfo.getLovComboBox().getModel();
            if(model instanceof MoSelectionComboModel) {
                final MoSelectionComboModel modelChild = (MoSelectionComboModel) model;
                lovInfo.getLovHelper().rebuildLovMoset(lovMo.get(RepListOfValueType.ID), new MoList());
                modelChild.update();
            } else {
                final JMoFilterableComboModel modelChild = (JMoFilterableComboModel) model;
                lovInfo.getLovHelper().rebuildLovMoset(lovMo.get(RepListOfValueType.ID), new MoList());
                modelChild.updateModel();
            }
            lovInfo.getLovComboBox().setEnabled(false);
        }
    }

    /**
     * Children are searched across the full lovPrompts set rather than one root's group.
     */
    private List<LovPrompt> getChildLovInfo(LOVInfo lovInfoChild) {
        final String lovPromptName = lovInfoChild.getPromptName();
        final ManagedObject lovMo = lovInfoChild.getLovMo();
        final LovPrompt searchedLovByName = new LovPrompt(lovPromptName, lovMo);
        return LovPrompt.getChildren(lovPrompts, searchedLovByName);
    }

    /**
     * Linear search by equals on the LOV object; the last match wins, and null is returned when
     * none matches.
     */
    private LOVInfo getLovInfoForChild(List<LOVInfo> lovInfos, final ManagedObject childLovMo) {
        LOVInfo lovInfoChild = null;
        for(LOVInfo lovInfo1 : lovInfos){
            if(lovInfo1.getLovMo().equals(childLovMo)){
                lovInfoChild = lovInfo1;
            }
        }
        return lovInfoChild;
    }

    /**
     * Null and -1 both mean no prompt type and give false; otherwise the id must equal a supported
     * type's id.
     */
    private boolean isPromptSupported(Integer promptTypeId) {
        if(promptTypeId == null) {
            return false;
        }
        if(promptTypeId == -1)  {
            return false;
        }
        for(TPromptTypeType.MoTPromptTypeType supportedPromptType : supportedPromptTypes) {
            if(supportedPromptType.getId().equals(promptTypeId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Selects the first item whose VALUE_COLUMN equals the default string. With no match the
     * selection stays unchanged. The component must be a JComboBox holding ManagedObjects.
     */
    private void setLovFieldDefaultValue(JComponent component, String defaultValueAsStr) {
       final JComboBox lovComboBox = (JComboBox) component;
       final int itemCount = lovComboBox.getItemCount();
       for(int i =0; i<itemCount; i++) {
           final ManagedObject lovTmpMo = (ManagedObject) lovComboBox.getItemAt(i);
           final String valueColumn = lovTmpMo.get(LovTmpObjectType.VALUE_COLUMN);
           if(StringUtils.equals(defaultValueAsStr, valueColumn)) {
               lovComboBox.setSelectedItem(lovTmpMo);
               return;
           }
       }
    }

    /**
     * Every call re-reads all variables of this template from the MoSet and returns the first one
     * whose name equals the field's name, or null.
     */
    private ManagedObject getRepTemplateVariableMo(Field field) {
        final String fieldName = field.getName();
        final List<ManagedObject> repTemplateVariableMos =
                moSet.getAll(RepTemplateVariableType.INSTANCE, new MoFieldFilter(RepTemplateVariableType.TEMPLATE_ID,
                        templateMo.get(RepTemplateType.ID)));
        for(ManagedObject repTemplateVariableMo : repTemplateVariableMos) {
            if (StringUtils.equals(fieldName, repTemplateVariableMo.get(RepTemplateVariableType.NAME))) {
                return repTemplateVariableMo;
            }
        }
        return null;
    }

    /**
     * An empty default does nothing. Otherwise the string is parsed into the field's type and
     * stored in the report object. For a variable with a list of values, the matching combo item
     * is also selected. Any exception, including one from selecting in the combo, stores null
     * instead, overwriting the parsed value.
     */
    private void setReportMoFieldDefaultValue(final JComponent component, final ManagedObject repTemplateVariableMo, boolean checkIfModificationsAllowed, Key reportMoKey, final Field field, final String defaultValueAsStr) {
        if(!StringUtils.isEmptyString(defaultValueAsStr)){
            final DestringifierFieldVisitor destringifierFieldVisitor = new DestringifierFieldVisitor(moAccess);
            // The visitor needs the string before visitField parses it.
            destringifierFieldVisitor.setString(defaultValueAsStr);
            try {
                field.visitField(destringifierFieldVisitor);
                moSet.update(reportMoKey, field, destringifierFieldVisitor.getObject());
                final Integer listOfValueId = repTemplateVariableMo.get(RepTemplateVariableType.LIST_OF_VALUE_ID);
                if(listOfValueId != null) {
                    if(!checkIfModificationsAllowed) {
                        setLovFieldDefaultValue(component, defaultValueAsStr);
                    }
                }
            } catch (Exception e) {
                moSet.update(reportMoKey, field, null);
            }
        }
    }
}
