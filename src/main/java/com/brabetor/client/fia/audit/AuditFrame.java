/*
 * Audit views expose their HTML and display given audit HTML for an effect id inside a scroll
 * pane.
 */
package com.brabetor.client.fia.audit;

import javax.swing.JScrollPane;

public interface AuditFrame {
    String getHtml();

    JScrollPane display(String sAuditHtml, Integer effectId);
}
