/*
 * Shows a composite-lot combo beside an optional button for the selected lot group's
 * characteristics. The constructor hands the combo, access and selection handler to
 * AbstractEntityPanel and then lays out the panel once.
 */
package com.brabetor.client.components.composite;

import com.brabetor.client.actions.EntityGroupCharacteristicsAction;
import com.brabetor.client.components.AbstractEntityPanel;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.param.CompositeLotType;

import java.awt.BorderLayout;
import java.awt.Insets;

public class CompositeGroupPanel extends AbstractEntityPanel {
    private final boolean withShortcut;

    CompositeGroupPanel(final JMoFilterableCombo compositeLotCombo, final MoAccess moAccess, final MoSelectionHandler selectionHandler, final boolean withShortcut) {
        super(compositeLotCombo, moAccess, selectionHandler);
        // Must be assigned before createLayout, which reads it to decide whether the button is
        // added.
        this.withShortcut = withShortcut;
        createLayout();
    }

    @Override
    public void createLayout() {
        setLayout(new BorderLayout());
        // The button is created even when withShortcut is false, because Java evaluates the
        // argument before addWithCondition checks the flag.
        add(GUIGridPanelBuilder.init()
                .add(combo, new Insets(0, 5, 0, 5))
                .addWithCondition(withShortcut, createViewCompositeGroupCharacteristicsButton(), new Insets(0, 5, 0, 5))
                .getFilledPanel(), BorderLayout.CENTER);
    }

    private JMoFrameButton createViewCompositeGroupCharacteristicsButton() {
        final JMoFrameButton viewCompositeGroupBtn = new JMoFrameButton(new EntityGroupCharacteristicsAction(moAccess, 73), CompositeLotType.INSTANCE, selectionHandler);
        viewCompositeGroupBtn.setName("viewCompositeGroupBtn");
        viewCompositeGroupBtn.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
        // Starts disabled; the button is given the composite lot type and the selection handler it
        // works with.
        viewCompositeGroupBtn.setEnabled(false);

        return viewCompositeGroupBtn;
    }
}
