/*
 * Toolbar action that opens a language selection dialog for the selected entity and asks the
 * parent panel to create a description in the chosen language. The dialog receives a filter that
 * hides every language whose ISO code the panel reports as already used. The action is enabled
 * only while an entity of the action's object type is selected.
 */
package com.brabetor.client.panels.description;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.panels.language.LanguageSelectionDialog;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.tech.TechModuleLangType;
import com.brabetor.resources.IconsResource;

public class CreateEntityDescriptionLgAction extends MoAction {

    private final MoSet moSet;
    private final AbstractEntityDescriptionLgPanel parentPanel;
    private final MoAccess moAccess;

    public CreateEntityDescriptionLgAction(final ObjectType objectType,
                                           final MoSelectionHandler selectionHandler,
                                           final MoSet moSet,
                                           final MoAccess moAccess,
                                           final boolean isRightReadOnly,
                                           final AbstractEntityDescriptionLgPanel parentPanel) {
        // Read-only rights map to Access.NONE and otherwise to Access.FULL.
        super(objectType, selectionHandler, isRightReadOnly ? Access.NONE : Access.FULL);
        putValue(SMALL_ICON, IconsResource.getImageIcon("button-new"));
        putValue(SHORT_DESCRIPTION, ATRResource.getString("create.description.lg"));
        // Starts disabled; the listener below enables it once an entity is selected and disables
        // it when the selection is cleared.
        setEnabled(false);

        selectionHandler.addListener(objectType, new MoSingleSelectionListener() {
            @Override
            public void moSelected(final ManagedObject entityMo) {
                setEnabled(entityMo != null);
            }
        });

        this.moAccess = moAccess;
        this.moSet = moSet;
        this.parentPanel = parentPanel;
    }

    @Override
    public void actionPerformed() {
        final LanguageSelectionDialog languageSelectionDialog =
                new LanguageSelectionDialog(new ExcludeExistingTranslationIsoCodesMoFilter(parentPanel), moSet, moAccess, parentPanel);

        // display returns the chosen tech module language, or null when nothing was chosen.
        final ManagedObject selectedTechModuleLangMo = languageSelectionDialog.display();

        // Returns without changing the moSet when no language was chosen.
        if (selectedTechModuleLangMo == null) {
            return;
        }

        parentPanel.createDescriptionLgMo(selectedTechModuleLangMo);
    }

    @Override
    protected boolean specificallyEnabled() {
        // Same test as the listener, so the action stays disabled while no entity is selected.
        return selectionHandler.getLastSelectedMo(objectType) != null;
    }

    /**
     * The filter asks the panel for the used codes on every accept call, so it reflects
     * descriptions created or deleted since the dialog was built.
     */
    private static class ExcludeExistingTranslationIsoCodesMoFilter implements MoFilter {
        private final AbstractEntityDescriptionLgPanel parentPanel;

        private ExcludeExistingTranslationIsoCodesMoFilter(final AbstractEntityDescriptionLgPanel parentPanel) {
            this.parentPanel = parentPanel;
        }

        @Override
        public boolean accept(final ManagedObject techModuleLangMo) {
            // A language is offered only when its ISO code is not in the used set; for example, if
            // the entity already has an "en" description, the "en" language is hidden.
            return !parentPanel.getAlreadyUsedIsoCodes().contains(techModuleLangMo.get(TechModuleLangType.LANGUAGE_ISO_CODE));
        }
    }
}
