/*
 * Gives a MoDescriptionHandler for the locale passed in.
 */
package com.brabetor.core.message;

import com.brabetor.core.mo.utils.MoDescriptionHandler;

import java.util.Locale;

public interface MoDescriptionHandlerProvider {

    MoDescriptionHandler get(Locale locale);

}
