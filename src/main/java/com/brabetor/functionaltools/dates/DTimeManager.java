/*
 * Declares a service that returns stored dates, or only month-end dates, within an inclusive
 * range.
 */
package com.brabetor.functionaltools.dates;

import com.brabetor.core.services.StatelessService;

import java.util.Date;
import java.util.Set;

public interface DTimeManager extends StatelessService<DTimeManager> {

	Set<Date> getAll(Date firstDate, Date lastDate);

	Set<Date> getAllEndOfMonth(Date firstDate, Date lastDate);
}
