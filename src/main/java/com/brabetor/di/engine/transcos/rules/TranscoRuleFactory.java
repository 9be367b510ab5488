package com.brabetor.di.engine.transcos.rules;

/**
 * Factory for TranscoRule
 */
interface TranscoRuleFactory {
     /**
      * Each call should return a new rule, because rules keep per-instance operand and cache
      * state.
      */
     TranscoRule createRule();
}
