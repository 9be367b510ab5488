/*
 * A single-method contract for a row cell's export text. The portfolio, date and task labels of a
 * ProductionLine implement it.
 */
package com.brabetor.attrib.client.panels.workflow.productionline;

interface ExportFunctor {

    String export();

}
