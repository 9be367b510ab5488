/*
 * Fluent builder for message findings: parameters are added by key, and complete hands the result
 * to an inspection detail.
 */
package com.brabetor.checks.entities.data;

import com.brabetor.checks.entities.EntityInspectionDetail;

import java.util.Date;

public interface MessageInspectionDataBuilder {
    /**
     * No-op instance: every addParam returns itself and complete adds nothing, so chained calls
     * work where no message is wanted.
     */
    MessageInspectionDataBuilder DEFAULT = new MessageInspectionDataBuilder() {
        public MessageInspectionDataBuilder addParam(String key, Integer value) {
            return this;
        }

        public MessageInspectionDataBuilder addParam(String key, String value) {
            return this;
        }

        public MessageInspectionDataBuilder addParam(String key, Date value) {
            return this;
        }

        public void complete(EntityInspectionDetail detail) {
        }
    };

    MessageInspectionDataBuilder addParam(String key, Integer value);

    MessageInspectionDataBuilder addParam(String key, String value);

    MessageInspectionDataBuilder addParam(String key, Date value);

    void complete(EntityInspectionDetail detail);
}
