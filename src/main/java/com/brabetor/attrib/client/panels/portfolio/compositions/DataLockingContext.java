/*
 * Answers data-locking questions for one portfolio or composite. Each call goes to the entity
 * locking manager for GIPS composites and to the portfolio locking manager otherwise. The id is
 * asked from the functor on every call, so the answers follow whatever id the provider currently
 * returns.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions;

import com.brabetor.client.utils.datalocking.PortfolioDataLockingManager;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gips.datalocking.DataLockingManager;
import com.brabetor.gips.datalocking.EntityDataLockingManager;

import java.util.Date;

public class DataLockingContext {

	
	private final PortfolioDataLockingManager portfolioDataLockingManager;
	private final boolean isGipsComposite;
	private final CompositeProviderFunctor compositeProviderFunctor;
	private final DataLockingManager dataLockingManager;
	
	/**
	 * Supplies the id lazily; for an ordinary portfolio the same value is used as the portfolio
	 * id.
	 */
	public interface CompositeProviderFunctor {

		Integer getCompositeId();
	}
	
	public DataLockingContext(CompositeProviderFunctor compositeProviderFunctor, boolean isGipsComposite, MoAccess moAccess) {
		this.isGipsComposite = isGipsComposite;
		this.compositeProviderFunctor = compositeProviderFunctor;
		this.portfolioDataLockingManager = new PortfolioDataLockingManager(moAccess);
		this.dataLockingManager = EntityDataLockingManager.createEntityDataLockingManager(moAccess);	
	}
	
	public boolean isLockedDate(Date date) {
		
		if (this.isGipsComposite) {
			// The composite branch fetches the entity's locking-date object and tests the date
			// against it; getLockingDate reads the date from that same object.
			return this.dataLockingManager.getCompositeEntityLockingDate(this.compositeProviderFunctor.getCompositeId()).isLocked(date);
		} else {
			return this.portfolioDataLockingManager.isLockedDate(this.compositeProviderFunctor.getCompositeId(),date);
		}
	}
	
	public Date getLockingDate() {
		if (this.isGipsComposite) {
			return this.dataLockingManager.getCompositeEntityLockingDate(this.compositeProviderFunctor.getCompositeId()).getDate();
		} else {
			return this.portfolioDataLockingManager.getLockingDate(this.compositeProviderFunctor.getCompositeId());
		}		
	}	
}
