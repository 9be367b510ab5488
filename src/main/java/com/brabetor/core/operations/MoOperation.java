/*
 * Runs one operation against a database for a user, with a process launcher and services
 * available, and returns its result as bytes.
 */
package com.brabetor.core.operations;

import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;

public interface MoOperation {
    byte[] run(Db db, int userId, MoOperationProcessLauncher processLauncher, ServicesRepository servicesRepository) throws ApplicationException;
}
