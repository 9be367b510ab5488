/*
 * Renders a curve's stored inspection result as a rich-text report inside this Swing panel.
 * resetContent takes the first inspection result matching the curve's id and loads its detail
 * records, which DetailsContainer sorts into groups. It then writes a header and four detail
 * sections into one DocumentBuilder. Each section turns every non-empty group into a
 * StringifierInspectionDataVisitor and picks a bullet icon from the visitor's status. It also
 * links a separate sub-document listing the messages, and that sub-document links back. Every
 * visitor receives curveMo, fromDate and toDate, so resetContent sets them before any visitor is
 * built.
 */
package com.brabetor.client.datamgt.curves.report;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.checks.entities.InspectionCategory;
import com.brabetor.checks.entities.data.InspectionData;
import com.brabetor.checks.entities.data.TreatmentInspectionData;
import com.brabetor.client.panels.textarea.DocumentBuilder;
import com.brabetor.client.panels.textarea.JReportPanelBuilder;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.stringifier.DateTimeStringifier;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.checks.InspectionResultDetailType;
import com.brabetor.metamodel.checks.InspectionResultType;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TInspectionStatusType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Panel displaying the inspection report of a yield curve.
 */
public class YieldCurveReportPanel extends JPanel {

    /**
     * Shared bullet icons for the three states. getIconStatus and the two OK-title helpers choose
     * among them.
     */
    static final ImageIcon ERROR_ICON = createErrorIcon();
    static final ImageIcon WARNING_ICON = createWarnigIcon();
    static final ImageIcon INFO_ICON = createInfoIcon();
    /**
     * Colours for the global status text in the header. printStatusAsText applies one of them and
     * then restores black.
     */
    private static final Color COLOR_OK = new Color(83, 176, 123);
    private static final Color COLOR_WARNING = new Color(176, 170, 108);
    private static final Color COLOR_ERROR = Color.red;

    private final MoAccess moAccess;
    private final MoDescriptionHandler descriptionHandler;
    private final MoSet moSet;
    private final MessageParamStringifier msgStringifier;
    /**
     * Localised in the constructor. Formats the launching date and the end date shown in the
     * header.
     */
    private final DateTimeStringifier dateStringifier = new DateTimeStringifier();

    /**
     * Set by resetContent and passed into every visitor along with fromDate and toDate. A null
     * curve leaves all three unchanged. A curve without an inspection result updates curveMo but
     * keeps the previous dates.
     */
    private ManagedObject curveMo;
    private Date fromDate;
    private Date toDate;

    /**
     * The locale is read from moSet once here and used for both the message stringifier and the
     * date stringifier.
     */
    public YieldCurveReportPanel(MoSet moSet, MoAccess moAccess) {
        // With BorderLayout, the single report component that resetContent adds fills the whole
        // panel.
        super(new BorderLayout());
        this.moSet = moSet;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.moAccess = moAccess;
        this.msgStringifier = ClientSideMessageParamStringifier.get(moSet, descriptionHandler,
                BrabetorObjectTypeProvider.get(), moSet.getCurrentLocale());
        dateStringifier.localise(moSet.getCurrentLocale());
    }

