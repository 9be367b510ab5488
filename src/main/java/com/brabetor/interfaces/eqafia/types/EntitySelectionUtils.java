/*
 * Translates between SelectedEntities, which stores its selection mode as an int, and the
 * EntitySelection enum, using the enum's ordinal as that int.
 */
package com.brabetor.interfaces.eqafia.types;

import com.brabetor.interfaces.common.types.EntitySelection;
import com.brabetor.metamodel.portfolio.PortfolioType;

public class EntitySelectionUtils  {

    /**
     * Indexes the enum by the stored int, so a value outside 0 to values().length-1 throws
     * ArrayIndexOutOfBoundsException, and reordering the enum constants changes what every stored
     * int means.
     */
    public static EntitySelection getMode(SelectedEntities entities) {
        return EntitySelection.values()[entities.getEntitySelection()];
    }

    public static boolean isPortfolioGroup(SelectedEntities entities) {
        return entities.getEntitySelection() == EntitySelection.PTF_GROUP.ordinal();
    }

    public static SelectedEntities getSelectedEntity(int portfolioId, boolean portfolioLot, int configurationId) {

        SelectedEntities entities;
        // The all-portfolios id is tested first, so it yields ALL even when portfolioLot is true;
        // otherwise the lot flag chooses PTF_GROUP over PTF.
        if (portfolioId == PortfolioType.ALL_PORTFOLIOS_ID.intValue()) {
            entities = new SelectedEntities(EntitySelection.ALL.ordinal(), portfolioId, configurationId);
        } else if (portfolioLot) {
            entities = new SelectedEntities(EntitySelection.PTF_GROUP.ordinal(), portfolioId, configurationId);
        } else {
            entities = new SelectedEntities(EntitySelection.PTF.ordinal(), portfolioId, configurationId);
        }
        return entities;
    }
}
