package com.brabetor.interfaces.risk.operations.riskampere.riskampere;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Holds the audit of one Risk Ampere calculation decoded from one result payload: the audit
 * objects, the theoretical and real dates used ex ante and ex post with their period bounds, the
 * reference date and the benchmark. Every field starts empty (null for single values) so EMPTY
 * and partial readers never see null collections.
 */
public class OutputAudit {

	private MoList auditMos = new MoList();

	private Set<Date> exAnteTheoricalDates = Collections.emptySet();
	private Set<Date> exAnteRealDates = Collections.emptySet();
	private Date exAnteBeginDate;
	private Date exAnteEndDate;

	private Set<Date> exPostTheoricalDates = Collections.emptySet();
	private Set<Date> exPostRealPortfolioDates = Collections.emptySet();
	private Set<Date> exPostRealBenchmarkDates = Collections.emptySet();
	private Date exPostBeginDate;
	private Date exPostEndDate;

	private Date referenceDate;
	private Integer benchId;

	/**
	 * Shared instance with nothing audited; callers test identity against it to know whether a
	 * result was stored.
	 */
	public static final OutputAudit EMPTY = new OutputAudit();

	private OutputAudit() {
	}

	/**
	 * The read order is the wire contract with the writer: the audit objects, then the ex-ante
	 * theoretical dates, real dates, begin and end dates, then the ex-post theoretical dates, real
	 * portfolio dates, real benchmark dates, begin and end dates, then the reference date and the
	 * benchmark id.
	 */
	@SuppressWarnings("unchecked")
	OutputAudit(final byte[] result) throws ClassNotFoundException, IOException {
		SerializationUtils.deserializeFromByteArray(result, inputStream -> {
			this.auditMos = new MoList();
			MoSerializer.deserialize(inputStream, BrabetorTypesRepository.get(), this.auditMos);

			this.exAnteTheoricalDates = (Set<Date>) inputStream.readObject();
			this.exAnteRealDates = (Set<Date>) inputStream.readObject();
			this.exAnteBeginDate = (Date) inputStream.readObject();
			this.exAnteEndDate = (Date) inputStream.readObject();

			this.exPostTheoricalDates = (Set<Date>) inputStream.readObject();
			this.exPostRealPortfolioDates = (Set<Date>) inputStream.readObject();
			this.exPostRealBenchmarkDates = (Set<Date>) inputStream.readObject();
			this.exPostBeginDate = (Date) inputStream.readObject();
			this.exPostEndDate = (Date) inputStream.readObject();

			this.referenceDate = (Date) inputStream.readObject();
			this.benchId = (Integer) inputStream.readObject();
		});
	}

	public List<ManagedObject> getAuditMos() {
		return auditMos;
	}

	public Set<Date> getExAnteTheoricalDates() {
		return exAnteTheoricalDates;
	}

	public Set<Date> getExAnteRealDates() {
		return exAnteRealDates;
	}

	public Date getExAnteBeginDate() {
		return exAnteBeginDate;
	}

	public Date getExAnteEndDate() {
		return exAnteEndDate;
	}

	public Set<Date> getExPostTheoricalDates() {
		return exPostTheoricalDates;
	}

	public Set<Date> getExPostRealPortfolioDates() {
		return exPostRealPortfolioDates;
	}

	public Set<Date> getExPostRealBenchmarkDates() {
		return exPostRealBenchmarkDates;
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
