/*
 * Decides whether a component may change from an old value to a new one; ACCEPT_ALL_DATES accepts
 * every date change.
 */
package com.brabetor.gui.mo;

import java.util.Date;

public interface MoComponentValidator<T> {

    public MoComponentValidator<Date> ACCEPT_ALL_DATES = (oldValue, newValue) -> true;

    public boolean acceptUpdate(T oldValue, T newValue);
}
