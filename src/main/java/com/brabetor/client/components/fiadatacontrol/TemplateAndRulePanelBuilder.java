package com.brabetor.client.components.fiadatacontrol;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.FIADataControlFrameType;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.metamodel.functions.rate.DataControlGenericRuleType;
import com.brabetor.metamodel.functions.rate.DataControlTemplateType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * <p>This builder is responsible for the display of a template and a generic rule combo box used by
 * a FIA data control.</p> 
 */
public class TemplateAndRulePanelBuilder {

    private final MoAccess                       moAccess;
    private final MoDescriptionHandler           descriptionHandler;
    private final MoSelectionHandler             selectionHandler;
    private final JMoEditorFactory               editorFactory;

    private final GUIGridRadioButtonPanelBuilder radioButtonPanelBuilder;
    private JRadioButton                         templateRadioButton;
    private JRadioButton                         genericRuleRadioButton;
    private JMoComboBox                          templateCombo;
    private JMoComboBox                          genericRuleCombo;
    private JMoFrameButton                       viewGenericRuleButton;
    private JMoFrameButton                       viewTemplateButton;

    /**
     * <p>Returns an instance of this class which can build a template and a rule panel.</p>
     * 
     * @param moAccess the access.
     * @param descriptionHandler the description handler.
     * @param selectionHandler the selection handler.
     * @param editorFactory the editor factory. 
     * @return an instance of this class.
     * @see TemplateAndRulePanelBuilder
     */
    public static TemplateAndRulePanelBuilder init(MoAccess moAccess, MoDescriptionHandler descriptionHandler,
        MoSelectionHandler selectionHandler, JMoEditorFactory editorFactory) {
        return new TemplateAndRulePanelBuilder(moAccess, descriptionHandler, selectionHandler, editorFactory);
    }

    /**
     * <p>Creates a new instance of this class.</p>
     * 
     * @param moAccess the access.
     * @param descriptionHandler the description handler.
     * @param selectionHandler the selection handler.
     * @param editorFactory the editor factory.
     * @see TemplateAndRulePanelBuilder
     */
    private TemplateAndRulePanelBuilder(MoAccess moAccess, MoDescriptionHandler descriptionHandler,
        MoSelectionHandler selectionHandler, JMoEditorFactory editorFactory) {
        this.moAccess = moAccess;
        this.descriptionHandler = descriptionHandler;
        this.selectionHandler = selectionHandler;
        this.editorFactory = editorFactory;
        radioButtonPanelBuilder = GUIGridRadioButtonPanelBuilder.init(editorFactory);
        // Builds both rows at construction time, so every getter returns a ready component once
        // init has returned; radioButtonPanelBuilder must exist before this call.
        createDataSettingsLine();
    }

    /**
     * <p>Returns the template and rule panel which was built by this instance.</p>
     * 
     * @return the template and rule panel.
     */
    public JPanel getPanel() {
        return radioButtonPanelBuilder.getPanel();
    }

    /**
     * <p>Returns the template radio button.</p>
     * 
     * @return the template radio button.
     */
    public JRadioButton getTemplateRadioButton() {
        return templateRadioButton;
    }

    /**
     * <p>Returns the generic rule radio button.</p>
     * 
     * @return the generic rule radio button.
     */
    public JRadioButton getGenericRuleRadioButton() {
        return genericRuleRadioButton;
    }

    /**
     * <p>Returns the template combo box.</p>
     * 
     * @return the template combo box.
     */
    public JMoComboBox getTemplateCombo() {
        return templateCombo;
    }

    /**
     * <p>Returns the generic rule combo box.</p>
     * 
     * @return the generic rule combo box.
     */
    public JMoComboBox getGenericRuleCombo() {
        return genericRuleCombo;
    }

