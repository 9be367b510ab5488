/*
 * Row filter for the language table that is also told which entity is selected, so that accept can
 * judge rows against that entity.
 */
package com.brabetor.client.panels.description;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;

public interface LgTableFilter extends MoFilter {

    void updateEntityMo(final ManagedObject mo);

}
