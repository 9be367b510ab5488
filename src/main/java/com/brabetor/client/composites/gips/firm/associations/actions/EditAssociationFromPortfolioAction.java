/*
 * Edits firm–portfolio associations from the portfolio side, specialising the shared edit action
 * so that a selection may not contain the same firm twice. Three static factories build the full
 * edit, begin-date and end-date variants, which differ only in icon, label and EditionType. Unlike
 * the firm-side variant, both access and read-only status are read from the firm dashboard right
 * through MoAccess.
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
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;

import javax.swing.ImageIcon;

public class EditAssociationFromPortfolioAction extends EditAssociationAction {
    /**
     * Both flags are read once from the firm dashboard right, so later rights changes are not
     * reflected.
     */
    private final boolean isAccessible;
    private final boolean isRightReadOnly;
    
    public static EditAssociationFromPortfolioAction initForBeginAndEndDates(MoSelectionHandler selectionHandler, MoAccess moAccess,
            MoSet mainMoSet, DataLockingManager dataLockingManager, Component parent) {
        return new EditAssociationFromPortfolioAction(IconsResource.getImageIcon("button-edit"), ATRResource.getString("button.Edit"), 
                selectionHandler, moAccess, EditionType.BOTH, mainMoSet, dataLockingManager, parent);
    }
    
    public static EditAssociationFromPortfolioAction initForBeginDate(MoSelectionHandler selectionHandler, MoAccess moAccess,
            MoSet mainMoSet, DataLockingManager dataLockingManager, Component parent) {
        return new EditAssociationFromPortfolioAction(IconsResource.getImageIcon("beginDate"), ATRResource.getString("edit.begin.date"), 
                selectionHandler, moAccess, EditionType.BEGIN_DATE, mainMoSet, dataLockingManager, parent);
    }
    
    public static EditAssociationFromPortfolioAction initForEndDate(MoSelectionHandler selectionHandler, MoAccess moAccess,
            MoSet mainMoSet, DataLockingManager dataLockingManager, Component parent) {
        return new EditAssociationFromPortfolioAction(IconsResource.getImageIcon("endDate"), ATRResource.getString("edit.end.date"), 
                selectionHandler, moAccess, EditionType.END_DATE, mainMoSet, dataLockingManager, parent);
    }
    
    /**
     * Private, so instances come only through the three factories.
     */
    private EditAssociationFromPortfolioAction(ImageIcon icon, String tooltip, MoSelectionHandler selectionHandler,
            MoAccess moAccess, EditionType editionType, MoSet mainMoSet, DataLockingManager dataLockingManager, Component parent) {
        super(icon, tooltip, selectionHandler, moAccess, editionType, mainMoSet, dataLockingManager, parent);
        this.isAccessible = moAccess.isAccessible(TechUnitRightType.GIPS_FIRM_DASHBOARD);
        this.isRightReadOnly = moAccess.isRightReadOnly(TechUnitRightType.GIPS_FIRM_DASHBOARD);
    }
    
    /**
     * Feeds the first check in checkEnabled; when false, editing is refused before the selection
     * is inspected.
     */
    @Override
    boolean isAccessible() {
        return isAccessible;
    }
    
    @Override
    boolean isRightReadOnly() {
        return isRightReadOnly;
    }
    
    /**
     * Firm ID is the value that must not repeat among the selected associations; a repeat disables
     * the action and shows the several-times-same-firm message.
     */
    @Override
    public LinkField getFieldToCheck() {
        return GipsFirmAssocType.FIRM_ID;
    }

    @Override
    public String getSeveralTimesSameFieldMessage() {
        return ATRResource.getString("severalTimesSameFirm");
    }

}
