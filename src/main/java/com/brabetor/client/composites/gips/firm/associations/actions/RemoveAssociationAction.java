package com.brabetor.client.composites.gips.firm.associations.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gips.datalocking.DataLockingManager;
import com.brabetor.gips.datalocking.EntityLockingDate;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.util.Date;

/**
 * Swing action that deletes the selected firm/portfolio associations from the main MoSet, enabled
 * only when rights allow it and no selected association begins inside its firm's locked period.
 */
public class RemoveAssociationAction extends CustomAbstractAction
{
    private final JMoTable availablePtfTable;
    private final MoSet mainMoSet;
    private final MoSelectionHandler selectionHandler;
    private final DataLockingManager dataLockingManager;
    private final boolean isRightReadOnly;
    // tells if opened from portfolio or from firm
    private final EditionSource editionSource;
    private final boolean isAccessible;

    /**
     * @param selectionHandler to be notified of the selected entity mos
     * @param mainMoSet to get the mos possibly to delete ref to
     * @param dataLockingManager to manager data locking dates
     * @param moAccess to know the rights on the firm dashboard
     * @return an instance opened from portfolio
     */
    public static RemoveAssociationAction initFromPortfolio(MoSelectionHandler selectionHandler,
                                                            MoSet mainMoSet,
                                                            DataLockingManager dataLockingManager,
                                                            MoAccess moAccess)
    {
        // From the portfolio side there is no available-portfolio table, so it is null here and
        // actionPerformed never refreshes it.
        return new RemoveAssociationAction(selectionHandler, null, mainMoSet, dataLockingManager, moAccess, false, EditionSource.PORTFOLIO);
    }

    /**
     * @param selectionHandler to be notified of the selected entity mos
     * @param availablePtfTable refreshed after a removal
     * @param mainMoSet to get the mos possibly to delete ref to
     * @param dataLockingManager to manager data locking dates
     * @param moAccess access to the data
     * @param isRightReadOnly telling if it is readonly access
     * @return an instance opened from firm side
     */
    public static RemoveAssociationAction initFromFirm(MoSelectionHandler selectionHandler,
                                                       JMoTable availablePtfTable,
                                                       MoSet mainMoSet,
                                                       DataLockingManager dataLockingManager,
                                                       MoAccess moAccess,
                                                       boolean isRightReadOnly)
    {
        // From the firm side the read-only flag is taken as given and the action is always treated
        // as accessible.
        return new RemoveAssociationAction(selectionHandler, availablePtfTable, mainMoSet, dataLockingManager, moAccess, isRightReadOnly, EditionSource.FIRM);
    }

    private RemoveAssociationAction(MoSelectionHandler selectionHandler,
                                    JMoTable availablePtfTable,
                                    MoSet mainMoSet,
                                    DataLockingManager dataLockingManager,
                                    MoAccess moAccess,
                                    boolean isRightReadOnly,
                                    EditionSource editionSource)
    {
        super();
        this.availablePtfTable = availablePtfTable;
        this.mainMoSet = mainMoSet;
        this.selectionHandler = selectionHandler;
        this.dataLockingManager = dataLockingManager;
        this.editionSource = editionSource;

        this.putValue(SMALL_ICON, IconsResource.getImageIcon("button-delete"));
        setDescriptionAndName(ATRResource.getString("button.Remove"));
        // Rights are read from the firm dashboard unit only when opened from a portfolio; the firm
        // side relies on the caller's isRightReadOnly.
        if (EditionSource.PORTFOLIO == editionSource)
        {
            this.isAccessible = moAccess.isAccessible(TechUnitRightType.GIPS_FIRM_DASHBOARD);
            this.isRightReadOnly = moAccess.isRightReadOnly(TechUnitRightType.GIPS_FIRM_DASHBOARD);
        }
        else
        {
            this.isAccessible = true;
            this.isRightReadOnly = isRightReadOnly;
        }
        // Disabled until the selection listener reports a deletable selection, so nothing can be
        // removed before anything is selected.
        this.setEnabled(false);
        // The listener recomputes enabled state and the tooltip text on every association
        // selection change.
        selectionHandler.addListener(GipsFirmAssocType.INSTANCE,
                                     new LockingDateSelectionListener());
    }

