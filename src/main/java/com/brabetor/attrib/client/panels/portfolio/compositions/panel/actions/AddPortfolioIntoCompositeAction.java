/*
 * Offers an action that opens AddPortfolioIntoCompositeDialog for one portfolio. It hands the
 * dialog the same commit functor, MoSet, parent panel and MoAccess it received. The action counts
 * as enabled only when the user's GIPS composite composition right is accessible and not
 * read-only, and the MoSet holds a GIPS firm association for this portfolio. The rights are read
 * once in the constructor, while the firm association test runs again on every isEnabled call.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.panel.actions;

import com.brabetor.attrib.client.panels.portfolio.compositions.panel.AddPortfolioIntoCompositeDialog;
import com.brabetor.attrib.client.panels.portfolio.compositions.panel.CommitPortfolioCompositeAssociationFunctor;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.JPanel;

public class AddPortfolioIntoCompositeAction extends CustomAbstractAction {

    private final CommitPortfolioCompositeAssociationFunctor commitFunctor;
    private final ManagedObject portfolioMo;
    private final MoSet mainMoSet;
    private final JPanel parent;
    private final MoAccess moAccess;
    /**
     * Both right flags are captured once at construction, so a later change of the user's rights
     * is not seen until a new action is built.
     */
    private final boolean isAccessible;
    private final boolean isRightReadOnly;

    public AddPortfolioIntoCompositeAction(final CommitPortfolioCompositeAssociationFunctor commitFunctor, final ManagedObject portfolioMo, final MoSet mainMoSet, final JPanel parent, final MoAccess moAccess) {
        this.commitFunctor = commitFunctor;
        this.portfolioMo = portfolioMo;
        this.mainMoSet = mainMoSet;
        this.parent = parent;
        this.moAccess = moAccess;
        putValue(SMALL_ICON, IconsResource.getImageIcon("add"));
        putValue(LONG_DESCRIPTION, ATRResource.getString("add.portfolio.into.composite") + "...");
        putValue(SHORT_DESCRIPTION, ATRResource.getString("add.portfolio.into.composite") + "...");
        setEnabled(false);

        isAccessible = moAccess.isAccessible(TechUnitRightType.GIPS_COMPOSITE_COMPOSITION);
        isRightReadOnly = moAccess.isRightReadOnly(TechUnitRightType.GIPS_COMPOSITE_COMPOSITION);
    }

    @Override
    public boolean isEnabled() {
        // Example: if portfolioMo has ID 15, this is true only when mainMoSet contains a
        // GipsFirmAssoc object whose PORTFOLIO_ID is 15. Without such an object the action stays
        // disabled whatever the rights are.
        return isAccessible && !isRightReadOnly && mainMoSet.hasObjects(GipsFirmAssocType.INSTANCE, new MoFieldFilter(GipsFirmAssocType.PORTFOLIO_ID, portfolioMo.get(PortfolioType.ID)));
    }

    public void actionPerformed() {
        // A new dialog is built on every invocation, so no dialog state carries over from one use
        // to the next.
        final AddPortfolioIntoCompositeDialog dialog = new AddPortfolioIntoCompositeDialog(commitFunctor, portfolioMo, mainMoSet, parent, moAccess);
        dialog.setVisible(true);
    }
}
