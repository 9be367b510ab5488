/*
 * Configures the share-level fee association view: actions that open the shares frame for the
 * selected association row on either side, and stringifiers that render a row through its SHARE_ID
 * link to the share's code or description. The nested functor serves the entity filtering dialog.
 * It limits results to alive shares of portfolios that are not GIPS composites, adds shares
 * already referenced by fee associations in the set, and builds association objects through
 * AssociationManager. It then resets the share and association types of the set with the combined
 * list. The provider and its functor read from and write back into the same MoSet given to the
 * constructor.
 */
package com.brabetor.client.datamgt.fees.associations;

import com.brabetor.client.actions.share.PortfolioSharesAction;
import com.brabetor.client.dialogs.EntityFilteringDialog;
import com.brabetor.client.framemanager.types.FeeEntityAssociation;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.fee.FeeAssocType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.ShareConstraints;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

class ShareAssocInfoProvider extends AssocInfoProvider {

    ShareAssocInfoProvider(MoSet moSet, MoAccess moAccess, AssociationManager associationManager) {
        // The functor gets the same moSet and associationManager, so the shares and associations
        // it reloads land in the set this provider reads from.
        super(associationManager, new DialogFilteringFunctor(moSet, associationManager), moAccess, moSet, FeeEntityAssociation.SHARE);
    }

