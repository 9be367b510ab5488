/*
 * Swing action that edits either the begin date or the end date of the selected portfolio
 * hierarchy composition rows. The functor's isBeginDate flag picks which one, and it also picks
 * the icon, labels and date field. A selection listener turns the action on for any selection.
 * specificallyEnabled then re-reads the last selection and refuses it when it is empty, when a
 * row's date is locked, when a child portfolio id repeats, or when the -500 portfolio is mixed
 * with other rows. actionPerformed hands the same selection to the functor and opens
 * EditSingleDateDialog, which uses that functor.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.actions;

import com.brabetor.attrib.client.panels.portfolio.compositions.DataLockingContext;
import com.brabetor.attrib.client.panels.portfolio.compositions.dialog.EditSingleDateDialog;
import com.brabetor.attrib.client.panels.portfolio.compositions.functor.ApplyDateFunctor;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;

public class EditHierarchyCompositionDateAction extends MoAction {

    private final MoAccess moAccess;

    private final MoSet mainMoSet;

    private final Component parent;

    private final DataLockingContext dataLockingContext;

    private final ApplyDateFunctor functor;

    /**
     * Cached copy of the last selection. Both specificallyEnabled and actionPerformed overwrite it
     * with a fresh read from the selection handler.
     */
    private ManagedObject[] selectedPtfCompoMos;

    public EditHierarchyCompositionDateAction(MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet mainMoSet,
            DataLockingContext dataLockingContext, Component parent, boolean isRightReadOnly,
            ApplyDateFunctor functor) {
        // A read-only right maps to Access.NONE; otherwise the action asks for Access.FULL on the
        // composition type.
        super(PortfolioHierarchyCompositionType.INSTANCE, selectionHandler, //
                isRightReadOnly ? Access.NONE : Access.FULL);
        this.moAccess = moAccess;
        this.mainMoSet = mainMoSet;
        this.dataLockingContext = dataLockingContext;
        this.parent = parent;
        this.functor = functor;
        // Starts disabled until a composition selection event arrives; the listener turns it on
        // for single and multiple selections alike, and the per-row checks are in
        // specificallyEnabled.
        setEnabled(false);
        selectionHandler.addListener(PortfolioHierarchyCompositionType.INSTANCE, new MoSelectionListener() {

            public void moSelected(ManagedObject mo) {
                setEnabled(true);
            }

            public void mosSelected(ManagedObject[] mos) {
                setEnabled(true);
            }
        });
        putValue(SMALL_ICON, getIconImage());
        // Sets the plain label first, without the locked suffix.
        setDescriptionAndName(false);
    }

    @Override
    protected boolean specificallyEnabled() {
        selectedPtfCompoMos = selectionHandler.getLastSelectedMos(PortfolioHierarchyCompositionType.INSTANCE);
        if (selectedPtfCompoMos == null || selectedPtfCompoMos.length == 0) {
            setDescriptionAndName(false);
            return false;
        } else {
            List<Integer> ptfIds = new ArrayList<>();

            // check if zPerf mo (portfolio id -500) is in the list, if yes cannot have other portfolios
            boolean containsZPerfAndOtherPortfolios = false;
            for (ManagedObject selectedPtfCompoMo : selectedPtfCompoMos) {
                // The first row whose edited date is locked stops the scan, disables the action
                // and switches the label to the locked form.
                if (dataLockingContext.isLockedDate(selectedPtfCompoMo.get(getDateField()))) {
                    setDescriptionAndName(true);
                    return false;
                }

                Integer portfolioId = selectedPtfCompoMo.get(PortfolioHierarchyCompositionType.CHILD_PTF_ID);
                // The loop breaks as soon as this turns true, so it keeps true only when the -500
                // id is met in a selection of two or more rows. For ids 3 then -500 it is true on
                // the second row and the action is disabled; a lone -500 row has length 1 and
                // stays allowed.
                containsZPerfAndOtherPortfolios = IntegerUtils.equals(portfolioId, Integer.valueOf(-500))
                        && selectedPtfCompoMos.length > 1;
                if (containsZPerfAndOtherPortfolios) {
                    break;
                }
                ptfIds.add(portfolioId);
            }
            setDescriptionAndName(false);
            // Example: child ids 4, 7, 4 give a duplicate, so the action is disabled even though
            // no date is locked.
            return !containsDuplicates(ptfIds) && !containsZPerfAndOtherPortfolios;
        }
    }

    @Override
    public void actionPerformed() {
        selectedPtfCompoMos = selectionHandler.getLastSelectedMos(PortfolioHierarchyCompositionType.INSTANCE);

        functor.setSelectedPtfCompoMos(Arrays.asList(selectedPtfCompoMos));

        EditSingleDateDialog dateDialog = new EditSingleDateDialog(functor, getDateLabel(), getTooltipLabel(),
                moAccess, mainMoSet, parent);

        // Only a single selection prefills the dialog with that row's current date; with several
        // rows this code sets no date.
        if (selectedPtfCompoMos.length == 1) {
            ManagedObject selectedPtfCompoMo = selectedPtfCompoMos[0];
            dateDialog.setDate(selectedPtfCompoMo.get(getDateField()));
        }

        dateDialog.pack();
        dateDialog.display();
    }

    /**
     * The same text serves as tooltip and name, with the localized locked note appended when a
     * locked row blocked the action.
     */
    private void setDescriptionAndName(boolean isLocked) {
        String name = getTooltipLabel();
        if (isLocked) {
            name += " (" + ATRResource.getString("locked.data") + ")";
        }
        putValue(SHORT_DESCRIPTION, name);
        putValue(NAME, name);
    }

    /**
     * HashSet.add returns false for an id already seen, which ends the scan early; two null ids
     * also count as a duplicate.
     */
    private boolean containsDuplicates(List<Integer> ptfIds) {
        Set<Integer> set = new HashSet<>();
        for (Integer ptfId : ptfIds) {
            if (!set.add(ptfId)) {
                return true;
            }
        }
        return false;
    }

    private ImageIcon getIconImage() {
        return functor.isBeginDate() ? IconsResource.getImageIcon("beginDate") : IconsResource
                .getImageIcon("endDate");
    }

    private String getTooltipLabel() {
        return functor.isBeginDate() ? ATRResource.getString("edit.begin.date") : //
        ATRResource.getString("edit.end.date");
    }

    private String getDateLabel() {
        return functor.isBeginDate() ? ATRResource.getString("begin_date") : ATRResource.getString("endDate");
    }

    /**
     * Chooses the date field that the lock check and the dialog prefill both read.
     */
    private DateField getDateField() {
        return functor.isBeginDate() ? PortfolioHierarchyCompositionType.BEGIN_DATE
                : PortfolioHierarchyCompositionType.END_DATE;
    }
}