    /**
     * Reset with a new curveMo to display the associated inspectionResult.
     */
    public int resetContent(ManagedObject curveMo) {
        // Clears the previous report first, so an early return leaves an empty panel instead of a
        // stale one.
        removeAll();
        if (curveMo == null) {
            // 1 is returned both for a null curve and for a curve with no inspection result, so
            // the return value alone cannot tell these cases apart.
            return 1;
        }

        this.curveMo = curveMo;
        // Inspection results are matched on their entity id against the curve's own id.
        MoList inspectionMos = moSet.find(InspectionResultType.INSTANCE,
                InspectionResultType.ENTITY_ID, curveMo.get(YieldCurveType.ID));
        if (inspectionMos.isEmpty()) {
            return 1;
        }
        // Only the first element is reported when several results match; the emptiness check above
        // guarantees there is one.
        ManagedObject inspectionMo = inspectionMos.getFirstOrNull();
        // Kept in fields rather than locals because each visitor built later in this call receives
        // the period.
        fromDate = inspectionMo.get(InspectionResultType.START_DATE);
        toDate = inspectionMo.get(InspectionResultType.END_DATE);

        MoList detailMos = moSet.find(InspectionResultDetailType.INSTANCE,
                InspectionResultDetailType.INSPECTION_RESULT_ID,
                inspectionMo.get(InspectionResultType.ID));

        // Sorts the detail records into the per-category lists and maps that the section methods
        // read.
        DetailsContainer detailsContainer = new DetailsContainer(detailMos);

        DocumentBuilder indexDocBuilder = DocumentBuilder.init();

        // The treatment data may be null, in which case the header skips end date, elapsed time
        // and user.
        createHeaderView(indexDocBuilder, inspectionMo, detailsContainer.getTreatmentInspectionData());

        createDetailView(indexDocBuilder, detailsContainer);

        // The finished document becomes one component added at the layout's default position.
        add(JReportPanelBuilder.init().get(indexDocBuilder.get()));

        // Returns the status id of the inspection result, the same link printStatusAsText resolves
        // to colour the header status.
        return IntegerUtils.getInt(inspectionMo.get(InspectionResultType.STATUS_ID));
    }

    /**
     * Prints the curve description, the coloured global status, the calculation period and the
     * launching date. When treatment data is present it also prints end date, elapsed time and
     * user.
     */
    private void createHeaderView(DocumentBuilder indexDocBuilder, ManagedObject inspectionMo, TreatmentInspectionData treatmentInspectionData) {
        MoStringifier stringifier = descriptionHandler.getStringifier(YieldCurveType.INSTANCE);
        // Bold and underline are switched off step by step: underline before the status label,
        // bold before the period.
        indexDocBuilder
                .setBold(true)
                .setUnderLine(true)
                .setSize(4)
                .print(ATRResource.getString("yield.report.curve.information") + " ")
                .printLn(stringifier.toString(curveMo, moSet))
                .newRow()
                .setSize(-2)
                .setUnderLine(false)
                .print(ATRResource.getString("yield.report.curve.global.status") + " ");
        // Sits between the two chains because it sets a colour only for the status text and resets
        // it to black afterwards.
        printStatusAsText(inspectionMo, indexDocBuilder);
        indexDocBuilder
                .setSize(-2)
                .setBold(false)
                .print(ATRResource.getString("yield.report.calculation.period") + " ")
                .printLn(getInterval(inspectionMo))
                .print(ATRResource.getString("yield.report.launching.date") + " ")
                .print(dateStringifier.toString(inspectionMo.get(InspectionResultType.CHECK_START_DATE)))
                .newRow();

        // Without treatment data a blank line closes the header, and end date, elapsed time and
        // user are left out.
        if (treatmentInspectionData == null) {
            indexDocBuilder.printLn("");
            return;
        }

        // Elapsed time is printed after the end date, wrapped in parentheses with an " s" suffix.
        indexDocBuilder
                .print(ATRResource.getString("yield.report.end.date") + " ")
                .print(dateStringifier.toString(treatmentInspectionData.getEndDate()))
                .print(" (")
                .print(DoubleUtils.toString(treatmentInspectionData.getElapseTime()))
                .printLn(" s)");

        indexDocBuilder
                .print(ATRResource.getString("yield.report.user"))
                .printLn(getUserName(treatmentInspectionData.getUserId()))
                .newRow();
    }

    /**
     * Looks up the user by a single-key lookup. An unknown id gives an empty string, so the header
     * shows the label with nothing after it.
     */
    private String getUserName(Integer userId) {
        ManagedObject userMo = moSet.findMo(KeyBuilder.createSingle(TechUserType.INSTANCE, userId));
        if (userMo == null) {
            return "";
        } else {
            return userMo.get(TechUserType.NAME);
        }

    }

    /**
     * Writes the four sections in fixed order under a details title. The final endList closes the
     * list that filteringProcessView opens, so filtering must stay the first section.
     */
    private void createDetailView(DocumentBuilder docBuilder, DetailsContainer detailsContainer) {
        docBuilder
                .setUnderLine(true)
                .addTitle(ATRResource.getString("yield.report.details"))
                .setUnderLine(false);

        filteringProcessView(docBuilder, detailsContainer);

        yieldCurveConstructionView(docBuilder, detailsContainer);

        resultsControlView(docBuilder, detailsContainer);

        othersMessagesView(docBuilder, detailsContainer);

        docBuilder.endList();
    }

