/*
 * Writes two tables of result objects side by side in one semicolon-separated file: objects
 * flagged best on the left, objects flagged worst on the right, with one empty column between
 * them. export builds the whole text in memory through getBestWorstTablesAsCsv. That text holds a
 * title line, a best/worst caption line, a header line for each table and then the paired data
 * rows. The columns come from the TopXPanel field accessors, with a portfolio column added when
 * isAggregatedPtf is true. The header, the blank padding and the data rows must list the same
 * columns in the same order, or the two tables stop lining up. Instances are created only through
 * initialise.
 */
package com.brabetor.attrib.client.panels.restitution.brinson.topx;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.operators.PrecisionFromPropertiesManager;
import com.brabetor.metamodel.results.AttrResult;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class ExportBestWorstTablesManager {

    private final ReadOnlyMoSet moSet;

    private final ResultValueCriteriaProvider resultValueCriteriaProvider;

    private final MoDescriptionHandler descriptionHandler;

    private final boolean isAggregatedPtf;

    private final AttrResult attrResult;

    private final PrecisionFromPropertiesManager precisionManager;

    private final TopXPanel topXPanel;

    /**
     * Cell delimiter; the literal ";;;;" in getBlankBestLine assumes it is a semicolon.
     */
    private static final String SEPARATOR = ";";

    static ExportBestWorstTablesManager initialise(ReadOnlyMoSet moSet,
            ResultValueCriteriaProvider resultValueCriteriaProvider,
            MoDescriptionHandler descriptionHandler, boolean isAggregatedPtf,
            AttrResult attrResult,
            PrecisionFromPropertiesManager precisionManager, TopXPanel topXPanel) {
        return new ExportBestWorstTablesManager(moSet,
                resultValueCriteriaProvider, descriptionHandler,
                isAggregatedPtf, attrResult, precisionManager, topXPanel);
    }

    private ExportBestWorstTablesManager(ReadOnlyMoSet moSet,
            ResultValueCriteriaProvider resultValueCriteriaProvider,
            MoDescriptionHandler descriptionHandler, boolean isAggregatedPtf,
            AttrResult attrResult, PrecisionFromPropertiesManager precisionManager, TopXPanel topXPanel) {
        this.moSet = moSet;
        this.resultValueCriteriaProvider = resultValueCriteriaProvider;
        this.descriptionHandler = descriptionHandler;
        this.isAggregatedPtf = isAggregatedPtf;
        this.attrResult = attrResult;
        this.precisionManager = precisionManager;
        this.topXPanel = topXPanel;
    }

    void export(File exportFile) {

        PrintWriter printWriter = null;

        try {
            // FileWriter replaces any existing content; a failure to open the file is shown in the
            // exception dialog and is not rethrown to the caller.
            printWriter = new PrintWriter(new FileWriter(exportFile));

            printWriter.write(getBestWorstTablesAsCsv());
            printWriter.flush();
            // PrintWriter does not throw on write failures, so checkError after flush turns a
            // failed write into an IOException that reaches the same dialog.
            if (printWriter.checkError()) {
                throw new IOException("Error while writing export file " + exportFile);
            }

        } catch (IOException ex) {
            ExceptionDialog.showException(ex);
        } finally {
            // Null when the FileWriter could not be created.
            if (printWriter != null) {
                printWriter.close();
            }
        }
    }

    private String getBestWorstTablesAsCsv() {

        StringBuffer csvExport = new StringBuffer();

        appendTitle(csvExport);

        appendSubTitle(csvExport);

        appendBestWorstTablesHeader(csvExport);

        appendBestWorstTables(csvExport);

        return csvExport.toString();

    }

    /**
     * Without a portfolio column, the six leading separators put the title in column 7, the first
     * column of the worst table (best table in columns 1 to 5, gap in column 6).
     */
    private void appendTitle(StringBuffer csvExport) {
        csvExport
                .append(getBlankBestLine())
                .append(SEPARATOR)
                .append(SEPARATOR)
                .append(getTitle())
                .append("\n\n");
    }

    /**
     * "best" fills the first cell and the four blank separators close the remaining best cells, so
     * "worst" also lands above the worst table's first column.
     */
    private void appendSubTitle(StringBuffer csvExport) {
        csvExport
                .append(ATRResource
                .getString("best"))
                .append(getBlankBestLine())
                .append(SEPARATOR)
                .append(SEPARATOR)
                .append(
                        ATRResource
                .getString("worst"))
                .append("\n");
    }

    private void appendBestWorstTablesHeader(StringBuffer csvExport) {
        csvExport
                .append(getHeaderLine())
                .append(SEPARATOR)
                .append(SEPARATOR)
                .append(getHeaderLine())
                .append("\n");
    }

    /**
     * Worst rows are built first and read through one shared iterator: appendCommonRows takes one
     * worst row per best row and appendExtraWorstRows writes the rest. With 3 best and 5 worst
     * objects, 3 rows hold both tables and 2 rows have blank best cells. With 5 best and 3 worst,
     * the last 2 rows end after the gap column.
     */
    private void appendBestWorstTables(StringBuffer csvExport) {

        List<ManagedObject> worstResultMos = moSet.getAll(
                topXPanel.getObjectType(), new MoFieldFilter(topXPanel
                        .getIsBestField(), Boolean.FALSE));
        // Both lists are sorted by the panel's order field, so the n-th line of each table holds
        // the n-th object in that field's order.
        Collections.sort(worstResultMos, new MoFieldComparator(topXPanel
                .getOrderField()));
        List<String> worstRows = getRowsFromResultMos(worstResultMos);

        Iterator<String> worstRowsIterator = worstRows.iterator();

        List<ManagedObject> bestResultMos = moSet.getAll(
                topXPanel.getObjectType(), new MoFieldFilter(topXPanel
                        .getIsBestField(), Boolean.TRUE));
        Collections.sort(bestResultMos, new MoFieldComparator(topXPanel
                .getOrderField()));
        List<String> bestRows = getRowsFromResultMos(bestResultMos);

        appendCommonRows(bestRows, worstRowsIterator, csvExport);

        appendExtraWorstRows(worstRowsIterator, csvExport);
    }

    private void appendExtraWorstRows(Iterator<String> worstRowsIterator,
            StringBuffer csvExport) {
        while (worstRowsIterator.hasNext()) {
            String worstLine = worstRowsIterator.next();
            csvExport
                    .append(getBlankBestLine())
                    .append(SEPARATOR)
                    .append(SEPARATOR)
                    .append(worstLine)
                    .append("\n");
        }
    }

    private void appendCommonRows(List<String> bestRows,
            Iterator<String> worstRowsIterator, StringBuffer csvExport) {
        for (String bestLine : bestRows) {
            // An empty worst part still follows the two separators, so the line ends with the gap
            // cell.
            String worstLine = "";
            if (worstRowsIterator.hasNext()) {
                worstLine = worstRowsIterator.next();
            }
            csvExport
                    .append(bestLine)
                    .append(SEPARATOR)
                    .append(SEPARATOR)
                    .append(worstLine)
                    .append("\n");
        }
    }

    private String getTitle() {
        MoStringifier stringifier = descriptionHandler
                .getStringifier(ResultValueCriteriaType.INSTANCE);
        String title = ATRResource.getString("BestWorstResult");
        ManagedObject lastSelectedResultMo = resultValueCriteriaProvider
                .getSelectedCriteria();
        // With no selected criteria the title is just the resource text.
        if (lastSelectedResultMo != null) {
            title = title + " - "
                    + stringifier.toString(lastSelectedResultMo, moSet);
        }
        return title;
    }

    /**
     * The column order here must match getBestWorstResultCsv and the cell count in
     * getBlankBestLine.
     */
    private String getHeaderLine() {
        StringBuilder headerLineBuffer = new StringBuilder();
        headerLineBuffer.append(
                descriptionHandler.getName(topXPanel.getOrderField()))
                .append(
                        SEPARATOR);
        if (isAggregatedPtf) {
            headerLineBuffer.append(
                    descriptionHandler.getName(topXPanel.getPortfolioField()))
                    .append(
                            SEPARATOR);
        }
        headerLineBuffer.append(
                descriptionHandler.getName(topXPanel.getEntityNameField()))
                .append(
                        SEPARATOR).append(
                        descriptionHandler
                                .getName(topXPanel.getEntityCodeField()))
                .append(
                        SEPARATOR).append(
                        descriptionHandler
                                .getName(topXPanel.getPtfValueField()))
                .append(
                        SEPARATOR).append(
                        descriptionHandler
                                .getName(topXPanel.getBmkValueField()));
        return headerLineBuffer.toString();
    }

    // Empty cells spanning the columns of the best table
    private String getBlankBestLine() {
        // Four separators give five empty cells, one each for order, name, code and the two value
        // columns; the aggregated case adds one more for the portfolio.
        return ";;;;" + getTabsIfIsAggregated();
    }

    private String getTabsIfIsAggregated() {
        if (isAggregatedPtf) {
            return ";";
        }
        return "";
    }

    /**
     * Used for both the best and the worst lists despite the parameter name; builds one CSV
     * fragment per object, in list order.
     */
    private List<String> getRowsFromResultMos(List<ManagedObject> bestResultMos) {
        List<String> rows = new ArrayList<String>();
        for (ManagedObject bestMo : bestResultMos) {
            rows.add(getBestWorstResultCsv(bestMo));
        }
        return rows;
    }

    private String getBestWorstResultCsv(ManagedObject bestWorsResultMo) {

        Integer order = bestWorsResultMo.get(topXPanel
                .getOrderField());

        String libelle = bestWorsResultMo.get(topXPanel
                .getEntityNameField());

        String securityCode = bestWorsResultMo.get(topXPanel
                .getEntityCodeField());

        // Both value stringifiers share the criteria provider, the result and the precision
        // manager and differ only in the field they read; they are created anew for each row.
        PtfBmkValueMoStringifier ptfValueStringifier = new PtfBmkValueMoStringifier(
                resultValueCriteriaProvider, topXPanel.getPtfValueField(),
                attrResult, precisionManager);
        PtfBmkValueMoStringifier bmkValueStringifier = new PtfBmkValueMoStringifier(
                resultValueCriteriaProvider, topXPanel.getBmkValueField(),
                attrResult, precisionManager);

        StringBuilder moCsvBuffer = new StringBuilder();
        // The Integer is appended as text, so a missing order value is written as the word null.
        moCsvBuffer
                .append(order)
                .append(
                        SEPARATOR);

        // The portfolio cell is formatted by that field's stringifier, while name and code below
        // are written as raw field values.
        if (isAggregatedPtf) {
            MoStringifier ptfStringifier = descriptionHandler
                    .getStringifier(topXPanel.getPortfolioField());
            moCsvBuffer.append(
                    ptfStringifier.toString(bestWorsResultMo, moSet)).append(
                    SEPARATOR);
        }

        moCsvBuffer
                .append(libelle)
                .append(SEPARATOR).append(
                        securityCode).append(SEPARATOR).append(
                        ptfValueStringifier.toString(bestWorsResultMo, moSet))
                .append(
                        SEPARATOR).append(
                        bmkValueStringifier.toString(bestWorsResultMo, moSet));

        return moCsvBuffer.toString();
    }

}
