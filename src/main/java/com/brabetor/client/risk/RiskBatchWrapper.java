/*
 * Starts the risk batch calculations through one shared instance. Each launch method wraps the
 * matching remote call on the risk batch service proxy in a lambda. It hands that lambda to the
 * shared BatchLauncher and returns the launcher's long result. Both collaborators are fetched
 * once, when the single instance is built.
 */
package com.brabetor.client.risk;

import com.brabetor.client.batch.BatchLauncher;
import com.brabetor.interfaces.risk.ws.RiskBatchService;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.wservices.ServiceProxyFactory;

import java.util.Date;

public class RiskBatchWrapper {
    
    private static RiskBatchWrapper instance = null;
    
    private final BatchLauncher launcher = BatchLauncher.getInstance();
    
    private final RiskBatchService riskBatchService = ServiceProxyFactory.getProxyInstance(RiskBatchService.class);
    
    /**
     * Lazily builds the single instance: the outer null check skips locking once it exists, and
     * the inner check inside the class lock stops two first callers from each creating one.
     */
    public static RiskBatchWrapper getInstance() {
        if (instance == null) {
            synchronized (RiskBatchWrapper.class) {
                if (instance == null) {
                    instance = new RiskBatchWrapper();
                }
            }
        }
        return instance;
    }
    
    private RiskBatchWrapper() {}

    public long launchRiskExAnte(final Integer entityId,
    	final boolean isLot, final Integer portfConfigId, final Date calculDate,
    	final Date beginDate, final boolean whatIfEnabled, final int userId) throws Exception{
    	
	    // The lambda only captures the arguments; the service call runs when the launcher invokes
	    // it, not here.
	    return launcher.launch(() -> riskBatchService.launchRiskExAnte(
			    entityId,isLot,portfConfigId,
			    calculDate,beginDate,whatIfEnabled,userId));
    }

    public long launchRiskExPost(final int entityId, final int entityTypeId, final Date startDate,
    	final Date endDate, final int periodId, final int calculationFrequencyStepId, final int userId) throws Exception {

	    // The ex post service takes a lot flag, not an entity type, so only the portfolio group
	    // type counts as a lot; any other type id gives false.
	    final boolean isLot = TEntityTypeType.PORTFOLIO_GROUP == entityTypeId;

	    return launcher.launch(() -> riskBatchService.launchRiskExPost(
			    entityId,startDate,endDate,periodId,
			    calculationFrequencyStepId,userId,isLot));
    }

    /**
     * The parameters list endDate before startDate, but the service receives startDate then
     * endDate, so callers must keep this order.
     */
    public long launchRiskAmpere(final Integer entityId, final boolean isLot,
            final Integer portfConfigId, final Date endDate, final Date startDate, final String calculationMethod, final int userId) throws Exception {
        return launcher.launch(() -> riskBatchService.launchRiskAmpere(
                entityId,isLot,portfConfigId,startDate,endDate,calculationMethod,userId));
    }

    public long launchRiskExAnteMultiFactor(final Integer entityId, final boolean isLot, final Integer portfConfigId, final Date calculDate, final Date beginDate, final int userId) throws Exception{

        return launcher.launch(() -> riskBatchService.launchRiskExAnteMultiFactor(
                entityId,isLot,portfConfigId,calculDate,beginDate,userId));
    }
}