    /**
     * Filtering section: its icon combines the too-few-instruments group with the per-instrument
     * data of the filtering category.
     */
    private void filteringProcessView(DocumentBuilder indexDocBuilder, DetailsContainer detailsContainer) {
        StringifierInspectionDataVisitor tooFewVisitor = createDefaultVisitorForStringification(detailsContainer.getCurveFilteredTooFewInstrDatas());
        StringifierInspectionDataVisitor instrVisitor = createDetailForInstrument(detailsContainer, InspectionCategory.YC_FILTERING_PROCESS);

        // Only warning and error raise the section icon. If both visitors are null the aggregator
        // stays at -1, which getIconStatus maps to the info icon.
        MessageStatusAggregator statusAggregator = new MessageStatusAggregator();
        statusAggregator.addStatus(tooFewVisitor);
        statusAggregator.addStatus(instrVisitor);

        // newList here, where later sections use newRow, opens the list that createDetailView
        // closes.
        indexDocBuilder
                .newBulletIcon(getIconStatus(statusAggregator.getStatus()))
                .newList()
                .stopBulletIcon()
                .addTitle(ATRResource.getString("yield.report.filtering.process"));

        printTooFewInstruments(tooFewVisitor, indexDocBuilder, ATRResource.getString("yield.report.minimum.filtered.instrument"));

        String title = ATRResource.getString("yield.report.filtering.characteristics");
        // The sub-document is created up front, but printTitle fills and links it only when the
        // visitor is not null.
        DocumentBuilder instrCaracBuilder = DocumentBuilder.init().addTitle(title).newRow();
        printTitle(indexDocBuilder, instrCaracBuilder, title, instrVisitor);

        indexDocBuilder.endSubParagraph();
    }

    /**
     * Curve construction section: eight groups of detail data feed one section, and each empty
     * group yields a null visitor shown as an OK row.
     */
    private void yieldCurveConstructionView(DocumentBuilder docBuilder, DetailsContainer detailsContainer) {
        StringifierInspectionDataVisitor tooFewVisitor = createDefaultVisitorForStringification(detailsContainer.getCurveConstructionTooFewInstrDatas());
        StringifierInspectionDataVisitor duplicatedValueVisitor = createDefaultVisitorForStringification(detailsContainer.getCurveConstructionDuplicatedValueDatas());
        StringifierInspectionDataVisitor shortTermVisitor = createDefaultVisitorForStringification(detailsContainer.getIndexCurveConstructionInspectionDatas());
        StringifierInspectionDataVisitor sourceIndexVisitor = createDefaultVisitorForStringification(detailsContainer.getSourceIndexCurveConstructionInspectionDatas());
        StringifierInspectionDataVisitor instrVisitor = createDetailForInstrument(detailsContainer, InspectionCategory.YC_CONSTRUCTION);
        StringifierInspectionDataVisitor pointVisitor = createDefaultVisitorForStringification(detailsContainer.getMissingPointValues());
        StringifierInspectionDataVisitor ycMessageVisitor = createDefaultVisitorForStringification(detailsContainer.getYieldCalculationErrors());
        StringifierInspectionDataVisitor zcMessageVisitor = createDefaultVisitorForStringification(detailsContainer.getZcCalculationErrors());

        // The section icon shows the worst status among the eight in any order. For example, one
        // visitor at 2 and a later one at 3 give 3. A 3 followed by a 2 also stays 3, because 3 is
        // never replaced.
        MessageStatusAggregator statusAggregator = new MessageStatusAggregator();
        statusAggregator.addStatus(tooFewVisitor);
        statusAggregator.addStatus(duplicatedValueVisitor);
        statusAggregator.addStatus(shortTermVisitor);
        statusAggregator.addStatus(sourceIndexVisitor);
        statusAggregator.addStatus(instrVisitor);
        statusAggregator.addStatus(pointVisitor);
        statusAggregator.addStatus(ycMessageVisitor);
        statusAggregator.addStatus(zcMessageVisitor);

        docBuilder
                .newBulletIcon(getIconStatus(statusAggregator.getStatus()))
                .newRow()
                .stopBulletIcon()
                .addTitle(ATRResource.getString("yield.report.curve.construction"));

        // The too-few check opens the section's first sub-paragraph, and every following item is
        // added as a row.
        printTooFewInstruments(tooFewVisitor, docBuilder, ATRResource.getString("yield.report.minimum.available.instrument"));
        printDuplicatedValue(duplicatedValueVisitor, docBuilder);
        shortTermIndicesCurveConstruction(docBuilder, shortTermVisitor);
        sourceIndicesCurveConstruction(docBuilder, sourceIndexVisitor);
        instrumentCurveConstruction(docBuilder, instrVisitor);
        missingPoint(docBuilder, pointVisitor);
        messageCurveConstruction(docBuilder, ycMessageVisitor, zcMessageVisitor);

        docBuilder.endSubParagraph();
    }

