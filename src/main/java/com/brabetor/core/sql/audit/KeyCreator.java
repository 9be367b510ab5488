/*
 * Supplies the key of the created object for its audit row.
 */
package com.brabetor.core.sql.audit;

import com.brabetor.core.mo.Key;

public interface KeyCreator {

    Key createKey();
}
