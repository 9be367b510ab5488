/*
 * Maps an entity type id to the unit right that governs it and checks that right against the
 * current user's access. updateState must be called before isAllowed has anything to check. Until
 * then, and for any unmapped id, no right is held and isAllowed returns false.
 */
package com.brabetor.attrib.client.panels.workflow.tasklist;

import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.utils.AccessProvider;
import com.brabetor.metamodel.tech.TechUnitRightType;

public class EntityAccessProvider implements AccessProvider {

    private TechUnitRightType.MoTechUnitRight unitRightMo;
    private final MoAccess moAccess;

    public EntityAccessProvider(MoAccess moAccess) {
        this.moAccess = moAccess;
    }

    public Access getAccess() {
        return AccessFactory.init(moAccess, moAccess.getLocale()).accessible(unitRightMo);
    }

    /**
     * Ids 1, 2, 4 and 58 are the only ones mapped to a right; null and every other id clear the
     * field.
     */
    void updateState(Integer entityTypeId) {
        if (entityTypeId == null) {
            unitRightMo = null;
        } else if (entityTypeId.equals(1)) {
            unitRightMo = TechUnitRightType.PORTFOLIO_DATA;
        } else if (entityTypeId.equals(2)) {
            unitRightMo = TechUnitRightType.BENCHMARK_DATA;
        } else if (entityTypeId.equals(4)) {
            unitRightMo = TechUnitRightType.INDEX;
        } else if (entityTypeId.equals(58)) {
            unitRightMo = TechUnitRightType.GIPS_FIRM_DASHBOARD;
        } else {
            unitRightMo = null;
        }
    }

    boolean isAllowed() {
        return unitRightMo != null && getAccess().isAllowed();
    }
}
