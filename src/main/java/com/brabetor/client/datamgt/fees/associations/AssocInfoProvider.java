/*
 * Supplies the per-entity-type details an association panel needs (stringifiers, a table filter, a
 * list label and frame-opening actions), all left to subclasses that the nested factory picks from
 * the association's entity type. It also owns one filtering dialog per provider. The dialog is
 * built on first use by filter or showAll and reused after that, and isFilteringApplied reports
 * its state.
 */
package com.brabetor.client.datamgt.fees.associations;

import com.brabetor.client.dialogs.EntityFilteringDialog;
import com.brabetor.client.framemanager.types.FeeEntityAssociation;
import com.brabetor.client.framemanager.types.FeeEntityTypeVisitor;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;

public abstract class AssocInfoProvider
{
    protected final MoSet moSet;
    protected final MoAccess moAccess;

    private final FeeEntityAssociation feeEntityAssociation;
    private EntityFilteringDialog entityFilteringDialog;
    /**
     * Held until the dialog is first needed, because the dialog is created lazily with whatever
     * panel is passed in at that moment.
     */
    private final EntityFilteringDialog.Functor filterDialogFunctor;

    /**
     * Package-private, so instances come only from subclasses in this package, such as those
     * Factory.get returns.
     */
    AssocInfoProvider(AssociationManager associationManager, EntityFilteringDialog.Functor filterDialogFunctor, MoAccess moAccess,
            MoSet moSet, FeeEntityAssociation feeEntityAssociation)
    {
        this.filterDialogFunctor = filterDialogFunctor;
        this.feeEntityAssociation = feeEntityAssociation;
        this.moAccess = moAccess;
        this.moSet = moSet;
    }

    abstract MoOpenFrameAction getSourceEntityOpenFrameAction(EntityAssociationsPanel entityAssociationsPanel);

    abstract MoOpenFrameAction getDestinationEntityOpenFrameAction(EntityAssociationsPanel entityAssociationsPanel);

    public abstract MoStringifier getNameStringifier();

    abstract MoStringifier getCodeStringifier();

    abstract MoFilter getTableFilter();

    abstract String getDualTableListLabel();

    public static class Factory
    {
        /**
         * Dispatches on the association's entity type. Portfolio and composite both yield a
         * PortfolioAssocInfoProvider, and share yields a ShareAssocInfoProvider, which is not
         * given the association.
         */
        public static AssocInfoProvider get(final FeeEntityAssociation feeEntityAssociation, final MoSet moSet, final MoAccess moAccess,
                final AssociationManager associationManager)
        {
            // A one-element array is used because the anonymous visitor cannot assign a local
            // variable. If no visit callback runs, the slot stays null and null is returned.
            final AssocInfoProvider[] assocInfoProvider = new AssocInfoProvider[1];
            FeeEntityAssociation.visit(feeEntityAssociation, new FeeEntityTypeVisitor()
            {
                @Override
                public void visitPortfolio()
                {
                    assocInfoProvider[0] = new PortfolioAssocInfoProvider(moSet, moAccess, associationManager, feeEntityAssociation);
                }

                @Override
                public void visitComposite()
                {
                    assocInfoProvider[0] = new PortfolioAssocInfoProvider(moSet, moAccess, associationManager, feeEntityAssociation);
                }

                @Override
                public void visitShare()
                {
                    assocInfoProvider[0] = new ShareAssocInfoProvider(moSet, moAccess, associationManager);
                }

            });
            return assocInfoProvider[0];
        }
    }

    /**
     * Reads the lazily created dialog, so filter or showAll must already have run on this
     * provider.
     */
    public boolean isFilteringApplied()
    {
        return entityFilteringDialog.isFilteringApplied();
    }

    public void filter(EntityAssociationsPanel entityAssociationsPanel)
    {
        getOrCreateFilteringDialog(entityAssociationsPanel).showDialog();
    }

    public void showAll(EntityAssociationsPanel entityAssociationsPanel)
    {
        // Uses the same dialog instance as filter, so both share one filtering state.
        getOrCreateFilteringDialog(entityAssociationsPanel).loadAll();
    }

    /**
     * The panel is used only on the first call. Later calls return the existing dialog even when
     * given a different panel.
     */
    private EntityFilteringDialog getOrCreateFilteringDialog(EntityAssociationsPanel entityAssociationsPanel)
    {
        if (entityFilteringDialog != null)
        {
            return entityFilteringDialog;
        }
        entityFilteringDialog = new EntityFilteringDialog(filterDialogFunctor, entityAssociationsPanel, moAccess);
        return entityFilteringDialog;
    }

    public FeeEntityAssociation getFeeEntityAssociation()
    {
        return feeEntityAssociation;
    }

}
