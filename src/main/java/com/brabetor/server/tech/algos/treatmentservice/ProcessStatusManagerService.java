/*
 * Contract for checking that the running treatment is still alive; NO_SERVICE's check does
 * nothing.
 */
package com.brabetor.server.tech.algos.treatmentservice;

import com.brabetor.core.services.StatelessService;

public interface ProcessStatusManagerService extends StatelessService<ProcessStatusManagerService> {

  ProcessStatusManagerService NO_SERVICE = () -> {
  };

  void checkIfAlive() throws ProcessCanceledException;
}
