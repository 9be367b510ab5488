/*
 * Lays out a third-party combo in one grid row inside a BorderLayout, optionally followed by a
 * button that opens a view frame for the selected third party. The constructor stores the shortcut
 * flag before calling createLayout, which reads it to decide whether the button is added.
 * Disabling the panel touches only the combo, while the button combines each enable request with
 * the state of its own view action.
 */
package com.brabetor.client.components.thirdparty;

import com.brabetor.client.actions.thirdParty.ThirdPartyViewAction;
import com.brabetor.client.components.AbstractEntityPanel;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ThirdPartyType;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * ThirdParty combo box and view button.
 * Button is optional.
 *
 */
public class ThirdPartyPanel extends AbstractEntityPanel {

    private final boolean withShortcut;

    ThirdPartyPanel(JMoFilterableCombo combo, MoAccess moAccess, MoSelectionHandler selectionHandler,
            boolean withShortcut) {
        super(combo, moAccess, selectionHandler);
        this.withShortcut = withShortcut;
        createLayout();
    }


    @Override
    public void setEnabled(boolean enabled) {
        combo.setEnabled(enabled);
    }


    @Override
    public void createLayout() {
        setLayout(new BorderLayout());
        // Both cells get 5-pixel left and right insets, and glue is appended after them. The
        // button is created even when withShortcut is false, because Java evaluates the argument
        // before addWithCondition runs.
        JPanel filledPanel = GUIGridPanelBuilder.init()
                .add(combo, new Insets(0, 5, 0, 5))
                .addWithCondition(withShortcut, createViewThirdPartyButton(), new Insets(0, 5, 0, 5))
                .insertGlue()
                .getFilledPanel();

        add(filledPanel, BorderLayout.CENTER);
    }


    private JMoFrameButton createViewThirdPartyButton() {
        MoOpenFrameAction thirdPartyAction = ThirdPartyViewAction.create(selectionHandler, moAccess);
        JMoFrameButton viewThirdPartyButton = new JMoFrameButton(thirdPartyAction, ThirdPartyType.INSTANCE,
                selectionHandler) {
            // An enable request only takes effect while the view action is enabled too; otherwise
            // the button stays disabled whatever the caller asks.
            @Override
            public void setEnabled(boolean enabled) {
                super.setEnabled(enabled && thirdPartyAction.isEnabled());
            }
        };

        viewThirdPartyButton.setText("");
        viewThirdPartyButton.setName("viewThirdPartyBtn");
        viewThirdPartyButton.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
        // The button starts disabled and only becomes enabled through a later setEnabled(true)
        // call that the action also allows.
        viewThirdPartyButton.setEnabled(false);

        return viewThirdPartyButton;
    }
}
