/*
 * Chooses which factor-table fields the chart panel's filter combo offers for a selected result. A
 * result whose hierarchy node has no parent gets the restricted field set. No selection, a key
 * absent from the hierarchy, or any node with a parent gets all fields, built with the extra true
 * flag that the restricted case omits. Each call returns a fresh model that uses the shared
 * description handler.
 */
package com.brabetor.client.risk.multifactor.restitution.byfactor;

import com.brabetor.client.risk.multifactor.restitution.RiskMultiFactorGraphPanel;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.tablemodel.restitution.risk.multifactor.RiskMultiFactorByFactorTableType;

class ByFactorFilterComboModelProvider implements RiskMultiFactorGraphPanel.FilterComboModelProvider {

    private final HierarchyManager hierarchyManager;
    private final MoDescriptionHandler descriptionHandler;

    ByFactorFilterComboModelProvider(HierarchyManager hierarchyManager,
                                     MoDescriptionHandler descriptionHandler) {
        this.hierarchyManager = hierarchyManager;
        this.descriptionHandler = descriptionHandler;
    }

    @Override
    public RiskMultiFactorGraphPanel.FieldComboBoxModel createFilterComboModel(ManagedObject selectedResultMo) {
        if (selectedResultMo == null) {
            return new RiskMultiFactorGraphPanel.FieldComboBoxModel(
                    RiskMultiFactorByFactorTableType.getAllFields(), descriptionHandler, true);
        } else {
            HierarchyManager.Node node = hierarchyManager.findNode(selectedResultMo.getKey());
            // A null node is treated like a child node and so gets all fields, not the restricted
            // set.
            if (node != null && node.getParent() == null) {
                return new RiskMultiFactorGraphPanel.FieldComboBoxModel(
                        RiskMultiFactorByFactorTableType.getRestrictedFields(), descriptionHandler);
            } else {
                return new RiskMultiFactorGraphPanel.FieldComboBoxModel(
                        RiskMultiFactorByFactorTableType.getAllFields(), descriptionHandler, true);
            }
        }
    }
}
