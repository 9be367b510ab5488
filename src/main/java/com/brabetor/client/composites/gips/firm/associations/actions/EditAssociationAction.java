/*
 * Provides the shared base for actions that edit existing firm–portfolio associations. Subclasses
 * supply the rights checks, the linked ID that must not repeat in a selection, and the message
 * shown when it does. A listener registered on the selection handler calls checkEnabled for every
 * association selection. checkEnabled both returns whether editing is allowed and rewrites the
 * action's name and tooltips to explain a refusal. displayEdition repeats the same check on the
 * handler's current selection before opening the dialog.
 */
package com.brabetor.client.composites.gips.firm.associations.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.associations.EditAssociationDialog;
import com.brabetor.client.components.portfolio.associations.EditionType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gips.GipsFirmPortfolioAssoc;
import com.brabetor.gips.datalocking.DataLockingManager;
import com.brabetor.gips.datalocking.EntityLockingDate;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.metamodel.gips.GipsFirmAssocType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.ImageIcon;

abstract class EditAssociationAction extends CustomAbstractAction {
    private final MoSelectionHandler selectionHandler;
    private final DataLockingManager dataLockingManager;
    private final MoDescriptionHandler descriptionHandler;
    private final MoSet mainMoSet;
    private final Component parent;
    
    /**
     * Selects which dates the dialog edits and, through getDateFieldToCheck, which date is tested
     * against the firm's locking date.
     */
    private final EditionType editionType;
    /**
     * Kept unchanged so each check can rebuild the name and tooltips from it, appending a reason
     * only when editing is refused.
     */
    private final String tooltip;

    abstract boolean isAccessible();
    abstract boolean isRightReadOnly();
    abstract LinkField getFieldToCheck();
    abstract String getSeveralTimesSameFieldMessage();

    EditAssociationAction(ImageIcon icon, String tooltip, MoSelectionHandler selectionHandler, MoAccess moAccess,
            EditionType editionType, MoSet mainMoSet, DataLockingManager dataLockingManager, Component parent) {
        this.selectionHandler = selectionHandler;
        this.dataLockingManager = dataLockingManager;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.mainMoSet = mainMoSet;
        this.parent = parent;
        
        this.editionType = editionType;
        this.tooltip = tooltip;
        this.putValue(SMALL_ICON, icon);
        setDescriptionAndName(this.tooltip);
        this.setEnabled(false);
        
        selectionHandler.addListener(GipsFirmAssocType.INSTANCE, new LockigDateSelectionListener());
    }

    public void actionPerformed() {
        displayEdition();
    }
    
    /**
     * The firm ID passed to the dialog is taken from the first selected association only.
     */
    public void displayEdition() {
        ManagedObject[] selectedFirmPtfAssocMos = selectionHandler.getLastSelectedMos(GipsFirmAssocType.INSTANCE);
        if (checkEnabled(selectedFirmPtfAssocMos)) {
            ManagedObject assocMo = selectedFirmPtfAssocMos[0];
            Integer firmId = assocMo.get(GipsFirmAssocType.FIRM_ID);
            EditAssociationDialog.initForEdition(firmId, new MoList(selectedFirmPtfAssocMos), editionType,
                    mainMoSet, descriptionHandler, dataLockingManager, parent, new GipsFirmPortfolioAssoc()).display();
        }
    }
    
    private void setDescriptionAndName(String name) {
        putValue(LONG_DESCRIPTION, name + "...");
        putValue(SHORT_DESCRIPTION, name + "...");
        putValue(NAME, name);
    }

    /**
     * Checks run in order: rights first, then a non-empty selection, then for each association the
     * excluded portfolio id, a repeated linked ID, and the firm's locking date. The first failure
     * returns false. For example, on the firm side, associations with portfolio IDs 7, 9, 7: 7 and
     * 9 pass, and the third hits the duplicate, so the label becomes the tooltip plus the
     * several-times message.
     */
    private boolean checkEnabled(ManagedObject[] assocMos) {
        if (!isAccessible() || isRightReadOnly()) return false;
        // Resets the label to the plain tooltip so that a reason left by an earlier selection does
        // not stay visible.
        setDescriptionAndName(tooltip);

        if (assocMos == null || assocMos.length == 0) {
            setDescriptionAndName(tooltip);
            return false;
        }

        List<Integer> found = new ArrayList<Integer>();
        for (ManagedObject assocMo : assocMos) {
            // Les associations au portfolio d'id -500 ne sont pas éditables
            if (IntegerUtils.equals(Integer.valueOf(-500), assocMo.get(GipsFirmAssocType.PORTFOLIO_ID)))
                return false;
            // On ne peut pas éditer si le même portfolio ou la même firme apparaît plusieurs fois dans la sélection
            Integer id = assocMo.get(getFieldToCheck());
            if (found.contains(id)) {
                setDescriptionAndName(tooltip + " " + getSeveralTimesSameFieldMessage());
                return false;
            } else {
                Integer firmId = assocMo.get(GipsFirmAssocType.FIRM_ID);
                // Each association's date is tested against the locking date of its own firm, so a
                // selection spanning several firms checks each one separately.
                Date dateToCheck = assocMo.get(getDateFieldToCheck(editionType));
                EntityLockingDate entityLockingDate = dataLockingManager.getFirmEntityLockingDate(firmId);
                Date lockingDate = entityLockingDate.getDate();
                // When locked, the label gets the firm entity name and the localised locking date
                // appended in parentheses.
                if (isLocked(firmId, dateToCheck, lockingDate)) {
                    // @i18n: message de tooltip
                    setDescriptionAndName(tooltip + " (" +
                            ATRResource.getMessage("association.before.firm.locking.date",
                                    new Object[]{entityLockingDate.getEntityName(), DateUtils.formatLocalised(lockingDate)})
                            + ")");
                    return false;
                }
                found.add(id);
            }
        }
        return true;
    }

    /**
     * BOTH is treated like BEGIN_DATE here, so combined edits are tested on the begin date.
     */
    private DateField getDateFieldToCheck(EditionType editionType) {
        if (editionType == EditionType.END_DATE)
            return GipsFirmAssocType.END_DATE;
        else
            return GipsFirmAssocType.BEGIN_DATE;
    }
    
    /**
     * Without a locking date nothing counts as locked. Otherwise, for BEGIN_DATE or BOTH a missing
     * begin date also counts as locked, while for END_DATE the date, possibly null, goes to
     * isLocked as it is.
     */
    private boolean isLocked(Integer firmId, Date dateToCheck, Date lockingDate) {
        if (lockingDate == null)
            return false;
        // si c'est la date début ou les deux on ne peut pas éditer si la date de début est locked ou si elle est vide
        if (editionType == EditionType.BEGIN_DATE || editionType == EditionType.BOTH) {
            return (dateToCheck == null || dataLockingManager.getFirmEntityLockingDate(firmId).isLocked(dateToCheck));
        } else {
            return dataLockingManager.getFirmEntityLockingDate(firmId).isLocked(dateToCheck);
        }
    }
    
    /**
     * A null single selection disables the action directly, while checkEnabled handles null or
     * empty arrays itself.
     */
    private class LockigDateSelectionListener implements MoSelectionListener {
        @Override
        public void moSelected(ManagedObject assocMo) {
            if (assocMo == null) {
                setEnabled(false);
            } else {
                setEnabled(checkEnabled(new ManagedObject[] { assocMo }));
            }
        }

        @Override
        public void mosSelected(ManagedObject[] assocMos) {
            setEnabled(checkEnabled(assocMos));
        }
    }

}
