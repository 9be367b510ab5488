/*
 * Opens the composition dialog in edit mode for exactly one selected portfolio hierarchy
 * composition line. The selection listener and specificallyEnabled together rule out multiple
 * selections. Editing is refused when the line's end date is locked, and the label is then marked
 * as locked. When triggered, the dialog gets three things: a functor built from the main set, the
 * line and the change tracker; a filter listing the other lines of the same child portfolio; and a
 * flag that allows begin-date edits only when that date is unlocked.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.actions;

import com.brabetor.attrib.client.panels.portfolio.compositions.DataLockingContext;
import com.brabetor.attrib.client.panels.portfolio.compositions.dialog.EditPortfolioCompoDialog;
import com.brabetor.attrib.client.panels.portfolio.compositions.functor.EditPortfolioHierarchyCompoFunctor;
import com.brabetor.attrib.client.panels.portfolio.compositions.panel.impact.PortfolioCompoHierarchyChangeTracker;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.util.Date;

public class EditHierarchyCompositionAction extends MoAction {
    private final MoSet mainMoSet;
    private final DataLockingContext dataLockingContext;
    private final MoAccess moAccess;
    private final Component parent;

    /**
     * Refreshed from the selection handler by both specificallyEnabled and actionPerformed; the
     * exclusion filter built in actionPerformed reads this field each time it runs.
     */
    private ManagedObject selectedPtfCompoMo;
    private final PortfolioCompoHierarchyChangeTracker changeListener;

    public EditHierarchyCompositionAction(MoSelectionHandler selectionHandler, MoSet mainMoSet,
            DataLockingContext dataLockingContext, MoAccess moAccess, Component parent, boolean isRightReadOnly, PortfolioCompoHierarchyChangeTracker changeListener) {

        super(PortfolioHierarchyCompositionType.INSTANCE, selectionHandler, isRightReadOnly ? Access.NONE : Access.FULL);

        this.mainMoSet = mainMoSet;
        this.dataLockingContext = dataLockingContext;
        this.moAccess = moAccess;
        this.parent = parent;
        this.changeListener = changeListener;

        // A single selection enables the action only when an object is present; any multiple
        // selection disables it.
        selectionHandler.addListener(PortfolioHierarchyCompositionType.INSTANCE, new MoSelectionListener() {

            public void moSelected(ManagedObject mo) {
                setEnabled(mo != null);
            }

            public void mosSelected(ManagedObject[] mos) {
                setEnabled(false);
            }
        });

        putValue(SMALL_ICON, IconsResource.getImageIcon("button-edit"));

        setDescriptionAndName(false);
        setEnabled(false);
    }

    @Override
    protected boolean specificallyEnabled() {
        ManagedObject[] lastSelectedMos = selectionHandler.getLastSelectedMos(PortfolioHierarchyCompositionType.INSTANCE);
        // Null, or more than one selected line, leaves no single line to edit.
        if (lastSelectedMos == null || lastSelectedMos.length > 1) {
            return false;
        }

        selectedPtfCompoMo = selectionHandler.getLastSelectedMo(PortfolioHierarchyCompositionType.INSTANCE);
        if (selectedPtfCompoMo == null) {
            setDescriptionAndName(false);
            return false;
        }

        // Here the lock is judged on the end date, while begin-date editing in actionPerformed is
        // judged on the begin date. Example: begin date locked and end date open gives an enabled
        // action whose dialog forbids begin-date changes.
        boolean isLocked = dataLockingContext.isLockedDate(selectedPtfCompoMo.get(PortfolioHierarchyCompositionType.END_DATE));
        setDescriptionAndName(isLocked);
        return !isLocked;
    }

    @Override
    public void actionPerformed() {
        // Read again here rather than trusting the value left by the last enablement check.
        selectedPtfCompoMo = selectionHandler.getLastSelectedMo(PortfolioHierarchyCompositionType.INSTANCE);

        // only display others composition
        MoFilter filterInSelectedPtfId = new MoFieldFilter(PortfolioHierarchyCompositionType.CHILD_PTF_ID,
                selectedPtfCompoMo.get(PortfolioHierarchyCompositionType.CHILD_PTF_ID));
        // Excludes the line being edited by comparing with equals against the field, so the dialog
        // lists only the other lines of the same child portfolio.
        MoFilter removeSelectedPtfCompoFilter = new MoFilter() {
            @Override
            public boolean accept(ManagedObject ptfCompoMo) {
                return !selectedPtfCompoMo.equals(ptfCompoMo);
            }
        };

        boolean allowedBeginDateEdition = !dataLockingContext.isLockedDate(selectedPtfCompoMo.get(PortfolioHierarchyCompositionType.BEGIN_DATE));
        EditPortfolioCompoDialog editPortfolioCompoDialog = EditPortfolioCompoDialog.initForEdition(selectedPtfCompoMo,
                new EditPortfolioHierarchyCompoFunctor(mainMoSet, selectedPtfCompoMo, changeListener),
                allowedBeginDateEdition,
                new AndFilter(new MoFilter[]{filterInSelectedPtfId, removeSelectedPtfCompoFilter}),
                ATRResource.getString("Portfolio.compositions.edit"),
                dataLockingContext, mainMoSet, moAccess, parent);
        editPortfolioCompoDialog.display();
    }

    /**
     * The edit label, plus the locked-data text in parentheses while the selected line's end date
     * is locked; NAME and SHORT_DESCRIPTION get the same text.
     */
    private void setDescriptionAndName(boolean isLocked) {
        String name = ATRResource.getString("button.Edit");
        if (isLocked) {
            name += " (" + ATRResource.getString("locked.data") + ")";

        }
        putValue(SHORT_DESCRIPTION, name);
        putValue(NAME, name);
    }

}