    /**
     * Results control section: a single group of variation checks, so the section icon equals that
     * visitor's icon.
     */
    private void resultsControlView(DocumentBuilder docBuilder, DetailsContainer detailsContainer) {
        StringifierInspectionDataVisitor variationVisitor =
                createDefaultVisitorForStringification(detailsContainer.getCurveResultsControl());

        MessageStatusAggregator statusAggregator = new MessageStatusAggregator();
        statusAggregator.addStatus(variationVisitor);

        docBuilder
                .newBulletIcon(getIconStatus(statusAggregator.getStatus()))
                .newRow()
                .stopBulletIcon()
                .addTitle(ATRResource.getString("yield.report.results.control"));

        // The threshold comes from the details container and is only scaled for display in
        // elementaryVariation.
        elementaryVariation(variationVisitor, docBuilder, detailsContainer.getThreshold());

        docBuilder.endSubParagraph();
    }

    /**
     * Prints the first item of a section. With no data it shows an OK bullet. Otherwise it builds
     * a sub-document headed by a message carrying the visitor's minimum instrument count, lists
     * the visitor's entries and adds a back link. The item then links to that sub-document through
     * the message-count label.
     */
    private void printTooFewInstruments(StringifierInspectionDataVisitor stringifierInspectionDataVisitor,
                                        DocumentBuilder indexDocBuilder, String title) {
        if (stringifierInspectionDataVisitor == null) {
            printFirstTitleWithOkStatut(indexDocBuilder, title);
            return;
        }
        indexDocBuilder
                .newBulletIcon(getIconStatus(stringifierInspectionDataVisitor.getStatus()))
                .newSubParagraph()
                .print(title)
                .stopBulletIcon();

        // The THRESHOLD parameter is filled from the visitor, so it reflects whatever minimum the
        // visited data reported.
        DocumentBuilder othersBuilder = DocumentBuilder.init()
                .addTitle(
                        Message.info("msg.too.few.instrument")
                                .set("THRESHOLD", stringifierInspectionDataVisitor.getMinimumNumberOfInstrument())
                                .format(msgStringifier)
                )
                .newRow()
                .newList();
        stringifierInspectionDataVisitor.complete(othersBuilder);
        // The back link points at the caller's builder, letting the reader return from the
        // sub-document to the main report.
        othersBuilder.endList().newRow().url(ATRResource.getString("yield.report.back"), indexDocBuilder);

        String tooFewrUrl = printUrl(stringifierInspectionDataVisitor);
        indexDocBuilder.url(tooFewrUrl, othersBuilder);
    }

