/*
 * Opens the reporting composite currencies frame for the selected portfolio. Access depends on the
 * GIPS settings right. actionPerformed finds the composite whose key is built from the portfolio
 * ID, reads that composite's firm id, and builds the frame object from the firm id and the
 * composite id before opening it through FrameManager.
 */
package com.brabetor.attrib.client.panels.portfolio.gips.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.ReportingCompositeCurrenciesFrameType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

/**
 * Action to edit reporting currencies for a composite.
 */
public class ReportingCurrenciesMoOpenFrameAction extends MoOpenFrameAction {

    /**
     * Source of the GipsComposite object that shares the selected portfolio's id.
     */
    private final MoSet moSet;

    private final MoSelectionHandler selectionHandler;

    public ReportingCurrenciesMoOpenFrameAction(MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler) {
        super(ActionInfoBuilder.init().withLabel(ATRResource.getStringWithEllipse("gips.setting.reporting.currencies")).withIcon(IconsResource.getImageIcon("gipsSetting")).get());
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.GIPS_SETTINGS));
    }

    @Override
    public void actionPerformed() {
        ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
        if(portfMo == null) {
            return;
        }
        Integer compositeId = portfMo.get(PortfolioType.ID);
        // The key pairs the GipsComposite type with the portfolio ID, so for portfolio 12 it finds
        // composite 12, whose FIRM_ID then goes with 12 into the frame object.
        ManagedObject compositeMo = moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, compositeId));
        Integer firmId = compositeMo.get(GipsCompositeType.FIRM_ID);
        ManagedObject frameMo = ReportingCompositeCurrenciesFrameType.frameMo(firmId, compositeId);
        FrameManager.open(frameMo);
    }
}
