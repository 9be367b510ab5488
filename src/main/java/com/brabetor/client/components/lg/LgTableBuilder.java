package com.brabetor.client.components.lg;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.panel.ShowHidePanel;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * Builder for the translation table panel.
 *
 */
public class LgTableBuilder {

    private final ObjectType objectType;
    private final MoSet moSet;
    private final MoSelectionHandler externalSelectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private final boolean isRightReadOnly;

    /**
     * This defaults to the NULL provider, so a builder used without withStatusHandler never passes
     * null to the table.
     */
    private MoStatusProvider statusHandler = MoStatusProvider.NULL;

    private LgTableBuilder(ObjectType objectType, MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler,
                           boolean isRightReadOnly) {
        this.objectType = objectType;
        this.moSet = moSet;
        this.externalSelectionHandler = selectionHandler;
        this.descriptionHandler = descriptionHandler;
        this.isRightReadOnly = isRightReadOnly;
    }

    /**
     * Initialize the table builder.
     *
     * @param objectType
     *            the object type
     * @param moSet
     *            the mo set
     * @param selectionHandler
     *            the external selection handler
     * @param descriptionHandler
     *            the description handler for the table
     * @param isRightReadOnly
     *            true if the rights are read-only
     * @return the new builder
     */
    public static LgTableBuilder init(ObjectType objectType, MoSet moSet, MoSelectionHandler selectionHandler,
                                       MoDescriptionHandler descriptionHandler, boolean isRightReadOnly) {
        return new LgTableBuilder(objectType, moSet, selectionHandler, descriptionHandler, isRightReadOnly);
    }

    /**
     * Define the status provider.
     *
     * @param statusHandler
     *            the status provider
     * @return this builder
     */
    public LgTableBuilder withStatusHandler(MoStatusProvider statusHandler) {
        this.statusHandler = statusHandler;
        return this;
    }

    /**
     * Get the table panel with the show hide panel.
     *
     * @param parent
     *            the parent component
     * @return the panel
     */
    public JPanel getWithShowHide(Component parent) {
        // The same panel is given to the show hide control and put in the center, so the toggle
        // shows or hides this instance.
        JPanel panel = this.getTablePanel(parent);
        ShowHidePanel showHidePanel = ShowHidePanel.init(panel)
            .withLabels(ATRResource.getString("show.translation_panel"), ATRResource.getString("hide.translation_panel"))
            .get();
        JPanel result = new JPanel(new BorderLayout());
        result.add(showHidePanel, BorderLayout.NORTH);
        result.add(panel, BorderLayout.CENTER);
        return result;
    }

    /**
     * Get the table panel.
     *
     * @param parent
     *            the parent component
     * @return the panel
     */
    public JPanel getTablePanel(Component parent) {
        // Each call builds a new panel with its own translation manager, so two calls give panels
        // that share no state.
        return new LgTablePanel(objectType, this.moSet, this.externalSelectionHandler, this.descriptionHandler, this.statusHandler,
                                this.isRightReadOnly, parent);
    }
}
