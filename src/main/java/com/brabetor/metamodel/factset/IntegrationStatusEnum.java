/*
 * Maps integer status codes to integration states and ranks them, with a smaller priority number
 * outranking a larger one.
 */
package com.brabetor.metamodel.factset;

import java.util.Optional;
import java.util.stream.Stream;

public enum IntegrationStatusEnum {
    ERROR(-1, 1),
    WARNING(1, 2),
    OK(0, 3),
    RUNNING(-2, 4),
    WAITING(-3, 5);


    private final int value;
    private final int priority;

    IntegrationStatusEnum(int value, int priority) {
        this.value = value;
        this.priority = priority;
    }


    /**
     * Unknown or null values fall back to RUNNING.
     */
    public static IntegrationStatusEnum valueOf(Integer value) {
        IntegrationStatusEnum[] allEnums =  values();
        // The null check guards the unboxing in e.value == value; valueOf(1) yields WARNING, while
        // null or 7 yields RUNNING.
        Optional<IntegrationStatusEnum> optionalIntegrationStatusEnum =  Stream.of(allEnums).filter(e -> value != null && e.value == value).findFirst();
        return optionalIntegrationStatusEnum.orElse(RUNNING);
    }

    public boolean hasPriority(IntegrationStatusEnum  integrationStatus){
        // ERROR.hasPriority(WARNING) is true because 1 < 2; a status compared with itself returns
        // false.
        return this.priority < integrationStatus.priority;
    }

    public int getValue() {
        return value;
    }
}
