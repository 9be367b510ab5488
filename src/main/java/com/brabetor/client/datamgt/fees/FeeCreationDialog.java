/*
 * Shows a modal dialog that collects a fee type and a version date, then opens a fee
 * characteristics frame to create the fee. The constructor builds the layout once. The fee-type
 * combo reports its choice to the shared selection handler, and the date field's background is
 * recoloured as text is typed or deleted. When the base dialog calls accept, checkFeeProperties
 * reads the last selected fee type and the date. Only when both exist does the dialog build a
 * creation frame descriptor from the type id and date and hand it to the frame manager.
 */
package com.brabetor.client.datamgt.fees;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.FeeCharactericticsFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.textfield.GUIDateFormattedField;
import com.brabetor.metamodel.fee.FeeType;
import com.brabetor.metamodel.fee.FeeVersionType;
import com.brabetor.metamodel.typology.internaltypology.TFeeTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Dialog to create a new fee from a fee type and a version date.
 */
class FeeCreationDialog extends ATRDialog {
    
    /**
     * Supplies the fee-type records offered in the combo box.
     */
    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    private final MoAccess moAccess;
    /**
     * Receives the combo's fee-type selections; checkFeeProperties and getFeeTypeId later read the
     * last selected fee type back from it.
     */
    private final MoSelectionHandler selectionHandler;

    /**
     * Kept as a field because getVersionDate reads it after createMainPanel has built it.
     */
    private GUIDateComboBox dateCombo;
    
    /**
     * Named flag passed to the editor factory and the combo so the boolean arguments read clearly.
     */
    private static final boolean NOT_READ_ONLY = false;
    private static final boolean NULL_NOT_ALLOWED = false;

    
    FeeCreationDialog(MoSet moSet, MoAccess moAccess, Component parent) {
        // The dialog is owned by the frame that contains the parent component, and the true flag
        // makes it modal.
        super(JComponentUtils.getParentFrameForComponent(parent), ATRResource.getString("fees.new"), true);
        this.moSet = moSet;
        this.moAccess = moAccess;
        selectionHandler = new MoSelectionHandler();
        
        // Must be assigned before createLayout, because createMainPanel uses it for the labels and
        // the editor factory.
        this.descriptionHandler = moAccess.getDescriptionHandler();
        createLayout(parent);
    }

    private void createLayout( Component parent) {
        getMainContainer().add(createMainPanel());
        btOk.setIcon(IconsResource.getImageIcon("button.ok.icon"));
        btCancel.setIcon(IconsResource.getImageIcon("cancelButton"));
        // Packing first fixes the dialog's size, so setLocationRelativeTo can centre it correctly
        // on the parent.
        pack();
        setResizable(false);
        setLocationRelativeTo(parent);
    }

    private JPanel createMainPanel() {
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, NOT_READ_ONLY);
        // Every fee type is offered (MoFilter.ALL); SelectionChange.Default stores the pick in
        // selectionHandler under TFeeTypeType.INSTANCE, the key that checkFeeProperties and
        // getFeeTypeId look up.
        JMoComboBox feeTypeCombo = editorFactory.getSelectionComboBox(TFeeTypeType.EXT_CODE, MoFilter.ALL, NOT_READ_ONLY, 
                new SelectionChange.Default(TFeeTypeType.INSTANCE, selectionHandler));
        
        Locale locale = moAccess.getLocale();
        dateCombo = new GUIDateComboBox(locale);
        dateCombo.setName("dateCombo");
        final GUIDateFormattedField dateText = dateCombo.getDateText();
        // The field starts empty, so it starts in the error colour.
        dateText.setBackground(GUIUtils.ERROR_BACKGROUND);
        dateText.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void changedUpdate(DocumentEvent e) {
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                // The background turns white only when both the parsed value and the date are
                // non-null; any other insertion keeps or restores the error colour.
                if (dateText.getValue() != null && dateText.getDate() != null) {
                    dateText.setBackground(Color.WHITE);
                } else {
                    dateText.setBackground(GUIUtils.ERROR_BACKGROUND);
                }
            }
            @Override
            public void removeUpdate(DocumentEvent e) {
                // A deletion sets the error colour only once the text is empty; a deletion that
                // leaves text keeps the current colour.
                if (StringUtils.isEmptyString(dateText.getText())) {
                    dateText.setBackground(GUIUtils.ERROR_BACKGROUND);
                }
            }
        });


        // Builds a two-row grid of label and editor; the label texts come from the description
        // handler for the fee type and fee date fields.
        JPanel panel = GUIGridPanelBuilder.init()
                .add(new JLabel(descriptionHandler.getName(FeeType.TYPE_ID)))
                .add(feeTypeCombo, new Insets(10, 5, 5, 5))
                .newRow()
                .add(new JLabel(descriptionHandler.getName(FeeVersionType.FEE_DATE)))
                .add(dateCombo, new Insets(10, 5, 5, 5))
                .getFilledPanel();
        
        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), ATRResource.getString("fees.create")));
        return panel;
    }
    
    @Override
    public boolean isCancelled() {
        return true;
    }
    
    /**
     * On invalid input the dialog is shown again and false is returned; on valid input the
     * characteristics frame is opened before true is returned.
     */
    protected boolean accept() {
        boolean isOk = checkFeeProperties();
        if (!isOk) {
            setVisible(true);
            return false;
        }
        createFeeCharacteristicsPanel();
        return isOk;
    }

    private void createFeeCharacteristicsPanel() {
        // Builds a creation descriptor from the selected type id and the version date;
        // getFeeTypeId is safe here only because accept has already validated the selection.
        ManagedObject frameMo = FeeCharactericticsFrameType.frameMoForCreation(getFeeTypeId(), getVersionDate());
        FrameManager.open(frameMo);
    }

    private Date getVersionDate() {
        return dateCombo.getDate();
    }

    /**
     * Returns true only when both a version date and a selected fee type are present; if either is
     * missing it returns false.
     */
    private boolean checkFeeProperties() {
        ManagedObject feeTypeMo = selectionHandler.getLastSelectedMo(TFeeTypeType.INSTANCE);
        
        Date versionDate = getVersionDate();
        if (versionDate == null) {
            return false;
        }
        
        return feeTypeMo != null;
    }

    /**
     * Reads the last selected fee type without a null check, so it assumes checkFeeProperties has
     * confirmed that a selection exists.
     */
    Integer getFeeTypeId(){
        ManagedObject feeTypeMo = selectionHandler.getLastSelectedMo(TFeeTypeType.INSTANCE);
        return feeTypeMo.get(TFeeTypeType.ID);
    }
}
