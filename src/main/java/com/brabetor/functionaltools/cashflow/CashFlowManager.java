package com.brabetor.functionaltools.cashflow;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoComparator;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.QueryBuilder;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.functionaltools.InstrumentManager;
import com.brabetor.functionaltools.InstrumentTypogenManager;
import com.brabetor.functionaltools.instrument.InstrumentTypeManager;
import com.brabetor.functionaltools.tech.ParamManager;
import com.brabetor.maths.CalculUtils;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.CashFlowType;
import com.brabetor.metamodel.typology.TFlowTypeType;
import com.brabetor.metamodel.typology.TSysInstrTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.model.attr.CashFlowParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * On peut calculer les flux (coupon & remboursement) à partir de la méthode generateCashFlows().
 * <br/>
 * On peut trouver l'existence de coupon entre deux dates en passant par la méthode isCouponDetected().
 * Le montant du coupon est calculé par la méthode computeCouponValue().
 * <br/>
 * On peut calculer l'interêt couru à l'instant t via la méthode computeAccruedInterest().
 *
 */
public class CashFlowManager implements AutoCloseable {

	/**
	 * Fields read from the instrument by cash-flow generation; callers must load at least these so
	 * the instrument passed to generateCashFlows can be used.
	 */
	private static final List<Field> INSTRUMENT_FIELDS = new ArrayList<Field>();
	static {
		INSTRUMENT_FIELDS.add(ATTRInstrumentType.ID);
		INSTRUMENT_FIELDS.add(ATTRInstrumentType.RELEASE_NUMBER);
		INSTRUMENT_FIELDS.add(ATTRInstrumentType.NAME);
		INSTRUMENT_FIELDS.add(ATTRInstrumentType.CASH_FLOW_FLAG);
		INSTRUMENT_FIELDS.add(ATTRInstrumentType.MATURITY_DATE);
		INSTRUMENT_FIELDS.add(ATTRInstrumentType.FACE_VALUE);
		INSTRUMENT_FIELDS.add(ATTRInstrumentType.ISSUE_DATE);
		INSTRUMENT_FIELDS.add(ATTRInstrumentType.CURRENCY_ID);
		INSTRUMENT_FIELDS.add(ATTRInstrumentType.FIRST_INTEREST_DATE);
		INSTRUMENT_FIELDS.add(ATTRInstrumentType.INSTR_TYPE_ID);
	}

	/** Sert à valider les champs obligatoires à la génération des flux. */
	private SecurityInspection instrumentInspection = SecurityInspection.DEFAULT;

	/** Category Conf */
	private Integer category;

	/**
	 * Detection, search and validation of coupons are delegated here; the manager only supplies
	 * rates, frequencies and cash flows.
	 */
	private final CouponManager couponManager;

	private InstrumentManager instrumentManager;
	private final InstrumentTypeManager instrumentTypeManager;
	private InstrumentTypogenManager instrumentTypogenManager;

	/** Transmis à la génération des caractéristiques de flux (fréquence de coupon par défaut). */
	private final boolean useDefaultCouponFrequency;


	/**
	 * Single bind variable of the shared cash-flow query; set before each execution, so the query
	 * cannot be run concurrently for two instruments.
	 */
	private final ValueOperand instrumentIdOperand;

	private final Query cashFlowQuery;

	/**
	 * Cache of cash flows loaded from the database, keyed by instrument id. Generated flows are
	 * never cached, and an empty list is cached too, so a missing-flows report is raised once per
	 * instrument.
	 */
	private final Map<Integer, List<ManagedObject>> cashFlowMosByInstrId = new HashMap<>();

