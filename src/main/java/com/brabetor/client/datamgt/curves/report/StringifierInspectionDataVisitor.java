/*
 * Turns yield-curve inspection results into a formatted report: each visit callback only hands its
 * data to a shared InspectionDataStringifierManager, and complete() later reads the grouped data
 * back and writes it to a DocumentBuilder. Sections come out in a fixed order: points,
 * instruments, index weightings, index quotes, thresholds, too few instruments, duplicated values,
 * treatment, messages. A row break goes before each section after the first, and the manager is
 * reset at the end, so all visits for a report must happen before complete() is called. Dates and
 * names print as links when the action built for them is accessible, and as plain text otherwise.
 */
package com.brabetor.client.datamgt.curves.report;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.checks.entities.data.DuplicatedValueData;
import com.brabetor.checks.entities.data.IdxwInspectionData;
import com.brabetor.checks.entities.data.InspectionDataVisitor;
import com.brabetor.checks.entities.data.InvalidFieldValueData;
import com.brabetor.checks.entities.data.MessageInspectionData;
import com.brabetor.checks.entities.data.MissingCashFlowsData;
import com.brabetor.checks.entities.data.MissingCharacData;
import com.brabetor.checks.entities.data.PointInspectionData;
import com.brabetor.checks.entities.data.QuoteInspectionData;
import com.brabetor.checks.entities.data.ThresholdInspectionData;
import com.brabetor.checks.entities.data.TooFewInstrumentsData;
import com.brabetor.checks.entities.data.TreatmentInspectionData;
import com.brabetor.client.actions.index.ViewIndexAction;
import com.brabetor.client.actions.index.ViewIndexValorisationAction;
import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.client.datamgt.curves.YieldCurveAdministrationAction;
import com.brabetor.client.datamgt.curves.utils.YieldCurveUtils;
import com.brabetor.client.panels.textarea.DocumentBuilder;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.AbstractComparator;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.core.util.stringifier.DateStringifier;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.functions.rate.YieldCurvePointType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.resources.ModelDescResource;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements the inspection-data visitor and keeps no report state of its own: every visited item
 * goes to dataManager, and rendering happens only in complete().
 */
class StringifierInspectionDataVisitor implements InspectionDataVisitor {
    private final MessageParamStringifier msgStringifier;
    private final MoAccess moAccess;
    private final Component parent;
    private final MoSet moSet;
    /**
     * Curve whose administration screen opens from the date links in the point and threshold
     * sections.
     */
    private final ManagedObject curveMo;
    /**
     * fromDate and toDate are used only to set the range of the index valuation link printed
     * beside an index heading.
     */
    private final Date fromDate;
    private final Date toDate;
    private final ModelDescResource resource;
    private final DateStringifier dateStringifier;
    private final MoStringifier instrStringifier;
    private final MoStringifier indexStringifier;
    private final InspectionDataStringifierManager dataManager;

    /**
     * Takes the locale from moSet and uses it both for the field-name resource and for date
     * formatting, so field names and dates in one report follow the same locale.
     */
    StringifierInspectionDataVisitor(ManagedObject curveMo, Date fromDate, Date toDate, MoSet moSet, MessageParamStringifier msgStringifier,
                                     MoDescriptionHandler descriptionHandler, MoAccess moAccess, Component parent) {
        this.msgStringifier = msgStringifier;
        this.moAccess = moAccess;
        this.parent = parent;
        this.moSet = moSet;
        this.curveMo = curveMo;
        this.fromDate = fromDate;
        this.toDate = toDate;

        resource = ModelDescResource.getResource(moSet.getCurrentLocale());
        // Instrument and index names are printed through the description handler's stringifiers
        // for the instrument and composite-index types, not read from a name field.
        instrStringifier = descriptionHandler.getStringifier(ATTRInstrRefType.INSTANCE);
        indexStringifier = descriptionHandler.getStringifier(CompositeIndexType.INSTANCE);
        dateStringifier = new DateStringifier();
        dateStringifier.localise(moSet.getCurrentLocale());

        // The manager gets the same moSet, description handler and resource, so the data it groups
        // resolves objects and names the same way this visitor prints them.
        dataManager = new InspectionDataStringifierManager(moSet, descriptionHandler, resource);
    }

    /**
     * Writes each non-empty section in order. isFirst tracks whether anything has been printed
     * yet, so the row break goes between sections and never before the first one.
     */
    public void complete(DocumentBuilder docBuilder) {
        boolean isFirst = true;
        // Points are always the first section when present, so completePoints needs no first flag.
        if (dataManager.hasPointInfo()) {
            completePoints(docBuilder);
            isFirst = false;
        }
        if (dataManager.hasInstr()) {
            completeInstruments(isFirst, docBuilder);
            isFirst = false;
        }
        if (dataManager.hasCompo()) {
            completeIndex(isFirst, docBuilder);
            isFirst = false;
        }
        if (dataManager.hasIdxq()) {
            completeIndexQuote(isFirst, docBuilder);
            isFirst = false;
        }

        // Unlike the other sections, the threshold section takes no first flag and always starts
        // with a row break of its own.
        if (dataManager.hasThreshold()) {
            completeThreshold(docBuilder);
            isFirst = false;
        }

        if (dataManager.hasTooFewInstr()) {
            completeTooFewInstrumentsData(isFirst, docBuilder);
            isFirst = false;
        }

        if (dataManager.hasDuplicatedValues()) {
            completeDuplicatedValueData(isFirst, docBuilder);
            isFirst = false;
        }

        if (dataManager.hasTreatment()) {
            completeTreatment(isFirst, docBuilder);
            isFirst = false;
        }

        // Messages are the last section, so isFirst is not updated after it.
        if (dataManager.hasMessages()) {
            completeMessages(isFirst, docBuilder);
        }

        // Clears what the visits collected once it is rendered, so the next report is built only
        // from visits made after this call.
        dataManager.reset();
    }