    /**
     * <p>creates the data settings line.</p>
     */
    private void createDataSettingsLine() {
        // Template

        radioButtonPanelBuilder.addRadioButton(descriptionHandler.getName(DataControlTemplateType.INSTANCE),
            new JLabel(), new GUIGridRadioButtonPanelBuilder.RadioSelection() {
                @Override
                public void select(final boolean isSelected) {
                    // Selecting the template row enables and shows only the template combo and its
                    // view button, and hides the generic rule pair, so only one selection is
                    // active at a time.
                    templateCombo.setEnabled(isSelected);
                    genericRuleCombo.setEnabled(!isSelected);
                    templateCombo.setVisible(isSelected);
                    viewTemplateButton.setVisible(isSelected);
                    genericRuleCombo.setVisible(!isSelected);
                    viewGenericRuleButton.setVisible(!isSelected);
                }
            });
        // Index 0 is the template row because it was added first; reordering the addRadioButton
        // calls would swap these indexes.
        templateRadioButton = radioButtonPanelBuilder.getRadioButton(0);
        templateRadioButton.setName("templateRadioButton");

        // Generic rule

        radioButtonPanelBuilder.addRadioButton(descriptionHandler.getName(DataControlGenericRuleType.INSTANCE),
            createComboPanel(), new GUIGridRadioButtonPanelBuilder.RadioSelection() {
                @Override
                public void select(final boolean isSelected) {
                    // Mirror of the template callback: the generic rule pair becomes enabled and
                    // visible, the template pair hidden.
                    templateCombo.setEnabled(!isSelected);
                    genericRuleCombo.setEnabled(isSelected);
                    templateCombo.setVisible(!isSelected);
                    viewTemplateButton.setVisible(!isSelected);
                    genericRuleCombo.setVisible(isSelected);
                    viewGenericRuleButton.setVisible(isSelected);
                }
            }).newRow();
        // Index 1 is the generic rule row, the second one added.
        genericRuleRadioButton = radioButtonPanelBuilder.getRadioButton(1);
        genericRuleRadioButton.setName("genericRuleRadioButton");
    }

    /**
     * <p>creates the combo panel.</p>
     * 
     * @return created panel.
     */
    private JPanel createComboPanel() {
        // Generic rule combo

        genericRuleCombo = editorFactory.getSelectionComboBox(DataControlGenericRuleType.NAME, MoFilter.ALL, false,
            new SelectionChange.Default(DataControlGenericRuleType.INSTANCE, selectionHandler), null);
        genericRuleCombo.setName("genericRuleCombo");
        viewGenericRuleButton = createViewGenericRuleButton();

        // Template combo

        templateCombo = editorFactory.getSelectionComboBox(DataControlTemplateType.NAME, MoFilter.ALL, false,
            new SelectionChange.Default(DataControlTemplateType.INSTANCE, selectionHandler), null);
        templateCombo.setName("templateCombo");
        viewTemplateButton = createViewTemplateButton();
        // Both combos and both buttons share one grid panel; the radio selection callbacks keep
        // only one combo and its button visible.
        return GUIGridPanelBuilder.init().add(genericRuleCombo).add(templateCombo).add(viewGenericRuleButton)
            .add(viewTemplateButton).getFilledPanel();
    }

    /**
     * <p>Returns the button for viewing a generic rule.</p>
     * 
     * @return the button for viewing a generic rule.
     */
    private JMoFrameButton createViewGenericRuleButton() {
        final GenericRuleOpenFrameAction viewGenericRuleAction = new GenericRuleOpenFrameAction();
        // The button is bound to the generic rule type on the shared selectionHandler.
        final JMoFrameButton viewGenericRuleBtn = new JMoFrameButton(
            viewGenericRuleAction, DataControlGenericRuleType.INSTANCE, selectionHandler);
        viewGenericRuleBtn.setText(ATRResource.getStringWithEllipse("view.genericRule"));
        viewGenericRuleBtn.setName("viewGenericRuleBtn");
        // Starts disabled; nothing is selected yet.
        viewGenericRuleBtn.setEnabled(false);
        return viewGenericRuleBtn;
    }

