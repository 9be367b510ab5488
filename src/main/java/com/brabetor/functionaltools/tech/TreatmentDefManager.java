/*
 * Declares a service that looks up a treatment definition record and its parameter link records by
 * treatment definition id.
 */
package com.brabetor.functionaltools.tech;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.services.StatelessService;

public interface TreatmentDefManager extends StatelessService<TreatmentDefManager> {

	ManagedObject getTreatmentDefMo(int treatmentDefId);

	MoList getParamLinkMos(int treatmentDefId);
}