    public int getStatus() {
        return dataManager.getStatus();
    }

    public int getInspectionCount() {
        return dataManager.getInspectionCount();
    }

    /**
     * Each visit method below only forwards its data to the manager. Grouping, counting and status
     * all happen there, not in this class.
     */
    @Override
    public void visitMissingCharac(final MissingCharacData missingCharacData) {
        dataManager.add(missingCharacData);
    }

    @Override
    public void visitInvalidFieldValue(InvalidFieldValueData invalidFieldValueData) {
        dataManager.add(invalidFieldValueData);
    }

    @Override
    public void visitMissingCashFlows(MissingCashFlowsData missingCashFlows) {
        dataManager.add(missingCashFlows);
    }

    @Override
    public void visitMissingIdxw(IdxwInspectionData idxwInspectionData) {
        dataManager.add(idxwInspectionData);
    }

    @Override
    public void visitMissingQuote(QuoteInspectionData quoteInspectionData) {
        dataManager.add(quoteInspectionData);
    }

    @Override
    public void visitTooFewInstruments(TooFewInstrumentsData tooFewInstrumentsData) {
        dataManager.add(tooFewInstrumentsData);
    }

    @Override
    public void visitThreshold(ThresholdInspectionData thresholdInspectionData) {
        dataManager.add(thresholdInspectionData);
    }

    @Override
    public void visitMissingPoint(PointInspectionData pointInspectionData) {
        dataManager.add(pointInspectionData);
    }

    @Override
    public void visitTreatmentInspection(TreatmentInspectionData treatmentInspectionData) {
        dataManager.add(treatmentInspectionData);
    }

    @Override
    public void visitMessageInspection(MessageInspectionData messageInspectionData) {
        dataManager.add(messageInspectionData);
    }

    @Override
    public void visitDuplicatedData(DuplicatedValueData duplicatedValueData) {
        dataManager.add(duplicatedValueData);
    }

    /**
     * Returns the start date of every pair whose end equals its start, in input order. With
     * getPeriodsOnly it splits one list into two. For example, [(1 Mar, 1 Mar), (1 Mar, 5 Mar)]
     * gives dates [1 Mar] here and periods [(1 Mar, 5 Mar)] there. The end date must not be null,
     * because equals is called on it.
     */
    public List<Date> getDatesOnly(Collection<KeyPair<Date, Date>> periods) {
        List<Date> dates = new ArrayList<Date>();
        for (KeyPair<Date, Date> period : periods) {
            Date startDate = period.getFirst();
            Date endDate = period.getSecond();
            if (endDate.equals(startDate)) {
                dates.add(startDate);
            }
        }
        return dates;
    }

    /**
     * Keeps the pairs whose end differs from their start, as whole pairs, in input order. This is
     * the counterpart of getDatesOnly.
     */
    public List<KeyPair<Date, Date>> getPeriodsOnly(Collection<KeyPair<Date, Date>> periods) {
        List<KeyPair<Date, Date>> results = new ArrayList<KeyPair<Date, Date>>();
        for (KeyPair<Date, Date> period : periods) {
            Date startDate = period.getFirst();
            Date endDate = period.getSecond();
            if (!endDate.equals(startDate)) {
                results.add(period);
            }
        }
        return results;
    }

    /**
     * The manager drives the traversal and calls the functor's enter, process and leave for each
     * date group. All layout for points lives in StringifierPointFunctor.
     */
    private void completePoints(DocumentBuilder docBuilder) {
        dataManager.processPointDatas(new StringifierPointFunctor(docBuilder));
    }

    /**
     * Writes one block per instrument, sorted by name: a heading, an optional missing-cash-flow
     * line, then each message with its release detail. Row breaks go only between items, never
     * after the last one.
     */
    private void completeInstruments(boolean first, DocumentBuilder docBuilder) {
        if (!first) {
            docBuilder.newRow();
        }

        List<InstrumentInfos> instrInfos = dataManager.getInstrInfos();
        // Sorts the list returned by the manager in place. The name is null when an entry has no
        // managed object, and StringUtils.compare decides where such entries land.
        instrInfos.sort((instrInf1, instrInf2) -> StringUtils.compare(instrInf1.getInstrName(), instrInf2.getInstrName()));
        for (Iterator<InstrumentInfos> iterator = instrInfos.iterator(); iterator.hasNext(); ) {
            InstrumentInfos instrInfo = iterator.next();

            printNewInstrument(instrInfo.getInstrMo(), docBuilder);

            // Messages are the map keys, so getReleaseDetail below always finds a release list for
            // the message it is given.
            Map<String, List<Integer>> releasesByMessage = instrInfo.getReleasesByMessage();
            List<String> messages = new ArrayList<String>(releasesByMessage.keySet());

            // The map is a HashMap, so the keys are sorted to give a stable alphabetical order in
            // the report.
            Collections.sort(messages);

            // The cash-flow line is followed by a row break only when messages come after it, so
            // no empty row is left at the end of the block.
            if (instrInfo.hasCashFlowMissing()) {
                docBuilder.print(ATRResource.getString("yield.report.no.cashflow"));
                if (!messages.isEmpty()) {
                    docBuilder.newRow();
                }
            }

            for (Iterator<String> itMsg = messages.iterator(); itMsg.hasNext(); ) {
                String message = itMsg.next();
                docBuilder.print(message);
                docBuilder.print(instrInfo.getReleaseDetail(message));
                if (itMsg.hasNext()) {
                    docBuilder.newRow();
                }
            }
            // Closes the sub-paragraph that printNewInstrument opened after the heading.
            docBuilder.endSubParagraph();
            if (iterator.hasNext()) {
                docBuilder.newRow();
            }
        }
    }

