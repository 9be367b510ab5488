/*
 * Registers openers for several risk windows and one dialog with the frame repository initializer.
 * Each frame type singleton is paired with the frame class that opens it, built through the
 * GenericOpenFrameFunctor factories one, oneQualified or many. The dialog opener is registered as
 * its ready-made functor instance. The class keeps no state: all the work happens in one
 * initialize call that makes one register call per opener. Two different frame types map to the
 * same matrix frame class, so that class is opened through either type.
 */
package com.brabetor.client.risk;

import com.brabetor.client.framemanager.FrameAgent;
import com.brabetor.client.framemanager.OpenFrameRepositoryInitializer;
import com.brabetor.client.framemanager.genericframefunctor.GenericOpenFrameFunctor;
import com.brabetor.client.framemanager.types.RiskAmpereAuditFrameType;
import com.brabetor.client.framemanager.types.RiskAmpereRestitutionSecuritiesFrameType;
import com.brabetor.client.framemanager.types.RiskExAnteMatrixFrameMatrixManagementType;
import com.brabetor.client.framemanager.types.RiskExAnteMatrixFrameResultType;
import com.brabetor.client.framemanager.types.RiskExAnteMultiFactorAuditLauncherFrameType;
import com.brabetor.client.framemanager.types.RiskMultiFactorLauncherFrameType;
import com.brabetor.client.framemanager.types.ViewSeriesFrameType;
import com.brabetor.client.injection.Agent;
import com.brabetor.client.risk.ampere.audit.RiskAmpereAuditIFrame;
import com.brabetor.client.risk.ampere.restitution.RiskAmpereRestitutionSecuritiesIFrame;
import com.brabetor.client.risk.ampere.restitution.viewSeries.ViewSeriesFrame;
import com.brabetor.client.risk.exante.matrix.RiskExAnteMatrixFrame;
import com.brabetor.client.risk.multifactor.audit.RiskExAnteMultiFactorAuditLauncherFrame;
import com.brabetor.client.risk.multifactor.launcher.RiskMultiFactorLauncherFrame;
import com.brabetor.client.risk.utils.RiskMFCalcOptionInfoDialogFunctor;

@FrameAgent
public class RiskShortcuts implements Agent<OpenFrameRepositoryInitializer>{

    @Override
    public void initialize(final OpenFrameRepositoryInitializer repositoryInitializer) {
        repositoryInitializer.register(GenericOpenFrameFunctor.one(RiskAmpereAuditFrameType.INSTANCE,
                RiskAmpereAuditIFrame.class));

        repositoryInitializer.register(GenericOpenFrameFunctor.one(RiskAmpereRestitutionSecuritiesFrameType.INSTANCE,
            RiskAmpereRestitutionSecuritiesIFrame.class));

        repositoryInitializer.register(GenericOpenFrameFunctor.one(ViewSeriesFrameType.INSTANCE,
            ViewSeriesFrame.class));

        repositoryInitializer.register(GenericOpenFrameFunctor.one(RiskMultiFactorLauncherFrameType.INSTANCE,
                RiskMultiFactorLauncherFrame.class));
        
        // The result type and the matrix management type both open RiskExAnteMatrixFrame, and both
        // use the qualified factory rather than one.
        repositoryInitializer.register(GenericOpenFrameFunctor.oneQualified(RiskExAnteMatrixFrameResultType.INSTANCE, 
        		RiskExAnteMatrixFrame.class));
	    
        repositoryInitializer.register(GenericOpenFrameFunctor.oneQualified(RiskExAnteMatrixFrameMatrixManagementType.INSTANCE, 
        		RiskExAnteMatrixFrame.class));

        // The multi factor audit launcher is the only frame here registered through the many
        // factory.
        repositoryInitializer.register(GenericOpenFrameFunctor.many(RiskExAnteMultiFactorAuditLauncherFrameType.INSTANCE,
                RiskExAnteMultiFactorAuditLauncherFrame.class));

        // This opener is a prebuilt functor instance, not one made by GenericOpenFrameFunctor from
        // a type and class.
        repositoryInitializer.register(RiskMFCalcOptionInfoDialogFunctor.INSTANCE);
    }

}
