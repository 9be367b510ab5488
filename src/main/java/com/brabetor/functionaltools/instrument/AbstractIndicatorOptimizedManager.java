/*
 * Base for loaders of indicator rows tied to one instrument type: it chooses which data-provider
 * source to read for each indicator type and builds the source and date constraints used to query
 * them. load() gathers the candidate source ids, combines them with a date window that ends before
 * the configured date, and passes the result to the subclass's keepMatchingIndicators.
 * getLatestIndicatorMos fetches, for one instrument, the rows carrying the latest date before the
 * configured date. The lag helpers reject a row whose date lies too many days from that date.
 */
package com.brabetor.functionaltools.instrument;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.QueryBuilder;
import com.brabetor.core.sql.select.SubQuery;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.source.rules.InstrumentGroup;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

abstract class AbstractIndicatorOptimizedManager {
	final LinkField fieldDataProviderId;
	final int maxLag;
	final DateField fieldDate;
	final ObjectType indicObjectType;
	final InstrumentGroup viewInstrumentGroup;
	final Integer portfolioSourceId;
	private final Integer dataProviderId;
	private final Set<Integer> neededSourceIds;
	private final Date date;
	/**
	 * A single operand reused by every query; getLatestIndicatorMos writes the instrument id into
	 * it before building constraints, so both of its queries read the same id.
	 */
	private final ValueOperand instrIdOperand;

	AbstractIndicatorOptimizedManager(LinkField fieldDataProviderId, Integer dataProviderId,
		InstrumentGroup viewInstrumentGroup, Set<Integer> neededSourceIds, Date date, Integer maxLag, DateField fieldDate,
		LinkField fieldInstrId, Integer portfolioSourceId) {
		this.fieldDataProviderId = fieldDataProviderId;
		this.dataProviderId = dataProviderId;
		this.viewInstrumentGroup = viewInstrumentGroup;
		this.neededSourceIds = neededSourceIds;
		this.date = date;
		// The Integer argument goes through IndicatorUtils.getMaxLag before being kept as an int;
		// getDateConstraints subtracts this many days from date to open the load window.
		this.maxLag = IndicatorUtils.getMaxLag(maxLag);
		this.fieldDate = fieldDate;
		// The queried object type is taken from the instrument link field, so every query here
		// targets the type that owns fieldInstrId.
		indicObjectType = fieldInstrId.getObjectType();
		instrIdOperand = new ValueOperand(fieldInstrId);
		this.portfolioSourceId = portfolioSourceId;
	}

	/**
	 * A null lag accepts every row; otherwise a row is rejected only when
	 * DateUtils.daysBetween(row date, date) exceeds lag, e.g. with lag 3 a difference of 3 is kept
	 * and 4 is rejected.
	 */
	boolean isNotAcceptable(Integer lag, ManagedObject mo) {
		if (lag == null) {
			return false;
		}
		Date currentDate = mo.get(fieldDate);
		int diff = DateUtils.daysBetween(currentDate, date);
		return diff > lag;
	}

	/**
	 * Runs two queries: a max-date subquery over rows before date for this instrument, indicator
	 * type, resolved source and extra fieldConstraint, then a select of all rows of that
	 * instrument, type and source whose date is in that result. The subquery filters the provider
	 * through the fieldDataProviderId argument while the outer query uses the instance field, and
	 * fieldConstraint is applied only inside the subquery.
	 */
	List<ManagedObject> getLatestIndicatorMos(Integer instrId, Integer indicatorTypeId, Constraint fieldConstraint,
			Constraint indicatorTypeConstraint, LinkField fieldDataProviderId, Db db) {
		// Must happen before either constraint is built, since both share this operand.
		instrIdOperand.setValue(instrId);
		Integer indicatorSourceId = getIndicatorSourceId(indicatorTypeId);
		SubQuery subQuery = db
			.getAggregateBuilder(indicObjectType,
					Constraints.and(Constraints.lesserThan(fieldDate, date), Constraints.equal(instrIdOperand),
							indicatorTypeConstraint, Constraints.equal(fieldDataProviderId, indicatorSourceId),
							fieldConstraint))
			.getMaxSubQuery(fieldDate);
		QueryBuilder queryBuilder = db
			.getQueryBuilder(indicObjectType,
					Constraints.and(Constraints.in(fieldDate, subQuery), Constraints.equal(instrIdOperand),
							indicatorTypeConstraint, Constraints.equal(this.fieldDataProviderId, indicatorSourceId)))
			.selectAll();
		return queryBuilder.getQuery().executeAsMoList();
	}

