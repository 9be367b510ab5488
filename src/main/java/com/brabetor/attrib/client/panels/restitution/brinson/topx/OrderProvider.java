/*
 * Ranks attribution result rows by the selected criteria value and builds panel rows for the top N
 * and bottom N entries. The constructor keeps only rows whose criteria value is non-null. That
 * value is read directly, or through a table model accessor evaluated against the read-only mo
 * set. compute() sorts these rows and walks them in rank order. It creates "best" rows ranked from
 * the top and "worst" rows ranked from the bottom, and splits rows that fall in both ranges
 * between the two groups. Each compute() call clears and refills one output set, so read
 * getBestWorstResultMos() after compute().
 */
package com.brabetor.attrib.client.panels.restitution.brinson.topx;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.tables.DynamicAccessor;
import com.brabetor.core.mo.utils.tables.JoinedMultipleKeyAccessor;
import com.brabetor.core.mo.utils.tables.JoinedSimpleKeyAccessor;
import com.brabetor.core.mo.utils.tables.OperatorAccessor;
import com.brabetor.core.mo.utils.tables.ProviderBasedAccessor;
import com.brabetor.core.mo.utils.tables.SimpleAccessor;
import com.brabetor.core.mo.utils.tables.SimpleLinkAccessor;
import com.brabetor.core.mo.utils.tables.SimpleLinkDefaultNameAccessor;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.results.LinkPortfolioBenchmark;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class OrderProvider {
	private final List<ManagedObject> resultMos;
	private final ReadOnlyMoSet readOnlyMoSet;
	private final CriteriaProvider criteriaProvider;
	private final TopXPanel topXPanel;
	private final MoDescriptionHandler descriptionHandler;
	private final AttrResult attrResult;
	/**
	 * Output of compute(), returned live by getBestWorstResultMos; the next compute() clears it,
	 * so a caller holding the reference sees it change.
	 */
	private final Set<ManagedObject> bestWorstResultMos = new HashSet<ManagedObject>();
	/**
	 * 1-based rank of the sorted row being processed by compute(); reset to 1 at the start of each
	 * pass.
	 */
	private int currentOrder = 1;
	private final MoStringifier entityNameStringifier;
	private final MoStringifier entityCodeStringifier;

	static OrderProvider initialise(List<ManagedObject> resultMos, MoSet readOnlyMoSet, CriteriaProvider criteriaProvider, MoDescriptionHandler descriptionHandler,
			AttrResult attrResult, TopXPanel topXPanel) {
		return new OrderProvider(resultMos, readOnlyMoSet, criteriaProvider, descriptionHandler, attrResult, topXPanel);
	}

	private OrderProvider(List<ManagedObject> resultMos, ReadOnlyMoSet readOnlyMoSet, CriteriaProvider criteriaProvider, MoDescriptionHandler descriptionHandler,
			AttrResult attrResult, TopXPanel topXPanel) {
		this.criteriaProvider = criteriaProvider;
		this.topXPanel = topXPanel;
		// the mo set is needed to evaluate the values used for filtering
		this.readOnlyMoSet = readOnlyMoSet;
		// Must run after criteriaProvider and readOnlyMoSet are assigned, because value lookup
		// reads the criteria field and may evaluate an accessor against the mo set.
		this.resultMos = this.getResultMosWithNonNullValues(resultMos);
		this.descriptionHandler = descriptionHandler;
		this.attrResult = attrResult;
		entityNameStringifier = topXPanel.getEntityNameStringifier(true);
		entityCodeStringifier = topXPanel.getEntityCodeStringifier();
	}

	/**
	 * Copies the rows whose criteria value is non-null into a new list, so later sorting reorders
	 * this copy and never the caller's list. Every ranked row therefore has a value to compare; an
	 * empty input gives an empty list.
	 */
	private List<ManagedObject> getResultMosWithNonNullValues(List<ManagedObject> resultMos) {
		ArrayList<ManagedObject> tempResultMos = new ArrayList<ManagedObject>();
		for (ManagedObject resultMo : resultMos) {
			Double ptfValue = getResultValue(resultMo, this.criteriaProvider.getField());
			if (ptfValue == null) {
				continue;
			}
			tempResultMos.add(resultMo);
		}
		return tempResultMos;
	}

	/**
	 * Example with 5 rows and top number 3: ranks 1 and 2 become best rows, and ranks 4 and 5
	 * become worst rows with orders 2 and 1. Rank 3 is in both ranges and is handled after the
	 * loop.
	 */
	OrderProvider compute() {
		reset();
		List<ManagedObject> bestAndWorstMos = new ArrayList<ManagedObject>();
		for (ManagedObject resultMo : resultMos) {
			// A row inside both the top and bottom ranges is deferred as a best row carrying its
			// top rank; the loop below decides which group it finally joins.
			if (isBest() && isWorst()) {
				bestAndWorstMos.add(getBestMo(resultMo));
				currentOrder++;
			} else {
				if (isBest()) {
					bestWorstResultMos.add(getBestMo(resultMo));
				}
				if (isWorst()) {
					bestWorstResultMos.add(getWorstMo(resultMo));
				}
				currentOrder++;
			}
		}
		// The first ceil(half) of the deferred rows stay best and the rest are mirrored into worst
		// rows. Example: 4 rows, top number 3, so ranks 2 and 3 overlap. Rank 2 stays best, and
		// rank 3 becomes worst with order 4 + 1 - 3 = 2, giving two best and two worst rows.
		int count = 1;
		for (ManagedObject bestWorstMo : bestAndWorstMos) {
			if (count <= getLimit(bestAndWorstMos)) {
				bestWorstResultMos.add(bestWorstMo);
			} else {
				bestWorstResultMos.add(createWorstMo(bestWorstMo, resultMos.size()));
			}
			count++;
		}
		return this;
	}

	/**
	 * Ceiling of half the list size: 3 gives 2, 2 gives 1, 0 gives 0; the odd middle row goes to
	 * the best side.
	 */
	private int getLimit(List<ManagedObject> bestAndWorstMos) {
		int limit;
		if ((bestAndWorstMos.size() % 2) == 1) {
			limit = (bestAndWorstMos.size() / 2 + 1);
		} else {
			limit = bestAndWorstMos.size() / 2;
		}
		return limit;
	}

	private ManagedObject createWorstMo(ManagedObject bestWorstMo, int nbOfResults) {
		// Mirrors the top rank into a bottom rank: with 4 rows, order 3 becomes 2 and order 4
		// would become 1.
		int newOrder = (nbOfResults + 1 - bestWorstMo.get(topXPanel.getOrderField()));
		return bestWorstMo.cloneBuilder().set(topXPanel.getOrderField(), newOrder).set(topXPanel.getIsBestField(), Boolean.FALSE).getMo();
	}

	private boolean isWorst() {
		// With 5 rows and top number 3 the threshold is 3, so ranks 3 to 5 qualify; a top number
		// of at least the row count makes every row both best and worst.
		return this.currentOrder >= this.resultMos.size() + 1 - getMaxTop();
	}

	private boolean isBest() {
		return this.currentOrder <= getMaxTop();
	}

	private int getMaxTop() {
		return criteriaProvider.getTopNumber();
	}

	private void setBenchValue(ManagedObjectBuilder moBuilder, ManagedObject resultMo) {
		DoubleField benchField = LinkPortfolioBenchmark.getLinkedBmkField(criteriaProvider.getField());
		if (benchField != null) {
			moBuilder.set(topXPanel.getBmkValueField(), getResultValue(resultMo, benchField));
		}
	}

	private ManagedObject getWorstMo(ManagedObject resultMo) {
		Double ptfValue = getResultValue(resultMo, criteriaProvider.getField());
		// Worst rows are numbered from the bottom as size + 1 - currentOrder, so the last sorted
		// row gets order 1.
		ManagedObjectBuilder resultMoBuilder = ManagedObjectBuilder.init(topXPanel.getObjectType()).set(topXPanel.getPortfolioField(), getPtfId(resultMo))
				.set(topXPanel.getOrderField(), this.resultMos.size() + 1 - currentOrder).set(topXPanel.getEntityIdField(), resultMo.get(topXPanel.getResultEntityField()))
				.set(topXPanel.getEntityNameField(), entityNameStringifier.toString(resultMo, readOnlyMoSet));
		// The head stock flag is written only when the panel's object type defines a field for it.
		if (topXPanel.getIsHeadStockField() != null) {
			resultMoBuilder.set(topXPanel.getIsHeadStockField(), isHeadStock(resultMo));
		}
		resultMoBuilder.set(topXPanel.getEntityCodeField(), entityCodeStringifier.toString(resultMo, readOnlyMoSet)).set(topXPanel.getPtfValueField(), ptfValue);
		setBenchValue(resultMoBuilder, resultMo);
		return resultMoBuilder.set(topXPanel.getIsBestField(), false).getMo();
	}

	private ManagedObject getBestMo(ManagedObject resultMo) {
		Double ptfValue = getResultValue(resultMo, criteriaProvider.getField());
		ManagedObjectBuilder resultMoBuilder = ManagedObjectBuilder.init(topXPanel.getObjectType()).set(topXPanel.getPortfolioField(), getPtfId(resultMo))
				.set(topXPanel.getOrderField(), currentOrder).set(topXPanel.getEntityIdField(), resultMo.get(topXPanel.getResultEntityField()))
				.set(topXPanel.getEntityNameField(), entityNameStringifier.toString(resultMo, readOnlyMoSet));
		if (topXPanel.getIsHeadStockField() != null) {
			resultMoBuilder.set(topXPanel.getIsHeadStockField(), isHeadStock(resultMo));
		}
		resultMoBuilder.set(topXPanel.getEntityCodeField(), entityCodeStringifier.toString(resultMo, readOnlyMoSet)).set(topXPanel.getPtfValueField(), ptfValue);
		setBenchValue(resultMoBuilder, resultMo);
		return resultMoBuilder.set(topXPanel.getIsBestField(), true).getMo();
	}

	/**
	 * Reads the field directly when the row's own type owns it; otherwise resolves the table model
	 * accessor for the field and evaluates it on the row.
	 */
	private Double getResultValue(ManagedObject resultMo, DoubleField resultField) {
		Double resultValue;
		if (resultMo.getObjectType().equals(resultField.getObjectType())) {
			resultValue = resultMo.get(resultField);
		} else {
			TableModels.Accessor accessor = TableModels.getAccessor(resultField);
			resultValue = getValue(resultMo, accessor);
		}
		return resultValue;
	}

	/**
	 * Returns null when the field has no accessor or the evaluation sets no value; any other
	 * Number is converted to a double.
	 */
	private Double getValue(ManagedObject mo, TableModels.Accessor accessor) {
		if (accessor == null) {
			return null;
		}
		AccessorVisitorImpl accessorVisitor = new AccessorVisitorImpl(mo, readOnlyMoSet);
		accessor.safeVisit(accessorVisitor);
		if (accessorVisitor.value == null) {
			return null;
		}
		return accessorVisitor.value.doubleValue();
	}

	private Boolean isHeadStock(ManagedObject resultMo) {
		BooleanField isHeadStockField = attrResult.getIsHeadStockField();
		// False when the result type has no head stock field or the row's value is anything but
		// TRUE, including null.
		return (isHeadStockField != null) && Boolean.TRUE.equals(resultMo.get(isHeadStockField));
	}

	/**
	 * Prefers the child portfolio id and falls back to the portfolio id when the result has no
	 * child portfolio field or the row leaves it null.
	 */
	private Integer getPtfId(ManagedObject resultMo) {
		if (attrResult.getChildPortfolioField() == null) {
			return resultMo.get(attrResult.getPortfolioField());
		} else {
			Integer ptfId = resultMo.get(attrResult.getChildPortfolioField());
			if (ptfId == null) {
				ptfId = resultMo.get(attrResult.getPortfolioField());
			}
			return ptfId;
		}
	}

	Set<ManagedObject> getBestWorstResultMos() {
		return bestWorstResultMos;
	}

	private void reset() {
		bestWorstResultMos.clear();
		currentOrder = 1;
		// Sorting must precede rank assignment; equal criteria values are ordered by entity code,
		// then by child portfolio text.
		Collections.sort(resultMos, new ResultComparator(criteriaProvider.getField(), entityCodeStringifier, getChildPortfStringifier(), readOnlyMoSet, this));
	}

	private MoStringifier getChildPortfStringifier() {
		LinkField childPortfField = attrResult.getChildPortfolioField();
		if (childPortfField == null) {
			// Without a child portfolio field, MoStringifier.NULL serves as the last tie-break
			// stringifier.
			return MoStringifier.NULL;
		}
		return descriptionHandler.getStringifier(childPortfField);
	}

	private static class ResultComparator implements Comparator<ManagedObject> {

		private final MoFieldComparator fieldComparator;
		private final MoStringifier codeStringifier;
		private final MoStringifier childPtfStringifier;
		private final ReadOnlyMoSet readOnlyMoSet;
		private final OrderProvider orderProvider;
		private final DoubleField criteriaField;

		ResultComparator(DoubleField criteriaField, MoStringifier codeStringifier, MoStringifier childPtfStringifier, ReadOnlyMoSet readOnlyMoSet, OrderProvider orderProvider) {
			this.codeStringifier = codeStringifier;
			this.childPtfStringifier = childPtfStringifier;
			this.readOnlyMoSet = readOnlyMoSet;
			this.criteriaField = criteriaField;
			fieldComparator = new MoFieldComparator(this.criteriaField, false);
			this.orderProvider = orderProvider;
		}

		@Override
		public int compare(ManagedObject o1, ManagedObject o2) {
			int compared = compareWithCriteria(o1, o2);
			if (compared != 0) {
				return compared;
			}
			compared = StringUtils.compare(codeStringifier.toString(o1, readOnlyMoSet), codeStringifier.toString(o2, readOnlyMoSet));
			if (compared != 0) {
				return compared;
			}

			return StringUtils.compare(childPtfStringifier.toString(o1, readOnlyMoSet), childPtfStringifier.toString(o2, readOnlyMoSet));
		}

		private int compareWithCriteria(ManagedObject o1, ManagedObject o2) {
			// The path is chosen from o1's type alone and then applied to both rows.
			if (o1.getObjectType().equals(criteriaField.getObjectType())) {
				return fieldComparator.compare(o1, o2);
			} else {
				Double resultValue1 = this.orderProvider.getResultValue(o1, criteriaField);
				Double resultValue2 = this.orderProvider.getResultValue(o2, criteriaField);
				// The arguments are swapped so larger values sort first: a row worth 0.05 comes
				// before one worth 0.02 and gets the lower rank.
				return Double.compare(DoubleUtils.getDouble(resultValue2), DoubleUtils.getDouble(resultValue1));
			}
		}
	}

	/**
	 * Collects the Number produced by whichever accessor kind is visited; value stays null if no
	 * accept method assigns it.
	 */
	private static class AccessorVisitorImpl implements TableModels.AccessorVisitor {
		private final ManagedObject mo;
		private Number value;
		private final ReadOnlyMoSet localMoSet;

		private AccessorVisitorImpl(ManagedObject mo, ReadOnlyMoSet localMoSet) {
			this.mo = mo;
			this.localMoSet = localMoSet;
		}

		@Override
		public void acceptSimple(SimpleAccessor simpleAccessor) {
			// The cast to Number fails with ClassCastException if the distant field holds a
			// non-numeric value.
			value = (Number) mo.get(simpleAccessor.getDistantField());
		}

		@Override
		public void acceptSimpleLinkWithDefaultStringifier(SimpleLinkDefaultNameAccessor simpleAccessor) {
			// Link accessors are not accepted for criteria values and raise InvalidCodeException
			// during the visit.
			throw new InvalidCodeException("Should not be there");
		}

		@Override
		public void acceptSimpleLink(SimpleLinkAccessor simpleLinkAccessor) {
			throw new InvalidCodeException("Should not be there");
		}

		@Override
		public void acceptJoinedSimpleKey(JoinedSimpleKeyAccessor joinedSimpleKeyAccessor) {
			value = (Number) joinedSimpleKeyAccessor.getOperation().eval(mo, localMoSet);
		}

		@Override
		public void acceptJoinedMultipleKey(JoinedMultipleKeyAccessor multipleKeyAccessor) {
			value = (Number) multipleKeyAccessor.getOperation().eval(mo, localMoSet);
		}

		@Override
		public void acceptOperator(OperatorAccessor operatorAccessor) {
			value = (Number) operatorAccessor.getOperation().eval(mo, localMoSet);
		}

		@Override
		public void acceptProviderBasedAccessor(ProviderBasedAccessor providerBasedAccessor) {
			value = (Number) providerBasedAccessor.getOperation().eval(mo, localMoSet);
		}

		@Override
		public void acceptDynamic(DynamicAccessor dynamicAccessor) {
			value = (Number) mo.get(dynamicAccessor.getModelField());
		}
	}

}
