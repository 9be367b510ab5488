/*
 * Lets the user pick one language in a dialog and writes it into the selected portfolio-language
 * records. The combo offers only languages whose ISO code is among the tech module languages.
 * After OK, each selected record gets the chosen code unless its portfolio already has a record
 * with that code, so this action does not give a portfolio the same language twice.
 */
package com.brabetor.client.datamgt.portfolio.language;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.metamodel.portfolio.PortfolioLanguageType;
import com.brabetor.metamodel.tech.TechModuleLangType;
import com.brabetor.metamodel.typology.TLanguageType;
import com.brabetor.resources.IconsResource;

import java.util.List;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class AssignLanguageAction extends MoAction {

    private final MoSet moSet;
    private final MoAccess moAccess;
    private final JPanel portfolioLanguagePanel;

    public AssignLanguageAction(
            MoSet moSet, MoAccess moAccess,
            MoSelectionHandler selectionHandler, boolean rightReadOnly, JPanel portfolioLanguagePanel) {
        // Read-only rights give Access.NONE, otherwise full access.
        super(PortfolioLanguageType.INSTANCE, selectionHandler, rightReadOnly ? Access.NONE : Access.FULL);
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.portfolioLanguagePanel = portfolioLanguagePanel;

        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("assign.language"));
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("assign.language") + "...");
    }

    @Override
    public void actionPerformed() {
        // Read before the modal dialog opens and used only after it closes.
        ManagedObject[] selectedPortfolioLanguageMos = selectionHandler.getLastSelectedMos(PortfolioLanguageType.INSTANCE);

        JMoComboBox languageCombo = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), false)
                .getSelectionComboBox(TLanguageType.EXT_NAME, createLanguageFilter(), false, SelectionChange.NULL);

        languageCombo.setName("languageCombo");

        JPanel assignLanguagePanel = GUIGridPanelBuilder.init()
                .add(ATRResource.getString("assign.language.combo"), languageCombo).getFilledPanel();

        JOptionPane optionPane = new JOptionPane(assignLanguagePanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        JDialog dialog = optionPane.createDialog(portfolioLanguagePanel, ATRResource.getString("assign.language"));
        dialog.pack();
        dialog.setVisible(true);

        // getValue holds an Integer when a button was pressed and something else, possibly null,
        // when the dialog was closed another way; comparing from the OK side handles both without
        // unboxing.
        if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(optionPane.getValue())) {
            return;
        }

        ManagedObject languageMo = (ManagedObject) languageCombo.getSelectedItem();
        if (languageMo == null) {
            return;
        }

        // Nothing is written when no record was selected, even after a language was chosen.
        if (selectedPortfolioLanguageMos.length == 0) {
            return;
        }

        String isoCodeToSet = languageMo.get(TLanguageType.ID_ISO_CODE);

        // Example: records of portfolios 3 and 5 are selected and "fr" is chosen; if portfolio 3
        // already has an "fr" record, only the record of portfolio 5 changes, and nothing tells
        // the user about the skipped one.
        for (ManagedObject selectedPortfolioLanguageMo : selectedPortfolioLanguageMos) {
            MoList existingLanguageMos = moSet.getAll(PortfolioLanguageType.INSTANCE,
                    new AndFilter(
                            new MoFieldFilter(PortfolioLanguageType.PORTF_ID, selectedPortfolioLanguageMo.get(PortfolioLanguageType.PORTF_ID)),
                            new MoFieldFilter(PortfolioLanguageType.LANGUAGE_ISO_CODE, isoCodeToSet)
                    ));
            if (existingLanguageMos.isEmpty()) {
                moSet.update(selectedPortfolioLanguageMo.getKey(), PortfolioLanguageType.LANGUAGE_ISO_CODE, isoCodeToSet);
            }
        }
    }

    private MoFilter createLanguageFilter() {
        List<String> languages = MoUtils.getValues(moSet.getAll(TechModuleLangType.INSTANCE), TechModuleLangType.LANGUAGE_ISO_CODE);
        // The code list is read once when the filter is built, so the combo reflects the tech
        // languages present when the dialog opens.
        return langMo -> {
            if (langMo == null) {
                // A null entry in the combo is never offered.
                return false;
            }
            return languages.contains(langMo.get(TLanguageType.ID_ISO_CODE));
        };
    }

    protected boolean specificallyEnabled() {
        return true;
    }
}
