package com.brabetor.client.functor;

import java.util.ArrayList;
import java.util.List;

/**
 * Functor for a refresh event. Implementations define what should be done when a refresh is triggered.
 */
public interface RefreshFunctor {

	/**
	 * NULL of RefreshFunctor is an empty method.
	 */
	RefreshFunctor NULL = () -> {
	};

	void refresh();

	/**
	 * Holds a list of refresh functors.
	 */
	class RefreshFunctorList implements RefreshFunctor {

		/**
		 * Duplicates are kept, so a functor added twice runs twice per refresh.
		 */
		private final List<RefreshFunctor> functors = new ArrayList<>();


		/**
		 * Add refresh functor.
		 *
		 * @param functor the functor
		 */
		public void addRefreshFunctor(final RefreshFunctor functor) {
			this.functors.add(functor);
		}

		/**
		 * Call all added functors.
		 */
		@Override
		public void refresh() {
			// Functors run in the order they were added; an exception from one stops the ones
			// after it.
			this.functors.forEach(RefreshFunctor::refresh);
		}

	}

}