    /**
     * remove from mainMoSet the mo reference
     */
    public void actionPerformed()
    {
        // Works on the last selection reported for association objects, which may hold several
        // mos.
        ManagedObject[] ptfMos = selectionHandler.getLastSelectedMos(GipsFirmAssocType.INSTANCE);

        for (ManagedObject ptfMo : ptfMos)
        {
            // Keys absent from the main set are skipped, so deleting an already removed or never
            // loaded association does nothing.
            if (this.mainMoSet.contains(ptfMo.getKey()))
            {
                this.mainMoSet.delete(ptfMo.getKey());
            }
        }
        // Only the firm side has an available-portfolio table; calling refresh from the portfolio
        // side would hit a null table.
        if (EditionSource.FIRM == this.editionSource)
        {
            this.availablePtfTable.refresh();
        }
    }

    /**
     * redefine description to notify if locked
     *
     * @param name new name
     */
    private void setDescriptionAndName(String name)
    {
        // Name and both descriptions are kept identical so the lock reason shows as label and
        // tooltip alike.
        this.putValue(LONG_DESCRIPTION, name);
        this.putValue(SHORT_DESCRIPTION, name);
        this.putValue(NAME, name);
    }

    /**
     * Recomputes enabled state whenever associations are selected and rewrites the action text
     * with the lock reason when removal is refused.
     */
    private class LockingDateSelectionListener implements MoSelectionListener
    {
        /**
         * {@inheritDoc}
         */
        public void moSelected(ManagedObject assocMo)
        {
            // A null selection always disables the action without touching the description.
            if (assocMo == null)
            {
                RemoveAssociationAction.this.setEnabled(false);
            }
            else
            {
                RemoveAssociationAction.this.setEnabled(isAccessible && !isRightReadOnly && checkEnabled(new ManagedObject[] {assocMo}));
            }
        }

        public void mosSelected(ManagedObject[] assocMos)
        {
            // checkEnabled runs after the rights test and is skipped when rights fail, so the
            // description can keep text from an earlier selection.
            RemoveAssociationAction.this.setEnabled(isAccessible && !isRightReadOnly && checkEnabled(assocMos));
        }

        /**
         * to know if the action is usable or not
         *
         * @param assocMos mos for which we check if deletable or not
         * @return true if we enable delete, false otherwise
         */
        private boolean checkEnabled(ManagedObject[] assocMos)
        {
            // Resets to the plain label first so a lock message from a previous selection does not
            // linger.
            setDescriptionAndName(ATRResource.getString("button.Remove"));
            if (assocMos != null && assocMos.length != 0)
            {
                // The whole selection is refused as soon as one association is not removable.
                for (ManagedObject assocMo : assocMos)
                {
                    // from the firm side, an association with portfolio id -500 cannot be removed
                    if (EditionSource.FIRM == editionSource && IntegerUtils.equals(Integer.valueOf(-500),
                                                                                   assocMo.get(GipsFirmAssocType.PORTFOLIO_ID)))
                    {
                        return false;
                    }
                    Integer firmId = assocMo.get(GipsFirmAssocType.FIRM_ID);
                    EntityLockingDate entityLockingDate = dataLockingManager.getFirmEntityLockingDate(firmId);
                    Date lockingDate = entityLockingDate.getDate();
                    // A null locking date means the firm has no locked period, so its associations
                    // stay removable.
                    if (lockingDate != null)
                    {
                        Date beginDate = assocMo.get(GipsFirmAssocType.BEGIN_DATE);
                        // if a date is locked, an association with a null begin date or a begin date in the locked period cannot be deleted
                        if (beginDate == null || dataLockingManager.getFirmEntityLockingDate(firmId).isLocked(beginDate))
                        {
                            // The refusal reason names the locking entity and the localised
                            // locking date next to the Remove label.
                            setDescriptionAndName(ATRResource.getString("button.Remove") + " (" + ATRResource.getMessage("association.before.firm.locking.date",
                                                                                                                         entityLockingDate.getEntityName(),
                                                                                                                         DateUtils.formatLocalised(lockingDate)) + ")");
                            return false;
                        }
                    }
                }
                return true;
            }
            // empty selection: plain "remove" description
            setDescriptionAndName(ATRResource.getString("button.Remove"));
            return false;
        }
    }
}