	public CashFlowManager(InstrumentManager instrumentManager, ServicesRepository servicesRepository, boolean useDefaultCouponFrequency, Db db) {
		this.instrumentManager = instrumentManager;
		this.instrumentTypeManager = servicesRepository.get(InstrumentTypeManager.class);
		this.instrumentTypogenManager = instrumentManager.getTypogenManager();
		this.useDefaultCouponFrequency = useDefaultCouponFrequency;
		this.couponManager = new CouponManager(servicesRepository.get(ParamManager.class));

		instrumentIdOperand = new ValueOperand(CashFlowType.INSTR_ID);

		QueryBuilder queryBuilder = db.getQueryBuilder(
				CashFlowType.INSTANCE, Constraints.equal(CashFlowType.INSTR_ID, instrumentIdOperand))
				.select(CashFlowType.INSTR_ID)
				.select(CashFlowType.DATE)
				.select(CashFlowType.CF_SETTLEMENT_DATE)
				.select(CashFlowType.FLOW_TYPE_ID)
				.select(CashFlowType.NET_AMOUNT)
				.select(CashFlowType.PRINCIPAL_AMOUNT)
				.select(CashFlowType.INTEREST_AMOUNT);
		// The query is kept open for reuse across instruments and is released only by close().
		this.cashFlowQuery = queryBuilder.getNotAutoClosedQuery();
	}

	/**
	 * @return les champs nécessaires pour générer les flux
	 */
	public static List<Field> getInstrumentFields() {
		// Read-only view over the static list, so callers cannot alter the shared field set.
		return Collections.unmodifiableList(INSTRUMENT_FIELDS);
	}

	public void setSecurityInspection(SecurityInspection instrumentInspection, Integer category) {
		this.instrumentInspection = instrumentInspection;
		this.category = category;
	}

	/**
	 * @param isSettlementDateMode transmis au manager coupon pour le mode de détection des coupons
	 */
	public void setSettlementDateMode(boolean isSettlementDateMode) {
		couponManager.setSettlementDateMode(isSettlementDateMode);
	}
	
	/**
	   * Utilisé pour savoir si un coupon est versé entre deux dates.<br/>
	   * Le taux fixe et la fréquence de coupon sont lus à la date de début.
	   *
	   * @param instrId l'instrument
	   * @param beginDate date de début
	   * @param beginProvider intérêt couru au début
	   * @param endProvider intérêt couru à la fin
	   * @return Si il y a coupon détaché
	   */
	  public boolean isCouponDetected(Integer instrId, Date beginDate, AccruedInterestProvider beginProvider, AccruedInterestProvider endProvider) {
	    Double fixedInterestRate = this.instrumentManager.getTypogenDoubleValue(instrId, TTypogenTypeType.INSTRUMENT_FIXED_INTEREST_RATE.getId(), beginDate);
	    Integer couponFrequencyId = this.instrumentManager.getTypogenFreeLinkValue(instrId, TTypogenTypeType.INSTRUMENT_COUPON_FREQUENCY.getId(), beginDate);
	    return this.couponManager.isCouponDetected(fixedInterestRate, couponFrequencyId, beginProvider, endProvider);
	  }

	  /**
	   * Utilisé pour calculer le montant d'un coupon.
	   *  L'instrument généré dépend de paramètres que le CashFlowManager connait :<br/>
	   *    taux coupon, jour coupon, etc.<br/>
	   *
	   * @param instrId l'instrument
	   * @param beginDate date de début
	   * @param beginProvider intérêt couru au début
	   * @param endDate date de fin
	   * @param endProvider intérêt couru à la fin
	   * @return le coupon versé entre les deux dates, ou Coupon.NULL.<br/>
	   */
	  public Coupon computeCouponValue(Integer instrId, Date beginDate, AccruedInterestProvider beginProvider,
	      Date endDate, AccruedInterestProvider endProvider) {
		  ManagedObject instrMo = this.instrumentManager.get(instrId);
	    Double fixedInterestRate = this.instrumentManager.getTypogenDoubleValue(instrId, TTypogenTypeType.INSTRUMENT_FIXED_INTEREST_RATE.getId(), beginDate);
	    Integer couponFrequencyId = this.instrumentManager.getTypogenFreeLinkValue(instrId, TTypogenTypeType.INSTRUMENT_COUPON_FREQUENCY.getId(), beginDate);
	    if (!couponManager.isCouponDetected(fixedInterestRate, couponFrequencyId, beginProvider,
	        endProvider)) {
	      return Coupon.NULL;
	    }
	    // Cash flows are searched from twelve months before the begin date, so a coupon period
	    // starting up to a year earlier is still covered.
	    List<ManagedObject> cashFlowMos = this.getOrGenerateCashFlows(instrMo, DateUtils.removeMonthsFromDate(beginDate, 12));
	    Coupon coupon = this.couponManager.getCouponFromCashFlows(cashFlowMos, beginDate, endDate, instrMo);
	    // Flows stored in the database are returned as found; only generated flows go through
	    // getValidCoupon.
	    if(Boolean.TRUE.equals(instrMo.get(ATTRInstrumentType.CASH_FLOW_FLAG))) {
	      //Flux chargés en base : la validité du coupon n'est pas contrôlée.
	      return coupon;
	    }
	    return this.couponManager.getValidCoupon(coupon, endDate, beginProvider, endProvider);
	  }

