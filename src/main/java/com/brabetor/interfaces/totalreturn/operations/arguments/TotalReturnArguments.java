/*
 * Holds the argument values of a total return simulation. Its fields and constructor are
 * package-private, so only code in this package, such as the builder and SerializeUtils, can
 * create and fill an instance. Other code reads the values through the getters.
 */
package com.brabetor.interfaces.totalreturn.operations.arguments;

import com.brabetor.interfaces.common.types.CalculationPeriods;
import com.brabetor.interfaces.common.types.MultiDates;
import com.brabetor.interfaces.common.types.SingleDate;
import com.brabetor.interfaces.totalreturn.types.TROption;
import com.brabetor.interfaces.totalreturn.types.TRSimulatioOption;

public class TotalReturnArguments {
	Integer entityId;
	Integer entityTypeId;
	SingleDate singleDate;
	MultiDates multiDates;
	TROption option;
	TRSimulatioOption simulatioOption;
	CalculationPeriods calculationPeriods;

	TotalReturnArguments() {}

	public Integer getEntityId() {
		return entityId;
	}

	public Integer getEntityTypeId() {
		return entityTypeId;
	}

	public SingleDate getSingleDate() {
		return singleDate;
	}

	public MultiDates getMultiDates() {
		return multiDates;
	}

	public TROption getOption() {
		return option;
	}

	public TRSimulatioOption getSimulatioOption() {
		return simulatioOption;
	}

	public CalculationPeriods getCalculationPeriods() {
		return calculationPeriods;
	}

	/**
	 * Returns the first id when the option, its id array and at least one element are all present;
	 * for example, ids {5, 7} give 5, while a null option, a null array or an empty array give
	 * null.
	 */
	public Integer getFirstTargetCurrencyIdOrNull() {
		if (this.simulatioOption == null || this.simulatioOption.getCurrencyIds() == null || this.simulatioOption.getCurrencyIds().length == 0) {
			return null;
		}

		return this.simulatioOption.getCurrencyIds()[0];
	}

}