    /**
     * Same pattern as printTooFewInstruments but added as a row, since it is never the first item
     * of its section. Its header message takes no parameters.
     */
    private void printDuplicatedValue(StringifierInspectionDataVisitor stringifierInspectionDataVisitor,
                                      DocumentBuilder indexDocBuilder) {
        String title = ATRResource.getString("yield.report.duplicated.value");
        if (stringifierInspectionDataVisitor == null) {
            printNextTitleWithOkStatut(indexDocBuilder, title);
            return;
        }
        indexDocBuilder
                .newBulletIcon(getIconStatus(stringifierInspectionDataVisitor.getStatus()))
                .newRow()
                .stopBulletIcon()
                .print(title);

        DocumentBuilder othersBuilder = DocumentBuilder.init()
                .addTitle(
                        Message.info("msg.duplicated.value").format(msgStringifier))
                .newRow().newList();
        stringifierInspectionDataVisitor.complete(othersBuilder);
        othersBuilder.endList().newRow().url(ATRResource.getString("yield.report.back"), indexDocBuilder);

        String duplicatedValueUrl = printUrl(stringifierInspectionDataVisitor);
        indexDocBuilder.url(duplicatedValueUrl, othersBuilder);
    }

    /**
     * Section for messages no other group claims. It always prints a section title, then either an
     * OK item or a linked item with the message count.
     */
    private void othersMessagesView(DocumentBuilder docBuilder, DetailsContainer detailsContainer) {
        StringifierInspectionDataVisitor visitor =
                createDefaultVisitorForStringification(detailsContainer.getUnknownMessages());

        MessageStatusAggregator statusAggregator = new MessageStatusAggregator();
        statusAggregator.addStatus(visitor);

        // Computed before the null check. printUrl returns an empty string for a null visitor, so
        // this is harmless when there are no messages.
        String messagesUrl = printUrl(visitor);
        String title = ATRResource.getString("yield.report.other.messages");

        docBuilder
                .newBulletIcon(getIconStatus(statusAggregator.getStatus()))
                .newRow()
                .stopBulletIcon()
                .addTitle(title);

        // With no unknown messages no sub-document is built, and an OK messages item follows the
        // title.
        if (visitor == null) {
            printFirstTitleWithOkStatut(docBuilder, ATRResource.getString("yield.report.messages"));
            return;
        }

        DocumentBuilder othersBuilder = DocumentBuilder.init().addTitle(title).newRow().newList();
        visitor.complete(othersBuilder);
        othersBuilder.endList();

        // Uses the visitor's own status for the item icon. The section icon above comes from the
        // aggregator, which maps statuses other than 2 and 3 to the info icon.
        docBuilder
                .newBulletIcon(getIconStatus(visitor.getStatus()))
                .newSubParagraph()
                .stopBulletIcon()
                .print(ATRResource.getString("yield.report.messages"))
                .url(messagesUrl, othersBuilder);

        othersBuilder.url(ATRResource.getString("yield.report.back"), docBuilder);
    }

    /**
     * Thin wrapper: the instrument-characteristics item of the construction section, delegated to
     * printTitle.
     */
    private void instrumentCurveConstruction(DocumentBuilder indexDocBuilder, StringifierInspectionDataVisitor visitor) {
        String title = ATRResource.getString("yield.report.instr.characs");
        DocumentBuilder instrCaracBuilder = DocumentBuilder.init().addTitle(title).newRow();
        printTitle(indexDocBuilder, instrCaracBuilder, title, visitor);
    }

    /**
     * Thin wrapper for the index-data item, delegated to printTitle.
     */
    private void sourceIndicesCurveConstruction(DocumentBuilder indexDocBuilder, StringifierInspectionDataVisitor visitor) {
        String title = ATRResource.getString("yield.report.index.data");
        DocumentBuilder indexCaracBuilder = DocumentBuilder.init().addTitle(title).newRow();
        printTitle(indexDocBuilder, indexCaracBuilder, title, visitor);
    }

    /**
     * Same flow as printTitle, with its own null check and list wrapping around the short-term
     * entries.
     */
    private void shortTermIndicesCurveConstruction(DocumentBuilder indexDocBuilder, StringifierInspectionDataVisitor shortTermVisitor) {
        String title = ATRResource.getString("yield.report.short.term");
        if (shortTermVisitor == null) {
            printNextTitleWithOkStatut(indexDocBuilder, title);
            return;
        }
        DocumentBuilder indexCaracBuilder = DocumentBuilder.init().addTitle(title).newRow().newList();
        shortTermVisitor.complete(indexCaracBuilder);
        indexCaracBuilder.endList();

        String shortTermUrl = printUrl(shortTermVisitor);

        indexDocBuilder.newBulletIcon(getIconStatus(shortTermVisitor.getStatus()))
                .newRow()
                .stopBulletIcon()
                .print(title)
                .url(shortTermUrl, indexCaracBuilder);
        indexCaracBuilder.url(ATRResource.getString("yield.report.back"), indexDocBuilder);
    }

