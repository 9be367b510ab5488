/*
 * A toolbar action that collapses the summary view by one level through the
 * SummaryRestitutionPanelBuilder it was given. Its name and tooltip both come from the
 * "detail.less" GUI string, and it shows the back icon.
 */
package com.brabetor.gui.restitution;

import com.brabetor.gui.GUIResource;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

public class LessDetailsAction extends CustomAbstractAction {
    private final SummaryRestitutionPanelBuilder summaryRestitutionPanelBuilder;

    public LessDetailsAction(SummaryRestitutionPanelBuilder summaryRestitutionPanelBuilder) {
        this.summaryRestitutionPanelBuilder = summaryRestitutionPanelBuilder;
        putValue(Action.NAME, GUIResource.getGuiString("detail.less"));
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("back.icon"));
        putValue(Action.SHORT_DESCRIPTION, GUIResource.getGuiString("detail.less"));
    }

    /**
     * Only delegates. The number of levels and their limits are kept by the builder, not by this
     * action.
     */
    public void actionPerformed() {
        summaryRestitutionPanelBuilder.collapseOneLevel();
    }
}
