/*
 * Swing action that opens an audit frame for a portfolio, instrument, date range and configuration
 * read from result objects. The first constructor fixes portfolio, dates and configuration from a
 * given object, so only the instrument comes from the current selection. The second constructor
 * reads all five values from the last selected result each time the action runs. Both constructors
 * call init first, because it sets the field descriptors that later reads depend on. The action is
 * enabled only when the base class allows it and the AUDIT_FIA right is accessible.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome.action;

import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.AuditTauxFrameType;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.util.Date;

import javax.swing.Action;

public class AuditMoAction extends CustomAbstractAction {
    private AttrResult result;
    private ObjectType resultObjectType;
    private MoSelectionHandler selectionHandler;
    private MoAccess moAccess;
    private Integer configId;
    private Integer portfId;
    private Date beginDate;
    private Date endDate;
    private boolean rootSelection = false;
    
    public AuditMoAction(ObjectType resultObjectType,
                         MoSelectionHandler selectionHandler,
                         String guiString,
                         ManagedObject mo,
                         MoAccess moAccess,
                         Integer configId) {
        // Must run before the reads below: it sets result, whose field accessors name the
        // portfolio and date fields.
        init(resultObjectType, selectionHandler, guiString, moAccess);
        // Freezes portfolio, dates and configuration, so actionPerformed takes only the instrument
        // from the selection.
        rootSelection = true;
        this.configId = configId;
        
        portfId = mo.get(result.getPortfolioField());
        beginDate = mo.get(result.getBeginDateField());
        endDate = mo.get(result.getEndDateField());
    }

    /**
     * rootSelection stays false, so every value is refreshed from the selected row on each run.
     */
    public AuditMoAction(ObjectType resultObjectType,
                         MoSelectionHandler selectionHandler,
                         String guiString,
                         MoAccess moAccess) {
        init(resultObjectType, selectionHandler, guiString, moAccess);
    }
    
    private void init(ObjectType resultObjectType,
                      MoSelectionHandler selectionHandler,
                      String guiString,
                      MoAccess moAccess) {
        this.moAccess = moAccess;
        // AttrResult tells which fields of this result type hold instrument, portfolio, dates and
        // configuration.
        result = resultObjectType.getAdditionalData(AttrResult.ID);
        this.resultObjectType = resultObjectType;
        this.selectionHandler = selectionHandler;
        
        // The menu label gets a trailing "..." because the action opens a frame, while the tooltip
        // keeps the plain text.
        putValue(Action.NAME, guiString + "...");
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("audit.fia"));
        putValue(Action.SHORT_DESCRIPTION, guiString);
    }
    
    public void actionPerformed() {
        // With no selection, instrId stays null and the fields keep their earlier values, which
        // are null in the second constructor before its first run.
        ManagedObject effect = selectionHandler.getLastSelectedMo(resultObjectType);
        Integer instrId = null;
        
        if(effect != null) {
            instrId = effect.get(result.getInstrumentField());
            // Stored in fields rather than locals, so a later run with nothing selected reuses
            // these values.
            if (!rootSelection) {
                portfId = effect.get(result.getPortfolioField());
                beginDate = effect.get(result.getBeginDateField());
                endDate = effect.get(result.getEndDateField());
                configId = effect.get(result.getConfigurationField());
            }
        }
        
        ManagedObject frameMo = AuditTauxFrameType.frameMo(portfId, instrId, beginDate, endDate, configId);
        FrameManager.open(frameMo);
    }
    
    @Override
    public boolean isEnabled() {
        return super.isEnabled() && moAccess.isAccessible(TechUnitRightType.AUDIT_FIA);
    }
    
}
