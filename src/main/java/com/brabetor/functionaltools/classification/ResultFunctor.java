/*
 * Visitor callbacks for entering and leaving a segmentation result node.
 */
package com.brabetor.functionaltools.classification;

import com.brabetor.core.mo.ManagedObject;

public interface ResultFunctor {

    void enter(ResultNode result, ManagedObject segmentMo, ManagedObject context);
    void leave(ResultNode result, ManagedObject context);

}
