/*
 * Immutable inspection message holding a release number, a status and an XML payload, and always
 * reporting entity type id 3. Beyond the InspectionMessage methods, it exposes only the release.
 */
package com.brabetor.checks.classif;

import com.brabetor.checks.InspectionMessage;

public class InstrumentMessage implements InspectionMessage {
    /**
     * The same constant is returned by every instance.
     */
    private static final Integer ENTITY_TYPE_ID = 3;
    private final Integer release;
    private final String xml;
    private final Integer status;

    public InstrumentMessage(Integer release, Integer status, String xml) {
        this.release = release;
        this.status = status;
        this.xml = xml;
    }

    public Integer getRelease() {
        return release;
    }

    @Override
    public Integer getEntityTypeId() {
        return ENTITY_TYPE_ID;
    }

    @Override
    public Integer getStatus() {
        return status;
    }

    @Override
    public String getXml() {
        return xml;
    }
}
