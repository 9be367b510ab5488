/*
 * Ascending comparator for performance effects, built on CompareToBuilder.
 */
package com.brabetor.attribtaux.client.restitution;

import com.brabetor.model.attr.AttxPerfEffects;

import java.util.Comparator;

import org.apache.commons.lang.builder.CompareToBuilder;

/**
 * Orders performance effects by end date, then by id
 */
class AttxEffectsComparator implements Comparator<AttxPerfEffects> {

    /**
     * CompareToBuilder ranks a null date or id before any non-null value, and the id decides only
     * ties on end date.
     */
    @Override
    public int compare(AttxPerfEffects effects1, AttxPerfEffects effects2) {
    	return new CompareToBuilder()
    	.append(effects1.getEndDate(), effects2.getEndDate())
    	.append(effects1.getId(), effects2.getId())
    	.toComparison();
    }
}
