/*
 * Colours rows of a graphical check-result overview tree by whether a given check rule produced
 * results. getRendererParameter wraps a rule, the MO set and the tree's HierarchyManager in
 * InspectionStatusRendererParameters, whose getStyle returns WarningStyle when a matching
 * InstrumentCheckRuleResult exists and OkStyle otherwise. A match is found by using the row's
 * CHECK_DATE to locate the template result, then filtering rule results by that template result,
 * the rule id and the row's instruments. For a summary row, the instruments are the visible leaves
 * gathered through getDisplayedInstrumentIds.
 */
package com.brabetor.client.checks.instrument.results;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.KeyPair;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckRuleXmlType;
import com.brabetor.metamodel.results.instrument.InstrumentCheckRuleResultType;
import com.brabetor.metamodel.results.instrument.InstrumentCheckTemplateResultType;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.border.Border;

class GraphicalOverviewUtils {

    /**
     * The returned object keeps no cache, so each getStyle call queries the MO set and the
     * hierarchy again.
     */
    static RendererParameters getRendererParameter(ManagedObject ruleMo, MoSet moSet, HierarchyManager hierarchyManager) {
        return new InspectionStatusRendererParameters(ruleMo, moSet, hierarchyManager);
    }

    /**
     * Get all instrument ids of displayed {@link GraphicalResultOverviewType} leaves-MOs, which are contained in parent-node
     */
    static Set<Integer> getDisplayedInstrumentIds(HierarchyManager.Node parentNode, HierarchyManager hierarchyManager, ReadOnlyMoSet moSet) {
        // Because the result is a set, an instrument under several visible leaves appears once. An
        // empty set is returned when no visited node qualifies.
        Set<Integer> displayedInstrumentIds = new HashSet<>();

        hierarchyManager.processChildren(parentNode, node -> {
            // A node counts only if it is visible, has no children and is not directly under the
            // root. Example: root → summary S → leaves A (instrument 7) and B (instrument 9) gives
            // {7, 9}, while a leaf placed straight under the root is skipped.
            if (node.isVisible() && node.getChildrenCount() == 0 && !Objects.equals(node.getParent(), hierarchyManager.getRoot())) {
                // The instrument id is read from the MO found by the node key in the given set, so
                // that leaf's MO must be in the set.
                Integer instrumentId = moSet.findMo(node.getKey()).get(GraphicalResultOverviewType.INSTRUMENT_ID);
                displayedInstrumentIds.add(instrumentId);
            }
            return true;
        });

        return displayedInstrumentIds;
    }

    /**
     * Selects the same nodes as getDisplayedInstrumentIds but returns a list of (instrument id,
     * PARENT_ID) pairs, so duplicates are kept rather than merged.
     */
    static List<KeyPair<Integer, Integer>> getDisplayedInstrumentIdsWithParent(HierarchyManager.Node parentNode, HierarchyManager hierarchyManager, ReadOnlyMoSet moSet) {
        List<KeyPair<Integer, Integer>> displayedInstrumentIds = new ArrayList<>();

        hierarchyManager.processChildren(parentNode, node -> {
            if (node.isVisible() && node.getChildrenCount() == 0 && !Objects.equals(node.getParent(), hierarchyManager.getRoot())) {
                Integer instrumentId = moSet.findMo(node.getKey()).get(GraphicalResultOverviewType.INSTRUMENT_ID);
                // PARENT_ID is read from the node's own MO, while the instrument id above comes
                // from the set lookup by key.
                Integer parentId = node.getMo().get(GraphicalResultOverviewType.PARENT_ID);
                displayedInstrumentIds.add(new KeyPair<>(instrumentId, parentId));
            }
            return true;
        });

        return displayedInstrumentIds;
    }

    /**
     * Rows without a PARENT_ID are summary rows, and GraphicalResultOverviewType displays these
     * same rows by their check date.
     */
    private static boolean isSummaryMo(ManagedObject graphicalResultOverviewMo) {
        return graphicalResultOverviewMo.get(GraphicalResultOverviewType.PARENT_ID) == null;
    }

    static class InspectionStatusRendererParameters implements RendererParameters {

        private final ManagedObject ruleMo;
        private final MoSet moSet;
        private final HierarchyManager hierarchyManager;

        InspectionStatusRendererParameters(ManagedObject ruleMo, MoSet moSet, HierarchyManager hierarchyManager) {
            this.ruleMo = ruleMo;
            this.moSet = moSet;
            this.hierarchyManager = hierarchyManager;
        }