    /**
     * Prints single dates as one comma-separated line, then each period on its own row. Each date
     * goes through the factory, so it becomes a link to whatever action that section supplies.
     * firstLetterUpperCase capitalises the lead-in words when they begin a sentence, as in the
     * point and threshold sections.
     */
    private void displayDatesAndPeriods(List<Date> dates, List<KeyPair<Date, Date>> periods, DocumentBuilder docBuilder, ActionFactory factory, boolean firstLetterUpperCase) {
        // The leading space is printed even when both lists are empty, because it separates this
        // text from the field or separator printed before it.
        docBuilder.print(" ");
        if (!dates.isEmpty()) {
            String text = ATRResource.getString("yield.report.at.dates") + " ";
            if (firstLetterUpperCase) {
                text = StringUtils.capitalize(text);
            }
            docBuilder.print(text);
            // Sorts the caller's list in place, in ascending order, and only when it is not empty.
            Collections.sort(dates);
            for (Iterator<Date> itDates = dates.iterator(); itDates.hasNext(); ) {
                Date date = itDates.next();
                // Each date gets its own action, so each date can be accessible or not and print
                // as a link or as plain text on its own.
                MoOpenFrameAction moOpenFrameAction = factory.create(date);
                if (!moOpenFrameAction.isAccessible()) {
                    docBuilder.print(dateStringifier.toString(date));
                } else {
                    docBuilder.url(dateStringifier.toString(date), moOpenFrameAction);
                }
                if (itDates.hasNext()) {
                    docBuilder.print(", ");
                }
            }
        }

        if (!periods.isEmpty()) {
            // The period rows start on a new row only when a line of dates was printed above them.
            if (!dates.isEmpty()) {
                docBuilder.newRow();
            }
            // The comparator compares period2 with period1, so periods are listed by start date in
            // descending order, the latest first, which is the reverse of the dates above.
            periods.sort(new AbstractComparator<KeyPair<Date, Date>>() {
                @Override
                protected int safeCompare(KeyPair<Date, Date> period1, KeyPair<Date, Date> period2) {
                    return DateUtils.compare(period2.getFirst(), period1.getFirst());
                }
            });

            for (Iterator<KeyPair<Date, Date>> itPeriods = periods.iterator(); itPeriods.hasNext(); ) {
                KeyPair<Date, Date> period = itPeriods.next();

                Date firstDate = period.getFirst();
                Date endDate = period.getSecond();

                printBetweenToDatesWithOpenLink(firstDate, endDate, factory, firstLetterUpperCase, docBuilder);

                if (itPeriods.hasNext()) {
                    docBuilder.newRow();
                }
            }
        }
    }

    /**
     * Prints the localized between and and phrase, with each end date linked through the factory
     * on its own, so one end can be a link while the other is plain text.
     */
    private void printBetweenToDatesWithOpenLink(Date firstDate, Date endDate, ActionFactory factory, boolean firstLetterUpperCase, DocumentBuilder docBuilder) {
        String text = ATRResource.getString("yield.report.at.periods.between") + " ";
        if (firstLetterUpperCase) {
            text = StringUtils.capitalize(text);
        }
        docBuilder.print(text);
        // Begin and end each build their own action, because each end points to its own date.
        MoOpenFrameAction beginAction = factory.create(firstDate);
        if (!beginAction.isAccessible()) {
            docBuilder.print(dateStringifier.toString(firstDate));
        } else {
            docBuilder.url(dateStringifier.toString(firstDate), beginAction);
        }

        docBuilder.print(ATRResource.getString("yield.report.at.periods.and") + " ");
        MoOpenFrameAction endAction = factory.create(endDate);
        if (!endAction.isAccessible()) {
            docBuilder.print(dateStringifier.toString(endDate));
        } else {
            docBuilder.url(dateStringifier.toString(endDate), endAction);
        }
    }

    /**
     * Prints a single index heading, then one block per instrument, each listing the missing
     * fields with the dates and periods where they are missing. The date links open the index
     * valuation for that one day.
     */
    private void completeIndex(boolean first, DocumentBuilder docBuilder) {
        if (!first) {
            docBuilder.newRow();
        }
        IndexWeightingsInfo idxwInfo = dataManager.getIdxwInfo();
        // IndexWeightingsInfo keeps only the entity id of the last data it was given, so every
        // instrument in this section is shown under that one index.
        Integer indexId = idxwInfo.getFilteredIndexId();
        printNewIndex(indexId, docBuilder);

        List<InstrumentOfIndexInfos> infos = idxwInfo.getInstrumentOfIndexInfo();
        // Entries are sorted by instrument name. Entries whose instrument was not found have a
        // null name.
        infos.sort((info1, info2) -> StringUtils.compare(info1.getInstrName(), info2.getInstrName()));
        for (Iterator<InstrumentOfIndexInfos> iterator = infos.iterator(); iterator.hasNext(); ) {
            InstrumentOfIndexInfos info = iterator.next();

            printNewInstrument(info.getInstrMo(), docBuilder);

            List<Field> fields = info.getFields();
            // Fields are sorted by name. A null field means several fields and has a null name as
            // well, which getFieldName below allows.
            fields.sort((field1, field2) -> StringUtils.compare(getFieldName(field1), getFieldName(field2)));
            for (Iterator<Field> itField = fields.iterator(); itField.hasNext(); ) {
                Field field = itField.next();

                printField(docBuilder, field);

                List<KeyPair<Date, Date>> periodsDates = info.getPeriods(field);

                // getPeriods may return an empty list here: addDateToField records the field even
                // when it drops a pair with a null begin date. In that case only the field and the
                // leading space are printed.
                List<KeyPair<Date, Date>> periods = getPeriodsOnly(periodsDates);
                List<Date> dates = getDatesOnly(periodsDates);
                // The lambda passes the same date as both start and end, so each link opens the
                // valuation for a single day.
                displayDatesAndPeriods(dates, periods, docBuilder, date -> ViewIndexValorisationAction.create(indexId, date, date, moAccess), false);

                if (itField.hasNext()) {
                    docBuilder.newRow();
                }
            }
            docBuilder.endSubParagraph();
            if (iterator.hasNext()) {
                docBuilder.newRow();
            }
        }
        // The outer endSubParagraph closes the one opened by printNewIndex, and the inner ones
        // close each instrument's block.
        docBuilder.endSubParagraph();
    }

