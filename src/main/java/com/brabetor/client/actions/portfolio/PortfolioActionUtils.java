/*
 * Creates portfolio open-frame actions for a link field and forces either the composite or the
 * standard look on them. Each helper obtains the action from OpenFrameActionCreatorRepository with
 * no property overrides, casts it to OpenPortfolioFrameAction and calls the matching init method.
 * It then disables the action, so the result starts inactive.
 */
package com.brabetor.client.actions.portfolio;

import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import javax.swing.JComponent;

public class PortfolioActionUtils {

    public static MoOpenFrameAction createOpenCompositeCharacteristicsFrameAction(
        LinkField field,
        MoSelectionHandler selectionHandler,
        MoAccess moAccess,
        MoSet moSet,
        JComponent parent) {
        // The cast requires the repository to return an OpenPortfolioFrameAction for this field;
        // any other action class fails here with a ClassCastException.
        OpenPortfolioFrameAction action = (OpenPortfolioFrameAction) OpenFrameActionCreatorRepository.getOpenFrameAction(field, selectionHandler,
            moAccess, moSet, parent, ActionPropertiesProvider.NULL);
        // Runs after construction, so it replaces the look and access the constructor picked from
        // the provider's type.
        OpenPortfolioFrameAction.initForGips(action, moAccess);
        // Starts disabled; isEnabled also checks super's state, so the action stays inactive until
        // something enables it again.
        action.setEnabled(false);
        return action;

    }

    public static MoOpenFrameAction createOpenPortfolioCharacteristicsFrameAction(
        LinkField field,
        MoSelectionHandler selectionHandler,
        MoAccess moAccess,
        MoSet moSet,
        JComponent parent) {
        OpenPortfolioFrameAction action = (OpenPortfolioFrameAction) OpenFrameActionCreatorRepository.getOpenFrameAction(field, selectionHandler,
            moAccess, moSet, parent, ActionPropertiesProvider.NULL);
        // Same sequence as the composite helper, applying the standard portfolio look and the
        // PORTFOLIO_DATA right.
        OpenPortfolioFrameAction.initForStandardPortfolio(action, moAccess);
        action.setEnabled(false);
        return action;
    }

}