        @Override
        public Style getStyle(ManagedObject graphicalResultOverviewMo) {
            if (hasInstrumentCheckRuleResultMo(graphicalResultOverviewMo, ruleMo, moSet)) {
                return new WarningStyle();
            } else {
                return new OkStyle();
            }
        }

        /**
         * Returns false when no template result carries the row's CHECK_DATE, because the
         * rule-result query is then never run. Otherwise it returns true as soon as one rule
         * result passes all three filters.
         */
        private boolean hasInstrumentCheckRuleResultMo(ManagedObject mo, ManagedObject ruleMo, MoSet moSet) {
            // get template result
            ManagedObject resultTemplateMo = moSet.find(InstrumentCheckTemplateResultType.INSTANCE,
                InstrumentCheckTemplateResultType.CHECK_DATE, mo.get(GraphicalResultOverviewType.CHECK_DATE)).getFirstOrNull();

            // get rule result
            ManagedObject instrumentCheckRuleResult = null;
            if (resultTemplateMo != null) {
                MoFilter instrumentFilter;
                // A leaf row matches only its own instrument, while a summary row matches any
                // instrument visible beneath its node. One flagged instrument is therefore enough
                // to give the summary row the warning style.
                if (!GraphicalOverviewUtils.isSummaryMo(mo)) {
                    // only 1 instrument
                    instrumentFilter = new MoFieldFilter(InstrumentCheckRuleResultType.INSTRUMENT_ID,
                        mo.get(GraphicalResultOverviewType.INSTRUMENT_ID));
                } else {
                    // display inspection status of all displayed instruments
                    HierarchyManager.Node node = hierarchyManager.findNode(mo.getKey());
                    // Example: a summary row whose visible leaves hold instruments 3 and 5 yields
                    // the filter INSTRUMENT_ID in {3, 5}. A hidden leaf with instrument 8 is left
                    // out, so its results do not colour the summary.
                    Set<Integer> displayedIntrumentIds = GraphicalOverviewUtils
                        .getDisplayedInstrumentIds(node, hierarchyManager, moSet);

                    instrumentFilter = new InMoFilter(InstrumentCheckRuleResultType.INSTRUMENT_ID, displayedIntrumentIds);

                }

                // AndFilter requires a result to share the instrument, the template result's ID
                // and the rule's ID. Only existence matters, hence getFirstOrNull.
                instrumentCheckRuleResult = moSet.getAll(InstrumentCheckRuleResultType.INSTANCE,
                    new AndFilter(
                        instrumentFilter,
                        new MoFieldFilter(InstrumentCheckRuleResultType.TEMPLATE_RESULT_ID, resultTemplateMo.get(InstrumentCheckTemplateResultType.ID)),
                        new MoFieldFilter(InstrumentCheckRuleResultType.RULE_ID, ruleMo.get(InstrumentCheckRuleXmlType.ID))
                    )).getFirstOrNull();
            }

            return instrumentCheckRuleResult != null;
        }
    }

    /**
     * Style for rows that have at least one matching rule result. The selected background is a
     * darker shade of the same colour, and no selection border is drawn.
     */
    static class WarningStyle implements Style {
        private final Color color = new Color(254, 113, 52);

        @Override
        public Color getForegroundColor(boolean selected) {
            return Color.BLACK;
        }

        @Override
        public Color getBackgroundColor() {
            return color;
        }

        @Override
        public int getFontStyle() {
            return Font.PLAIN;
        }

        @Override
        public Color getSelectedBackgroundColor() {
            return color.darker();
        }

        @Override
        public Border getCellSelectionBorder() {
            return null;
        }

        @Override
        public boolean isFullyFilled() {
            return false;
        }
    }

    /**
     * Style for rows without a matching rule result; it differs from WarningStyle only in its
     * colour.
     */
    static class OkStyle implements Style {
        private final Color color = new Color(86, 216, 67);

        @Override
        public Color getForegroundColor(boolean selected) {
            return Color.BLACK;
        }

        @Override
        public Color getBackgroundColor() {
            return color;
        }

        @Override
        public int getFontStyle() {
            return Font.PLAIN;
        }

        @Override
        public Color getSelectedBackgroundColor() {
            return color.darker();
        }

        @Override
        public Border getCellSelectionBorder() {
            return null;
        }

        @Override
        public boolean isFullyFilled() {
            return false;
        }
    }
}
