/*
 * Base class for actions that open EditAssociationDialog on the selected portfolio manager
 * associations. Subclasses supply the access and read-only checks, the link field whose values
 * must be distinct across the selection, and the message shown when values repeat. checkEnabled
 * applies these rules both when the PortfolioManagerAssocType selection changes and again when the
 * action fires. It also rewrites the action's name and descriptions to explain a refusal.
 */
package com.brabetor.attrib.client.panels.portfolio.lom.actions;

import com.brabetor.client.components.portfolio.associations.EditAssociationDialog;
import com.brabetor.client.components.portfolio.associations.EditionType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gips.PortfolioAssoc;
import com.brabetor.gips.datalocking.DataLockingManager;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.metamodel.gips.PortfolioManagerAssocType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * Edit action for the association.
 */
public abstract class EditAssociationAction extends CustomAbstractAction {

    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private final MoSet mainMoSet;
    private final Component parent;
    private final EditionType editionType;
    private final String tooltip;
    private final PortfolioAssoc portfolioAssoc;

    /**
     * Together with isRightReadOnly, this gates every enable check; both are evaluated anew on
     * each call to checkEnabled.
     */
    public abstract boolean isAccessible();

    public abstract boolean isRightReadOnly();

    /**
     * Names the field whose Integer values are compared across the selected associations; a
     * repeated value disables the action.
     */
    public abstract LinkField getFieldToCheck();

    public abstract String getSeveralTimesSameFieldMessage();

    protected EditAssociationAction(ImageIcon icon, String tooltip, MoSelectionHandler selectionHandler, MoAccess moAccess, EditionType editionType, MoSet mainMoSet, Component parent, PortfolioAssoc portfolioAssoc) {
        super();

        this.selectionHandler = selectionHandler;
        this.portfolioAssoc = portfolioAssoc;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.mainMoSet = mainMoSet;
        this.parent = parent;
        this.editionType = editionType;
        this.tooltip = tooltip;

        putValue(SMALL_ICON, icon);

        setDescriptionAndName(this.tooltip);

        setEnabled(false);
        this.selectionHandler.addListener(PortfolioManagerAssocType.INSTANCE, new SelectionListener());
    }

    @Override
    public void actionPerformed() {
        displayEdition();
    }

    public void displayEdition() {
        // The selection is checked again at click time, so the dialog is never opened for a
        // selection that checkEnabled rejects.
        ManagedObject[] selectedPortfolioManagerPtfAssocMos = this.selectionHandler.getLastSelectedMos(PortfolioManagerAssocType.INSTANCE);
        if (checkEnabled(selectedPortfolioManagerPtfAssocMos)) {
            ManagedObject assocMo = selectedPortfolioManagerPtfAssocMos[0];
            // The portfolio manager id comes from the first selected association only. All
            // selected associations are still passed to the dialog, with DataLockingManager.NULL
            // as its locking manager.
            final Integer portfolioManagerId = assocMo.get(PortfolioManagerAssocType.PORTFOLIO_MANAGER_ID);
            EditAssociationDialog.initForEdition(portfolioManagerId, //
                    new MoList(selectedPortfolioManagerPtfAssocMos), //
                    this.editionType, //
                    this.mainMoSet, //
                    this.descriptionHandler, //
                    DataLockingManager.NULL, this.parent, this.portfolioAssoc).display();
        }
    }

    private void setDescriptionAndName(String name) {
        // The descriptions get an ellipsis appended; the name does not.
        putValue(LONG_DESCRIPTION, name + "...");
        putValue(SHORT_DESCRIPTION, name + "...");
        putValue(NAME, name);
    }

    /**
     * For example, field values 3, 5, 3 fail at the third association: the tooltip gains the
     * repeat message and the method returns false. Values 3, 5, 7 return true with the plain
     * tooltip restored. A null or empty array returns false.
     */
    private boolean checkEnabled(ManagedObject[] assocMos) {
        if (isAccessible() && !isRightReadOnly()) {
            setDescriptionAndName(this.tooltip);

            if (assocMos == null || assocMos.length == 0) {
                setDescriptionAndName(this.tooltip);

                return false;
            } else {
                List<Integer> found = new ArrayList<>();
                for (ManagedObject assocMo : assocMos) {
                    Integer id = assocMo.get(getFieldToCheck());
                    if (found.contains(id)) {
                        setDescriptionAndName(this.tooltip + " " + getSeveralTimesSameFieldMessage());
                        return false;
                    } else {
                        found.add(id);
                    }
                }

                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Turns single and multiple selection events into checkEnabled calls; a null single selection
     * disables the action directly without running the checks.
     */
    private class SelectionListener implements MoSelectionListener {

        @Override
        public void moSelected(final ManagedObject assocMo) {
            if (assocMo == null) {
                EditAssociationAction.this.setEnabled(false);
            } else {
                EditAssociationAction.this.setEnabled(checkEnabled(new ManagedObject[] { assocMo }));
            }
        }

        @Override
        public void mosSelected(final ManagedObject[] assocMos) {
            EditAssociationAction.this.setEnabled(checkEnabled(assocMos));
        }
    }

}
