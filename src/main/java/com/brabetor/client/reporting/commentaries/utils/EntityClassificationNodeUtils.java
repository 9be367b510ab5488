/*
 * Resolves a selected classification tree node to the entity it stands for. Each node is looked up
 * as the PortfolioClassification record with the same ID, and that record's group and portfolio
 * ids decide both whether the selection is a user-defined group or a portfolio and which id to
 * report.
 */
package com.brabetor.client.reporting.commentaries.utils;

import com.brabetor.client.components.classifications.EntityClassificationType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.segmentation.PortfolioClassificationType;
import com.brabetor.metamodel.typology.TEntityTypeType;

public class EntityClassificationNodeUtils {

    /**
     * @return the entity type id: 43 for a user-defined group node, 1 for a portfolio node
     */
    public static int getSelectedEntityTypeId(ManagedObject entityClassifNodeMo, ReadOnlyMoSet moSet) {
        ManagedObject portfClassifMo = getPortfClassifMo(entityClassifNodeMo, moSet);
        // A node counts as a group only when it has a group id and no portfolio id; every other
        // combination, including both ids null, falls to the portfolio branch.
        if (portfClassifMo.get(PortfolioClassificationType.UD_GROUP_ID) != null && portfClassifMo.get(PortfolioClassificationType.PORTFOLIO_ID) == null) {
            return TEntityTypeType.BUCKET;
        } else {
            return TEntityTypeType.PORTFOLIO;
        }
    }

    /**
     * @return the user-defined group id for a group node, otherwise the portfolio id
     */
    public static Integer getSelectedEntityId(ManagedObject entityClassifNodeMo, ReadOnlyMoSet moSet) {
        ManagedObject portfClassifMo = getPortfClassifMo(entityClassifNodeMo, moSet);
        // Uses the same test as getSelectedEntityTypeId, so the reported type and id agree; a
        // record with both ids null yields null here.
        if (portfClassifMo.get(PortfolioClassificationType.UD_GROUP_ID) != null && portfClassifMo.get(PortfolioClassificationType.PORTFOLIO_ID) == null) {
            return portfClassifMo.get(PortfolioClassificationType.UD_GROUP_ID);
        } else {
            return portfClassifMo.get(PortfolioClassificationType.PORTFOLIO_ID);
        }
    }

    /**
     * @return null if entityClassifNodeMo is null
     */
    public static ManagedObject getPortfClassifMo(ManagedObject entityClassifNodeMo, ReadOnlyMoSet moSet) {
        if (entityClassifNodeMo == null) return null;
        // The node's ID doubles as the key of its PortfolioClassification record.
        Key key = KeyBuilder.createSingle(PortfolioClassificationType.INSTANCE, entityClassifNodeMo.get(EntityClassificationType.ID));
        return moSet.getMo(key);
    }

    /**
     * @return false if entityClassifNodeMo is null
     */
    public static boolean isPortfolio(ManagedObject entityClassifNodeMo, MoSet moSet) {
        // The null guard matters because getSelectedEntityTypeId dereferences the record it
        // resolves without checking it.
        if (entityClassifNodeMo == null) return false;
        return TEntityTypeType.PORTFOLIO == getSelectedEntityTypeId(entityClassifNodeMo, moSet);
    }

}