    /**
     * <p>Returns the button for viewing a template.</p>
     * 
     * @return the button for viewing a template.
     */
    private JMoFrameButton createViewTemplateButton() {
        final TemplateOpenFrameAction viewTemplateAction = new TemplateOpenFrameAction();
        final JMoFrameButton viewTemplateBtn = new JMoFrameButton(viewTemplateAction,
            DataControlTemplateType.INSTANCE, selectionHandler);
        viewTemplateBtn.setText(ATRResource.getStringWithEllipse("view.template"));
        viewTemplateBtn.setName("viewTemplateBtn");
        // Starts disabled; nothing is selected yet.
        viewTemplateBtn.setEnabled(false);
        return viewTemplateBtn;
    }

    /**
     * <p>Opens a generic rule frame.</p>
     * <p>This opens a FIA data control frame with the selected
     * generic rule as parameter.</p> 
     */
    private class GenericRuleOpenFrameAction extends MoOpenFrameAction {

        /**
         * <p>Creates a new instance of this class.</p>
         */
        private GenericRuleOpenFrameAction() {
            putValue(Action.LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.genericRule"));
            putValue(Action.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.genericRule"));
            putValue(Action.SMALL_ICON, IconsResource.getImageIcon("fiaDataControlSetting"));
            // The action is usable only when the current access grants the right to launch a FIA
            // data control.
            changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(
                TechUnitRightType.LAUNCH_FIA_DATA_CONTROL));
        }

        @Override
        public void actionPerformed() {
            // Does nothing when no generic rule has been selected.
            ManagedObject genericRuleMo = selectionHandler.getLastSelectedMo(DataControlGenericRuleType.INSTANCE);
            if (genericRuleMo == null) {
                return;
            }
            // The frame receives only the generic rule id; the template slot is null.
            ManagedObject frameMo = FIADataControlFrameType.frameMo(null, genericRuleMo
                    .get(DataControlGenericRuleType.ID));
            FrameManager.open(frameMo);
        }

        @Override
        public boolean isEnabled() {
            // Enabled only with the launch right, a selected generic rule and the generic rule
            // radio button selected, so a hidden selection cannot be opened.
            return super.isEnabled()
                    && selectionHandler.getLastSelectedMo(DataControlGenericRuleType.INSTANCE) != null
                    && genericRuleRadioButton.isSelected();
        }
    }

    /**
     * <p>Opens a template frame.</p>
     * <p>This opens a FIA data control frame with the selected
     * template as parameter.</p> 
     */
    private class TemplateOpenFrameAction extends MoOpenFrameAction {

        /**
         * <p>Creates a new instance of this class.</p>
         */
        private TemplateOpenFrameAction() {
            putValue(Action.LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.template"));
            putValue(Action.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.template"));
            putValue(Action.SMALL_ICON, IconsResource.getImageIcon("fiaDataControlSetting"));
            changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(
                TechUnitRightType.LAUNCH_FIA_DATA_CONTROL));
        }

        @Override
        public void actionPerformed() {
            // Does nothing when no template has been selected.
            ManagedObject templateMo = selectionHandler.getLastSelectedMo(DataControlTemplateType.INSTANCE);
            if (templateMo == null) {
                return;
            }
            // The frame receives only the template id; the generic rule slot is null.
            ManagedObject frameMo = FIADataControlFrameType.frameMo(templateMo
                    .get(DataControlTemplateType.ID), null);
            FrameManager.open(frameMo);
        }

        @Override
        public boolean isEnabled() {
            // Enabled only with the launch right, a selected template and the template radio
            // button selected.
            return super.isEnabled()
                    && selectionHandler.getLastSelectedMo(DataControlTemplateType.INSTANCE) != null
                    && templateRadioButton.isSelected();
        }
    }

}