    /**
     * Thin wrapper for the missing-values item, delegated to printTitle.
     */
    private void missingPoint(DocumentBuilder docBuilder, StringifierInspectionDataVisitor visitor) {
        String title = ATRResource.getString("yield.report.missing.values");
        DocumentBuilder missingPointValuesBuilder = DocumentBuilder.init().addTitle(title).newRow();
        printTitle(docBuilder, missingPointValuesBuilder, title, visitor);
    }

    /**
     * Prints the first item of the results section. The sub-document heading embeds the variation
     * threshold.
     */
    private void elementaryVariation(StringifierInspectionDataVisitor visitor, DocumentBuilder docBuilder, double threshold) {
        String title = ATRResource.getString("yield.report.elementary.variation");
        if (visitor == null) {
            printFirstTitleWithOkStatut(docBuilder, title);
            return;
        }
        // The threshold is multiplied by 10000 before formatting, so 0.0025 is shown as 25 in the
        // message.
        DocumentBuilder detailBuilder = DocumentBuilder.init()
                .addTitle(
                        Message.info("msg.elementary.variation")
                                .set("THRESHOLD", DoubleUtils.toString(threshold * 10000.0))
                                .format(msgStringifier))
                .newRow();
        visitor.complete(detailBuilder);

        docBuilder
                .newBulletIcon(getIconStatus(visitor.getStatus()))
                .newSubParagraph()
                .stopBulletIcon()
                .print(title);
        detailBuilder.url(ATRResource.getString("yield.report.back"), docBuilder);

        String elementaryVariationUrl = printUrl(visitor);
        docBuilder.url(elementaryVariationUrl, detailBuilder);
    }

    /**
     * Merges the yc and zc calculation-error groups into one item and one sub-document, and
     * returns an OK row only when both are null. The count label adds both visitors' counts; for
     * example, 2 + 1 gives the plural "(3 …)" form.
     */
    private void messageCurveConstruction(DocumentBuilder docBuilder, StringifierInspectionDataVisitor ycMessageVisitor, StringifierInspectionDataVisitor zcMessageVisitor) {
        String title = ATRResource.getString("yield.report.calculation.error");
        if (ycMessageVisitor == null && zcMessageVisitor == null) {
            printNextTitleWithOkStatut(docBuilder, title);
            return;
        }
        // yc entries are written before zc entries in the shared sub-document.
        DocumentBuilder detailBuilder = DocumentBuilder.init().addTitle(title).newRow();

        if (ycMessageVisitor != null) {
            ycMessageVisitor.complete(detailBuilder);
        }
        if (zcMessageVisitor != null) {
            zcMessageVisitor.complete(detailBuilder);
        }

        // The aggregator skips a null visitor, so one missing group does not affect the icon.
        MessageStatusAggregator statusAggregator = new MessageStatusAggregator();
        statusAggregator.addStatus(ycMessageVisitor);
        statusAggregator.addStatus(zcMessageVisitor);

        docBuilder
                .newBulletIcon(getIconStatus(statusAggregator.getStatus()))
                .newRow()
                .stopBulletIcon()
                .print(title);
        detailBuilder.url(ATRResource.getString("yield.report.back"), docBuilder);

        String messageUrl = printUrl(ycMessageVisitor, zcMessageVisitor);
        docBuilder.url(messageUrl, detailBuilder);
    }

    /**
     * Returns null when the category has no instrument data, which every print method treats as
     * OK. Otherwise a single visitor is fed every data item of every instrument, in the map's
     * iteration order.
     */
    private StringifierInspectionDataVisitor createDetailForInstrument(DetailsContainer detailsContainer, Integer category) {
        Map<Integer, List<InspectionData>> instrInspectionDatasById = detailsContainer.getInstrumentInspectionDatas(category);
        if (instrInspectionDatasById.isEmpty()) {
            return null;
        }
        // Requires resetContent to have set curveMo and the dates already. The panel itself is
        // passed as well.
        StringifierInspectionDataVisitor visitor = new StringifierInspectionDataVisitor(curveMo, fromDate, toDate, moSet, msgStringifier, descriptionHandler, moAccess, this);

        for (Map.Entry<Integer, List<InspectionData>> entry : instrInspectionDatasById.entrySet()) {
            List<InspectionData> datas = entry.getValue();
            for (InspectionData inspectionData : datas) {
                inspectionData.visit(visitor);
            }
        }

        return visitor;
    }

