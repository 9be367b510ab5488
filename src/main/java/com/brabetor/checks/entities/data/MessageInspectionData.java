/*
 * Holds a message tag and its string parameters. The builder in this package creates and fills the
 * object, and readers walk the parameters with a Functor.
 */
package com.brabetor.checks.entities.data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MessageInspectionData extends AbstractEntityInspectionData implements InspectionData {

    private final String tag;
    private final Map valueByKey = new HashMap();

    /**
     * Package-private, as is addParam, so only classes in this package can create and fill the
     * object.
     */
    MessageInspectionData(final String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public void visit(InspectionDataVisitor visitor) {
        visitor.visitMessageInspection(this);
    }

    /**
     * A repeated key replaces the earlier value.
     */
    void addParam(final String key, final String value) {
        valueByKey.put(key, value);
    }

    /**
     * Calls the functor once per key, in the HashMap's unspecified iteration order.
     */
    public void processValues(Functor functor) {
        for (Iterator iterator = valueByKey.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            functor.process(key, value);
        }
    }

    public static interface Functor {
        void process(String key, String value);
    }

    public static class Key {
        public static final String YIELD_CALCULATION_ERROR = "msg.curve.yieldCalculationError";
        public static final String ZC_CALCULATION_ERROR = "msg.curve.zero.coupon.error";
    }
}
