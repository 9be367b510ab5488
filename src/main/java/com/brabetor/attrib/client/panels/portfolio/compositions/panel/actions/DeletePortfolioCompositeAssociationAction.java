/*
 * Deletes the selected portfolio composition after the user confirms, together with any
 * disclosures that no other composition under the same parent still uses. Enablement is refreshed
 * on each selection by a CompositionLockingDateHelper whose lock check is shifted one day past the
 * begin date. On confirmation, disclosure rows and the composition are deleted from mainMoSet and
 * the commit functor is called with the parent composite id. The child portfolio's compositions
 * under GIPS composites are then queried again and reset into mainMoSet. Failures in commit, query
 * or reset are shown in an ExceptionDialog.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.panel.actions;

import com.brabetor.attrib.client.panels.portfolio.compositions.panel.CommitPortfolioCompositeAssociationFunctor;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.gips.DisclosureLgType;
import com.brabetor.metamodel.gips.DisclosureType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class DeletePortfolioCompositeAssociationAction extends CustomAbstractAction {

    private final CommitPortfolioCompositeAssociationFunctor commitFunctor;
    private final MoSelectionHandler selectionHandler;
    private final MoSet mainMoSet;
    private final JPanel parent;
    private final MoAccess moAccess;
    private final DateResource dateResource;
    private final CompositionLockingDateHelper compositionLockingDateHelper;

    public DeletePortfolioCompositeAssociationAction(final CommitPortfolioCompositeAssociationFunctor commitFunctor, final MoSelectionHandler selectionHandler, final MoSet mainMoSet, final JPanel parent, final MoAccess moAccess) {
        this.commitFunctor = commitFunctor;
        this.selectionHandler = selectionHandler;
        this.mainMoSet = mainMoSet;
        this.parent = parent;
        this.moAccess = moAccess;
        // DeleteDateResource sets the delete icon and label, and supplies BEGIN_DATE as the field
        // the lock check reads.
        dateResource = DateResource.initDeleteDateResource(this);
        compositionLockingDateHelper = new CompositionLockingDateHelper(selectionHandler, mainMoSet, moAccess, this, dateResource) {
            // Unlike the base version, this reads from the parameter; specificallyEnabled passes
            // the row it has just cached, so both refer to the same row.
            @Override
            protected Date getDateToCheck(ManagedObject portfCompoMo, DateField dateField) {
                // the locking check is made on the day after the composition date
                return DateUtils.addDays(portfCompoMo.get(dateField), 1);
            }
        };

        // Each selection of a composition re-evaluates enablement and the locked label.
        selectionHandler.addListener(PortfolioHierarchyCompositionType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject portfCompoMo) {
                compositionLockingDateHelper.setEnabled(dateResource.getDateField(), portfCompoMo);
            }
        });

    }

    public void actionPerformed() {

        // Precondition: a composition is selected, since a null here fails on the next line. The
        // helper disables the action when no composition is selected.
        final ManagedObject selectedPortfCompoMo = selectionHandler.getLastSelectedMo(PortfolioHierarchyCompositionType.INSTANCE);

        // The parent id is read before the row is deleted, because the commit below needs it.
        final Integer compositeId = selectedPortfCompoMo.get(PortfolioHierarchyCompositionType.PARENT_PTF_ID);

        final int ret = JOptionPane.showConfirmDialog(parent, ATRResource.getString("objectType.deletionConfirm") + "  ?", ATRResource.getString("Dialog.deletion"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (ret == JOptionPane.YES_OPTION) {

            // Disclosure deletions are queued first, so they are already in mainMoSet when commit
            // runs.
            deleteDisclosure(selectedPortfCompoMo);

            // The child id is kept for the follow-up query, which runs after the row is gone.
            final Integer value = selectedPortfCompoMo.get(PortfolioHierarchyCompositionType.CHILD_PTF_ID);

            mainMoSet.delete(selectedPortfCompoMo.getKey());
            try {
                commitFunctor.commit(compositeId);
                //So database is resynced with constraints
                final MoList ptfCompositionMos =
                        moAccess.startQuery(PortfolioHierarchyCompositionType.INSTANCE,
                                Constraints.and(
                                        Constraints.equal(PortfolioHierarchyCompositionType.CHILD_PTF_ID, value),
                                        Constraints.equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID, GipsCompositeType.ID)
                                )
                        ).selectAll().execute();
                // Resets the composition type in mainMoSet to the rows just queried: compositions
                // of the same child portfolio whose parent is a GipsComposite.
                mainMoSet.reset(PortfolioHierarchyCompositionType.INSTANCE, ptfCompositionMos);
            } catch (final Exception e) {
                // A failure only reports the error; the deletions already made in mainMoSet are
                // not undone here.
                ExceptionDialog.showException(e);
            }
        }
    }

    private void deleteDisclosure(final ManagedObject ptfCompoMo) {
        // Works on a one-element list so the MoUtils helpers and the IN-list queries can be
        // reused; every list below has at most one entry.
        final List<ManagedObject> mos = Arrays.asList(ptfCompoMo);
        final List<Key> compoKeys = getPtfCompoKeys(mos);
        final List<Integer> parentPtfIds = MoUtils.getValues(mos, PortfolioHierarchyCompositionType.PARENT_PTF_ID);

        //DISCLOSURE IN
        final List<Integer> disclosureInIds = MoUtils.getValues(MoUtils.filter(mos, new IsNotNullFilter(PortfolioHierarchyCompositionType.DISCLOSURE_IN))
                , PortfolioHierarchyCompositionType.DISCLOSURE_IN);

        // Example: the selected row has DISCLOSURE_IN 7 and parent 42. This finds every
        // composition under parent 42 (with parent PORTFOLIO_TYPE 2) that uses disclosure 7, the
        // selected row included.
        final List<ManagedObject> compoInMos = getCompoInMos(disclosureInIds, parentPtfIds);

        // Removing the selected row by key leaves only the other users of the disclosure. If one
        // remains, disclosure 7 is kept; otherwise it is deleted below.
        final List<ManagedObject> composInToDelete = getCompoMosToDelete(compoKeys, compoInMos);

        //DISCLOSURE OUT
        final List<Integer> disclosureOutIds = MoUtils.getValues(MoUtils.filter(mos, new IsNotNullFilter(PortfolioHierarchyCompositionType.DISCLOSURE_OUT))
                , PortfolioHierarchyCompositionType.DISCLOSURE_OUT);

        // The outgoing query runs only when the row has an outgoing disclosure. The incoming query
        // above runs even with an empty id list, but deleteDisclosures then has no ids to loop
        // over.
        if (!disclosureOutIds.isEmpty()) {
            final List<ManagedObject> composOutToDelete = getCompoMosToDelete(compoKeys, getCompoOutMos(disclosureOutIds, parentPtfIds));
            deleteDisclosures(disclosureOutIds, composOutToDelete);
        }

        deleteDisclosures(disclosureInIds, composInToDelete);
    }

    /**
     * Returns the compositions whose keys are not in compoKeys, i.e. the other compositions still
     * referring to the disclosure. A non-empty result is what stops the disclosure from being
     * deleted.
     */
    private List<ManagedObject> getCompoMosToDelete(final List<Key> compoKeys, final List<ManagedObject> compoInMos) {
        final List<ManagedObject> composInToDelete = new ArrayList<ManagedObject>();
        for (final ManagedObject compoInMo : compoInMos) {
            // Matching uses Key equality, not object identity.
            if (!compoKeys.contains(compoInMo.getKey())) {
                composInToDelete.add(compoInMo);
            }
        }
        return composInToDelete;
    }

    private List<ManagedObject> getCompoOutMos(final List<Integer> disclosureOutIds, final List<Integer> parentPtfIds) {
        // Joins each composition to its parent portfolio to keep only parents with PORTFOLIO_TYPE
        // 2, limited to the given parent ids and outgoing disclosure ids.
        return moAccess
                        .startQuery(PortfolioHierarchyCompositionType.INSTANCE
                                , Constraints.and(Constraints.equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID, PortfolioType.ID)
                                        , Constraints.equal(PortfolioType.PORTFOLIO_TYPE, Integer.valueOf(2))
                                        , Constraints.in(PortfolioHierarchyCompositionType.PARENT_PTF_ID, parentPtfIds)
                                        , Constraints.in(PortfolioHierarchyCompositionType.DISCLOSURE_OUT, disclosureOutIds)
                                ))
                        .selectAll().execute();
    }

    private List<ManagedObject> getCompoInMos(final List<Integer> disclosureInIds, final List<Integer> parentPtfIds) {
        // Same query as getCompoOutMos, but it matches DISCLOSURE_IN instead.
        return moAccess
                        .startQuery(PortfolioHierarchyCompositionType.INSTANCE
                                , Constraints.and(Constraints.equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID, PortfolioType.ID)
                                        , Constraints.equal(PortfolioType.PORTFOLIO_TYPE, Integer.valueOf(2))
                                        , Constraints.in(PortfolioHierarchyCompositionType.PARENT_PTF_ID, parentPtfIds)
                                        , Constraints.in(PortfolioHierarchyCompositionType.DISCLOSURE_IN, disclosureInIds)
                                ))
                        .selectAll().execute();
    }

    private List<Key> getPtfCompoKeys(final List<ManagedObject> mos) {
        final List<Key> keys = new ArrayList<Key>();
        for (final ManagedObject mo : mos) {
            keys.add(mo.getKey());
        }
        return keys;
    }

    private void deleteDisclosures(final List<Integer> disclosureIds, final List<ManagedObject> compoMos) {
        // Deletion happens only when no other composition uses the disclosure. Each id first loses
        // its DisclosureLg rows held in mainMoSet, then the disclosure row itself.
        if (compoMos.isEmpty()) {
            for (final Integer disclosureId : disclosureIds) {
                final List<ManagedObject> lgMos = mainMoSet.getAll(DisclosureLgType.INSTANCE, new MoFieldFilter(DisclosureLgType.DISCLOSURE_ID, disclosureId));
                for (final ManagedObject lgMo : lgMos) {
                    mainMoSet.delete(lgMo.getKey());
                }
                // Builds the single-field DisclosureType key from the id.
                mainMoSet.delete(KeyBuilder.createSingle(DisclosureType.INSTANCE, disclosureId));
            }
        }
    }
}
