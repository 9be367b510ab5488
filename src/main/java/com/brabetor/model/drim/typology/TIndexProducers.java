/*
 * Typology entry with id, external code, external name and a producer type string, filled by the
 * constructors or by of from a ManagedObject. It extends AbstractTypology rather than
 * AbstractTypologyLg, unlike the sibling entries.
 */
package com.brabetor.model.drim.typology;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.typology.TIndexProducersType;
import com.brabetor.model.commons.AbstractTypology;

public class TIndexProducers extends AbstractTypology {

    /**
     * Stays null after either constructor, since only of and the setter assign it.
     */
    private String producerType;

    public TIndexProducers() {

    }

    public TIndexProducers (Integer id, String extCode, String extName) {
        super(id, extCode, extName);
    }

    /**
     * All four values come from the TIndexProducersType keys, with no checks made.
     */
    public static TIndexProducers of (ManagedObject mo) {
        TIndexProducers dto = new TIndexProducers();
        dto.id = mo.get(TIndexProducersType.ID);
        dto.extCode = mo.get(TIndexProducersType.EXT_CODE);
        dto.extName = mo.get(TIndexProducersType.EXT_NAME);
        dto.producerType = mo.get(TIndexProducersType.PRODUCER_TYPE);
        return dto;
    }

    public String getProducerType() {
        return producerType;
    }

    public void setProducerType(String dataProvtype) {
        this.producerType = dataProvtype;
    }
}
