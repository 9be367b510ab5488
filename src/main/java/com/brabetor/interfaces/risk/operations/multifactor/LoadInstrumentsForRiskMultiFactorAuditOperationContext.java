package com.brabetor.interfaces.risk.operations.multifactor;

import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Client-side context that asks which instruments of a portfolio the multi-factor audit can
 * decompose over a period. The reply is the set of instrument ids. The arguments are those of
 * the audit itself, without an instrument.
 */
public class LoadInstrumentsForRiskMultiFactorAuditOperationContext extends AbstractMoOperationContext {

	private final Integer portfolioId;
	private final Integer configId;
	private final Date beginDate;
	private final Date calculDate;
	private final Integer periodId;

	private Set<Integer> instrumentIds = new HashSet<>();

	public LoadInstrumentsForRiskMultiFactorAuditOperationContext(final Integer portfolioId, final Integer configId, final Date beginDate,
			final Date calculDate, final Integer periodId, final MoOperationErrorCallback errorCallback) {
		super(OperationConstants.LOAD_INSTR_RISK_MULTI_FACTOR_AUDIT, errorCallback);
		this.portfolioId = portfolioId;
		this.configId = configId;
		this.beginDate = beginDate;
		this.calculDate = calculDate;
		this.periodId = periodId;
	}

	@Override
	protected byte[] getArgumentsImpl() throws Exception {
		return new MultiFactorAuditOperationContext.Arguments(portfolioId, null, configId, beginDate, calculDate, periodId).serialize();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void processOperationResult(final byte[] result) {
		SerializationUtils.deserializeFromByteArray(result, inputStream -> {
			instrumentIds = (Set<Integer>) inputStream.readObject();
		});
	}

	public Set<Integer> getInstrumentIds() {
		return instrumentIds;
	}
}
