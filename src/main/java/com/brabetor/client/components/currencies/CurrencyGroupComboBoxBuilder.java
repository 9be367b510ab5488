/*
 * Builds a filterable combo of currency lots keyed by their name field, optionally bound to a
 * selection handler, and can wrap that combo in a CurrencyGroupPanel.
 */
package com.brabetor.client.components.currencies;

import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.param.CurrencyLotType;

public class CurrencyGroupComboBoxBuilder {
    private final JMoEditorFactory editorFactory;
    /**
     * Optional; it stays null unless withSelectionHandler is called before get.
     */
    private MoSelectionHandler selectionHandler;

    private CurrencyGroupComboBoxBuilder(JMoEditorFactory editorFactory) {
        this.editorFactory = editorFactory;
    }

    public static CurrencyGroupComboBoxBuilder init(JMoEditorFactory editorFactory) {
        return new CurrencyGroupComboBoxBuilder(editorFactory);
    }

    public CurrencyGroupComboBoxBuilder withSelectionHandler(MoSelectionHandler selectionHandler){
        this.selectionHandler = selectionHandler;
        return this;
    }

    public JMoFilterableCombo get(){
        JMoFilterableComboBuilder builder = JMoFilterableComboBuilder.initWith(CurrencyLotType.NAME);
        // Without a handler, the builder keeps its own default.
        if(selectionHandler != null){
            builder.withSelectionHandler(selectionHandler);
        }
        return editorFactory.getFilterableComboBox(builder);
    }

    /**
     * This handler goes to the panel only, while the combo inside gets the one from
     * withSelectionHandler, if any, so the two may differ.
     */
    public CurrencyGroupPanel get(MoAccess moAccess, MoSelectionHandler selectionHandler){
        return new CurrencyGroupPanel(get(), moAccess, selectionHandler);
    }
}
