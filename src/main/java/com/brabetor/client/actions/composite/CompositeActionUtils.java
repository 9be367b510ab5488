/*
 * Builds the button that opens the composite frame for the current selection. The open-frame
 * action for the composite type is fetched from the repository and cast to the portfolio frame
 * action. It is then wrapped in a frame button bound to the same selection handler and given the
 * shared preferred button size.
 */
package com.brabetor.client.actions.composite;

import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.client.actions.portfolio.OpenPortfolioFrameAction;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.gips.GipsCompositeType;

import javax.swing.JComponent;

public class CompositeActionUtils {

    public static JMoFrameButton createViewCompositeButton(MoSelectionHandler selectionHandler, MoAccess moAccess,
            MoSet moSet, JComponent parent) {

        // The cast assumes the repository returns a portfolio frame action for the composite type;
        // any other action type makes it throw ClassCastException.
        OpenPortfolioFrameAction openCompositeCharacAction = (OpenPortfolioFrameAction) OpenFrameActionCreatorRepository.getOpenFrameAction(
                GipsCompositeType.INSTANCE, selectionHandler, moAccess, moSet, parent, ActionPropertiesProvider.NULL);
        // The action starts disabled, and nothing in this method enables it again.
        openCompositeCharacAction.setEnabled(false);

        JMoFrameButton viewCompositeButton = new JMoFrameButton(openCompositeCharacAction, GipsCompositeType.INSTANCE,
            selectionHandler);
        // Clearing the text keeps the action's name from appearing as the button label.
        viewCompositeButton.setText("");
        viewCompositeButton.setName("viewCompositeButton");
        viewCompositeButton.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);

        return viewCompositeButton;
    }

}
