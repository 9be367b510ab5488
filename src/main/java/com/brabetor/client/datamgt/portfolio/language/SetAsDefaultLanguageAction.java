/*
 * Toolbar action that makes each selected portfolio-language row the default of its portfolio, by
 * passing it to the functor supplied by `PortfolioLanguagePanel`. Access is `NONE` when read-only
 * and `FULL` otherwise.
 */
package com.brabetor.client.datamgt.portfolio.language;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.portfolio.PortfolioLanguageType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

public class SetAsDefaultLanguageAction extends MoAction {
    private final PortfolioLanguagePanel.Functor updateDefaultLanguageFunctor;

    public SetAsDefaultLanguageAction(MoSelectionHandler selectionHandler, boolean rightReadOnly, PortfolioLanguagePanel.Functor updateDefaultLanguageFunctor) {
        super(PortfolioLanguageType.INSTANCE, selectionHandler, rightReadOnly ? Access.NONE : Access.FULL);
        this.updateDefaultLanguageFunctor = updateDefaultLanguageFunctor;
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("default.language"));
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("default.language"));
    }

    @Override
    public void actionPerformed() {
        ManagedObject[] selectedPortfolioLanguageMos = selectionHandler.getLastSelectedMos(PortfolioLanguageType.INSTANCE);
        // With nothing selected the action does nothing.
        if (selectedPortfolioLanguageMos.length == 0) {
            return;
        }
        // Rows are processed in selection order; if two shared a portfolio, the later one would
        // end as default, which the panel's button test prevents.
        for (ManagedObject selectedPortfolioLanguageMo : selectedPortfolioLanguageMos) {
            updateDefaultLanguageFunctor.process(selectedPortfolioLanguageMo);
        }
    }

    /**
     * Returns true in every case, so beyond access, enabling rests on the button's update functor.
     */
    protected boolean specificallyEnabled() {
        return true;
    }
}
