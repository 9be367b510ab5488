/*
 * Action behind the create-language button. It shows a modal dialog whose combo lists only
 * languages that the selected typo has no lg row for yet. On OK it creates one lg MO, keyed by the
 * typo's key value and the chosen ISO code. The combo is built by JMoEditorFactory over the same
 * MoSet and selection handler, with a filter computed on each click from the existing lg rows.
 * Creation only adds the key to moSet; nothing else on the new row is set here.
 */
package com.brabetor.client.datamgt.typology;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.metamodel.tech.TechModuleLangType;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class CreateLgAction extends AbstractAction {
    private final ObjectType typoType;
    private final ObjectType lgType;
    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    private final MoSelectionHandler selectionHandler;
    private final JComponent parentPanel;

    CreateLgAction(ObjectType typoType, ObjectType lgType, MoSet moSet, MoDescriptionHandler descriptionHandler, MoSelectionHandler selectionHandler, JComponent parentPanel) {
        super(""); //$NON-NLS-1$
        this.typoType = typoType;
        this.lgType = lgType;
        this.moSet = moSet;
        this.descriptionHandler = descriptionHandler;
        this.selectionHandler = selectionHandler;
        this.parentPanel = parentPanel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The language combo reports its selection through its own SelectionChange on
        // TechModuleLangType.
        SelectionChange selectionChange = new SelectionChange.Default(TechModuleLangType.INSTANCE, selectionHandler);
        JMoEditorFactory moEditorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);

        JMoComboBox langCbo = moEditorFactory.getSelectionComboBox(TechModuleLangType.LANGUAGE_ISO_CODE, createLanguageFilter(), false, selectionChange);
        Object returnValue = showDialog(langCbo);

        // getValue gives the Integer OK_OPTION only when OK is pressed; any other result, such as
        // Cancel or closing the window, skips creation, and calling equals on the Integer side
        // also covers a null value.
        if (Integer.valueOf(JOptionPane.OK_OPTION).equals(returnValue)) {
            createNewLg((ManagedObject) langCbo.getSelectedItem());
        }
    }

    /**
     * Needs a selected typo. Collects the ISO codes of the lg rows whose lg id field equals the
     * typo's "id"; the filter then keeps only languages whose code is not among them, so with rows
     * "en" and "fr" for this typo only other languages are offered.
     */
    private MoFilter createLanguageFilter() {
        ManagedObject currentTypo = selectionHandler.getLastSelectedMo(typoType);
        Object typoId = currentTypo.get(typoType.getField("id")); //$NON-NLS-1$
        Field idLgField = TypeStringifiers.getLgIdField(lgType);
        ArrayList<Object> codes = new ArrayList<>();
        for (ManagedObject lg : moSet.getAll(lgType)) {
            if (Utils.equals(lg.get(idLgField), typoId)) {
                codes.add(lg.get(TypeStringifiers.getLgIsoCodeField(lgType)));
            }
        }
        // The code list is captured when the dialog opens, so rows created while it is open do not
        // change it.
        return lang -> !codes.contains(lang.get(TechModuleLangType.LANGUAGE_ISO_CODE));
    }

    private void createNewLg(ManagedObject lang) {
        // With nothing selected in the combo, nothing is created.
        if (lang == null) {
            return;
        }
        String code = lang.get(TechModuleLangType.LANGUAGE_ISO_CODE);
        ManagedObject currentTypo = selectionHandler.getLastSelectedMo(typoType);
        // The lg row's id value comes from the typo type's single key field, while the filter
        // above reads the field named "id".
        Field result = typoType.getSingleKey();
        Key key = KeyBuilder.init(lgType).set(TypeStringifiers.getLgIdField(lgType), currentTypo.get(result)).set(TypeStringifiers.getLgIsoCodeField(lgType), code).getKey();
        moSet.create(key);
    }

    /**
     * JOptionPane.createDialog returns a modal dialog, so setVisible blocks until the user closes
     * it, and getValue then holds the option chosen.
     */
    private Object showDialog(JMoComboBox langCbo) {
        JPanel panel = GUIGridPanelBuilder.init().add(descriptionHandler.getName(TechModuleLangType.LANGUAGE_ISO_CODE), langCbo).getFilledPanel();

        JOptionPane opt = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        JDialog dialog = opt.createDialog(parentPanel, ATRResource.getString("select.lg")); //$NON-NLS-1$
        dialog.setResizable(false);
        // Fixes the width at 400 pixels while keeping the height the dialog computed for its
        // content.
        dialog.setSize(new Dimension(400, dialog.getHeight()));
        dialog.setVisible(true);

        return opt.getValue();
    }
}
