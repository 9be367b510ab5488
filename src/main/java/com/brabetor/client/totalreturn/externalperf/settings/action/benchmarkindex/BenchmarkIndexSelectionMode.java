/*
 * Gives two selection modes, each pairing a translated label with a TEntityTypeType id. toString
 * returns the label, so a mode shown as text appears as its translation.
 */
package com.brabetor.client.totalreturn.externalperf.settings.action.benchmarkindex;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.metamodel.typology.TEntityTypeType;

enum BenchmarkIndexSelectionMode {
    BENCHMARK(ATRResource.getString("Benchmark"), TEntityTypeType.BENCHMARK),
    INDEX(ATRResource.getString("Index"), TEntityTypeType.INDEX);

    private final String translation;
    private final int entityTypeId;

    /**
     * Labels are looked up once, when the enum is initialised, so a later change in resources
     * isn't reflected.
     */
    private BenchmarkIndexSelectionMode(String translation, int entityTypeId) {
        this.translation = translation;
        this.entityTypeId = entityTypeId;
    }

    @Override
    public String toString() {
        return this.translation;
    }

    public int getEntityTypeId() {
        return this.entityTypeId;
    }
}
