/*
 * Starts the creation of hierarchy composition lines under the portfolio given by parentPtfId, for
 * the portfolios last selected in the shared selection handler. When triggered, it collects the
 * IDs of the selected portfolios and builds a filter on the child portfolio ID of composition
 * lines. It then opens the composition dialog in creation mode with a functor that holds the
 * selection, the main set and the parent ID. Access is FULL unless the read-only flag is set, in
 * which case NONE is passed.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.actions;

import com.brabetor.attrib.client.panels.portfolio.compositions.DataLockingContext;
import com.brabetor.attrib.client.panels.portfolio.compositions.dialog.EditPortfolioCompoDialog;
import com.brabetor.attrib.client.panels.portfolio.compositions.functor.AddPortfolioCompositionFunctor;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AddHierarchyCompositionAction extends MoAction {
    /**
     * ID of the portfolio that new composition lines hang under as parent; it is handed unchanged
     * to the creation functor.
     */
    private final Integer parentPtfId;
    private final MoSet mainMoSet;
    private final DataLockingContext dataLockingContext;
    private final MoAccess moAccess;
    private final Component parent;

    public AddHierarchyCompositionAction(Integer parentPtfId, MoSelectionHandler selectionHandler, MoSet mainMoSet, DataLockingContext dataLockingContext,
            MoAccess moAccess, Component parent, boolean isRightReadOnly) {
        super(PortfolioType.INSTANCE, selectionHandler, isRightReadOnly ? Access.NONE : Access.FULL);

        this.parentPtfId = parentPtfId;
        this.mainMoSet = mainMoSet;
        this.dataLockingContext = dataLockingContext;
        this.moAccess = moAccess;
        this.parent = parent;

        // Starts disabled; this class registers no selection listener of its own.
        setEnabled(false);

        putValue(SMALL_ICON, IconsResource.getImageIcon("right"));
        putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("add.composition"));
        putValue(LONG_DESCRIPTION, ATRResource.getStringWithEllipse("add.composition"));
    }

    @Override
    protected boolean specificallyEnabled() {
        // Adds no condition beyond the access level given to the superclass.
        return true;
    }

    @Override
    public void actionPerformed() {
        ManagedObject[] selectedPtfMos = selectionHandler.getLastSelectedMos(PortfolioType.INSTANCE);
        // The HashSet drops repeated IDs, so a selection of portfolios 4, 9 and 4 gives the filter
        // set {4, 9}.
        Set<Integer> selectedPtfIds = new HashSet<Integer>(MoUtils.getValues(Arrays.asList(selectedPtfMos), PortfolioType.ID));
        // Matches composition lines whose child portfolio is one of the selected portfolios; the
        // dialog gets it together with the creation functor.
        InMoFilter filterInSelectedPtfIds = new InMoFilter(PortfolioHierarchyCompositionType.CHILD_PTF_ID, selectedPtfIds);

        EditPortfolioCompoDialog.initForCreation(new AddPortfolioCompositionFunctor(selectedPtfMos, mainMoSet, parentPtfId), true, filterInSelectedPtfIds,
                ATRResource.getString("Portfolio.compositions.new"), dataLockingContext, mainMoSet, moAccess, parent).display();
    }

}
