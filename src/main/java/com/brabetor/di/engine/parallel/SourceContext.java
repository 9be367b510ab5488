/*
 * Serializable contract for turning a parent treatment and its XML into a list of sub-treatments.
 */
package com.brabetor.di.engine.parallel;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;

import java.io.Serializable;

import org.intellij.lang.annotations.Language;

public interface SourceContext extends Serializable {
    MoList createSubTreatments(ManagedObject treatmentParentMo, @Language("XML") String xml);
}
