/*
 * Deletes the selected portfolio hierarchy composition lines from the main set, together with data
 * linked to them. When the portfolio in view is a GIPS composite, the composition line checker
 * validates the selection first and can abort with a message; the composition details of the lines
 * are then removed. Disclosures that the lines reference as disclosure in or out are removed, with
 * their language rows, only when no other composition line found in storage still uses them.
 * Enablement is refused while any selected line falls on a locked date, and the label then says
 * the data is locked.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.actions;

import com.brabetor.attrib.client.panels.portfolio.compositions.DataLockingContext;
import com.brabetor.attrib.client.panels.portfolio.compositions.panel.PtfCompositionPanelUtils;
import com.brabetor.attrib.client.panels.portfolio.compositions.panel.checks.LOMCompositionLineChecker;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.metamodel.gips.DisclosureLgType;
import com.brabetor.metamodel.gips.DisclosureType;
import com.brabetor.metamodel.portfolio.PortfolioCompositionDetails;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DeleteHierachyCompositionAction extends MoAction {

    private final DataLockingContext dataLockingContext;
    private final MoAccess moAccess;
    private final MoSet mainMoSet;
    /**
     * Computed once from selectedPortfId in the constructor; it decides whether the line check and
     * the detail deletion run.
     */
    private final boolean isGipsComposite;
    private final Component parentComponent;
    private final Integer selectedPortfId;

    public DeleteHierachyCompositionAction(Component parentComponent, Integer selectedPortfId, MoSelectionHandler selectionHandler,
            DataLockingContext dataLockingContext, boolean isRightReadOnly, MoAccess moAccess, MoSet mainMoSet) {
        super(PortfolioHierarchyCompositionType.INSTANCE, selectionHandler, isRightReadOnly ? Access.NONE : Access.FULL);
        this.parentComponent = parentComponent;
        this.isGipsComposite = PtfCompositionPanelUtils.isGipsComposite(selectedPortfId, mainMoSet);
        this.dataLockingContext = dataLockingContext;
        this.moAccess = moAccess;
        this.mainMoSet = mainMoSet;
        this.selectedPortfId = selectedPortfId;

        setEnabled(false);
        // Any selection of composition lines, single or multiple, enables the action here; the
        // locked-date rule in specificallyEnabled can still refuse it.
        selectionHandler.addListener(PortfolioHierarchyCompositionType.INSTANCE, new MoSelectionListener() {
            public void moSelected(ManagedObject mo) {
                setEnabled(true);
            }

            public void mosSelected(ManagedObject[] mos) {
                setEnabled(true);
            }
        });

        putValue(SMALL_ICON, IconsResource.getImageIcon("button-delete"));
        setDescriptionAndName(false);
    }

    @Override
    protected boolean specificallyEnabled() {
        ManagedObject[] ptfCompoMos = selectionHandler.getLastSelectedMos(PortfolioHierarchyCompositionType.INSTANCE);
        // No selection yet: refused, with the plain label.
        if (ptfCompoMos == null) {
            setDescriptionAndName(false);
            return false;
        }

        for (ManagedObject ptfCompoMo : ptfCompoMos) {
            // The day after each line's begin date is tested, so a line beginning on day D counts
            // as locked when day D+1 is locked. One locked line is enough to refuse the whole
            // selection.
            if (dataLockingContext.isLockedDate(DateUtils.addDays(ptfCompoMo.get(PortfolioHierarchyCompositionType.BEGIN_DATE), 1))) {
                setDescriptionAndName(true);
                return false;
            }
        }
        setDescriptionAndName(false);
        return true;
    }

    public void actionPerformed() {
        ManagedObject[] ptfCompoMos = selectionHandler.getLastSelectedMos(PortfolioHierarchyCompositionType.INSTANCE);
        if (ptfCompoMos == null) {
            return;
        }

        if (isGipsComposite) {
            // The checker sees the whole selection at once; a non-null message refuses the
            // deletion before anything is removed.
            String errorMessage = LOMCompositionLineChecker.init(selectedPortfId, mainMoSet).runForDelete(new MoList(ptfCompoMos)).getErrorMessage();
            if (errorMessage != null) {
                MessageDialog.showMessageDialog(parentComponent, errorMessage);
                return;
            }

            // delete composition details
            deleteDetails(ptfCompoMos);
        }

        // delete disclosure
        deleteDisclosure(ptfCompoMos);

        // The lines are removed after their details and disclosures, which are found through these
        // line objects.
        for (ManagedObject ptfCompoMo : ptfCompoMos) {
            mainMoSet.delete(ptfCompoMo.getKey());
        }

    }

    /**
     * Only non-null disclosure values are collected, so lines without a disclosure in or out add
     * no IDs. For each side, storage is asked for lines under the same parents that use those IDs.
     * The disclosures on that side are deleted only when none of those lines remain outside the
     * selection.
     */
    private void deleteDisclosure(ManagedObject[] ptfCompoMos) {
        List<ManagedObject> mos = Arrays.asList(ptfCompoMos);
        // Keys of the lines being deleted; they still carry the disclosure IDs, so they must be
        // ignored in the query results.
        List<Key> compoKeys = getPtfCompoKeys(mos);
        List<Integer> parentPtfIds = MoUtils.getValues(mos, PortfolioHierarchyCompositionType.PARENT_PTF_ID);

        // get disclosure In
        List<Integer> disclosureInIds = MoUtils.getValues(MoUtils.filter(mos, new IsNotNullFilter(PortfolioHierarchyCompositionType.DISCLOSURE_IN)),
                PortfolioHierarchyCompositionType.DISCLOSURE_IN);
        List<ManagedObject> compoInMos = getCompoInMos(disclosureInIds, parentPtfIds);
        List<ManagedObject> composInToDelete = getCompoMosToDelete(compoKeys, compoInMos);

        // get disclosure Out
        List<Integer> disclosureOutIds = MoUtils.getValues(MoUtils.filter(mos, new IsNotNullFilter(PortfolioHierarchyCompositionType.DISCLOSURE_OUT)),
                PortfolioHierarchyCompositionType.DISCLOSURE_OUT);

        // The out side is skipped when no selected line has a disclosure out. The in side always
        // goes through deleteDisclosures, whose loop does nothing for an empty ID list.
        if (!disclosureOutIds.isEmpty()) {
            List<ManagedObject> composOutToDelete = getCompoMosToDelete(compoKeys, getCompoOutMos(disclosureOutIds, parentPtfIds));
            // delete
            deleteDisclosures(disclosureOutIds, composOutToDelete);
        }
        deleteDisclosures(disclosureInIds, composInToDelete);
    }

    /**
     * For each selected line, removes from the main set the composition detail rows that
     * PortfolioCompositionDetails.Utils finds for it.
     */
    private void deleteDetails(ManagedObject[] ptfCompoMos) {
        for (ManagedObject compositionMo : ptfCompoMos) {
            MoList compositionDetailsMos = PortfolioCompositionDetails.Utils.getCompositionDetailsMos(compositionMo, mainMoSet);
            for (ManagedObject compositionDetailsMo : compositionDetailsMos) {
                mainMoSet.delete(compositionDetailsMo.getKey());
            }
        }
    }

    /**
     * Returns the queried lines that are not in the selection, that is, lines that stay and still
     * reference a disclosure. Example: deleting A and B while the query returns A and C gives [C].
     */
    private List<ManagedObject> getCompoMosToDelete(List<Key> compoKeys, List<ManagedObject> compoInMos) {
        List<ManagedObject> composInToDelete = new ArrayList<ManagedObject>();
        for (ManagedObject compoInMo : compoInMos) {
            if (!compoKeys.contains(compoInMo.getKey())) {
                composInToDelete.add(compoInMo);
            }
        }
        return composInToDelete;
    }

    private List<ManagedObject> getCompoOutMos(List<Integer> disclosureOutIds, List<Integer> parentPtfIds) {
        // Lines whose parent portfolio has portfolio type 2, whose parent is one of the selected
        // lines' parents, and whose disclosure out is among the given IDs; the first constraint
        // joins each line to its parent portfolio row.
        return moAccess
                .startQuery(
                        PortfolioHierarchyCompositionType.INSTANCE,
                        Constraints.and(new Constraint[]{Constraints.equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID, PortfolioType.ID),
                                Constraints.equal(PortfolioType.PORTFOLIO_TYPE, Integer.valueOf(2)),
                                Constraints.in(PortfolioHierarchyCompositionType.PARENT_PTF_ID, parentPtfIds),
                                Constraints.in(PortfolioHierarchyCompositionType.DISCLOSURE_OUT, disclosureOutIds)})).selectAll().execute();
    }

    private List<ManagedObject> getCompoInMos(List<Integer> disclosureInIds, List<Integer> parentPtfIds) {
        // Same query as getCompoOutMos, matched on disclosure in instead of disclosure out.
        return moAccess.startQuery(
                PortfolioHierarchyCompositionType.INSTANCE,
                Constraints.and(new Constraint[]{Constraints.equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID, PortfolioType.ID),
                        Constraints.equal(PortfolioType.PORTFOLIO_TYPE, Integer.valueOf(2)),
                        Constraints.in(PortfolioHierarchyCompositionType.PARENT_PTF_ID, parentPtfIds),
                        Constraints.in(PortfolioHierarchyCompositionType.DISCLOSURE_IN, disclosureInIds)})).selectAll().execute();
    }

    private List<Key> getPtfCompoKeys(List<ManagedObject> mos) {
        List<Key> keys = new ArrayList<Key>();
        for (ManagedObject mo : mos) {
            keys.add(mo.getKey());
        }
        return keys;
    }

    /**
     * All or nothing per side: if any remaining line uses any of the IDs, no disclosure on that
     * side is deleted. Example: IDs 5 and 7, with one other line still using 7, leaves both 5 and
     * 7 in place. Otherwise each disclosure's language rows are removed before the disclosure
     * itself.
     */
    private void deleteDisclosures(List<Integer> disclosureIds, List<ManagedObject> compoMos) {
        if (compoMos.isEmpty()) {
            for (Integer disclosureId : disclosureIds) {
                List<ManagedObject> lgMos = mainMoSet.getAll(DisclosureLgType.INSTANCE, new MoFieldFilter(DisclosureLgType.DISCLOSURE_ID, disclosureId));
                for (ManagedObject lgMo : lgMos) {
                    mainMoSet.delete(lgMo.getKey());
                }
                mainMoSet.delete(KeyBuilder.createSingle(DisclosureType.INSTANCE, disclosureId));
            }
        }
    }

    /**
     * Called on each enablement check, so the locked suffix shows only while a locked line is
     * selected; NAME and SHORT_DESCRIPTION get the same text.
     */
    private void setDescriptionAndName(boolean isLocked) {
        String name = ATRResource.getString("delete.composition");
        if (isLocked) {
            name += " (" + ATRResource.getString("locked.data") + ")";
        }
        putValue(SHORT_DESCRIPTION, name);
        putValue(NAME, name);
    }

}
