/*
 * Builds one MessageInspectionData for a tag and converts Integer and Date parameters to strings
 * before storing them. On complete it attaches that data to a detail.
 */
package com.brabetor.checks.entities.data;

import com.brabetor.checks.entities.EntityInspectionDetail;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;

import java.util.Date;

public class MessageInspectionDataBuilderImpl implements MessageInspectionDataBuilder {

    /**
     * complete passes this same instance on, so parameters added after complete still change the
     * object the detail received.
     */
    private final MessageInspectionData data;

    public static MessageInspectionDataBuilderImpl create(final String tag) {
        return new MessageInspectionDataBuilderImpl(tag);
    }

    private MessageInspectionDataBuilderImpl(String tag) {
        this.data = new MessageInspectionData(tag);
    }

    @Override
    public MessageInspectionDataBuilder addParam(String key, Integer value) {
        data.addParam(key, IntegerUtils.get(value));
        return this;
    }

    @Override
    public MessageInspectionDataBuilder addParam(String key, String value) {
        data.addParam(key, value);
        return this;
    }

    @Override
    public MessageInspectionDataBuilder addParam(String key, Date value) {
        // Stores the date's formatted text, not the Date itself.
        data.addParam(key, DateUtils.format(value));
        return this;
    }

    @Override
    public void complete(EntityInspectionDetail detail) {
        detail.addInspectionData(data);
    }
}