    /**
     * Raw list input: every element must be an InspectionData, or the cast in the loop fails with
     * a ClassCastException at that element.
     */
    private StringifierInspectionDataVisitor createDefaultVisitorForStringification(List inspectionDatas) {
        // An empty group yields null, the marker that all print methods handle as the OK case.
        if (inspectionDatas.isEmpty()) {
            return null;
        }
        StringifierInspectionDataVisitor stringifierDataVisitor = new StringifierInspectionDataVisitor(curveMo, fromDate, toDate, moSet, msgStringifier, descriptionHandler, moAccess, this);
        for (InspectionData data : (List<InspectionData>) inspectionDatas) {
            data.visit(stringifierDataVisitor);
        }

        return stringifierDataVisitor;
    }

    /**
     * Shared item pattern: with no data, an OK row. Otherwise the visitor's entries go into a list
     * in the sub-document, and the main document gets a status-icon row whose count label links to
     * the sub-document. The sub-document links back.
     */
    private void printTitle(DocumentBuilder indexDocBuilder, DocumentBuilder documentBuilder, String title, StringifierInspectionDataVisitor visitor) {
        if (visitor == null) {
            printNextTitleWithOkStatut(indexDocBuilder, title);
            return;
        }
        documentBuilder.newList();
        visitor.complete(documentBuilder);
        documentBuilder.endList();

        String url = printUrl(visitor);

        indexDocBuilder
                .newBulletIcon(getIconStatus(visitor.getStatus()))
                .newRow()
                .stopBulletIcon()
                .print(title)
                .url(url, documentBuilder);
        documentBuilder.url(ATRResource.getString("yield.report.back"), indexDocBuilder);
    }

    /**
     * A null visitor counts as zero messages, so the label is empty.
     */
    private String printUrl(StringifierInspectionDataVisitor inspectionDataVisitor) {
        int inspectionCount = 0;
        if (inspectionDataVisitor != null) {
            inspectionCount = inspectionDataVisitor.getInspectionCount();
        }
        return printUrl(inspectionCount);
    }

    /**
     * Sums both counts, ignoring a null visitor; both null gives an empty label.
     */
    private String printUrl(StringifierInspectionDataVisitor inspectionDataVisitor1, StringifierInspectionDataVisitor inspectionDataVisitor2) {
        int inspectionCount = 0;
        if (inspectionDataVisitor1 != null) {
            inspectionCount += inspectionDataVisitor1.getInspectionCount();
        }
        if (inspectionDataVisitor2 != null) {
            inspectionCount += inspectionDataVisitor2.getInspectionCount();
        }
        return printUrl(inspectionCount);
    }

    /**
     * Zero gives "", 1 gives "(1 " plus the singular key plus ")", and any other count such as 4
     * gives "(4 " plus the plural key plus ")".
     */
    private String printUrl(int inspectionCount) {
        if (inspectionCount == 0) {
            return "";
        }
        if (inspectionCount == 1) {
            return "(" + inspectionCount + " " + ATRResource.getString("yield.report.count.message") + ")";
        }
        return "(" + inspectionCount + " " + ATRResource.getString("yield.report.count.messages") + ")";
    }

    /**
     * Formats start and end date through each field's own stringifier into the from-to message.
     */
    private String getInterval(ManagedObject inspectionMo) {
        return Message.info("msg.interval.fromTo")
                .set("DATE1", stringify(InspectionResultType.START_DATE, inspectionMo))
                .set("DATE2", stringify(InspectionResultType.END_DATE, inspectionMo))
                .format(msgStringifier);
    }

