/*
 * Opens the detail frame behind the currently selected GipsHierarchyChangeType object. A selection
 * listener adapts the action whenever a change is selected. Its icon, descriptions and required
 * access depend on whether the change has a portfolio id, a composite id, or neither, in which
 * case it is treated as a firm. Clearing the selection resets and disables the action. When the
 * action runs, it reads the last selected change again, resolves the linked object through the
 * MoSet and opens the matching frame. A busy indicator is shown on the parent component while it
 * does so.
 */
package com.brabetor.client.composites.gips.compositebuilder;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.FirmFrameType;
import com.brabetor.client.framemanager.types.PortfolioFrameEditionType;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.GipsHierarchyChangeType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import javax.swing.JComponent;

/**
 * Action permettant d'ouvrir le détail d'une {@link GipsHierarchyChangeType}
 */
public class GipsWizardEntitiesOpenAction extends MoOpenFrameAction {

    private final MoSelectionHandler selectionHandler;
    private final MoSet moSet;
    private final JComponent parent;

    public GipsWizardEntitiesOpenAction(final MoSelectionHandler selectionHandler, final MoAccess moAccess,
        final MoSet moSet, final JComponent parent) {
        this.selectionHandler = selectionHandler;
        this.moSet = moSet;
        this.parent = parent;

        // Runs before the listener is registered, so the action starts disabled, with an empty
        // icon and no text, until a change is selected.
        reset();

        selectionHandler.addListener(GipsHierarchyChangeType.INSTANCE, new MoSingleSelectionListener() {
            public void moSelected(final ManagedObject changeMo) {
                // A null selection means nothing is selected, so the action returns to its
                // disabled initial state.
                if (changeMo == null) {
                    reset();
                } else {
                    // check if portfolio, composite or firm
                    if (changeMo.get(GipsHierarchyChangeType.PORTFOLIO_ID) != null) {
                        putValue(SMALL_ICON, IconRepository.STANDARD_PORTFOLIO_ICON);
                        putValue(LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.portfolio"));
                        putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.portfolio"));

                        // The access given to changeAccess is built from moAccess and its locale
                        // and asks for the right that matches the target kind. Here that is
                        // portfolio data; the other branches use composite data and the firm
                        // dashboard.
                        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(
                            TechUnitRightType.PORTFOLIO_DATA));
                    } else if (changeMo.get(GipsHierarchyChangeType.COMPOSITE_ID) != null) {
                        putValue(SMALL_ICON, IconRepository.GIPS_COMPOSITE_ICON);
                        putValue(LONG_DESCRIPTION, ATRResource.getStringWithEllipse("gips.composite"));
                        putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("gips.composite"));

                        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(
                            TechUnitRightType.GIPS_COMPOSITE_DATA));
                    } else {
                        putValue(SMALL_ICON, IconRepository.FIRM_ICON);
                        putValue(LONG_DESCRIPTION, ATRResource.getStringWithEllipse("gips.firm.charac"));
                        putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("gips.firm.charac"));

                        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(
                            TechUnitRightType.GIPS_FIRM_DASHBOARD));
                    }

                    // All three branches end here, so any non-null selection enables the action.
                    setEnabled(true);
                }
            }
        });
    }

    @Override
    public void actionPerformed() {
        // Paired with busyOff in the finally block, so the parent leaves its busy state even if
        // resolving or opening a frame throws.
        GUIUtils.busyOn(parent);

        try {
            // The selection is read again at click time instead of being kept from the listener,
            // so the frame opened always matches the current selection.
            final ManagedObject changeMo = selectionHandler.getLastSelectedMo(GipsHierarchyChangeType.INSTANCE);

            if (changeMo != null) {
                final ManagedObject portfolioMo = MoLinkUtils.findTargetMo(changeMo, GipsHierarchyChangeType.PORTFOLIO_ID, moSet);

                if (portfolioMo != null) {
                    final ManagedObject frameMo = PortfolioFrameEditionType.frameMo(portfolioMo.get(PortfolioType.ID), portfolioMo.get(PortfolioType.PORTFOLIO_TYPE));
                    FrameManager.open(frameMo);
                } else {
                    // The composite is resolved with PortfolioType.INSTANCE as the target type. It
                    // therefore opens in the same portfolio edition frame as a portfolio, built
                    // from its ID and PORTFOLIO_TYPE.
                    final ManagedObject compositeMo = MoLinkUtils.findTargetMo(changeMo, GipsHierarchyChangeType.COMPOSITE_ID, PortfolioType.INSTANCE, moSet);

                    if (compositeMo != null) {
                        final ManagedObject frameMo = PortfolioFrameEditionType.frameMo(compositeMo.get(PortfolioType.ID), compositeMo.get(PortfolioType.PORTFOLIO_TYPE));
                        FrameManager.open(frameMo);
                    } else {
                        // Reached when neither a portfolio nor a composite link resolves. The firm
                        // frame is built from the firm's ID alone.
                        final ManagedObject firmMo = MoLinkUtils.findTargetMo(changeMo, GipsHierarchyChangeType.FIRM_ID, moSet);

                        final ManagedObject frameMo = FirmFrameType.frameMo(firmMo.get(GipsFirmType.ID));
                        FrameManager.open(frameMo);
                    }
                }
            }
        } finally {
            GUIUtils.busyOff(parent);
        }
    }

    /**
     * Shared by the constructor and by deselection. It clears the icon and both descriptions, sets
     * Access.FULL and disables the action.
     */
    private void reset() {
        putValue(SMALL_ICON, IconRepository.EMPTY_ICON);
        putValue(LONG_DESCRIPTION, "");
        putValue(SHORT_DESCRIPTION, "");

        changeAccess(Access.FULL);

        setEnabled(false);
    }
}