	  public Coupon searchCoupon(List<ManagedObject> cashFlowMos, Date beginDate, Date endDate, ManagedObject instrMo) {
	    return this.couponManager.searchCoupon(cashFlowMos, beginDate, endDate, instrMo);
	  }

	  /**
	   * Charge ou génère les flux de l'instrument, triés par date.
	   *
	   * @param instrId l'instrument
	   * @param date date minimale utilisée pour la génération des flux
	   * @return les flux triés par date
	   */
	  public List<ManagedObject> loadOrGenerateCashFlow(Integer instrId, Date date) {
	    return sortCashFlows(getOrGenerateCashFlows(instrumentManager.get(instrId), date));
	  }

	  public AccruedInterestProvider computeAccruedInterest(Integer instrId, Date accruedDate, List<ManagedObject> cashFlowMos) {
	    ManagedObject instrMo = instrumentManager.get(instrId);
	    return computeAccruedInterest(instrId, accruedDate, instrMo.get(ATTRInstrumentType.ISSUE_DATE), cashFlowMos);
	  }

	  /**
	   * Calcule l'intérêt couru à une date.
	   *
	   * @param accruedDate date de calcul
	   * @return AccruedInterestProvider
	   */
	  public AccruedInterestProvider computeAccruedInterest(Integer instrId, Date accruedDate, Date initialDate, List<ManagedObject> cashFlowMos) {
	    ManagedObject instrMo = this.instrumentManager.get(instrId);
	    Integer couponFrequency = this.instrumentManager.getTypogenFreeLinkValue(instrId, TTypogenTypeType.INSTRUMENT_COUPON_FREQUENCY.getId(), accruedDate);
	    // Frequency id 20 is handled as compounded accrual from the issue date rather than from
	    // the cash-flow schedule; no cash flows are read in this branch.
	    if(couponFrequency != null && 20 == couponFrequency.intValue()) {
	      Date issueDate = instrMo.get(ATTRInstrumentType.ISSUE_DATE);
	      if(issueDate == null) {
	        return AccruedInterestProvider.NULL;
	      }
	      // A null, NaN or zero maturity (accrual date at issue) gives no accrued interest rather
	      // than a zero amount.
	      Double maturity = CalculUtils.computeMaturity(issueDate, accruedDate);
	      if(DoubleUtils.isNaNOrNullOrZero(maturity)) {
	        return AccruedInterestProvider.NULL;
	      }
	      // A missing fixed rate becomes 0 here, which yields an accrued amount of 0.
	      double interestRate = DoubleUtils.getDouble((this.instrumentManager.getTypogenDoubleValue(instrId, TTypogenTypeType.INSTRUMENT_FIXED_INTEREST_RATE.getId(), accruedDate)));
	      return () -> {
	        // On a notional of 100, rate 0.05 and maturity 0.5 give 100 * (1.05^0.5 - 1) ≈ 2.47.
	        return Coupon.NOTIONAL_AMOUNT * (Math.pow(1 + interestRate, maturity) - 1);
	      };
	    }
	    if(cashFlowMos.isEmpty()) {
	        return AccruedInterestProvider.NULL;
	    }
	    // The accrual period starts at initialDate, or at the issue date when it is null.
	    Date previousDate = initialDate == null ? (Date) instrMo.get(ATTRInstrumentType.ISSUE_DATE) : initialDate;
	    // Flows are expected in descending date order: later flows move previousDate back, and the
	    // first flow on or before accruedDate ends the scan. With the ascending order from
	    // sortCashFlows, the first flow already at or before accruedDate stops the loop.
	    for (ManagedObject cashFlowMo : cashFlowMos){
	        Date cashFlowDate = cashFlowMo.get(CashFlowType.DATE);
	        if (DateUtils.compare(cashFlowDate, accruedDate) > 0) {
	            previousDate = cashFlowDate;
	        }
	        else {
	          // Accrual is 0 on a flow date, or when no period start is known.
	          if(DateUtils.equals(accruedDate, cashFlowDate) || previousDate == null) {
	            return () -> 0.;
	          }
	          double interestAmount = DoubleUtils.getDouble(cashFlowMo.get(CashFlowType.INTEREST_AMOUNT));
	          // The flow interest is rescaled to a notional of 100: interest 2500 on a face value
	          // of 50000 gives 5.
	          double unitAmount = Coupon.NOTIONAL_AMOUNT * interestAmount / getFaceValue(instrMo);
	          // Fraction of the period elapsed: 30 days out of a 90-day period gives 1/3, so 5
	          // accrues as about 1.67.
	          double accruedTime = (double)DateUtils.daysBetween(previousDate, accruedDate) / DateUtils.daysBetween(previousDate, cashFlowDate);
	          return () -> unitAmount * accruedTime;
	        }
	    }
	    return AccruedInterestProvider.NULL;
	  }

