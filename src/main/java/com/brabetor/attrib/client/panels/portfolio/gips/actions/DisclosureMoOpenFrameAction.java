/*
 * Opens the GIPS disclosure association frame for the selected portfolio. The constructor gives
 * the action an ellipsis label and the disclosure icon, and ties its access to the GIPS
 * disclosures creation right, checked with the access object's locale. actionPerformed reads the
 * selected portfolio, passes its ID as the composite id to build the frame object, and hands that
 * object to FrameManager.
 */
package com.brabetor.attrib.client.panels.portfolio.gips.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.GipsDisclosureAssociationFrameType;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;

public class DisclosureMoOpenFrameAction extends MoOpenFrameAction {

    private final MoSelectionHandler selectionHandler;

    public DisclosureMoOpenFrameAction(MoAccess moAccess, MoSelectionHandler selectionHandler) {
        super(ActionInfoBuilder.init().withLabel(ATRResource.getStringWithEllipse("gips.disclosures")).withIcon(IconRepository.GIPS_ASSOC_DISCLOSURE_ICON).get());

        this.selectionHandler = selectionHandler;
        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.GIPS_DISCLOSURES_CREATION));
    }

    @Override
    public void actionPerformed() {
        // As in the reporting currencies action, a missing portfolio
        // selection does nothing here.
        ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
        if (portfMo == null) {
            return;
        }
        // The portfolio ID is used directly as the composite id, with no lookup of a composite
        // object; the reporting currencies action, which also needs the firm, does look one up.
        Integer compositeId = portfMo.get(PortfolioType.ID);
        ManagedObject frameMo = GipsDisclosureAssociationFrameType.frameMoForComposite(compositeId);
        FrameManager.open(frameMo);
    }
}
