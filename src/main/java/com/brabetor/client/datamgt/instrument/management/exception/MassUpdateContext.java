/*
 * Holds one mass-update search: the entity chosen as perimeter, the search date, the ids of
 * portfolios in that perimeter and the fund-in-fund flag, plus the instruments picked afterwards.
 * Only the selected instruments can change after construction. The entity's type id is mapped to
 * an EntitySelectionMode, and that mode drives both getKey and isSelectionEnable.
 */
package com.brabetor.client.datamgt.instrument.management.exception;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.typology.utils.Entity;

import java.util.Date;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the search parameters and the selected instruments of a mass update.
 */
class MassUpdateContext {
    private final Date searchDate;
    private final Set<Integer> portfolioInPerimeterMos;
    private final Entity selectedEntity;
    /**
     * Starts as an empty list, so the getter returns an empty list rather than null before any
     * selection is stored.
     */
    private MoList selectedInstrument = new MoList();
    private final Boolean activateFundinFund;

    MassUpdateContext(Entity selectedEntity,
                      Date searchDate,
                      Set<Integer> portfolioInPerimeterMos,
                      Boolean activateFundinFund) {
        this.selectedEntity = selectedEntity;
        this.searchDate = searchDate;
        this.portfolioInPerimeterMos = portfolioInPerimeterMos;
        this.activateFundinFund = activateFundinFund;

    }

    /**
     * A type id of -1 means no entity, giving an empty result. Otherwise the key pairs the object
     * type of the mapped mode with the entity id. For example, a PORTFOLIO type id yields a single
     * key on the PORTFOLIO mode's object type.
     */
    public Optional<Key> getKey() {
        final EntitySelectionMode entitySelectionMode = getEntityModeSelection();
        final int entityTypeId = selectedEntity.getEntityTypeId();
        if (entityTypeId == -1) {
            return Optional.empty();
        }
        return Optional.of(KeyBuilder.createSingle(entitySelectionMode.getObjectType(), selectedEntity.getEntityId()));
    }

    Date getSearchDate() {
        return searchDate;
    }

    @NotNull
    EntitySelectionMode getEntityModeSelection() {
        final EntitySelectionMode entitySelectionMode;
        // Type ids PORTFOLIO, PORTFOLIO_GROUP and THIRD_PARTY map to portfolio, portfolio lot and
        // third party. Any other id, UNDEFINED included, falls back to EMPTY.
        switch (selectedEntity.getEntityTypeId()) {
            case TEntityTypeType.PORTFOLIO:
                entitySelectionMode = EntitySelectionMode.PORTFOLIO;
                break;
            case TEntityTypeType.PORTFOLIO_GROUP:
                entitySelectionMode = EntitySelectionMode.PORTFOLIO_LOT;
                break;
            case TEntityTypeType.THIRD_PARTY:
                entitySelectionMode = EntitySelectionMode.THIRD_PARTY;
                break;
            default:
                entitySelectionMode = EntitySelectionMode.EMPTY;
                break;
        }
        return entitySelectionMode;
    }

    /**
     * True only when the type id maps to EMPTY, that is, when it is neither a portfolio, a
     * portfolio group nor a third party.
     */
    boolean isSelectionEnable() {
        return this.getEntityModeSelection() == EntitySelectionMode.EMPTY;
    }

    void setSelectedInstrument(MoList selectedInstrument) {
        this.selectedInstrument = selectedInstrument;
    }

    MoList getSelectedInstrument() {
        return selectedInstrument;
    }

    Set<Integer> getPortfolioInPerimeterMos() {
        return portfolioInPerimeterMos;
    }

    /**
     * Returned boxed exactly as passed to the constructor, so a caller that unboxes it must expect
     * null if null was given.
     */
    Boolean getActivateFundinFund() {
        return activateFundinFund;
    }

}