	/**
	 * A null, NaN or zero face value falls back to the default so the division above never divides
	 * by zero.
	 */
	private double getFaceValue(ManagedObject instrMo) {
		Double faceValue = instrMo.get(ATTRInstrumentType.FACE_VALUE);
		if (DoubleUtils.isNaNOrNullOrZero(faceValue)) {
			return ATTRInstrumentType.DEFAULT_FACE_VALUE;
		}
		return faceValue;
	}

	/**
	 * Charge les flux en base si l'instrument en possède (résultat mis en cache),
	 * sinon les génère à partir de la date minimale.
	 *
	 * @param instrMo : l'instrument à traiter.
	 * @param minDate : date minimale utilisée pour la génération des flux.
	 * @return les flux de l'instrument
	 */
	private List<ManagedObject> getOrGenerateCashFlows(ManagedObject instrMo, Date minDate) {
		Integer instrId = instrMo.get(ATTRInstrumentType.ID);
		// A cached entry is returned even if minDate differs from the first load.
		if (cashFlowMosByInstrId.containsKey(instrId)) {
			return cashFlowMosByInstrId.get(instrId);
		}
	  
		if (Boolean.TRUE.equals(instrMo.get(ATTRInstrumentType.CASH_FLOW_FLAG))) {
			instrumentIdOperand.setValue(instrId);
			List<ManagedObject> cashFlowMos = sortCashFlows(cashFlowQuery.executeAsMoList());
			cashFlowMosByInstrId.put(instrId, cashFlowMos);
			if (cashFlowMos.isEmpty()) {
				this.instrumentInspection.missingCashFlows(instrId, this.category);
			} else {
				ManagedObject firstCashFlowMo = cashFlowMos.get(0);
				Date firstCashFlowDate = firstCashFlowMo.get(CashFlowType.DATE);
				Date issueDate = instrMo.get(ATTRInstrumentType.ISSUE_DATE);
				// Stored flows start after minDate and no issue date is set, so the period before
				// the first flow cannot be dated; this is only reported, and the flows are still
				// returned.
				if (firstCashFlowDate.after(minDate) && issueDate == null) {
					this.instrumentInspection.missingCharac(instrId, instrMo.get(ATTRInstrumentType.RELEASE_NUMBER), ATTRInstrumentType.ISSUE_DATE, this.category);
				}
			}
			return cashFlowMos;
		}
		// Generated with default parameters and not cached; each call rebuilds the schedule.
		return generateCashFlows(instrMo, CashFlowParameters.NULL, minDate);
	}

