/*
 * Shows which instrument an object is linked to through a field, as a read-only grey text field
 * plus a button that opens a modal selection dialog. create records the link field, the labels, an
 * optional under-type field and the instrument field the dialog works on, then styles the text
 * field and builds the button. setLinkedInstrument fills the text from the MoSet. The button's
 * action opens LinkedInstrumentSelectionPanel seeded with the current id. Its OK action writes the
 * new id back into the MoSet on the last selected object, along with the under-type value when an
 * under-type field was given. selectedInstrumentId carries the current link between display,
 * dialog and write-back.
 */
package com.brabetor.client.datamgt.instrument.management.characteristics;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.instrument.LinkedInstrumentSelectionPanel;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.params.InstrumentPresentation;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.GuiApplicationMainFrame;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.FieldInstrumentAssocDefinition;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.instrument.UnderInstrType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTextField;

/**
 * <code>LinkedInstrumentPanelManager</code> manages the creation of the pannel to display the link between instruments. This pannel displays a
 * textfield to show the name of the linked instrument, and a button to open the instrument selection dialog.
 */
class LinkedInstrumentPanelManager {
    /**
     * Created once with the manager; createTextField only styles it, and both setLinkedInstrument
     * and the OK action change its text.
     */
    private final JTextField instrumentNameTextField = new JTextField();
    private final MoStringifier instrumentMoStringifier;
    private final MoPanelContext panelContext;
    private String linkedInstrumentTitle;
    private String selectedInstrumentLabel;
    private boolean onlyOffsetInstruments;
    /**
     * Field on the edited object that holds the linked instrument id; it is read for display and
     * written on OK.
     */
    private Field attrInstrumentLinkField;
    /**
     * Null when the six-argument create is used, in which case OK writes only the link id.
     */
    private IntegerField attrInstrumentUnderTypeField;
    private Integer attrInstrumentUnderTypeValue;
    private String instrumentsLabel;
    /**
     * Instrument field handed to the selection panel, either given explicitly or derived from the
     * link field.
     */
    private LinkField instrumentLinkField;
    /**
     * Current link id, set by setLinkedInstrument or by OK and passed to the dialog as its initial
     * selection.
     */
    private Integer selectedInstrumentId;
    private JMoButton shortCutButton;

    static LinkedInstrumentPanelManager init(final MoPanelContext panelContext) {
        return new LinkedInstrumentPanelManager(panelContext);
    }

    private LinkedInstrumentPanelManager(final MoPanelContext panelContext) {
        this.panelContext = panelContext;
        // The stringifier is bound to this panel's MoSet, the same set setLinkedInstrument later
        // searches.
        instrumentMoStringifier = InstrumentPresentation.createInstrumentMoStringifier(panelContext.getMoSet());
    }

    /**
     * Passes null for both the under-type field and the instrument field, so the instrument field
     * is derived from the link field and no under type is written.
     */
    LinkedInstrumentPanelManager create(Field attrInstrumentLinkField, String textFieldName, String linkedInstrumentTitle, String selectedInstrumentLabel,
                                               String instrumentsLabel, boolean onlyOffsetInstruments) {
        return create(attrInstrumentLinkField, linkedInstrumentTitle, onlyOffsetInstruments, null, null,
                      new PanelFields(textFieldName, selectedInstrumentLabel, instrumentsLabel));
    }

    LinkedInstrumentPanelManager create(Field attrInstrumentLinkField, String linkedInstrumentTitle, boolean onlyOffsetInstruments, IntegerField underType,
                                        LinkField underlyingInstrumentField, PanelFields panelFields) {
        this.linkedInstrumentTitle = linkedInstrumentTitle;
        this.selectedInstrumentLabel = panelFields.getSelectedInstrumentLabel();
        this.instrumentsLabel = panelFields.getInstrumentsLabel();
        this.onlyOffsetInstruments = onlyOffsetInstruments;
        this.attrInstrumentLinkField = attrInstrumentLinkField;
        this.attrInstrumentUnderTypeField = underType;
        this.attrInstrumentUnderTypeValue = UnderInstrType.getUnderInstrTypeId(underlyingInstrumentField);
        // Without an explicit instrument field, the one paired with the link field is taken from
        // FieldInstrumentAssocDefinition and cast to LinkField.
        if(underlyingInstrumentField == null){
            this.instrumentLinkField = (LinkField) FieldInstrumentAssocDefinition.getInstrField(attrInstrumentLinkField);
        } else {
            this.instrumentLinkField = underlyingInstrumentField;
        }
        createTextField(panelFields.getTextFieldName());
        createShortCutButton();
        return this;
    }

