package com.brabetor.client.components.notes;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.panels.language.LanguageSelectionDialog;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.tech.TechModuleLangType;
import com.brabetor.resources.IconsResource;

import java.util.List;

import javax.swing.Action;
import javax.swing.JPanel;

/**
 * This class manages the creation of a new comment lg mo.
 */
class CreateNewLgAction extends CustomAbstractAction {

    private final ObjectType objectType;
    private final NoteTypeDescriptor noteTypeDescriptor;
    private final MoSet moSet;
    private final MoAccess moAccess;
    private final MoSelectionHandler selectionHandler;
    private final JPanel parentPanel;
    private final boolean isRightReadOnly;

    /**
     * Constructor.
     *
     * @param moSet moSet
     * @param moAccess moAccess
     * @param selectionHandler selectionHandler
     * @param parentPanel parentPanel
     * @param isRightReadOnly isRightReadOnly
     */
    public CreateNewLgAction(NoteTypeDescriptor noteTypeDescriptor,
            MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, JPanel parentPanel,
            boolean isRightReadOnly) {
        this.noteTypeDescriptor = noteTypeDescriptor;
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.selectionHandler = selectionHandler;
        this.parentPanel = parentPanel;
        this.isRightReadOnly = isRightReadOnly;
        // Must be set before the listeners below are registered, since they are attached to this
        // type.
        this.objectType = noteTypeDescriptor.getLgObjectType();

        // Enabled only while at least one language has no note lg object for the selected entity.
        setEnabled(hasLanguagesAvailable());

        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-new"));
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("create.lg"));

        // Re-evaluates availability whenever a note lg object is deleted or created, so the action
        // follows the list.
        moSet.addPostDeletionChangeListener(objectType, moKey -> setEnabled(hasLanguagesAvailable()));
        moSet.addCreationChangeListener(objectType, mo -> setEnabled(hasLanguagesAvailable()));
    }

    @Override
    public void setEnabled(boolean newValue) {
        // Read-only rights always win: the action stays disabled whatever availability says.
        super.setEnabled(!isRightReadOnly && newValue);
    }

    @Override
    public void actionPerformed() {
        final LanguageSelectionDialog languageSelectionDialog = new LanguageSelectionDialog(
                new ExcludeExistingTranslationIsoCodesMoFilter(), moSet, moAccess, parentPanel);
        final ManagedObject selectedTechModuleLangMo = languageSelectionDialog.display();
        // A null result means the dialog was closed without a choice, so nothing is created.
        if (selectedTechModuleLangMo == null) {
            return;
        }

        createNoteLgMo(selectedTechModuleLangMo);
    }

    /**
     * Create the note mo thanks to a moSet.
     *
     * @param selectedTechModuleLangMo selectedTechModuleLangMo
     */
    private void createNoteLgMo(final ManagedObject selectedTechModuleLangMo) {
        moSet.create(noteTypeDescriptor.getKey(getEntityId(), selectedTechModuleLangMo));
    }

    private Integer getEntityId() {
        // Assumes an entity is selected; a null selection would fail here.
        final ManagedObject selectedMo = selectionHandler.getLastSelectedMo(noteTypeDescriptor.getEntityObjectType());
        return selectedMo.get(noteTypeDescriptor.getEntityFieldId());
    }

    /**
     * Tells whether some languages can still be selected. This is checked each time the list of lg mos for the note
     * lg changes.
     *
     * @return true if at least one language has no note lg mo yet for the selected entity, false otherwise
     */
    private boolean hasLanguagesAvailable() {
        return !getRemainingIsoCodes().isEmpty();
    }

    /**
     * Getter for languages not translated in lg object type.
     *
     * @return remaining iso code
     */
    private List<String> getRemainingIsoCodes() {
        // Starts from all language module iso codes and removes those that already have a note lg
        // object for the entity.
        final List<ManagedObject> notesLgMos = moSet.getAll(objectType,
                new MoFieldFilter(noteTypeDescriptor.getLgNoteFieldId(), getEntityId()));
        final List<String> excludedIsoCodes = MoUtils.getValues(notesLgMos, noteTypeDescriptor.getLangageIsoCodeField());

        final List<String> techModuleLangIsoCodes = MoUtils.getValues(moSet.getAll(TechModuleLangType.INSTANCE),
                TechModuleLangType.LANGUAGE_ISO_CODE);
        techModuleLangIsoCodes.removeAll(excludedIsoCodes);
        return techModuleLangIsoCodes;
    }

    @SuppressWarnings("synthetic-access")
    private class ExcludeExistingTranslationIsoCodesMoFilter implements MoFilter {

        private final List<String> remainingIsoCodes;

        public ExcludeExistingTranslationIsoCodesMoFilter() {
            // The remaining codes are captured once when the dialog opens, not re-read on each
            // accept call.
            this.remainingIsoCodes = getRemainingIsoCodes();
        }

        @Override
        public boolean accept(ManagedObject techModuleLangMo) {
            return remainingIsoCodes.contains(techModuleLangMo.get(TechModuleLangType.LANGUAGE_ISO_CODE));
        }
    }

}