	/**
	 * @see CashFlowManager
	 * @param instrMo l'instrument
	 * @param generateCashFlowParameters paramètres de génération
	 * @param minDate date minimale des flux
	 * @return les flux générés, vide si l'instrument n'a pas de flux
	 */
	public List<ManagedObject> generateCashFlows(
			ManagedObject instrMo,
			CashFlowParameters generateCashFlowParameters,
			Date minDate) {
		CashFlowTypeVisitor cashFlowVisitor = new CashFlowTypeVisitor();
		try {
			// The visitor marks whether the system instrument type carries cash flows; an invalid
			// type is logged and yields no flows.
			this.instrumentTypeManager.visitSysInstrType(instrMo.get(ATTRInstrumentType.INSTR_TYPE_ID), cashFlowVisitor);
		} catch (InvalidDataException e) {
			this.instrumentInspection.getHandler().log(e.getFunctionalMessage(), minDate, minDate);
			return Collections.emptyList();
		}
		if (!cashFlowVisitor.hasCashFlow) {
		  return Collections.emptyList();
		}
		CashFlowInstrCharacs instrInfos = CashFlowInstrCharacs.create(instrMo, generateCashFlowParameters, minDate, this.instrumentInspection,
					this.useDefaultCouponFrequency, this.category, this.instrumentTypogenManager);
		if(instrInfos == null) {
			return Collections.emptyList();
		}
	    
	    ArrayList<ManagedObject> cashFlowMos = new ArrayList<>();
	    // The reimbursement flow is always first in the list, before any coupon; the list is not
	    // sorted here.
	    cashFlowMos.add(createReimbursementCashFlow(instrInfos));
	    if(instrInfos.isInFine()) {
	    	return couponInFine(instrInfos, cashFlowMos);
	    } else if(instrInfos.getInterestRate() == 0.) {
	        this.instrumentInspection.invalidFieldValue(instrInfos.getInstrId(), instrInfos.getRelease(), TTypogenTypeType.INSTRUMENT_FIXED_INTEREST_RATE.getId(), 0., null, this.category);
	        return cashFlowMos;
	    }

	    addInterestCashFlow(minDate, instrInfos, cashFlowMos);
	    
	    return cashFlowMos;
	}

	private void addInterestCashFlow(Date minDate, CashFlowInstrCharacs instrInfos, ArrayList<ManagedObject> cashFlowMos) {
	    // The generation stops at one coupon period before minDate, so the coupon straddling
	    // minDate is included.
	    Date stopDate = DateUtils.removeMonthsFromDate(minDate, instrInfos.getCouponMonthCount());
	    instrInfos.check(stopDate, this.instrumentInspection, this.category);
	    
	    // Remonte de la maturité vers le passé, une période de coupon à la fois
	    for(Date couponDate = instrInfos.getMaturityDate(); DateUtils.compare(stopDate, couponDate) > 0;
	        couponDate = DateUtils.removeMonthsFromDate(couponDate, instrInfos.getCouponMonthCount())) {
	    	boolean isFirstCoupon = instrInfos.isFirstCoupon(couponDate);
	    	if(isFirstCoupon) {
	    		// The first coupon may be a short or long period, so its rate is scaled by its own
	    		// factor, and the loop ends there.
	    		double interest = instrInfos.getInterestRate() * instrInfos.getFirstCouponFactor(couponDate);
	    		cashFlowMos.add(createInterestCashFlow(
	    				instrInfos,
	    				instrInfos.getFirstCouponDate() == null ? couponDate : instrInfos.getFirstCouponDate(),
	    				interest));
	    		break;
	    	}
	    	double interest = instrInfos.getInterestRate() * instrInfos.getCouponFactor();
	    	cashFlowMos.add(createInterestCashFlow(instrInfos, couponDate, interest)); 
	    }

	}