    @Override
    public MoOpenFrameAction getSourceEntityOpenFrameAction(final EntityAssociationsPanel entityAssociationsPanel) {
        return new PortfolioSharesAction(moAccess, new PortfolioSharesAction.PortfolioSharesFunctor() {

            @Override
            public ManagedObject getPortfolioMo() {
                ManagedObject assocMo = entityAssociationsPanel.getSourceSelectedAssocMo();
                // With no row selected on the source side there is no portfolio to open, and null
                // is returned.
                if (assocMo == null) {
                    return null;
                }
                // The source side queries the portfolio by id through moAccess, so it is found
                // even if it was never loaded into the local set; getFirstOrNull yields null when
                // no row matches.
                MoList portfMos = moAccess.startQuery(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, assocMo.get(AssocType.PORTFOLIO_ID))).selectAll().execute();
                return portfMos.getFirstOrNull();
            }

            @Override
            public Integer getPortfShareId() {
                ManagedObject assocMo = entityAssociationsPanel.getSourceSelectedAssocMo();
                if (assocMo == null) {
                    return null;
                }
                return assocMo.get(AssocType.SHARE_ID);
            }

        }, false);
    }

    @Override
    public MoOpenFrameAction getDestinationEntityOpenFrameAction(final EntityAssociationsPanel entityAssociationsPanel) {
        return new PortfolioSharesAction(moAccess, new PortfolioSharesAction.PortfolioSharesFunctor() {

            @Override
            public ManagedObject getPortfolioMo() {
                ManagedObject assocMo = entityAssociationsPanel.getDestinationSelectedAssocMo();
                if (assocMo == null) {
                    return null;
                }
                // Unlike the source side, the destination portfolio is looked up only in the local
                // moSet, so a portfolio not loaded there is not found.
                return moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, assocMo.get(AssocType.PORTFOLIO_ID)));
            }

            @Override
            public Integer getPortfShareId() {
                ManagedObject assocMo = entityAssociationsPanel.getDestinationSelectedAssocMo();
                if (assocMo == null) {
                    return null;
                }
                // The share id is read straight from the selected association row; null is
                // returned when nothing is selected.
                return assocMo.get(AssocType.SHARE_ID);
            }

        }, false);
    }

    @Override
    MoStringifier getCodeStringifier() {
        // The code column follows the row's SHARE_ID link to the share and prints that share's
        // PSH_CODE.
        return new MoLinkStringifier(AssocType.SHARE_ID, moAccess.getDescriptionHandler().getStringifier(PortfolioShareClassType.PSH_CODE));
    }

    @Override
    public MoStringifier getNameStringifier() {
        return new MoLinkStringifier(AssocType.SHARE_ID, moAccess.getDescriptionHandler().getStringifier(PortfolioShareClassType.INSTANCE));
    }

    @Override
    public MoFilter getTableFilter() {
        // No association rows are hidden from the table.
        return MoFilter.ALL;
    }

    @Override
    public String getDualTableListLabel() {
        return moAccess.getDescriptionHandler().getName(PortfolioShareClassType.INSTANCE);
    }

    private static class DialogFilteringFunctor implements EntityFilteringDialog.Functor {

        private final MoSet moSet;
        private final AssociationManager associationManager;

        private DialogFilteringFunctor(MoSet moSet, AssociationManager associationManager) {
            this.moSet = moSet;
            this.associationManager = associationManager;
        }

        @Override
        public Constraint getAdditionalConstraint() {
            // The middle constraint compares two fields and joins each share to its portfolio, so
            // the portfolio type exclusion applies to the share's own portfolio.
            return Constraints.and(ShareConstraints.getAlivePortfolioShares(),
                    Constraints.equal(PortfolioShareClassType.PORTF_ID, PortfolioType.ID),
                    Constraints.notEqual(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.GIPS_COMPOSITE));
        }

        @Override
        public void apply(List<ManagedObject> shareMos) {
            // A separate reload list is built because shareMos grows below, and the reload list
            // must also hold the association objects created from it.
            List<ManagedObject> mosToReload = new ArrayList<ManagedObject>();
            mosToReload.addAll(shareMos);

            // share ids are taken from the filtered shares only, before the already associated ones are added
            Set<Integer> shareIds = MoUtils.getDistinctValues(shareMos, PortfolioShareClassType.PORTF_SHARE_ID);
            List<ManagedObject> alreadyAssociatedShareMos = getAlreadyAssociatedShareMos();
            // The caller's list is changed in place, so apply needs a list that accepts addAll.
            // For example, if the dialog returns share 10 and an existing fee association
            // references share 12, shareMos becomes [10, 12] while shareIds stays {10}.
            shareMos.addAll(alreadyAssociatedShareMos);
            mosToReload.addAll(alreadyAssociatedShareMos);
            // createAssocMos sees every share but receives only the ids of the filtered shares.
            mosToReload.addAll(associationManager.createAssocMos(shareMos, true, shareIds));
            // Both object types are reset in one call with the filtered shares, the already
            // associated shares and the new association objects.
            moSet.reset(new ObjectType[]{PortfolioShareClassType.INSTANCE, AssocType.INSTANCE}, mosToReload);
        }

        /**
         * Collects one share per fee association in the set; a share id not loaded in the set is
         * skipped, and two associations on the same share add it twice.
         */
        private List<ManagedObject> getAlreadyAssociatedShareMos() {
            List<ManagedObject> shareMos = new ArrayList<ManagedObject>();
            List<ManagedObject> feeAssocMos = moSet.getAll(FeeAssocType.INSTANCE);
            for (ManagedObject feeAssocMo : feeAssocMos) {
                Integer portfShareId = feeAssocMo.get(FeeAssocType.PORTF_SHARE_ID);
                ManagedObject shareMo = moSet.findMo(KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE, portfShareId));
                if (shareMo != null) {
                    shareMos.add(shareMo);
                }
            }
            return shareMos;
        }

        @Override
        public ObjectType getEntityObjectType() {
            return PortfolioShareClassType.INSTANCE;
        }

        /**
         * These are the fields the dialog offers for filtering shares.
         */
        @Override
        public List<Field> getAvailableFilteringFields() {
            return Arrays.asList(PortfolioShareClassType.NAME, PortfolioShareClassType.PSH_CODE,
                    PortfolioShareClassType.PSH_ISIN_CODE, PortfolioShareClassType.CURRENCY_ID, PortfolioShareClassType.DISTR_FREQUENCY_ID,
                    PortfolioShareClassType.SHARE_CATEGORY_ID, PortfolioShareClassType.SHARE_CLASS_ID, PortfolioShareClassType.SHARE_TYPE_ID,
                    PortfolioShareClassType.PSH_CREATION_DATE, PortfolioShareClassType.PSH_CLOSING_DATE,
                    PortfolioShareClassType.PSH_REF_NAV_DATE, PortfolioShareClassType.PSH_INITIAL_NAV_DATE,
                    PortfolioShareClassType.BENCHMARK_ID, PortfolioShareClassType.RISK_FREE_RATE_ID,
                    PortfolioShareClassType.MAR_LEVEL, PortfolioShareClassType.FRAGMENTATION_RATIO_ID,
                    PortfolioShareClassType.PORTF_ID, PortfolioShareClassType.IS_DEFAULT, PortfolioShareClassType.IS_GIPS);
        }

        @Override
        public List<Field> getFieldsToLoad() {
            // Fewer fields are loaded than can be filtered on. IS_ALIVE is loaded even though it
            // is not a filter field.
            return Arrays.asList(PortfolioShareClassType.NAME, PortfolioShareClassType.PSH_CODE, PortfolioShareClassType.IS_ALIVE,
                    PortfolioShareClassType.PORTF_ID, PortfolioShareClassType.IS_DEFAULT, PortfolioShareClassType.IS_GIPS);
        }

    }

}
