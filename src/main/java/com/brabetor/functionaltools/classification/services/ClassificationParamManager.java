package com.brabetor.functionaltools.classification.services;

import com.brabetor.core.services.StatelessService;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Date;

/**
 * Stateless service that reads the diversified and lever group settings of one portfolio and
 * segmentation, reporting problems through the message handler rather than by throwing.
 */
public interface ClassificationParamManager extends StatelessService<ClassificationParamManager> {

    /**
     * Load classification param, and log message if some mandatory params are not set.
     * (For duration analysis usage.)
     */
    ClassificationParam loadForDurationAnalysis(Integer portfId, String portfName,
                                                Integer segmentId,
                                                Date beginDate,
                                                Date endDate,
                                                TechnicalMessageHandler messageHandler);

}
