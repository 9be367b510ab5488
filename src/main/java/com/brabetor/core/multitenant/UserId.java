/*
 * Serializable int user id; of builds one as a lambda.
 */
package com.brabetor.core.multitenant;

import java.io.Serializable;

public interface UserId extends Serializable {
    int getId();

    static UserId of(int userId) {
        return () -> userId;
    }
}
