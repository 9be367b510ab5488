/*
 * Chooses which classification-table fields the chart panel's filter combo offers for the selected
 * result. With no selection, or with a hierarchy node that has grandchildren under its first
 * child, it offers all fields. A result that carries an instrument id, or a node with no children
 * or whose first child is a leaf, gets the security field set. Each call builds a new combo model
 * that labels fields through the shared description handler.
 */
package com.brabetor.client.risk.multifactor.restitution.byclassif;

import com.brabetor.client.risk.multifactor.restitution.RiskMultiFactorGraphPanel;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.metamodel.results.RiskMultiFactorResultType;
import com.brabetor.tablemodel.restitution.risk.multifactor.RiskMultiFactorByClassificationTableType;

class ByClassifFilterComboModelProvider implements RiskMultiFactorGraphPanel.FilterComboModelProvider {

    private final HierarchyManager hierarchyManager;
    private final MoDescriptionHandler descriptionHandler;

    ByClassifFilterComboModelProvider(HierarchyManager hierarchyManager,
                                      MoDescriptionHandler descriptionHandler) {
        this.hierarchyManager = hierarchyManager;
        this.descriptionHandler = descriptionHandler;
    }

    @Override
    public RiskMultiFactorGraphPanel.FieldComboBoxModel createFilterComboModel(ManagedObject selectedResultMo) {
        if (selectedResultMo == null) {
            return new RiskMultiFactorGraphPanel.FieldComboBoxModel(
                    RiskMultiFactorByClassificationTableType.getAllFields(), descriptionHandler);
        } else {
            // A non-null instrument id marks the result as a security row, so the hierarchy is not
            // consulted at all.
            if (selectedResultMo.get(RiskMultiFactorResultType.INSTR_ID) != null) {
                return new RiskMultiFactorGraphPanel.FieldComboBoxModel(
                        RiskMultiFactorByClassificationTableType.getFieldsForSecurity(), descriptionHandler);
            } else {
                HierarchyManager.Node node = hierarchyManager.findNode(selectedResultMo.getKey());
                // Only the first child is inspected, so a node counts as security-level if it is a
                // leaf or its first child is a leaf. A key missing from the hierarchy (null node)
                // falls through to all fields.
                if (node != null
                        && (!node.children().hasNext()
                        || !((HierarchyManager.Node) node.children().next()).children().hasNext())) {
                    return new RiskMultiFactorGraphPanel.FieldComboBoxModel(
                            RiskMultiFactorByClassificationTableType.getFieldsForSecurity(), descriptionHandler);
                } else {
                    return new RiskMultiFactorGraphPanel.FieldComboBoxModel(
                            RiskMultiFactorByClassificationTableType.getAllFields(), descriptionHandler);
                }
            }
        }
    }
}
