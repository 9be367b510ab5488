/*
 * Requests an audit run for a portfolio and config between a begin date and a calculation date,
 * restricted by a CalculMethod. It decodes the reply into an OutputAudit and delegates to it for
 * dates, benchmark id and expected-quote counts. outputAudit starts as OutputAudit.EMPTY, and
 * endWithError compares against that instance. It therefore reports true before any result arrives
 * and whenever decoding failed.
 */
package com.brabetor.interfaces.risk.operations.riskampere.riskampere;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class RiskAmpereAuditOperationContext extends AbstractMoOperationContext {

	private final Integer portfolioId;
	private final Integer configId;
	private final Date beginDate;
	private final Date calculDate;
	/**
	 * Serialized as an enum object, so the receiving side's filter must allow this class.
	 */
	private final CalculMethod calculMethod;

	public enum CalculMethod {
		ALL,
		EX_ANTE,
		EX_POST
	}

	/**
	 * Replaced only when an OutputAudit is built successfully from the reply.
	 */
	private OutputAudit outputAudit = OutputAudit.EMPTY;

	public RiskAmpereAuditOperationContext(final Integer portfolioId, final Integer configId, final Date beginDate, final Date calculDate, final CalculMethod calculMethod, final MoOperationErrorCallback errorCallback) {
		super(OperationConstants.RISK_AMPERE_AUDIT, errorCallback);
		this.portfolioId = portfolioId;
		this.configId = configId;
		this.beginDate = beginDate;
		this.calculDate = calculDate;
		this.calculMethod = calculMethod;
	}

	@Override
	protected byte[] getArgumentsImpl() throws Exception {
		return serializeArguments(portfolioId, configId, beginDate, calculDate, calculMethod);
	}

	private static byte[] serializeArguments(final Integer portfolioId, final Integer configId, final Date beginDate, final Date calculDate, final CalculMethod calculMethod) {
		return new Arguments(portfolioId, configId, beginDate, calculDate, calculMethod).serialize();
	}

	@Override
	public void processOperationResult(final byte[] result) {
		// If decoding throws, the exception is wrapped in a RuntimeException before the assignment
		// happens, so outputAudit keeps its previous value.
		try {
			this.outputAudit = new OutputAudit(result);
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	public List<ManagedObject> getAuditMos() {
		// This getter falls back to an empty list on null; the other getters call outputAudit
		// directly.
		if (outputAudit != null)
			return outputAudit.getAuditMos();
		return Collections.emptyList();
	}

	public Set<Date> getExAnteRealDates() {
		return outputAudit.getExAnteRealDates();
	}

	public Date getExAnteBeginDate() {
		return outputAudit.getExAnteBeginDate();
	}

	public Date getExAnteEndDate() {
		return outputAudit.getExAnteEndDate();
	}

	public Set<Date> getExPostRealPortfolioDates() {
		return outputAudit.getExPostRealPortfolioDates();
	}

	public Set<Date> getExPostRealBenchmarkDates() {
		return outputAudit.getExPostRealBenchmarkDates();
	}

	public Date getExPostBeginDate() {
		return outputAudit.getExPostBeginDate();
	}

	public Date getExPostEndDate() {
		return outputAudit.getExPostEndDate();
	}

	public Date getReferenceDate() {
		return outputAudit.getReferenceDate();
	}

	public Integer getBenchId() {
		return outputAudit.getBenchId();
	}

	public Integer getExAnteNumberExpectedCurrencyQuotes() {
		// The count is the size of the theoretical ex-ante date set. For example, 20 theoretical
		// dates give 20 expected quotes.
		return outputAudit.getExAnteTheoricalDates().size();
	}

	public Integer getExPostNumberExpectedCurrencyQuotes() {
		return outputAudit.getExPostTheoricalDates().size();
	}

	public boolean endWithError() {
		// Reference comparison with the shared EMPTY instance rather than equals.
		return this.outputAudit == OutputAudit.EMPTY;
	}

	public static class Arguments {

		/**
		 * Allows Date, Enum and CalculMethod and rejects every other class. Deserializing an enum
		 * constant needs both java.lang.Enum and the enum's own class to pass.
		 */
		private static final ObjectInputFilter ARGUMENTS_FILTER = ObjectInputFilter.Config.createFilter(
				"java.util.Date;java.lang.Enum;" + CalculMethod.class.getName() + ";!*");

		Integer portfolioId;
		Integer configId;
		Date beginDate;
		Date calculDate;
		CalculMethod calculMethod;

		/**
		 * Private: only serializeArguments builds arguments from values. The byte-array
		 * constructor is public so the receiving side can decode a request.
		 */
		private Arguments(final Integer portfolioId, final Integer configId, final Date beginDate, final Date calculDate, final CalculMethod calculMethod) {
			this.portfolioId = portfolioId;
			this.configId = configId;
			this.beginDate = beginDate;
			this.calculDate = calculDate;
			this.calculMethod = calculMethod;
		}

		public Arguments(final byte[] data) throws InvalidDataException {
			SerializationUtils.deserializeFromByteArray(data, (final ObjectInputStream inputStream) -> {
				inputStream.setObjectInputFilter(ARGUMENTS_FILTER);
				// The two ints come first, then three objects, mirroring serialize.
				portfolioId = inputStream.readInt();
				configId = inputStream.readInt();
				beginDate = (Date) inputStream.readObject();
				calculDate = (Date) inputStream.readObject();
				calculMethod = (CalculMethod) inputStream.readObject();
			});
		}

		private byte[] serialize() throws InvalidDataException {

			return SerializationUtils.serializeInByteArray((final ObjectOutputStream objectOutputStream) -> {
				// writeInt unboxes, so a null portfolioId or configId throws NullPointerException.
				// The dates and calculMethod may be null because writeObject accepts null.
				objectOutputStream.writeInt(portfolioId);
				objectOutputStream.writeInt(configId);
				objectOutputStream.writeObject(beginDate);
				objectOutputStream.writeObject(calculDate);
				objectOutputStream.writeObject(calculMethod);
			});
		}

		public Integer getPortfolioId() {
			return portfolioId;
		}

		public Integer getConfigId() {
			return configId;
		}

		public Date getBeginDate() {
			return beginDate;
		}

		public Date getCalculDate() {
			return calculDate;
		}

		public CalculMethod getCalculMethod() {
			return calculMethod;
		}

	}

}
