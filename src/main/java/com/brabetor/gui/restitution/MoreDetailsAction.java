/*
 * A toolbar action that expands the summary view by one level through the
 * SummaryRestitutionPanelBuilder it was given. Its name and tooltip both come from the
 * "detail.more" GUI string, and it shows the forward icon.
 */
package com.brabetor.gui.restitution;

import com.brabetor.gui.GUIResource;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

public class MoreDetailsAction extends CustomAbstractAction {
    private final SummaryRestitutionPanelBuilder summaryRestitutionPanelBuilder;

    public MoreDetailsAction(SummaryRestitutionPanelBuilder summaryRestitutionPanelBuilder) {
        this.summaryRestitutionPanelBuilder = summaryRestitutionPanelBuilder;
        putValue(Action.NAME, GUIResource.getGuiString("detail.more"));
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("forward.icon"));
        putValue(Action.SHORT_DESCRIPTION, GUIResource.getGuiString("detail.more"));
    }

    /**
     * Only delegates. The builder decides how deep the view can expand.
     */
    public void actionPerformed() {
        summaryRestitutionPanelBuilder.expandOneLevel();
    }
}
