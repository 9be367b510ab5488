/*
 * Keeps an alert label in step with the selection of firm association records. It shows a locking
 * warning when a selected association falls under its firm's locking date, and clears the label
 * otherwise. An association counts as locked when its firm has a locking date and the
 * association's begin date is null or reported locked by the firm's EntityLockingDate. A single
 * selection is passed straight to the warning logic. A multiple selection clears the label first,
 * then raises the warning for each locked association in turn.
 */
package com.brabetor.client.composites.gips.firm.associations.listeners;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gips.datalocking.DataLockingManager;
import com.brabetor.gips.datalocking.EntityLockingDate;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.resources.IconsResource;

import java.util.Date;

public class LockingDateAlertSelectionListener implements MoSelectionListener
{
    private final AlertLabel lockingDateAlertLabel;
    private final DataLockingManager dataLockingManager;

    public LockingDateAlertSelectionListener(AlertLabel lockingDateAlertLabel,
                                             DataLockingManager dataLockingManager)
    {
        this.lockingDateAlertLabel = lockingDateAlertLabel;
        this.dataLockingManager = dataLockingManager;
    }

    public void moSelected(ManagedObject assocMo)
    {
        if (assocMo == null)
        {
            // A null selection means nothing is selected, so any previous warning is removed.
            this.lockingDateAlertLabel.clear();
            return;
        }
        warnLockingDate(assocMo);
    }

    @Override
    public void mosSelected(ManagedObject[] assocMos)
    {
        if (assocMos == null || assocMos.length == 0)
        {
            this.lockingDateAlertLabel.clear();
        }
        else
        {
            // Clearing first ensures a warning from an earlier selection does not persist when
            // none of the newly selected associations is locked.
            this.lockingDateAlertLabel.clear();
            // if at least one association is locked, display alert
            for (ManagedObject assocMo : assocMos)
            {
                // warnLockingDate is called only for locked associations, so unlocked ones in the
                // same selection never clear a warning raised by a locked one.
                if (isAssocLocked(assocMo))
                {
                    warnLockingDate(assocMo);
                }
            }
        }
    }

    private void warnLockingDate(ManagedObject assocMo)
    {
        EntityLockingDate lockingDate = this.dataLockingManager.getFirmEntityLockingDate(assocMo.get(GipsFirmAssocType.FIRM_ID));

        // A firm with no locking-date entry cannot lock anything, so the label is cleared.
        if (lockingDate == null)
        {
            this.lockingDateAlertLabel.clear();
        }
        else if (isAssocLocked(assocMo))
        {
            // The message names the locked entity and shows its locking date in localised form,
            // with the closed icon.
            this.lockingDateAlertLabel.warning(ATRResource.getMessage("association.before.firm.locking.date",
                                                                      lockingDate.getEntityName(),
                                                                      DateUtils.formatLocalised(lockingDate.getDate())),
                                               IconsResource.getImageIcon("closed"));
        }
        else
        {
            this.lockingDateAlertLabel.clear();
        }
    }

    /**
     * @param selectedAssocMo association to check
     * @return true if the association begins within the locked period of its firm
     */
    private boolean isAssocLocked(ManagedObject selectedAssocMo)
    {
        Integer firmId = selectedAssocMo.get(GipsFirmAssocType.FIRM_ID);
        // The locking date is looked up per firm, so associations of different firms in one
        // selection are judged against their own firm's date.
        EntityLockingDate firmEntityLockingDate = this.dataLockingManager.getFirmEntityLockingDate(firmId);
        Date lockingDate = firmEntityLockingDate.getDate();

        // Without a locking date nothing is locked, and the begin date is not even read.
        if (lockingDate != null)
        {
            Date beginDate = selectedAssocMo.get(GipsFirmAssocType.BEGIN_DATE);
            // a null value starts from the beginning of ages -> always locked
            if (beginDate == null || firmEntityLockingDate.isLocked(beginDate))
            {
                return true;
            }
        }
        // Reached when there is no locking date, or when the begin date is set and lies outside
        // the locked period.
        return false;
    }
}
