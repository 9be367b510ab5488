/*
 * Callback applied to a managed object; NULL ignores its argument.
 */
package com.brabetor.core.mo;

import java.util.function.Consumer;

public interface MoFunctor extends Consumer<ManagedObject> {
    MoFunctor NULL = (mo) -> {
    };
}
