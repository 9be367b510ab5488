/*
 * Edits firm–portfolio associations from the firm side, specialising the shared edit action so
 * that a selection may not contain the same portfolio twice. Three static factories build the full
 * edit, begin-date and end-date variants, each pairing an icon and label with an EditionType.
 * Read-only status comes from the factory caller rather than from MoAccess.
 */
package com.brabetor.client.composites.gips.firm.associations.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.associations.EditionType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gips.datalocking.DataLockingManager;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;

import javax.swing.ImageIcon;

public class EditAssociationFromFirmAction extends EditAssociationAction {
    /**
     * Returned unchanged by isRightReadOnly, so it alone decides the rights part of checkEnabled.
     */
    private final boolean isRightReadOnly;
    
    public static EditAssociationFromFirmAction initForBeginAndEndDates(MoSelectionHandler selectionHandler, MoAccess moAccess,
            MoSet mainMoSet, DataLockingManager dataLockingManager, boolean isRightReadOnly, Component parent) {
        return new EditAssociationFromFirmAction(IconsResource.getImageIcon("button-edit"), ATRResource.getString("button.Edit"), 
                selectionHandler, moAccess, EditionType.BOTH, mainMoSet, dataLockingManager, isRightReadOnly, parent);
    }
    
    public static EditAssociationFromFirmAction initForBeginDate(MoSelectionHandler selectionHandler, MoAccess moAccess,
            MoSet mainMoSet, DataLockingManager dataLockingManager, boolean isRightReadOnly, Component parent) {
        return new EditAssociationFromFirmAction(IconsResource.getImageIcon("beginDate"), ATRResource.getString("edit.begin.date"), 
                selectionHandler, moAccess, EditionType.BEGIN_DATE, mainMoSet, dataLockingManager, isRightReadOnly, parent);
    }
    
    public static EditAssociationFromFirmAction initForEndDate(MoSelectionHandler selectionHandler, MoAccess moAccess,
            MoSet mainMoSet, DataLockingManager dataLockingManager, boolean isRightReadOnly, Component parent) {
        return new EditAssociationFromFirmAction(IconsResource.getImageIcon("endDate"), ATRResource.getString("edit.end.date"), 
                selectionHandler, moAccess, EditionType.END_DATE, mainMoSet, dataLockingManager, isRightReadOnly, parent);
    }
    
    /**
     * Private, so instances come only through the three factories, which keep icon, label and
     * edition type consistent.
     */
    private EditAssociationFromFirmAction(ImageIcon icon, String tooltip, MoSelectionHandler selectionHandler,
            MoAccess moAccess, EditionType editionType, MoSet mainMoSet, DataLockingManager dataLockingManager,
            boolean isRightReadOnly, Component parent) {
        super(icon, tooltip, selectionHandler, moAccess, editionType, mainMoSet, dataLockingManager, parent);
        this.isRightReadOnly = isRightReadOnly;
    }
    
    /**
     * Always true, so the rights check in checkEnabled rests only on the read-only flag.
     */
    @Override
    boolean isAccessible() {
        // On ne checke pas l'accès
        return true;
    }
    
    @Override
    boolean isRightReadOnly() {
        return isRightReadOnly;
    }
    
    /**
     * Portfolio ID is the value that must not repeat among the selected associations; a repeat
     * disables the action and shows the message below.
     */
    @Override
    public LinkField getFieldToCheck() {
        return GipsFirmAssocType.PORTFOLIO_ID;
    }

    /**
     * Appended after the tooltip when checkEnabled finds the same portfolio ID twice.
     */
    @Override
    public String getSeveralTimesSameFieldMessage() {
        return ATRResource.getString("severalTimesSamePortfolio");
    }

}
