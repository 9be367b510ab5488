/*
 * Builds the detail editor panels for the two kinds of composite strategy rule and keeps the lower
 * band in step with the upper band on edits. The minimum account size panel creates its own editor
 * factory from the given MoSet and handlers. The significant cash flow panel reuses a factory
 * passed in by the caller. addMASListener registers a change listener on the MoSet that writes the
 * lower band back through moSet.update.
 */
package com.brabetor.client.composites.gips.utils;

import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleXmlType;

import javax.swing.JPanel;

public class GipsGuiStrategyRulesProvider {

    public static JPanel createMinimumAccountSizeDetailsPanel(MoSet moSet,
        MoSelectionHandler moSelectionHandler, MoDescriptionHandler descriptionHandler) {
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, moSelectionHandler, descriptionHandler, true);

        GUIGridPanelBuilder masPanelBuilder = GUIGridPanelBuilder.init();
        // Lays out three rows of two editors each, upper band with its period, lower band with its
        // period, and exclusion band with currency, followed by a row holding only the reference
        // date.
        masPanelBuilder
            .add(editorFactory, CompositeStrategyRuleXmlType.UPPER_BAND, true)
            .add(editorFactory, CompositeStrategyRuleXmlType.UPPER_BAND_PERIOD, true)
            .newRow()
            .add(editorFactory, CompositeStrategyRuleXmlType.LOWER_BAND, true)
            .add(editorFactory, CompositeStrategyRuleXmlType.LOWER_BAND_PERIOD, true)
            .newRow()
            .add(editorFactory, CompositeStrategyRuleXmlType.EXCLUSION_BAND, true)
            .add(editorFactory, CompositeStrategyRuleXmlType.CURRENCY, true)
            .newRow()
            .add(editorFactory, CompositeStrategyRuleXmlType.REFERENCE_DATE, true);

        return masPanelBuilder.getFilledPanel();
    }

    /**
     * Holds a single editor for the cash flow value; the caller's factory decides which MoSet and
     * selection it edits.
     */
    public static JPanel createSignificantCashFlowDetailsPanel(JMoEditorFactory editorFactory) {
        GUIGridPanelBuilder scfPanelBuilder = GUIGridPanelBuilder.init();
        scfPanelBuilder
            .add(editorFactory, CompositeStrategyRuleXmlType.SIGNIFICANT_CASH_FLOW_VALUE);

        return scfPanelBuilder.getFilledPanel();
    }

    public static void addMASListener(MoSet moSet) {
        // when the upper band is set and the lower band is not, the lower band takes the upper band value
        moSet.addUpdateChangeListener(CompositeStrategyRuleXmlType.INSTANCE,
            (mo, field, value) -> {
                // Example: setting the upper band to 0.2 on a rule whose lower band is null also
                // writes 0.2 into the lower band. If the nested update fires this listener again,
                // it arrives as LOWER_BAND with a non-null value, so neither branch runs.
                if (((Object) CompositeStrategyRuleXmlType.UPPER_BAND)
                    .equals(field) && mo.get(CompositeStrategyRuleXmlType.LOWER_BAND) == null) {
                    moSet.update(mo.getKey(), CompositeStrategyRuleXmlType.LOWER_BAND, (Double) value);
                }
                // a cleared lower band is reset to the upper band value
                if (((Object) CompositeStrategyRuleXmlType.LOWER_BAND)
                    .equals(field) && value == null) {
                    // Copies the rule's current upper band into the cleared lower band, so the
                    // lower band mirrors the upper band instead of staying empty.
                    moSet.update(mo.getKey(), CompositeStrategyRuleXmlType.LOWER_BAND,
                        mo.get(CompositeStrategyRuleXmlType.UPPER_BAND));
                }
            });
    }

}