    private String getFieldName(Field field) {
        return field == null ? null : field.getName();
    }

    /**
     * Writes two bold-headed lists, one for yield values and one for zero-coupon yield values.
     * Each list uses a fresh functor, so its first-row flag starts over.
     */
    private void completeThreshold(DocumentBuilder docBuilder) {
        docBuilder.newRow();
        docBuilder.setBold(true).print(ATRResource.getString("yieldCurve")).setBold(false).newList();
        dataManager.processThresholdsDatas(YieldCurvePointType.YIELD_VALUE, new StringifierThresholdFunctor(docBuilder));
        docBuilder.endList().endSubParagraph();
        docBuilder.setBold(true).print(ATRResource.getString("yieldCurve.zc")).setBold(false).newList();
        dataManager.processThresholdsDatas(YieldCurvePointType.ZC_YIELD_VALUE, new StringifierThresholdFunctor(docBuilder));
        docBuilder.endList();
    }

    /**
     * Writes one block per index, sorted by index name, with each missing field and where it is
     * missing. Unlike completeIndex, the fields are not sorted and come in the order of the
     * HashMap's key set.
     */
    private void completeIndexQuote(boolean first, DocumentBuilder docBuilder) {
        if (!first) {
            docBuilder.newRow();
        }
        List<IndexQuoteInfo> indexInfos = dataManager.getIndexInfos();
        indexInfos.sort((info1, info2) -> StringUtils.compare(info1.getIndexName(), info2.getIndexName()));
        for (Iterator<IndexQuoteInfo> iterator = indexInfos.iterator(); iterator.hasNext(); ) {
            IndexQuoteInfo indexQuoteInfo = iterator.next();
            Integer indexId = indexQuoteInfo.getIndexId();
            printNewIndex(indexId, docBuilder);

            Collection<Field> fields = indexQuoteInfo.getFields();
            for (Iterator<Field> itField = fields.iterator(); itField.hasNext(); ) {
                Field field = itField.next();

                printField(docBuilder, field);

                List<KeyPair<Date, Date>> periodsDates = indexQuoteInfo.getPeriods(field);
                List<KeyPair<Date, Date>> periods = getPeriodsOnly(periodsDates);
                List<Date> dates = getDatesOnly(periodsDates);
                displayDatesAndPeriods(dates, periods, docBuilder, date -> ViewIndexValorisationAction.create(indexId, date, date, moAccess), false);

                if (itField.hasNext()) {
                    docBuilder.newRow();
                }
            }

            docBuilder.endSubParagraph();
            if (iterator.hasNext()) {
                docBuilder.newRow();
            }
        }
    }

    /**
     * Prints one line per entry: the begin date, a separator, then the localized
     * too-few-instruments message with its COUNT parameter. The entries come in the order the
     * manager returns them.
     */
    private void completeTooFewInstrumentsData(boolean first, DocumentBuilder docBuilder) {
        if (!first) {
            docBuilder.newRow();
        }
        for (Iterator<TooFewInstrumentsData> iterator = dataManager.getTooFewInstrDatas().iterator(); iterator.hasNext(); ) {
            TooFewInstrumentsData data = iterator.next();
            docBuilder.print(dateStringifier.toString(data.getBeginDate()));

            // Message.info with a tag, set and format(msgStringifier) is how every localized
            // message in this class is built. The stringifier turns the parameter values into
            // text.
            String message = Message.info("msg.yield.curve.too.few.instrument").set("COUNT", data.getCount()).format(msgStringifier);

            docBuilder.print(ATRResource.getString("separator.html") + " ").print(message);
            if (iterator.hasNext()) {
                docBuilder.newRow();
            }
        }
    }

    /**
     * Groups the duplicated-maturity entries by begin date and prints one line per date,
     * ascending, listing that date's maturity codes.
     */
    private void completeDuplicatedValueData(boolean first, DocumentBuilder docBuilder) {
        if (!first) {
            docBuilder.newRow();
        }

        // For example, entries (D1, 1.0), (D2, 5.0), (D1, 2.0) give D1 the maturities 1.0 and 2.0
        // and D2 the maturity 5.0. That yields two lines, with D1's codes joined by a semicolon.
        MultiValuesHashMap<Date, Double> maturitiesByDate = new MultiValuesHashMap<Date, Double>();
        Set<Date> dates = new HashSet<Date>();

        for (DuplicatedValueData duplicatedValueData : dataManager.getDuplicatedValueDatas()) {
            maturitiesByDate.add(duplicatedValueData.getBeginDate(), duplicatedValueData.getMaturity());
            dates.add(duplicatedValueData.getBeginDate());
        }

        // The HashSet has already merged repeated dates, and sorting gives chronological lines.
        List<Date> sortedDates = new ArrayList<Date>(dates);
        Collections.sort(sortedDates);
        for (Iterator<Date> iterator = sortedDates.iterator(); iterator.hasNext(); ) {
            Date date = iterator.next();
            docBuilder.print(dateStringifier.toString(date));

            List<Double> maturities = maturitiesByDate.get(date);

            StringBuilder stringifiedMaturities = new StringBuilder();
            // Maturities keep the order in which they were added for that date and are turned into
            // codes by YieldCurveUtils before being joined.
            for (Iterator<Double> iterator1 = maturities.iterator(); iterator1.hasNext(); ) {
                Double maturity = iterator1.next();
                stringifiedMaturities.append(YieldCurveUtils.getMaturityCode(maturity));
                if (iterator1.hasNext()) {
                    stringifiedMaturities.append(" ; ");
                }
            }
            String message = Message.info("msg.yield.curve.duplicated.value").set("MATURITIES", stringifiedMaturities.toString()).format(msgStringifier);

            docBuilder.print(ATRResource.getString("separator.html") + " ").print(message);
            if (iterator.hasNext()) {
                docBuilder.newRow();
            }
        }
    }