    @Deprecated
    LinkedInstrumentPanelManager createUnderInstrument(final LinkField underlyingInstrumentField){
        // Uses fixed settings: the UNDER_INSTR and UNDER_TYPE fields, offset label keys, an empty
        // title and an empty text field name.
        this.linkedInstrumentTitle = "";
        this.selectedInstrumentLabel = "SelectedOffset";
        this.attrInstrumentLinkField = ATTRInstrumentType.UNDER_INSTR;
        this.attrInstrumentUnderTypeField = ATTRInstrumentType.UNDER_TYPE;
        this.attrInstrumentUnderTypeValue = UnderInstrType.getUnderInstrTypeId(underlyingInstrumentField);
        this.instrumentsLabel = "InstrumentsOffset";
        this.onlyOffsetInstruments = false;
        this.instrumentLinkField = underlyingInstrumentField;
        createTextField("");
        createShortCutButton();
        return this;
    }

    /**
     * Made read-only because the text only changes through the dialog or setLinkedInstrument.
     */
    private void createTextField(final String textFieldName) {
        instrumentNameTextField.setEditable(false);
        instrumentNameTextField.setBackground(Color.LIGHT_GRAY);
        instrumentNameTextField.setName(textFieldName);
    }

    private void createShortCutButton(){
        shortCutButton = new JMoButton(new EditLinkedInstrumentActionMoAction());
        shortCutButton.setMargin(new Insets(0,1,0,1));
    }

    void setLinkedInstrument(final ManagedObject attrInstrumentMo) {
        // The cast expects an Integer in the link field. The id is looked up as an Instrument key
        // in the MoSet, and the match is rendered by the stringifier.
        selectedInstrumentId = (Integer) attrInstrumentMo.get(attrInstrumentLinkField);
        MoSet moSet = this.panelContext.getMoSet();
        ManagedObject selectedInstrumentMo = moSet.findMo(KeyBuilder.init(InstrumentType.INSTANCE)
                                                                     .set(InstrumentType.ID, selectedInstrumentId).getKey());
        instrumentNameTextField.setText(instrumentMoStringifier.toString(selectedInstrumentMo, moSet));
    }

    String getLabelString(){
        // The label comes from the description handler's name for the link field, not from a
        // resource key.
        return panelContext.getDescriptionHandler().getName(attrInstrumentLinkField);
    }

    JComponent getTextField() {
        return instrumentNameTextField;
    }

    JMoButton getShortCutButton(){
        return shortCutButton;
    }

    private class EditLinkedInstrumentActionMoAction extends MoAction {
        private LinkedInstrumentSelectionPanel linkedInstrumentSelectionPanel = null;

        private EditLinkedInstrumentActionMoAction() {
            // Acts on Instrument objects with the panel's selection handler; its access is tied to
            // the INSTRUMENT_DATA right for the current locale.
            super(InstrumentType.INSTANCE, panelContext.getSelectionHandler(), AccessFactory.init(panelContext.getMoAccess(), panelContext.getMoAccess().getLocale()).accessible(TechUnitRightType.INSTRUMENT_DATA));
            this.putValue(SMALL_ICON, IconsResource.getImageIcon("IN01"));
        }

