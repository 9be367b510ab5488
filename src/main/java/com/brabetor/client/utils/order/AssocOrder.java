/*
 * Hands out increasing order numbers for association objects. increment returns the counter and
 * then advances it. computeOrders renumbers a list 0, 1, 2… in a MoSet and moves the counter to
 * the next free value.
 */
package com.brabetor.client.utils.order;

import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;

import java.util.List;

/**
 * order computing utility. To ensure a strictly incremental order
 */
public class AssocOrder {

    private int order;
    private final IntegerField orderField;


    public AssocOrder(int initialValue, IntegerField orderField) {
        this.orderField = orderField;
        // The first increment returns initialValue+1; for example, 5 yields 6.
        order = initialValue + 1;
    }

    /**
     * @return and increment the current order
     */
    public int increment() {
        return order++;
    }

    public void computeOrders(List<ManagedObject> assocMos, MoSet moSet) {
        int i = 0;
        for (ManagedObject assocMo : assocMos) {
            moSet.update(assocMo.getKey(), orderField, i++);
        }
        // After three objects numbered 0, 1, 2, the counter is 3; an empty list resets it to 0.
        order = i;
    }
}