    // Status 3 is an error, 2 a warning; anything else is shown as OK.
    private ImageIcon getIconStatus(int status) {
        // -1, the aggregator's initial value, and any other status fall through to the info icon.
        if (status == 3) {
            return ERROR_ICON;
        } else if (status == 2) {
            return WARNING_ICON;
        }
        return INFO_ICON;
    }

    /**
     * Prints the linked status in colour, or "-" when the status link resolves to nothing.
     */
    private void printStatusAsText(ManagedObject inspectionMo, DocumentBuilder indexDocBuilder) {
        ManagedObject statusMo = MoLinkUtils.findTargetMo(inspectionMo, InspectionResultType.STATUS_ID, moSet);
        if (statusMo == null) {
            indexDocBuilder.printLn("-");
            return;
        }
        // Starts green with the generic OK text. Any status other than error or warning keeps
        // both.
        indexDocBuilder.setColor(COLOR_OK);
        MoStringifier stringifier = descriptionHandler.getStringifier(TInspectionStatusType.INSTANCE);
        String text = ATRResource.getString("yield.report.OK");

        // Error and warning replace the OK text with the status object's own description and
        // change the colour.
        if (TInspectionStatusType.MO_ERROR.equals(statusMo)) {
            indexDocBuilder.setColor(COLOR_ERROR);
            text = stringifier.toString(statusMo, moSet);
        }
        if (TInspectionStatusType.MO_WARNING.equals(statusMo)) {
            indexDocBuilder.setColor(COLOR_WARNING);
            text = stringifier.toString(statusMo, moSet);
        }

        indexDocBuilder.printLn(text);
        // Resets to black so the text printed after the status is not coloured.
        indexDocBuilder.setColor(Color.black);
    }

    /**
     * First item of a section: opens a sub-paragraph with an info bullet.
     */
    private void printFirstTitleWithOkStatut(DocumentBuilder docBuilder, String title) {
        docBuilder.newBulletIcon(INFO_ICON).newSubParagraph().print(title).stopBulletIcon().print(" ");
    }

    /**
     * Later items of a section: a new row with an info bullet.
     */
    private void printNextTitleWithOkStatut(DocumentBuilder indexDocBuilder, String title) {
        indexDocBuilder.newBulletIcon(INFO_ICON).newRow().print(title).stopBulletIcon().print(" ");
    }

    /**
     * Resolves the stringifier for the given field and formats that field's value of mo.
     */
    private String stringify(Field field, ManagedObject mo) {
        MoStringifier stringifier = descriptionHandler.getStringifier(field);
        return stringifier.toString(mo, moSet);
    }

    /**
     * Builds a new ImageIcon from the loaded image, so setting its description leaves the icon
     * returned by IconsResource unchanged.
     */
    private static ImageIcon createErrorIcon() {
        ImageIcon icon = IconsResource.getImageIcon("error.icon12");
        ImageIcon copy = new ImageIcon(icon.getImage());
        copy.setDescription("ERROR");
        return copy;
    }

    private static ImageIcon createWarnigIcon() {
        ImageIcon icon = IconsResource.getImageIcon("icon.warning.small");
        ImageIcon copy = new ImageIcon(icon.getImage());
        copy.setDescription("WARN");
        return copy;
    }

    private static ImageIcon createInfoIcon() {
        ImageIcon icon = IconsResource.getImageIcon("table.modified");
        ImageIcon copy = new ImageIcon(icon.getImage());
        copy.setDescription("OK");
        return copy;
    }

    /**
     * Keeps the most severe status (error over warning) among the visitors added.
     */
    private static class MessageStatusAggregator {
        /**
         * -1 means no warning or error has been seen yet; getIconStatus maps it to the info icon.
         */
        private int currentStatus = -1;

        public void addStatus(StringifierInspectionDataVisitor visitor) {
            if (visitor == null) {
                return;
            }

            int status = visitor.getStatus();
            // Once 3 is reached the status is final, and later visitors cannot lower it.
            if (currentStatus == 3) {
                return;
            }
            // Only 2 and 3 are recorded. For example, 2 followed by 1 stays 2, and a lone 1 leaves
            // -1.
            if (status == 3 || status == 2) {
                currentStatus = status;
            }
        }

        public int getStatus() {
            return currentStatus;
        }
    }

}
