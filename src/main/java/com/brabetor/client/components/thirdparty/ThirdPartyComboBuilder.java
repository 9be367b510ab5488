/*
 * Builds a third-party selection panel: the supplied editor factory creates a filterable combo
 * keyed on the third-party name field, and that combo is wrapped in a ThirdPartyPanel along with
 * the caller's data access, selection handler and shortcut flag.
 */
package com.brabetor.client.components.thirdparty;

import com.brabetor.client.components.AbstractEntityPanel;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.misc.ThirdPartyType;

/**
 * Builder used to create third party combo box and button panel.
 *
 */
public class ThirdPartyComboBuilder {

    private final JMoEditorFactory editorFactory;


    public static ThirdPartyComboBuilder init(JMoEditorFactory editorFactory) {
        return new ThirdPartyComboBuilder(editorFactory);
    }

    private ThirdPartyComboBuilder(JMoEditorFactory editorFactory) {
        this.editorFactory = editorFactory;
    }


    /**
     * Each call builds a fresh combo, so no two panels share one. withShorcuts is passed through
     * and decides whether the panel also shows its view button.
     */
    public AbstractEntityPanel getPanel(MoAccess moAccess, MoSelectionHandler selectionHandler, boolean withShorcuts) {
        return new ThirdPartyPanel(getFilteredComboBox(), moAccess, selectionHandler, withShorcuts);
    }


    private JMoFilterableCombo getFilteredComboBox() {
        return editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(ThirdPartyType.NAME));
    }

}
