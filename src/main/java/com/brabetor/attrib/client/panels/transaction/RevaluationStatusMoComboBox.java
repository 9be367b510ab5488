/*
 * Wraps a combo box of revaluation statuses drawn from a private MoSet and translates between
 * status ids and the selected object. setSelectedValue looks the id up in that set, and
 * getSelectedValue reads the id back off the selected object, so ids round-trip through objects
 * held in that set.
 */
package com.brabetor.attrib.client.panels.transaction;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.metamodel.typology.TRevaluationStatusLgType;
import com.brabetor.metamodel.typology.TRevaluationStatusType;

import java.util.Locale;

class RevaluationStatusMoComboBox {
    private final JMoComboBox comboBox;
    private final MoSet moSet;

    RevaluationStatusMoComboBox(final Locale locale, final MoDescriptionHandler descriptionHandler) {
        // The set holds the initial objects of both TRevaluationStatusType and
        // TRevaluationStatusLgType, built for the given locale.
        moSet = MoSetBuilder.init(locale).addAll(TRevaluationStatusType.INSTANCE.getInitialMos())
                .addAll(TRevaluationStatusLgType.INSTANCE.getInitialMos()).getMoSet();
        // A fresh selection handler plus SelectionChange.NULL keep this combo's choices out of any
        // shared selection; items show EXT_NAME, and ordering uses a comparable provider on ID.
        final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, new MoSelectionHandler(), descriptionHandler, false);
        comboBox = editorFactory.getSelectionComboBox(TRevaluationStatusType.EXT_NAME, MoFilter.ALL, false, SelectionChange.NULL,
                TypeStringifiers.getStringifier(TRevaluationStatusType.INSTANCE), new MoComparableProviderImpl(TRevaluationStatusType.ID));
    }

    void setSelectedValue(final Integer revStatusId) {
        final Key key = KeyBuilder.createSingle(TRevaluationStatusType.INSTANCE, revStatusId);
        final ManagedObject statusMo = moSet.findMo(key);
        // An id that has no object in the set falls back to index 0, the first entry.
        if (statusMo != null) {
            comboBox.setSelectedItem(statusMo);
            comboBox.repaint();
        } else {
            comboBox.setSelectedIndex(0);
        }
    }

    Integer getSelectedValue() {
        final ManagedObject statusMo = (ManagedObject) comboBox.getSelectedItem();
        // No selection maps to TRevaluationStatusType.UNDEFINED rather than to null.
        if (statusMo == null) {
            return TRevaluationStatusType.UNDEFINED;
        } else {
            return statusMo.get(TRevaluationStatusType.ID);
        }
    }

    JMoComboBox getComboBox() {
        return comboBox;
    }
}
