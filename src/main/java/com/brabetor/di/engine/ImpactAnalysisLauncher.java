/*
 * Runs impact analysis for a session on a Db; NULL does nothing.
 */
package com.brabetor.di.engine;

import com.brabetor.core.sql.Db;

public interface ImpactAnalysisLauncher {

  ImpactAnalysisLauncher NULL = (db, sessionId, impactAnalysisMode) -> {
  };

  void runImpactAnalysis(Db db, int sessionId, Integer impactAnalysisMode);

}