    public int getMinimumNumberOfInstrument() {
        return dataManager.getMinimumNumberOfInstrument();
    }

    /**
     * Prints the end date and elapsed time of each treatment entry, with the elapsed time
     * formatted by DoubleUtils and followed by " s".
     */
    private void completeTreatment(boolean isFirst, DocumentBuilder docBuilder) {
        if (!isFirst) {
            docBuilder.newRow();
        }
        for (Iterator<TreatmentInspectionData> iterator = dataManager.getTreatmentInspectionDatas().iterator(); iterator.hasNext(); ) {
            TreatmentInspectionData data = iterator.next();
            docBuilder.print(ATRResource.getString("yield.report.end.date") + " ").
                    print(dateStringifier.toString(data.getEndDate())).
                    print(" (").print(DoubleUtils.toString(data.getElapseTime())).
                    printLn(" s)");
            if (iterator.hasNext()) {
                docBuilder.newRow();
            }
        }
    }

    /**
     * Renders each free-form message from its tag and its own parameter values. All of them go
     * into one list that is closed at the end.
     */
    private void completeMessages(boolean isFirst, DocumentBuilder docBuilder) {
        if (!isFirst) {
            docBuilder.newRow();
        }

        docBuilder.newList();
        for (Iterator iterator = dataManager.getMessageInspectionDatas().iterator(); iterator.hasNext(); ) {
            MessageInspectionData data = (MessageInspectionData) iterator.next();
            Message message = Message.info(data.getTag());
            // processValues passes each name and value pair to message.set, so the message gets
            // whatever parameters the data carries without this code knowing them.
            data.processValues(message::set);
            docBuilder.print(message.format(msgStringifier));
            if (iterator.hasNext()) {
                docBuilder.newRow();
            }
        }
        // The sub-paragraph is closed before the list.
        docBuilder.endSubParagraph().endList();
    }

    /**
     * Prints the heading of an instrument block and always opens a sub-paragraph, which the caller
     * must close with endSubParagraph.
     */
    private void printNewInstrument(ManagedObject instrMo, DocumentBuilder docBuilder) {
        // The supplier reads the id only when the action uses it. That is why the action can be
        // built before the null check, although it is used only on the non-null branch.
        OpenInstrumentAction openInstrumentAction = new OpenInstrumentAction(moAccess, () -> instrMo.get(ATTRInstrRefType.ID));
        // A null object covers the all-instruments entry and instruments that moSet could not
        // find. Both get the generic heading.
        if (instrMo == null) {
            docBuilder.print(ATRResource.getString("yield.report.for.all.instruments"));
        } else {
            docBuilder.print(ATRResource.getString("yield.report.for.instrument") + " ");
            if (!openInstrumentAction.isAccessible()) {
                docBuilder.print(instrStringifier.toString(instrMo, moSet));
            } else {
                docBuilder.url(instrStringifier.toString(instrMo, moSet), openInstrumentAction);
            }
        }
        docBuilder.newSubParagraph();
    }

    /**
     * Prints an index heading and opens a sub-paragraph on every path. A null id and an id that
     * moSet cannot find both fall back to the all-index heading.
     */
    private void printNewIndex(Integer entityId, DocumentBuilder docBuilder) {

        if (entityId == null) {
            docBuilder.print(ATRResource.getString("yield.report.for.all.index"));
            docBuilder.newSubParagraph();
            return;
        }

        ManagedObject indexMo = moSet.findMo(KeyBuilder.createSingle(CompositeIndexType.INSTANCE, entityId));

        if (indexMo == null) {
            docBuilder.print(ATRResource.getString("yield.report.for.all.index"));
            docBuilder.newSubParagraph();
            return;
        }

        docBuilder.print(ATRResource.getString("yield.report.for.index"));

        // The parent component is passed only to this action, which opens the index view.
        ViewIndexAction action = new ViewIndexAction(moAccess, parent, () -> indexMo);
        if (!action.isAccessible()) {
            docBuilder.print(indexStringifier.toString(indexMo, moSet));
        } else {
            docBuilder.url(indexStringifier.toString(indexMo, moSet), action);
        }

        // The valuation link covers the report's whole fromDate to toDate range. When it is not
        // accessible, nothing is printed for it, not even plain text.
        ViewIndexValorisationAction valoAction = ViewIndexValorisationAction.create(entityId, fromDate, toDate, moAccess);
        if (valoAction.isAccessible()) {
            docBuilder.url(ATRResource.getString("yield.report.index.valuation"), valoAction);
        }

        docBuilder.newSubParagraph();
    }

    /**
     * Prints the missing lead-in and then the field name in bold. A null field stands for several
     * fields and prints the resource text for that instead of a translated field name.
     */
    private void printField(DocumentBuilder docBuilder, Field field) {
        String missingFieldMsg = ATRResource.getString("yield.report.missing.many.fields");
        if (field != null) {
            missingFieldMsg = resource.translate(field);
        }
        docBuilder.print(ATRResource.getString("yield.report.missing") + " ").setBold(true).print(missingFieldMsg).setBold(false);
    }

