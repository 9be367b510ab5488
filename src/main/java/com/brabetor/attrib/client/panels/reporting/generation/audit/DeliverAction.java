/*
 * Button listener that forwards each click to DeliveryProcessor.proceed with the audit details
 * panel, whose selection decides which deliveries are launched.
 */
package com.brabetor.attrib.client.panels.reporting.generation.audit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeliverAction implements ActionListener {

    /**
     * Passed on each click so that proceed reads the panel's current selection.
     */
    private final GenerationAuditDetailsPanel generationAuditDetailsPanel;

    private final DeliveryProcessor deliveryProcessor;

    DeliverAction(GenerationAuditDetailsPanel generationAuditDetailsPanel, DeliveryProcessor deliveryProcessor) {
        this.generationAuditDetailsPanel = generationAuditDetailsPanel;
        this.deliveryProcessor = deliveryProcessor;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        deliveryProcessor.proceed(generationAuditDetailsPanel);
    }
}