	public List<ManagedObject> couponInFine(CashFlowInstrCharacs instrInfos, ArrayList<ManagedObject> cashFlowMos) {
		if(instrInfos.getInterestRate() == 0.) {
			return cashFlowMos;
		}
		// A null full coupon discards even the reimbursement and returns an empty list.
		Double interest = instrInfos.computeFullCoupon(this.instrumentInspection, this.category);
		if (interest == null ) {
			return Collections.emptyList();
		}
	    cashFlowMos.add(createInterestCashFlow(instrInfos, instrInfos.getMaturityDate(), interest));
	    return cashFlowMos;
	}

	private ManagedObject createInterestCashFlow(CashFlowInstrCharacs instrInfos, Date couponDate, double interest) {
  		// Interest is a rate per unit of face value: 0.025 on 1000 gives 25, stored as both net
  		// and interest amount.
  		double amount = interest * instrInfos.getFaceValue();
    	return ManagedObjectBuilder.init(CashFlowType.INSTANCE)
    			.set(CashFlowType.INSTR_ID, instrInfos.getInstrId())
    			.set(CashFlowType.DATE, couponDate)
    			.set(CashFlowType.CF_SETTLEMENT_DATE, couponDate)
    			.set(CashFlowType.FLOW_TYPE_ID, TFlowTypeType.INTEREST_TYPE)
    			.set(CashFlowType.NET_AMOUNT, amount)
    			.set(CashFlowType.PRINCIPAL_AMOUNT, null)
    			.set(CashFlowType.INTEREST_AMOUNT, amount)
    			.getMo();
	}

	private ManagedObject createReimbursementCashFlow(CashFlowInstrCharacs instrInfos) {
		double reimbursement = instrInfos.getFaceValue();
    	return ManagedObjectBuilder.init(CashFlowType.INSTANCE)
    			.set(CashFlowType.INSTR_ID, instrInfos.getInstrId())
    			.set(CashFlowType.DATE, instrInfos.getMaturityDate())
    			.set(CashFlowType.CF_SETTLEMENT_DATE, instrInfos.getMaturityDate())
    			.set(CashFlowType.FLOW_TYPE_ID, TFlowTypeType.REIMBURSEMENT_TYPE)
    			.set(CashFlowType.NET_AMOUNT, reimbursement)
    			.set(CashFlowType.PRINCIPAL_AMOUNT, reimbursement)
    			.set(CashFlowType.INTEREST_AMOUNT, null)
    			.getMo();
	}

	private List<ManagedObject> sortCashFlows(List<ManagedObject> cashFlowMos) {
		// Sorts in place by flow date, ascending, and returns the same list.
		cashFlowMos.sort(new MoComparator(new MoFieldComparator(CashFlowType.DATE)));
		return cashFlowMos;
	}

	@Override
	public void close() {
		// Failures on close are ignored so closing never throws.
		try {
			this.cashFlowQuery.close();
		} catch(Exception e) {
			// NOP
		}
	}

	/**
	 * Only bonds, floating-rate bonds, convertibles, inflation-linked bonds and MBS get cash
	 * flows; any other visited type leaves the flag false.
	 */
	private static class CashFlowTypeVisitor implements TSysInstrTypeType.TypeVisitor {

		boolean hasCashFlow = false;

		@Override
		public void visitBond() {
			hasCashFlow = true;
		}

		@Override
		public void visitFloatingRateBond() {
			hasCashFlow = true;
		}

		@Override
		public void visitConvertibleBond() {
			hasCashFlow = true;
		}

		@Override
		public void visitInflationLinker() {
			hasCashFlow = true;
		}

		@Override
		public void visitMBS() {
			hasCashFlow = true;
		}
	}
	  
}
