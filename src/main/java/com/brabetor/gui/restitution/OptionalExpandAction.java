/*
 * A two-state toggle action for the optional expansion of the summary view. Each click flips
 * showState and swaps the label, icon and tooltip to match. It then revalidates the builder's
 * toolbar and asks the builder to switch its optional-expand state and recompute which nodes are
 * visible.
 */
package com.brabetor.gui.restitution;

import com.brabetor.gui.GUIResource;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class OptionalExpandAction extends CustomAbstractAction {
    private final ImageIcon showExpandIcon = IconsResource.getImageIcon("button.ok.icon");
    private final ImageIcon hideExpandIcon = IconsResource.getImageIcon("cancelButton");
    /**
     * True selects the "detail.showOptionalExpand" text with the ok icon, and false selects the
     * "detail.hideOptionalExpand" text with the cancel icon. The action starts at true, and the
     * constructor applies that look.
     */
    private boolean showState = true;
    private final SummaryRestitutionPanelBuilder summaryRestitutionPanelBuilder;

    public OptionalExpandAction(SummaryRestitutionPanelBuilder summaryRestitutionPanelBuilder) {
        this.summaryRestitutionPanelBuilder = summaryRestitutionPanelBuilder;
        setShowState();
    }

    private void setShowState() {
        putValue(Action.NAME, GUIResource.getGuiString("detail.showOptionalExpand"));
        putValue(Action.SMALL_ICON, showExpandIcon);
        putValue(Action.SHORT_DESCRIPTION, GUIResource.getGuiString("detail.showOptionalExpand"));
    }

    private void setHideState() {
        putValue(Action.NAME, GUIResource.getGuiString("detail.hideOptionalExpand"));
        putValue(Action.SMALL_ICON, hideExpandIcon);
        putValue(Action.SHORT_DESCRIPTION, GUIResource.getGuiString("detail.hideOptionalExpand"));
    }

    public void actionPerformed() {
        // The flag is flipped before the labels are set, so the look matches the new state. The
        // toolbar is revalidated because the new text can change the button's width.
        showState = !showState;
        if (showState) {
            setShowState();
        } else {
            setHideState();
        }
        summaryRestitutionPanelBuilder.getToolBar().revalidate();
        summaryRestitutionPanelBuilder.changeOptionnalExpandState();
        summaryRestitutionPanelBuilder.updateNodesVisibility();
    }
}
