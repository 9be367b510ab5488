package com.brabetor.functionaltools.corpactions;

import java.util.Date;

/**
 * Interface permettant de savoir si une date est une date de changement de devise
 */
public interface CurrencyChangingDatesContainer {
	/**
	 * True when the date is already a recorded currency change date.
	 */
	boolean isAlreadySampledCurrencyChangeDate(Date date);
}
