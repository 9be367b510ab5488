/*
 * Service contract that turns a managed-object key into a display name for a given locale.
 */
package com.brabetor.functionaltools.reporting;

import com.brabetor.core.mo.Key;
import com.brabetor.core.services.StatelessService;

import java.util.Locale;

public interface LgManager extends StatelessService<LgManager> {
    String resolve(Key key, Locale locale);
}
