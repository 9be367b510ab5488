/*
 * Unchecked exception that keeps the rejected date; its message is the date's toString, or "null"
 * for a null date.
 */
package com.brabetor.functionaltools.peergroup.exception;

import java.util.Date;

public class NotMonthEndDateException extends RuntimeException
{
    private final Date date;

    public NotMonthEndDateException(final Date aDate)
    {
        super(aDate != null ? aDate.toString() : "null");
        date = aDate;
    }

    public Date getDate()
    {
        return date;
    }
}
