/*
 * Stateless service that returns a ThreadingProvider, chosen by whether the express variant is
 * wanted.
 */
package com.brabetor.bfw.treatment;

import com.brabetor.core.services.StatelessService;

public interface ThreadingProviderService extends StatelessService<ThreadingProviderService> {

	ThreadingProvider getServiceProvider(boolean express);
}
