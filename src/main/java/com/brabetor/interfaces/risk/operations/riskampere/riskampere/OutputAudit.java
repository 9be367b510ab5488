package com.brabetor.interfaces.risk.operations.riskampere.riskampere;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.results.audit.RiskAmpereAuditType;

import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Holds the audit rows and the dates of one risk ampere audit decoded from the operation result;
 * every collection starts empty so EMPTY never hands out null collections.
 */
public class OutputAudit {

	private List<ManagedObject> auditMos = Collections.emptyList();

	private Set<Date> exAnteRealDates = Collections.emptySet();
	private Set<Date> exAnteTheoricalDates = Collections.emptySet();
	private Date exAnteBeginDate;
	private Date exAnteEndDate;

	private Set<Date> exPostRealPortfolioDates = Collections.emptySet();
	private Set<Date> exPostRealBenchmarkDates = Collections.emptySet();
	private Set<Date> exPostTheoricalDates = Collections.emptySet();
	private Date exPostBeginDate;
	private Date exPostEndDate;

	private Date referenceDate;
	private Integer benchId;

	/**
	 * Shared instance standing for "no result"; callers test identity against it.
	 */
	public static final OutputAudit EMPTY = new OutputAudit();

	private OutputAudit() {
	}

	/**
	 * The read order is the wire contract with the writer: the RiskAmpereAudit objects, the ex-ante
	 * real and theorical dates with the ex-ante begin and end dates, the ex-post real portfolio,
	 * real benchmark and theorical dates with the ex-post begin and end dates, then the reference
	 * date and the benchmark id.
	 */
	@SuppressWarnings("unchecked")
	OutputAudit(final byte[] result) throws InvalidDataException {
		final ObjectTypesRepository auditRepository = ObjectTypeRepositoryBuilder.init().add(RiskAmpereAuditType.INSTANCE).getRepository();
		SerializationUtils.deserializeFromByteArray(result, (final ObjectInputStream inputStream) -> {
			final MoList mos = new MoList();
			MoSerializer.deserialize(inputStream, auditRepository, mos);
			this.auditMos = mos;

			this.exAnteRealDates = (Set<Date>) inputStream.readObject();
			this.exAnteTheoricalDates = (Set<Date>) inputStream.readObject();
			this.exAnteBeginDate = (Date) inputStream.readObject();
			this.exAnteEndDate = (Date) inputStream.readObject();

			this.exPostRealPortfolioDates = (Set<Date>) inputStream.readObject();
			this.exPostRealBenchmarkDates = (Set<Date>) inputStream.readObject();
			this.exPostTheoricalDates = (Set<Date>) inputStream.readObject();
			this.exPostBeginDate = (Date) inputStream.readObject();
			this.exPostEndDate = (Date) inputStream.readObject();

			this.referenceDate = (Date) inputStream.readObject();
			this.benchId = (Integer) inputStream.readObject();
		});
	}

	public List<ManagedObject> getAuditMos() {
		return auditMos;
	}

	public Set<Date> getExAnteRealDates() {
		return exAnteRealDates;
	}

	public Set<Date> getExAnteTheoricalDates() {
		return exAnteTheoricalDates;
	}

	public Date getExAnteBeginDate() {
		return exAnteBeginDate;
	}

	public Date getExAnteEndDate() {
		return exAnteEndDate;
	}

	public Set<Date> getExPostRealPortfolioDates() {
		return exPostRealPortfolioDates;
	}

	public Set<Date> getExPostRealBenchmarkDates() {
		return exPostRealBenchmarkDates;
	}

	public Set<Date> getExPostTheoricalDates() {
		return exPostTheoricalDates;
	}

	public Date getExPostBeginDate() {
		return exPostBeginDate;
	}

	public Date getExPostEndDate() {
		return exPostEndDate;
	}

	public Date getReferenceDate() {
		return referenceDate;
	}

	public Integer getBenchId() {
		return benchId;
	}
}
