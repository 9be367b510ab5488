package com.brabetor.functionaltools.lotcomposition;

import com.brabetor.core.mo.MoList;
import com.brabetor.core.services.StatelessService;

/**
 * Accès à la composition des lots de périodes et des lots d'indicateurs
 */
public interface LotManager extends StatelessService<LotManager> {

	/**
	 * Returns the composition of the period lot with the given id.
	 */
	MoList getPeriodLotCompo(int lotId);

	/**
	 * Returns the composition of the indicator lot with the given id.
	 */
	MoList getIndicatorLotCompo(int lotId);
}