    /**
     * Supplies the action for one date, so the same date-printing code can link to the index
     * valuation in index sections and to the curve administration screen in point and threshold
     * sections.
     */
    private interface ActionFactory {
        MoOpenFrameAction create(Date date);
    }

    /**
     * Receives threshold data grouped by period from processThresholdsDatas and prints each group
     * as a capitalised between phrase, a separator, then one variation message per item.
     */
    private class StringifierThresholdFunctor implements InspectionDataStringifierManager.ThresholdFunctor {
        /**
         * Set after the first group, so a row break comes only between groups. A new instance is
         * needed for each list to start without a leading break.
         */
        private boolean hasPrevious = false;
        private final DocumentBuilder docBuilder;

        public StringifierThresholdFunctor(DocumentBuilder docBuilder) {
            this.docBuilder = docBuilder;
        }

        @Override
        public void process(Date date1, Date date2, List thresholdDatas) {
            if (hasPrevious) {
                docBuilder.newRow();
            } else {
                hasPrevious = true;
            }
            // The date lambda builds a new administration action for the curve and sets its date,
            // so each end of the period opens the curve at that date.
            printBetweenToDatesWithOpenLink(date1, date2, date -> {
                YieldCurveAdministrationAction actionDate = YieldCurveAdministrationAction.create(moAccess, curveMo);
                actionDate.setDate(date);
                return actionDate;
            }, true, docBuilder);

            docBuilder.print(ATRResource.getString("separator.html") + " ");
            docBuilder.newSubParagraph();

            for (Iterator iterator = thresholdDatas.iterator(); iterator.hasNext(); ) {
                ThresholdInspectionData data = (ThresholdInspectionData) iterator.next();

                // The delta is multiplied by 10000 before formatting. For example, a delta of
                // 0.0025 is printed as 25. The maturity is printed as given.
                String message = Message.info("msg.yield.variation.error").
                        set("MATURITY", DoubleUtils.toString(data.getMaturity())).
                        set("DELTA", DoubleUtils.toString(data.getDelta() * 10000)).
                        format(msgStringifier);
                docBuilder.print(message);
                if (iterator.hasNext()) {
                    docBuilder.newRow();
                }
            }
            docBuilder.endSubParagraph();
        }
    }

    /**
     * Follows the enter, process, leave protocol: enter prints the date or period heading and
     * opens a sub-paragraph, process prints one field line, and leave closes the sub-paragraph.
     */
    private class StringifierPointFunctor implements InspectionDataStringifierManager.PointFunctor {
        /**
         * hasPreviousDate puts a row break between date groups, and hasPreviousField does the same
         * between field lines within one group.
         */
        private boolean hasPreviousDate = false;
        private boolean hasPreviousField = false;
        private final DocumentBuilder docBuilder;

        public StringifierPointFunctor(DocumentBuilder docBuilder) {
            this.docBuilder = docBuilder;
        }

        @Override
        public void enter(Date date1, Date date2) {
            if (hasPreviousDate) {
                docBuilder.newRow();
            } else {
                hasPreviousDate = true;
            }
            // A group whose two dates are equal, as judged by DateUtils.equals, is shown as a
            // single date, and any other group as a between period. Only one of the two lists
            // passed on below is ever non-empty.
            boolean isSingleDate = DateUtils.equals(date1, date2);
            List<KeyPair<Date, Date>> periods = Collections.emptyList();
            if (!isSingleDate) {
                periods = new ArrayList<KeyPair<Date, Date>>();
                periods.add(new KeyPair<Date, Date>(date1, date2));
            }

            List<Date> dates = Collections.emptyList();
            if (isSingleDate) {
                dates = new ArrayList<Date>();
                dates.add(date1);
            }
            displayDatesAndPeriods(dates, periods, docBuilder, date -> {
                YieldCurveAdministrationAction actionDate = YieldCurveAdministrationAction.create(moAccess, curveMo);
                actionDate.setDate(date);
                return actionDate;
            }, true);

            docBuilder.print(ATRResource.getString("separator.html") + " ");
            docBuilder.newSubParagraph();
            // Resetting here starts each new date group without a leading row break before its
            // first field.
            hasPreviousField = false;
        }

        /**
         * An empty maturity list means the field is missing at every maturity and prints the
         * all-maturities text. Otherwise the maturities are listed as numbers separated by commas.
         */
        @Override
        public void process(Field field, List maturities) {
            if (hasPreviousField) {
                docBuilder.newRow();
            } else {
                hasPreviousField = true;
            }

            printField(docBuilder, field);
            docBuilder.print(" ");
            if (maturities.isEmpty()) {
                docBuilder.print(ATRResource.getString("yield.report.for.all.maturities"));
                return;
            }
            docBuilder.print(ATRResource.getString("yield.report.for.points.maturity") + " ");
            for (Iterator iterator = maturities.iterator(); iterator.hasNext(); ) {
                Double maturity = (Double) iterator.next();
                docBuilder.print(DoubleUtils.toString(maturity));
                if (iterator.hasNext()) {
                    docBuilder.print(", ");
                }
            }
        }

        /**
         * Closes the sub-paragraph opened in enter.
         */
        @Override
        public void leave() {
            docBuilder.endSubParagraph();
        }
    }

    /**
     * Collects, for one index, the periods where each field lacks a quote. Two instances are equal
     * when their index id and name match, whatever dates they hold.
     */
    protected static class IndexQuoteInfo {
        /**
         * Each field maps to every begin and end pair reported for it, in arrival order,
         * duplicates included.
         */
        private final Map<Field, List<KeyPair<Date, Date>>> datesByField = new HashMap<Field, List<KeyPair<Date, Date>>>();
        private final Integer indexId;
        private final String indexName;

