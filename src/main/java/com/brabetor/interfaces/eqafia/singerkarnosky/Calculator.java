/*
 * Derives one Double value from a managed object's current fields.
 */
package com.brabetor.interfaces.eqafia.singerkarnosky;

import com.brabetor.core.mo.ManagedObject;

interface Calculator {
    Double compute(ManagedObject mo);
}
