/*
 * Describes a returns-consistency-check record to the metamodel. A static ObjectTypeBuilder
 * registers each typed field, the static block then marks ID as the key, and INSTANCE exposes the
 * built object type. The builder is set with setNotInDatabase and given no table name, unlike the
 * risk types. generateKey copies five field values from a managed object into a FunctionalKey,
 * whose equals and hashCode let records be compared or grouped by portfolio, currency, calculation
 * date, frequency and entity type. The Module enum supplies display labels through toString.
 */
package com.brabetor.metamodel.returnconsistency;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TNavPriceAssocType;
import com.brabetor.metamodel.typology.TNavTypeType;
import com.brabetor.metamodel.typology.TSourceHoldingType;

import java.util.Date;

import static com.brabetor.core.metamodel.builders.DoubleFormat.PERCENT;
import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static java.lang.Boolean.FALSE;

public class ReturnsConsistencyCheckType {

	/**
	 * Must stay the first static declaration: Java runs static initializers in textual order, so
	 * every init(builder, ...) call below needs it already assigned.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ReturnsConsistencyCheck").setNotInDatabase();

	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Only ID is declared as a key, in the static block; the fields that make up FunctionalKey are
	 * not keys of the object type.
	 */
	public static final IntegerField ID = init(builder, "id", "ID").setNullAllowed(false).asInteger();
	public static final LinkField PORTFOLIO_ID = init(builder, "portfolioId", "ATPTF_ID").asLink(PortfolioType.INSTANCE);
	public static final LinkField CURRENCY_ID = init(builder, "currencyId", "CURRENCY_ID").asLink(TCurrencyType.INSTANCE);
	public static final DateField CALCUL_DATE = init(builder, "calculDate", "CALCUL_DATE").setNullAllowed(false).asDate();
	public static final LinkField FREQUENCY_ID = init(builder, "frequencyId", "FREQUENCY_ID").asLink(TFrequencyType.INSTANCE);
	public static final StringField ENTITY_TYPE = init(builder, "entityType", "ENTITY_TYPE").asString(50);
	public static final StringField MODULE = init(builder, "module", "MODULE").asString(50);
	public static final DoubleField GROSS_RETURN = init(builder, "grossReturn", "GROSS_RETURN").asDouble(PERCENT);
	public static final BooleanField IS_DEVIATING = init(builder, "isDeviating", "IS_DEVIATING").setNullAllowed(false).setDefaultValue(FALSE).asBoolean();
	public static final LinkField REFERENCE_TYPE_ID = init(builder, "referenceTypeId", "REFERENCE_TYPE_ID").asSoftLink(TEntityTypeType.INSTANCE);
	/**
	 * Non-null with -1 as its default value, unlike REFERENCE_TYPE_ID, which may be empty and is
	 * declared with asSoftLink rather than asLink.
	 */
	public static final IntegerField REFERENCE_ID = init(builder, "referenceId", "REFERENCE_ID").setNullAllowed(false).setDefaultValue(-1).asInteger();
	public static final LinkField BENCHMARK_ID = init(builder, "benchmarkId", "BENCHMARK_ID").asLink(BenchmarkType.INSTANCE);
	public static final DateField RUNNING_DATE = init(builder, "runningDate", "RUNNING_DATE").asDateTime();
	public static final LinkField SOURCE_HOLDING_ID = init(builder, "sourceHoldingId", "SOURCE_HOLDING_ID").asLink(TSourceHoldingType.INSTANCE);
	public static final LinkField NAV_TYPE_ID = init(builder, "navTypeId", "NAV_TYPE_ID").asLink(TNavTypeType.INSTANCE);
	public static final LinkField NAV_PRICE_ASSOC_ID = init(builder, "navPriceAssocId", "NAV_PRICE_ASSOC_ID").asLink(TNavPriceAssocType.INSTANCE);

	static {
		// Runs after all the field initializers above, since static code executes in textual
		// order, so ID is already assigned when it is added as the key.
		builder.addKey(ID);
	}

	/**
	 * The FREQUENCY_ID value becomes the key's periodId. ID, MODULE and the remaining fields play
	 * no part, so two records that differ only in those fields produce equal keys.
	 */
	public static FunctionalKey generateKey(ManagedObject returnsConsistencyCheckMo) {
		return new FunctionalKey(
				returnsConsistencyCheckMo.get(PORTFOLIO_ID),
				returnsConsistencyCheckMo.get(CURRENCY_ID),
				returnsConsistencyCheckMo.get(CALCUL_DATE),
				returnsConsistencyCheckMo.get(FREQUENCY_ID),
				returnsConsistencyCheckMo.get(ENTITY_TYPE)
		);
	}

	/**
	 * Value object over five components. It expects all of them to be non-null, because equals and
	 * hashCode call methods on each one without a null check.
	 */
	public static class FunctionalKey {

		private final Integer portfolioId;
		private final Integer currencyId;
		private final Date calculDate;
		private final Integer periodId;
		private final String entityType;

		public FunctionalKey(Integer portfolioId, Integer currencyId, Date calculDate, Integer periodId, String entityType) {
			this.portfolioId = portfolioId;
			this.currencyId = currencyId;
			this.calculDate = calculDate;
			this.periodId = periodId;
			this.entityType = entityType;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			FunctionalKey myKey = (FunctionalKey) o;

			// Compares every component by value, so two keys built from separate but equal Date
			// and Integer objects are equal.
			if (!calculDate.equals(myKey.calculDate)) return false;
			if (!currencyId.equals(myKey.currencyId)) return false;
			if (!entityType.equals(myKey.entityType)) return false;
			if (!periodId.equals(myKey.periodId)) return false;
			if (!portfolioId.equals(myKey.portfolioId)) return false;

			return true;
		}

		@Override
		public int hashCode() {
			// Combines the same five components as equals with the usual multiply-by-31 step, so
			// equal keys get equal hashes. For example, portfolioId 1 and currencyId 2 give 31 * 1
			// + 2 = 33 after the second step.
			int result = portfolioId.hashCode();
			result = 31 * result + currencyId.hashCode();
			result = 31 * result + calculDate.hashCode();
			result = 31 * result + periodId.hashCode();
			result = 31 * result + entityType.hashCode();
			return result;
		}

		public Integer getPortfolioId() {
			return portfolioId;
		}

		public Integer getCurrencyId() {
			return currencyId;
		}

		public Date getCalculDate() {
			return calculDate;
		}

		public Integer getPeriodId() {
			return periodId;
		}

		public String getEntityType() {
			return entityType;
		}
	}

	/**
	 * Lists the check modules. toString returns the label, so GIPS prints as Composite (GIPS),
	 * while name() still returns GIPS.
	 */
	public enum Module {
		EQA("Equity attribution"),
		GIPS("Composite (GIPS)"),
		LOM("Composite (LOM)"),
		TOTAL_RETURN("Total Return");

		private final String label;

		Module(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}
	}
}
