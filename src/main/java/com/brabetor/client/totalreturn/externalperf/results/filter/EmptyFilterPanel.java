/*
 * Placeholder filter for selection modes that have no dedicated filter. It shows a disabled label,
 * accepts every result row and reports no active filter. It ignores clear and enable requests, so
 * it never narrows the combined result filter.
 */
package com.brabetor.client.totalreturn.externalperf.results.filter;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

class EmptyFilterPanel extends MoFilterPanel {
    private JLabel emptyFilterLabel;
    private final EntitySelectionMode selectionMode;

    EmptyFilterPanel(final MoSet moSet, final MoAccess moAccess, final RefreshFunctor resultsRefreshFunctor,
                     final EntitySelectionMode selectionMode) {
        super(moSet, moAccess, resultsRefreshFunctor);
        this.selectionMode = selectionMode;
        createLayout();
    }

    private void createLayout() {
        emptyFilterLabel = new JLabel();
        emptyFilterLabel.setEnabled(false);
        // The mode name is appended so each placeholder instance gets its own component name.
        emptyFilterLabel.setName("emptyFilterLabel" + selectionMode.toString());

        final JPanel panel = GUIGridPanelBuilder.init()
                .add(emptyFilterLabel)
                .getPanel();

        add(panel, BorderLayout.CENTER);
    }

    @Override
    public boolean accept(final ManagedObject resultMo) {
        return true;
    }

    @Override
    public void refresh() {
        // The label stays empty until the first refresh sets it from the "Entity.Already.Selected"
        // message.
        emptyFilterLabel.setText(ATRResource.getMessage("Entity.Already.Selected"));
    }

    @Override
    protected void clear() {
    }

    @Override
    protected void setPanelEnabled(final boolean enabled) {
    }

    /**
     * Always false, so a placeholder never makes the enclosing panel report an enabled filter.
     */
    @Override
    protected boolean isFilterEnabled() {
        return false;
    }
}
