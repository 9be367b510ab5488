/*
 * Shows one checkbox per control data type and keeps the boxes in step with the generic rule
 * selected elsewhere. When a rule is selected, each box is checked if an association links that
 * rule to its type. When no rule is selected, every box is cleared and disabled. Checking a box
 * creates such an association in the shared MoSet and unchecking deletes it, so the MoSet holds
 * the real state. The current rule is read from the selection handler both when refreshing boxes
 * and when writing changes.
 */
package com.brabetor.client.fia.datacontrol;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.functions.rate.DataControlGenericRuleType;
import com.brabetor.metamodel.functions.rate.DataControlTypeRuleAssocType;
import com.brabetor.metamodel.resources.ModelDescResource;
import com.brabetor.metamodel.typology.internaltypology.TControlDataTypeType;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * panel to select control data types
 */
public class FIARuleControlDataToCheckPanel extends JPanel {

    private final MoSet moSet;
    private final MoAccess moAccess;
    private final MoSelectionHandler moSelectionHandler;

    public FIARuleControlDataToCheckPanel(MoSet moSet, MoAccess moAccess, JMoEditorFactory editorFactory,
            MoSelectionHandler moSelectionHandler) {
        super();
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.moSelectionHandler = moSelectionHandler;

        setLayout(new BorderLayout());
        // Types are sorted by id, so the checkboxes appear in ascending id order.
        MoList controlDataTypeMoList = moSet.getAll(TControlDataTypeType.INSTANCE)
                .sort(MoSorter.initWithField(TControlDataTypeType.ID));

        GUIGridPanelBuilder panelBuilder = GUIGridPanelBuilder.init();
        for (int i = 0; i < controlDataTypeMoList.size(); i++) {
            ManagedObject controlDataTypeMo = controlDataTypeMoList.get(i);
            JCheckBox checkbox = createCheckBox(editorFactory, controlDataTypeMo);
            panelBuilder.add(checkbox);
            // newRow runs only once, after the third checkbox. With five types, indices 0 to 2
            // fill the first row and 3 and 4 the second; no further row break is ever added.
            if(i == 2) {
                panelBuilder.newRow();
            }
        }

        JPanel dataToCheckPanel = panelBuilder.getFilledPanel();
        dataToCheckPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("fiaControlGenericRule.dataToCheck")));
        setName("fIAControlDataToCheckPanel");
        add(dataToCheckPanel, BorderLayout.CENTER);
    }

    /**
     * Builds the checkbox for one type and wires it both ways: a selection listener refreshes it
     * from the MoSet, and an item listener writes changes back.
     */
    private JCheckBox createCheckBox(JMoEditorFactory editorFactory, ManagedObject controlDataTypeMo) {
        Integer dataControlId = controlDataTypeMo.get(TControlDataTypeType.ID);
        String extCode = TControlDataTypeType.getExtCode(dataControlId);
        // The label is looked up in the MoSet's locale by the object type name and the type's
        // external code.
        String label = ModelDescResource.getResource(moSet.getCurrentLocale()).translate(controlDataTypeMo.getObjectType().getName(), extCode);
        JCheckBox checkbox = editorFactory.getJCheckBox(label);
        checkbox.setName(extCode);

        moSelectionHandler.addListener(DataControlGenericRuleType.INSTANCE, createSelectionListener(dataControlId, checkbox));
        addCreationAndDeletionAssocListener(checkbox, dataControlId);
        return checkbox;
    }

    /**
     * Refreshes one checkbox for the newly selected rule. setSelected fires the item listener
     * whenever the state actually changes, so this refresh also reaches createNewRuleAssoc or
     * deleteRuleAssoc.
     */
    private MoSingleSelectionListener createSelectionListener(final Integer dataControlId, final JCheckBox checkbox) {
        return new MoSingleSelectionListener() {

            @Override
            public void moSelected(ManagedObject genericRuleMo) {
                // With no rule selected the box is cleared and disabled, so associations can't be
                // edited without a rule.
                if (genericRuleMo == null) {
                    checkbox.setSelected(false);
                    checkbox.setEnabled(false);
                }
                else {
                    MoList genericRuleAssocMoListForDataControl = getFilteredGenericRuleAssocMoList(genericRuleMo, dataControlId, moSet);
                    if (genericRuleAssocMoListForDataControl.isNotEmpty()) {
                        checkbox.setSelected(true);
                        checkbox.setEnabled(true);
                    }
                    else {
                        checkbox.setSelected(false);
                        checkbox.setEnabled(true);
                    }
                }
            }

        };
    }

    private void addCreationAndDeletionAssocListener(JCheckBox checkbox, final Integer dataControlId) {
        ItemListener listener = new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // SELECTED adds the association for this type and DESELECTED removes it; any other
                // state change is ignored.
                if (ItemEvent.SELECTED == e.getStateChange()) {
                    createNewRuleAssoc(dataControlId);
                }
                else if (ItemEvent.DESELECTED == e.getStateChange()) {
                    deleteRuleAssoc(dataControlId);
                }

            }

        };
        checkbox.addItemListener(listener);
    }

    /**
     * Removes every association between the last selected rule and this type, duplicates included;
     * with no rule selected it does nothing.
     */
    private void deleteRuleAssoc(Integer dataControlId) {
        ManagedObject genericRuleMo = moSelectionHandler.getLastSelectedMo(DataControlGenericRuleType.INSTANCE);
        if (genericRuleMo == null) {
            return;
        }
        MoList assocMos = getFilteredGenericRuleAssocMoList(genericRuleMo, dataControlId, moSet);
        for (ManagedObject assocMo : assocMos) {
            moSet.delete(assocMo.getKey());
        }

    }

    /**
     * Adds an association only if none exists yet for this rule and type. A box that is checked
     * again, including through the selection listener's setSelected(true), therefore still leaves
     * just one association.
     */
    private void createNewRuleAssoc(Integer dataControlId) {
        ManagedObject genericRuleMo = moSelectionHandler.getLastSelectedMo(DataControlGenericRuleType.INSTANCE);
        Integer genericRuleId = genericRuleMo.get(DataControlGenericRuleType.ID);
        // Filters first by rule and then by type, which gives the same set as
        // getFilteredGenericRuleAssocMoList.
        MoList genericRuleAssocMos = moSet.getAll(DataControlTypeRuleAssocType.INSTANCE,
                new MoFieldFilter(DataControlTypeRuleAssocType.GENERIC_RULE_ID, genericRuleId));
        MoList genericRuleAssocMoListForDataControl = genericRuleAssocMos.filter(
                new MoFieldFilter(DataControlTypeRuleAssocType.CONTROL_DATA_TYPE_ID, dataControlId));
        if (genericRuleAssocMoListForDataControl.isEmpty()) {
            // The new key takes the next id from MoAccess; the object is created before its two
            // link fields are set.
            Integer assocId = moAccess.getNextId(DataControlTypeRuleAssocType.INSTANCE);
            Key assocKey = KeyBuilder.createSingle(DataControlTypeRuleAssocType.INSTANCE, assocId);
            moSet.create(assocKey);
            moSet.update(assocKey, DataControlTypeRuleAssocType.GENERIC_RULE_ID, genericRuleId);
            moSet.update(assocKey, DataControlTypeRuleAssocType.CONTROL_DATA_TYPE_ID, dataControlId);
        }
    }

    /**
     * Returns the associations whose rule id matches genericRuleMo and whose control data type id
     * equals dataControlId, or an empty list when none match.
     */
    static MoList getFilteredGenericRuleAssocMoList(ManagedObject genericRuleMo, Integer dataControlId, MoSet moSet) {
        Integer genericRuleId = genericRuleMo.get(DataControlGenericRuleType.ID);
        return moSet.getAll(DataControlTypeRuleAssocType.INSTANCE,
                new AndFilter(new MoFilter[] { new MoFieldFilter(DataControlTypeRuleAssocType.GENERIC_RULE_ID, genericRuleId),
                        new MoFieldFilter(DataControlTypeRuleAssocType.CONTROL_DATA_TYPE_ID, dataControlId) }));
    }
}