        @Override
        public void actionPerformed() {
            // The dialog is modal, so setVisible(true) below blocks until OK or Cancel hides it,
            // and the clearing steps run only after it closes.
            final JDialog dialog = new JDialog(GuiApplicationMainFrame.getMainApplication().getMainFrame(), ATRResource.getString(linkedInstrumentTitle), true);
            final LinkedInstrumentSelectionPanel.ActionFunctor actionFunctor = new LinkedInstrumentSelectionPanel.ActionFunctor() {
                @Override
                public AbstractAction createOkAction() {
                    return new OkAction(dialog);
                }

                @Override
                public AbstractAction createCancelAction() {
                    return new CancelAction(dialog);
                }
            };
            // Id of the last selected Instrument, or null when none is selected, passed to the
            // panel along with the current link id.
            Integer editedInstrId = null;
            ManagedObject editedInstrMo = selectionHandler.getLastSelectedMo(InstrumentType.INSTANCE);
            if (editedInstrMo !=null) {
                editedInstrId = editedInstrMo.get(InstrumentType.ID);
            }
            linkedInstrumentSelectionPanel = new LinkedInstrumentSelectionPanel(editedInstrId, selectedInstrumentId, actionFunctor, panelContext.getMoAccess(),
                                                                                instrumentLinkField, selectedInstrumentLabel, instrumentsLabel,onlyOffsetInstruments);
            dialog.getContentPane().add(linkedInstrumentSelectionPanel);
            dialog.pack();
            GUIUtils.centerWindow(dialog);
            dialog.setVisible(true);

            // Clear
            linkedInstrumentSelectionPanel = null;
            // With the panel reference already cleared, applyChangeOfLinkedInstrument returns
            // early if called again, and removeAll detaches the panel from the closed dialog.
            dialog.getContentPane().removeAll();
        }

        /**
         * Acts only while the dialog is open, since the panel reference is set only then. It
         * writes the new id to the last selected object of the link field's object type. For
         * example, the ATTR instrument gets UNDER_INSTR set to the chosen id and UNDER_TYPE set to
         * the stored value.
         */
        private void applyChangeOfLinkedInstrument() {
            if (linkedInstrumentSelectionPanel == null) return;
            selectedInstrumentId = linkedInstrumentSelectionPanel.getLinkedInstrumentId();
            instrumentNameTextField.setText(linkedInstrumentSelectionPanel.getLinkedInstrumentFormattedName());
            panelContext.getMoSet().update(selectionHandler.getLastSelectedMo(attrInstrumentLinkField.getObjectType()).getKey(), attrInstrumentLinkField, selectedInstrumentId);
            if(attrInstrumentUnderTypeField != null) {
                panelContext.getMoSet().update(selectionHandler.getLastSelectedMo(attrInstrumentLinkField.getObjectType()).getKey(), attrInstrumentUnderTypeField, attrInstrumentUnderTypeValue);
            }
        }

        /**
         * Adds no condition of its own; it always returns true.
         */
        protected boolean specificallyEnabled() {
            return true;
        }

        private class CancelAction extends AbstractAction {
            private final JDialog dialog;

            private CancelAction(JDialog dialog) {
                super(ATRResource.getString("button.Cancel"), IconsResource.getImageIcon("cancelButton"));
                this.dialog = dialog;
            }

            /**
             * Closes the dialog without touching the selection or the MoSet.
             */
            public void actionPerformed(ActionEvent e) {
                dialog.setVisible(false);
                dialog.dispose();
            }
        }

        private class OkAction extends AbstractAction {
            private final JDialog dialog;

            private OkAction(JDialog dialog) {
                super(ATRResource.getString("button.OK"), IconsResource.getImageIcon("button.ok.icon"));
                this.dialog = dialog;
            }

            public void actionPerformed(ActionEvent e) {
                // Applied before hiding because setVisible(false) lets actionPerformed resume and
                // null the panel reference, after which nothing would be written.
                applyChangeOfLinkedInstrument();
                dialog.setVisible(false);
                dialog.dispose();
            }
        }
    }

    /**
     * Groups the text field name and the two label keys that are handed on to the selection panel.
     */
    public static class PanelFields {
        private final String textFieldName;
        private final String selectedInstrumentLabel;
        private final String instrumentsLabel;

        public PanelFields(String textFieldName, String selectedInstrumentLabel, String instrumentsLabel) {
            this.textFieldName = textFieldName;
            this.selectedInstrumentLabel = selectedInstrumentLabel;
            this.instrumentsLabel = instrumentsLabel;
        }

        public String getTextFieldName() {
            return textFieldName;
        }

        public String getSelectedInstrumentLabel() {
            return selectedInstrumentLabel;
        }

        public String getInstrumentsLabel() {
            return instrumentsLabel;
        }
    }
}
