package com.brabetor.treatments.treatmentFunctor;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.treatments.TechnicalMessageHandlerWithTypeDetection;

/**
 * Static tools for the treatments functors and their factories.<br>
 */
public class TreatmentFunctorUtils {
    /**
     * Return the id field that should be stored in the inspection result
     * @param treatmentMo a treatment mo
     * @param lotIdField the lotId field, if any
     * @param entityIdField the entityIdField
     * @return the entity id
     * @throws InvalidCodeException if the lot_id is set but the treatment is not bound to process lots
     */
    public static Integer getEntityId(ManagedObject treatmentMo, LinkField lotIdField, LinkField entityIdField) throws InvalidCodeException {
        // A lot id set on a treatment rejects the call, so the id returned always belongs to a
        // single entity, never to a lot.
        if (lotIdField != null) {
            Integer lotId = treatmentMo.get(lotIdField);
            if (lotId != null) {
                throw new InvalidCodeException(lotIdField.getObjectType().getName() + " called for a lot: " + lotId);
            }
        }
        return treatmentMo.get(entityIdField);
    }

    /**
     * Maps a boolean outcome to the status codes used by process: 0 when ok, 1 otherwise.
     */
    public static int getErrorCode(boolean isOk) {
        return (isOk) ? 0 : 1;
    }

    /**
     * @return -1 if logger contains at least one technical error, otherwise 0 if the logger's return state is ok, 1 if not
     */
    public static int getErrorCode(TechnicalMessageHandlerWithTypeDetection logger) {
        // A technical error outranks the return state: -1 is returned even if getReturnState would
        // be true.
        if (logger.hasError()) {
            return -1;
        }
        return getErrorCode(logger.getReturnState());
    }
}
