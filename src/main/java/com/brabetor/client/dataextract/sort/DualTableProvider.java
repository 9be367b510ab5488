/*
 * Lets move actions reach the dual table they work on without depending on the panel class.
 */
package com.brabetor.client.dataextract.sort;

import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanel;

interface DualTableProvider {

    JMoDualTablePanel getTable();
}