        public IndexQuoteInfo(ManagedObject indexMo) {
            indexId = indexMo.get(CompositeIndexType.ID);
            indexName = indexMo.get(CompositeIndexType.INDEX_NAME);
        }

        public Integer getIndexId() {
            return indexId;
        }

        public String getIndexName() {
            return indexName;
        }

        /**
         * One quote entry can report several missing fields, and each of them gets the entry's
         * begin and end dates.
         */
        public void add(QuoteInspectionData quoteData) {
            List<Field> missingFields = quoteData.getMissingFields();
            for (Field field : missingFields) {
                addDateToMessage(field, quoteData.getBeginDate(), quoteData.getEndDate());
            }
        }

        /**
         * Returns the live key set view of the map, not a copy.
         */
        private Collection<Field> getFields() {
            return datesByField.keySet();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            IndexQuoteInfo that = (IndexQuoteInfo) o;
            if (indexId != null ? !indexId.equals(that.indexId) : that.indexId != null) {
                return false;
            }
            return indexName != null ? indexName.equals(that.indexName) : that.indexName == null;
        }

        @Override
        public int hashCode() {
            // Combines id and name with the multiplier 29, matching the fields that equals
            // compares.
            int result = indexId != null ? indexId.hashCode() : 0;
            result = 29 * result + (indexName != null ? indexName.hashCode() : 0);
            return result;
        }

        /**
         * Creates the field's list on first use, then appends the pair. Unlike the instrument
         * variant, a null begin date is kept here.
         */
        private void addDateToMessage(Field field, Date beginDate, Date endDate) {
            List<KeyPair<Date, Date>> dates;
            if (datesByField.containsKey(field)) {
                dates = datesByField.get(field);
            } else {
                dates = new ArrayList<KeyPair<Date, Date>>();
                datesByField.put(field, dates);
            }
            dates.add(new KeyPair<Date, Date>(beginDate, endDate));

        }

        /**
         * Returns null for a field that was never added. The callers only ask for fields taken
         * from getFields.
         */
        public List<KeyPair<Date, Date>> getPeriods(Field field) {
            return datesByField.get(field);
        }
    }

    /**
     * Collects, for one instrument of an index, the periods in which each weighting field is
     * missing. Equality depends on both the id and the recorded dates.
     */
    private static class InstrumentOfIndexInfos {
        private final Integer instrId;
        private final Map<Field, List<KeyPair<Date, Date>>> datesByField = new HashMap<Field, List<KeyPair<Date, Date>>>();
        private final ManagedObject instrMo;

        /**
         * The id comes from the managed object when one was found. Otherwise the passed id is
         * kept, which may be the all-instruments sentinel.
         */
        private InstrumentOfIndexInfos(ManagedObject instrMo, Integer instrId) {
            this.instrMo = instrMo;

            if (instrMo == null) {
                this.instrId = instrId;
            } else {
                this.instrId = instrMo.get(ATTRInstrRefType.ID);
            }
        }

        /**
         * Every missing field of the entry gets the entry's begin and end dates.
         */
        public void addData(IdxwInspectionData idxwData) {
            List<Field> fields = idxwData.getMissingFields();
            for (Field field : fields) {
                addDateToField(idxwData.getBeginDate(), idxwData.getEndDate(), field);
            }
        }

        private ManagedObject getInstrMo() {
            return instrMo;
        }

        /**
         * Returns a copy, so the caller's sort does not touch the map.
         */
        private List<Field> getFields() {
            return new ArrayList<Field>(datesByField.keySet());
        }

        private String getInstrName() {
            return instrMo == null ? null : (String) instrMo.get(ATTRInstrRefType.NAME);
        }

        /**
         * Two instances are equal only when both their ids and their field-to-dates maps are
         * equal. hashCode below combines the same two values.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            InstrumentOfIndexInfos that = (InstrumentOfIndexInfos) o;
            if (!datesByField.equals(that.datesByField)) {
                return false;
            }
            return instrId.equals(that.instrId);
        }

        @Override
        public int hashCode() {
            int result = instrId.hashCode();
            result = 29 * result + datesByField.hashCode();
            return result;
        }

        /**
         * The field is recorded even when the pair is dropped. A data item with a null begin date
         * therefore still lists the field, with no dates.
         */
        private void addDateToField(Date beginDate, Date endDate, Field field) {
            List<KeyPair<Date, Date>> dates;
            if (datesByField.containsKey(field)) {
                dates = datesByField.get(field);
            } else {
                dates = new ArrayList<KeyPair<Date, Date>>();
                datesByField.put(field, dates);
            }
            if (beginDate != null) {
                dates.add(new KeyPair<Date, Date>(beginDate, endDate));
            }
        }

        public List<KeyPair<Date, Date>> getPeriods(Field field) {
            return datesByField.get(field);
        }
    }

    /**
     * Collects, for one instrument, the releases affected by each message and whether cash flows
     * are missing. Integer.MIN_VALUE is used as the sentinel for all instruments and for all
     * releases.
     */
    protected static class InstrumentInfos {
        private final Integer instrId;
        private final Map<String, List<Integer>> releasesByMessage = new HashMap<String, List<Integer>>();
        private boolean missingCashFlow = false;
        private final ManagedObject instrMo;

        public static final Integer ALL_INSTRUMENTS = Integer.MIN_VALUE;
        public static final Integer ALL_RELEASE = Integer.MIN_VALUE;

