/*
 * Stand-in of the application server (the client's host, which is not part of this code): its answers
 * to the MoService.run operations of the risk results (ex ante, matrix, what-if, ampere, multi factor).
 */
package standin.server;

import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.interfaces.risk.operations.exante.GetAggregatedMatrixOperationContext;
import com.brabetor.interfaces.risk.operations.exante.GetClassifiedInstrumentsForMatrixOperationContext;
import com.brabetor.interfaces.risk.operations.exante.GetClassifiedInstrumentsForWhatIfOperationContext;
import com.brabetor.interfaces.risk.operations.exante.GetMatrixOperationContext;
import com.brabetor.interfaces.risk.operations.exante.GetWhatIfDeltaOperationContext;
import com.brabetor.interfaces.risk.operations.exante.InstrumentClassificationType;
import com.brabetor.interfaces.risk.operations.exante.RiskExAnteSimulationOperationContext;
import com.brabetor.interfaces.risk.operations.multifactor.MultiFactorAuditOperationContext;
import com.brabetor.interfaces.risk.operations.multifactor.RiskMultiFactorResultsOperationContext;
import com.brabetor.interfaces.risk.operations.riskampere.riskampere.RiskAmpereAuditOperationContext;
import com.brabetor.interfaces.risk.operations.riskampere.riskampere.RiskAmpereResultsOperationContext;
import com.brabetor.interfaces.risk.operations.riskampere.riskampere.RiskAmpereViewSeriesOperationContext;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.results.RiskMultiFactorResultType;
import com.brabetor.metamodel.results.audit.RiskAmpereAuditType;
import com.brabetor.metamodel.risk.AtrskMatrixDescriptionType;
import com.brabetor.metamodel.risk.AtrskMatrixModifType;
import com.brabetor.metamodel.risk.RiskFactorType;
import com.brabetor.metamodel.risk.WhatIfDeltaType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeSet;

/**
 * The multi factor results and the instruments of a multi factor audit are read from the stored
 * RISK_MULTI_FACTOR_RESULT rows. The simulations, matrices, what-if deltas, audits and series are
 * computed by the server's risk engines, which are not in the code: they answer the empty result of
 * their form. So do the Risk Ampere results, a view that the server builds from the stored ATTRSK_AMPERE
 * rows.
 */
final class StandInRiskOperations {

	/** The series of a Risk Ampere view: 11 ex post first, 9 ex ante first, 7 ex post and 8 ex ante secondary. */
	private static final int VIEW_SERIES_COUNT = 35;

	private StandInRiskOperations() {
	}

	static void register(Map<OperationConstants, StandInOperation> operations) {
		operations.put(OperationConstants.RISK_MULTI_FACTOR_RESULTS, StandInRiskOperations::multiFactorResults);
		operations.put(OperationConstants.LOAD_INSTR_RISK_MULTI_FACTOR_AUDIT, StandInRiskOperations::multiFactorAuditInstruments);
		operations.put(OperationConstants.RISK_MULTI_FACTOR_AUDIT, StandInRiskOperations::multiFactorAudit);
		operations.put(OperationConstants.RISK_EX_ANTE_SIMU_OPERATION, (data, userId) -> {
			new RiskExAnteSimulationOperationContext.Arguments(data);
			return new RiskExAnteSimulationOperationContext.OperationResults(new ArrayList<>(), new ArrayList<>(), new MoList(), new MoList()).serialise();
		});
		operations.put(OperationConstants.GET_MATRIX, (data, userId) -> {
			new GetMatrixOperationContext.Arguments(data);
			return SerializationUtils.serializeInByteArray(out -> {
				StandInOperation.emptyBlock(out, ATTRInstrumentType.INSTANCE, true);
				StandInOperation.emptyBlock(out, ATTRInstrRefType.INSTANCE, true);
				StandInOperation.emptyBlock(out, AtrskMatrixModifType.INSTANCE, true);
				StandInOperation.emptyBlock(out, AtrskMatrixDescriptionType.INSTANCE, false);
				out.writeObject(new ArrayList<String>());
				out.writeObject(new double[0][0]);
			});
		});
		operations.put(OperationConstants.GET_AGGREGATED_MATRIX, (data, userId) -> {
			new GetAggregatedMatrixOperationContext.Arguments(data);
			return SerializationUtils.serializeInByteArray(out -> {
				StandInOperation.emptyBlock(out, InstrumentClassificationType.INSTANCE, false);
				out.writeObject(new ArrayList<String>());
				out.writeObject(new double[0][]);
			});
		});
		operations.put(OperationConstants.GET_CLASSIFIED_INSTRUMENT_FOR_MATRIX, (data, userId) -> {
			new GetClassifiedInstrumentsForMatrixOperationContext.Arguments(data);
			return MoSerializer.serialize(Collections.emptyList(), InstrumentClassificationType.INSTANCE);
		});
		operations.put(OperationConstants.GET_CLASSIFIED_INSTRUMENT_FOR_WHAT_IF, (data, userId) -> {
			new GetClassifiedInstrumentsForWhatIfOperationContext.Arguments(data);
			return MoSerializer.serialize(Collections.emptyList(), InstrumentClassificationType.INSTANCE);
		});
		operations.put(OperationConstants.GET_WHAT_IF_DELTA, (data, userId) -> {
			new GetWhatIfDeltaOperationContext.Arguments(data);
			return MoSerializer.serialize(Collections.emptyList(), WhatIfDeltaType.INSTANCE);
		});
		operations.put(OperationConstants.RISK_AMPERE_RESULTS, (data, userId) -> {
			new RiskAmpereResultsOperationContext.Arguments(data);
			return RiskAmpereResultsOperationContext.serialize(Collections.emptyList());
		});
		operations.put(OperationConstants.RISK_AMPERE_AUDIT, StandInRiskOperations::ampereAudit);
		operations.put(OperationConstants.RISK_AMPERE_VIEW_SERIES, StandInRiskOperations::ampereViewSeries);
	}

