/*
 * Stateless service that recomputes valuations for a user; NULL does nothing and returns false.
 */
package com.brabetor.di.engine;

import com.brabetor.core.services.StatelessService;

public interface ImpactRecomputeValuationsService extends StatelessService<ImpactRecomputeValuationsService> {

  ImpactRecomputeValuationsService NULL = userId -> false;

  boolean run(int userId) throws Exception;

}
