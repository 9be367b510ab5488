package com.brabetor.model.drim;

import java.util.Date;

/**
 * Drim dto
 */
public record IndexWeightingsPK(Integer indexId, Date idxwDate, Integer instrId) {

}