	/**
	 * The result rows of the portfolio, configuration and calculation date, then the yield curves of
	 * their risk factors.
	 */
	private static byte[] multiFactorResults(byte[] data, int userId) {
		RiskMultiFactorResultsOperationContext.Arguments arguments = new RiskMultiFactorResultsOperationContext.Arguments(data);
		try (Db db = DbFactory.getDb()) {
			MoList resultMos = multiFactorResultMos(db, arguments.getPortfolioId(), arguments.getConfigId(), arguments.getCalculDate());
			MoList curveMos = new MoList();
			HashSet<Integer> riskFactorIds = new HashSet<>(resultMos.getUniqueValues(RiskMultiFactorResultType.RISK_FACTOR_ID));
			riskFactorIds.remove(null);
			if (!riskFactorIds.isEmpty()) {
				HashSet<Integer> curveIds = new HashSet<>(db.getQueryBuilder(RiskFactorType.INSTANCE, Constraints.inOptimized(RiskFactorType.ID, riskFactorIds))
						.select(RiskFactorType.CURVE_ID).getQuery().executeAsMoList().getUniqueValues(RiskFactorType.CURVE_ID));
				curveIds.remove(null);
				if (!curveIds.isEmpty()) {
					curveMos = StandInRows.rows(db, YieldCurveType.INSTANCE, Constraints.inOptimized(YieldCurveType.ID, curveIds));
				}
			}
			MoList curves = curveMos;
			return SerializationUtils.serializeInByteArray(out -> {
				MoSerializer.serialize(out, RiskMultiFactorResultType.INSTANCE, resultMos, true);
				MoSerializer.serialize(out, YieldCurveType.INSTANCE, curves, false);
			});
		}
	}

	/**
	 * The instruments of the stored multi factor results of the portfolio and configuration at the
	 * calculation date.
	 */
	private static byte[] multiFactorAuditInstruments(byte[] data, int userId) {
		MultiFactorAuditOperationContext.Arguments arguments = new MultiFactorAuditOperationContext.Arguments(data);
		try (Db db = DbFactory.getDb()) {
			HashSet<Integer> instrumentIds = new HashSet<>(multiFactorResultMos(db, arguments.getPortfolioId(), arguments.getConfigId(), arguments.getCalculDate())
					.getUniqueValues(RiskMultiFactorResultType.INSTR_ID));
			instrumentIds.remove(null);
			return SerializationUtils.serializeInByteArray(instrumentIds);
		}
	}

	private static MoList multiFactorResultMos(Db db, Integer portfolioId, Integer configId, Date calculDate) {
		if (portfolioId == null || configId == null || calculDate == null) {
			return new MoList();
		}
		return StandInRows.rows(db, RiskMultiFactorResultType.INSTANCE, Constraints.and(
						Constraints.equal(RiskMultiFactorResultType.PORTF_ID, portfolioId),
						Constraints.equal(RiskMultiFactorResultType.PORTF_CONFIG_ID, configId),
						Constraints.equal(RiskMultiFactorResultType.CALCUL_DATE, calculDate)));
	}

	/**
	 * No risk factor, no benchmark, no dates, series, returns, sensitivities, weights, rates nor curves.
	 */
	private static byte[] multiFactorAudit(byte[] data, int userId) {
		new MultiFactorAuditOperationContext.Arguments(data);
		return SerializationUtils.serializeInByteArray(out -> {
			StandInOperation.emptyBlock(out, RiskFactorType.INSTANCE, false);
			out.writeObject(null);
			for (int list = 0; list < 6; list++) {
				out.writeObject(new ArrayList<>());
			}
			out.writeObject(null);
			out.writeObject(null);
			out.writeObject(new ArrayList<Double>());
			out.writeObject(new HashSet<Integer>());
		});
	}

	/**
	 * As OutputAudit reads it: no audit row, no real nor theoretical dates, no period bounds, no reference
	 * date nor benchmark.
	 */
	private static byte[] ampereAudit(byte[] data, int userId) {
		new RiskAmpereAuditOperationContext.Arguments(data);
		return SerializationUtils.serializeInByteArray(out -> {
			StandInOperation.emptyBlock(out, RiskAmpereAuditType.INSTANCE, false);
			out.writeObject(new TreeSet<Date>());
			out.writeObject(new TreeSet<Date>());
			out.writeObject(null);
			out.writeObject(null);
			out.writeObject(new TreeSet<Date>());
			out.writeObject(new TreeSet<Date>());
			out.writeObject(new TreeSet<Date>());
			out.writeObject(null);
			out.writeObject(null);
			out.writeObject(null);
			out.writeObject(null);
		});
	}

	/**
	 * As OutputSerie reads it: every series empty, no ex ante nor ex post date, no instrument.
	 */
	private static byte[] ampereViewSeries(byte[] data, int userId) {
		new RiskAmpereViewSeriesOperationContext.Arguments(data);
		return SerializationUtils.serializeInByteArray(out -> {
			for (int serie = 0; serie < VIEW_SERIES_COUNT; serie++) {
				out.writeObject(new double[0][]);
			}
			out.writeObject(new TreeSet<Date>());
			out.writeObject(new TreeSet<Date>());
			out.writeObject(new ArrayList<Integer>());
		});
	}
}