	/**
	 * Retourne l'identifiant de la source d'indicateur à utiliser
	 *
	 * @param tIndicatorTypeId
	 * @return identifiant de la source d'indicateur à utiliser
	 */
	Integer getIndicatorSourceId(Integer tIndicatorTypeId) {
		Integer indicatorSourceId;
		// Without a view group the single data provider is used; otherwise the choice falls back
		// from the type-specific source to the group's dynamic default and then to the portfolio
		// source, so null comes back only when all three are null.
		if (InstrumentGroup.NULL.equals(viewInstrumentGroup)) {
			indicatorSourceId = dataProviderId;
		} else {
			indicatorSourceId = viewInstrumentGroup.getTypogenAndIndicatorContainer()
				.getSpecificSourceByIndicatorType()
				.get(tIndicatorTypeId);
			if (indicatorSourceId == null) {
				indicatorSourceId = viewInstrumentGroup.getDynamicDefaultSourceId();
			}
			if (indicatorSourceId == null) {
				indicatorSourceId = portfolioSourceId;
			}
		}
		return indicatorSourceId;
	}

	/**
	 * Retourne l'objet {@code ManagedObject} spécifié si il est admis sinon retourne null.
	 *
	 * @param lag Nombre de jour max entre la date de l'objet et la date configurée dans l'{@code IndicatorEngine}
	 * @param mo  L'objet dont on souhaite connaître l'éligibilité
	 * @return L'{@code ManagedObject} spécifié si il est admis sinon null.
	 */
	@Nullable
	ManagedObject getAcceptableMoForLag(Integer lag, ManagedObject mo) {
		// isNotAcceptable already accepts a null lag, so this guard only avoids reading the row's
		// date in that case.
		if (lag != null) {
			if (isNotAcceptable(lag, mo)) {
				return null;
			}
		}
		return mo;
	}

	/**
	 * Permet de charger les indicateurs correspondant aux critères du lag et de la source, pour chaque type d'indicateur.
	 */
	protected abstract void keepMatchingIndicators(Constraint dateAndXConstraint);

	void load() {
		Set<Integer> indicatorSourceIds;
		// Without a view group only the configured provider is read, placed in a new mutable
		// HashSet.
		if (InstrumentGroup.NULL.equals(viewInstrumentGroup)) {
			indicatorSourceIds = new HashSet<>(Collections.singletonList(dataProviderId));
		} else {
			// considère toutes les sources nécessaires quelle que soit le type
			indicatorSourceIds = neededSourceIds;
		}
		// The subclass receives the source filter and the date window combined into one
		// constraint.
		Constraint constraint = Constraints.and(Constraints.in(fieldDataProviderId, indicatorSourceIds),
				getDateConstraints());
		keepMatchingIndicators(constraint);
	}

	private Constraint getDateConstraints() {
		// A null date turns off date filtering entirely.
		if (date == null) {
			return Constraint.NULL_CONSTRAINT;
		}
		// Both bounds are strict: for day-precision dates, a date of the 10th with maxLag 5 keeps
		// rows dated the 6th to the 9th.
		return Constraints.and(Constraints.lesserThan(fieldDate, date),
				Constraints.greaterThan(fieldDate, DateUtils.removeDaysFromDate(date, maxLag)));
	}
}
