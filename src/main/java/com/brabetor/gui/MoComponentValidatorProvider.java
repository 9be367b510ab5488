/*
 * Supplies date validators; NULL returns MoComponentValidator.ACCEPT_ALL_DATES.
 */
package com.brabetor.gui;

import com.brabetor.gui.mo.MoComponentValidator;

import java.util.Date;

public interface MoComponentValidatorProvider {
	MoComponentValidatorProvider NULL = () -> MoComponentValidator.ACCEPT_ALL_DATES;

	MoComponentValidator<Date> createDateValidator();
}
