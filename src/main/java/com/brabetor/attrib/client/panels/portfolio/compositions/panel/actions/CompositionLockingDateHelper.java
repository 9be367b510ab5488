/*
 * Decides whether a composition action may run for the portfolio composition row currently
 * selected, and keeps that action's label in step with the row's lock state. setEnabled combines
 * the user's composite composition right, a lock check on one date of the selected row through a
 * DataLockingContext, a RestrictedAccessManager check and a leaf test on the parent composite. The
 * last selected composition is cached in portfCompoMo each time specificallyEnabled runs.
 * getDateToCheck reads from that cache, so it must be called after the cache is filled.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.panel.actions;

import com.brabetor.attrib.client.panels.portfolio.compositions.DataLockingContext;
import com.brabetor.attrib.client.panels.portfolio.compositions.DisclosureUtils;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.util.Date;

import javax.swing.AbstractAction;

class CompositionLockingDateHelper {

    private final DataLockingContext dataLockingContext;
    private final MoSelectionHandler selectionHandler;
    private final MoAccess moAccess;
    private final AbstractAction action;
    private final MoSet mainMoSet;
    private final DateResource dateResource;
    /**
     * Last selected composition, refreshed by specificallyEnabled and replaceable through
     * setPortfCompoMo; it is null when nothing was selected at the last check.
     */
    private ManagedObject portfCompoMo;

    CompositionLockingDateHelper(MoSelectionHandler selectionHandler, MoSet mainMoSet, MoAccess moAccess, AbstractAction action,
                                 DateResource dateResource) {
        this.selectionHandler = selectionHandler;
        this.moAccess = moAccess;
        this.action = action;
        this.mainMoSet = mainMoSet;
        this.dateResource = dateResource;
        // The locking context resolves the portfolio lazily: each query returns the PARENT_PTF_ID
        // of the current selection, or null when no composition is selected.
        this.dataLockingContext = new DataLockingContext(() -> {
            final ManagedObject portfCompositionMo = selectionHandler.getLastSelectedMo(PortfolioHierarchyCompositionType.INSTANCE);
            if (portfCompositionMo != null) {
                return portfCompositionMo.get(PortfolioHierarchyCompositionType.PARENT_PTF_ID);
            }
            return null;
        }, true, moAccess);
    }

    void setEnabled(DateField dateField, ManagedObject portfCompoMo) {
        final boolean isAccessible = moAccess.isAccessible(TechUnitRightType.GIPS_COMPOSITE_COMPOSITION);
        final boolean isRightReadOnly = moAccess.isRightReadOnly(TechUnitRightType.GIPS_COMPOSITE_COMPOSITION);
        // The && chain short-circuits left to right. When the right is missing or read-only, or
        // portfCompoMo is null, specificallyEnabled is never called, so the cached row and the
        // action label keep their previous values.
        action.setEnabled(isAccessible && !isRightReadOnly && portfCompoMo != null && specificallyEnabled(dateField) && isCompositeLeaf(portfCompoMo));
    }

    private boolean specificallyEnabled(DateField dateField) {
        // Re-reads the selection from the handler instead of using the row passed to setEnabled.
        portfCompoMo = selectionHandler.getLastSelectedMo(PortfolioHierarchyCompositionType.INSTANCE);
        if (portfCompoMo == null) {
            dateResource.setDescriptionAndName(false);
            return false;
        }
        final boolean isLocked = dataLockingContext.isLockedDate(getDateToCheck(portfCompoMo, dateField));
        // The label gets the locked suffix whenever the date is locked, even if the action ends up
        // disabled for another reason such as restriction.
        dateResource.setDescriptionAndName(isLocked);
        final boolean isRestricted = RestrictedAccessManager.isRestricted(portfCompoMo, mainMoSet);
        return !isLocked && !isRestricted;
    }

    private boolean isCompositeLeaf(final ManagedObject portfCompoMo) {
        // A composite is a leaf when no GipsComposite in mainMoSet names it as
        // PARENT_COMPOSITE_PORTF_ID. For example, a row with parent 42 is refused if any composite
        // has parent composite portfolio 42.
        return !mainMoSet.hasObjects(GipsCompositeType.INSTANCE, GipsCompositeType.PARENT_COMPOSITE_PORTF_ID, portfCompoMo.get(PortfolioHierarchyCompositionType.PARENT_PTF_ID));
    }

    void resetMoSet(final Integer compositeId) {
        // Delegates to DisclosureUtils with the composite id, mainMoSet and moAccess.
        DisclosureUtils.loadDisclosureFor(compositeId, mainMoSet, moAccess);
    }

    /**
     * Reads the field from the cached portfCompoMo rather than from the parameter; subclasses may
     * override this to shift or choose the date.
     */
    Date getDateToCheck(final ManagedObject portfCompoMo, DateField dateField) {
        return this.portfCompoMo.get(dateField);
    }

    DataLockingContext getDataLockingContext() {
        return dataLockingContext;
    }

    ManagedObject getPortfCompoMo() {
        return portfCompoMo;
    }

    void setPortfCompoMo(ManagedObject portfCompoMo) {
        this.portfCompoMo = portfCompoMo;
    }
}