        public InstrumentInfos(ManagedObject instrMo, Integer entityId) {
            this.instrMo = instrMo;
            if (instrMo == null) {
                instrId = entityId;
            } else {
                instrId = instrMo.get(ATTRInstrRefType.ID);
            }
        }

        public void addReleaseToMessage(Integer release, String message) {
            // a missing release or -1 stands for every release
            if (release == null || Integer.valueOf(-1).equals(release)) {
                release = ALL_RELEASE;
            }
            List<Integer> releases;
            if (releasesByMessage.containsKey(message)) {
                releases = releasesByMessage.get(message);
            } else {
                releases = new ArrayList<Integer>();
                releasesByMessage.put(message, releases);
            }
            // Releases are appended without removing repeats, so the same release can appear more
            // than once in the detail.
            releases.add(release);
        }

        public void setMissingCashFlows() {
            missingCashFlow = true;
        }

        private boolean hasCashFlowMissing() {
            return missingCashFlow;
        }

        private ManagedObject getInstrMo() {
            return instrMo;
        }

        private Map<String, List<Integer>> getReleasesByMessage() {
            return releasesByMessage;
        }

        private String getInstrName() {
            return instrMo == null ? null : (String) instrMo.get(ATTRInstrRefType.NAME);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            InstrumentInfos that = (InstrumentInfos) o;
            if (!instrId.equals(that.instrId)) {
                return false;
            }
            return releasesByMessage.equals(that.releasesByMessage);
        }

        @Override
        public int hashCode() {
            int result = instrId.hashCode();
            result = 29 * result + releasesByMessage.hashCode();
            return result;
        }

        /**
         * The message must be a key of the map, or the lookup returns null. If any release is the
         * all-release sentinel, the whole message reads all releases. Otherwise the releases are
         * sorted and listed. For example, [3, 1] gives the releases label followed by "1, 3", and
         * [3, MIN_VALUE] gives the all-releases text.
         */
        public String getReleaseDetail(String message) {
            StringBuilder stringBuffer = new StringBuilder();
            List<Integer> releases = releasesByMessage.get(message);
            if (!releases.isEmpty()) {
                boolean allRelease = isAllRelease(releases);
                if (allRelease) {
                    stringBuffer.append(" ").append(ATRResource.getString("yield.report.all.releases"));
                } else {
                    // Sorts the stored list itself, so later reads see it in ascending order.
                    Collections.sort(releases);
                    stringBuffer.append(" ").append(ATRResource.getString("yield.report.releases")).append(" ");
                    for (Iterator<Integer> itRelease = releases.iterator(); itRelease.hasNext(); ) {
                        Integer release = itRelease.next();
                        stringBuffer.append(release.toString());
                        if (itRelease.hasNext()) {
                            stringBuffer.append(", ");
                        }
                    }
                }
            }
            return stringBuffer.toString();
        }

        /**
         * True as soon as one entry is the sentinel, whatever specific releases the list also
         * holds.
         */
        private boolean isAllRelease(List<Integer> releases) {
            for (Iterator<Integer> iterator = releases.iterator(); iterator.hasNext(); ) {
                Integer release = iterator.next();
                if (ALL_RELEASE.equals(release)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Groups index weighting inspections by instrument id, with null ids merged under the
     * ALL_INSTRUMENTS sentinel, and remembers one index id for the whole section.
     */
    protected static class IndexWeightingsInfo {
        public static final Integer ALL_INSTRUMENTS = Integer.MIN_VALUE;
        private final Map<Integer, InstrumentOfIndexInfos> instrumentOfIndexInfoByInstrId = new HashMap<Integer, InstrumentOfIndexInfos>();
        /**
         * Overwritten by every add, so it holds the entity id of the last data added.
         */
        private Integer filteredIndexId;
        private final MoSet moSet;

        public IndexWeightingsInfo(MoSet moSet) {
            this.moSet = moSet;
        }

        /**
         * The id is read after the data has been recorded, so on return it always matches the last
         * added entry.
         */
        public void add(IdxwInspectionData idxwData) {
            InstrumentOfIndexInfos instrumentOfIndexInfos = getOrCreate(idxwData.getInstrId());
            instrumentOfIndexInfos.addData(idxwData);
            filteredIndexId = idxwData.getEntityId();
        }

        public boolean isEmpty() {
            return instrumentOfIndexInfoByInstrId.isEmpty();
        }

        public Integer getFilteredIndexId() {
            return filteredIndexId;
        }

        public List<InstrumentOfIndexInfos> getInstrumentOfIndexInfo() {
            return new ArrayList<InstrumentOfIndexInfos>(instrumentOfIndexInfoByInstrId.values());
        }

        private InstrumentOfIndexInfos getOrCreate(Integer entityId) {
            // Mapping null to the sentinel makes all data without an instrument share one entry
            // instead of being split.
            Integer instrId = entityId == null ? ALL_INSTRUMENTS : entityId;
            if (instrumentOfIndexInfoByInstrId.containsKey(instrId)) {
                return instrumentOfIndexInfoByInstrId.get(instrId);
            } else {
                // The lookup is done once per id, on first sight. The sentinel id is looked up
                // too, and when nothing is found the entry gets a null object and prints as the
                // all-instruments heading.
                ManagedObject instrMo = moSet.findMo(KeyBuilder.createSingle(ATTRInstrRefType.INSTANCE, instrId));
                InstrumentOfIndexInfos instrIndexInfo = new InstrumentOfIndexInfos(instrMo, instrId);
                instrumentOfIndexInfoByInstrId.put(instrId, instrIndexInfo);
                return instrIndexInfo;
            }
        }

        /**
         * Empties the per-instrument map only. filteredIndexId keeps its last value until the next
         * add replaces it.
         */
        public void clear() {
            instrumentOfIndexInfoByInstrId.clear();
        }
    }
}
