/*
 * Shows a read-only summary of one treatment execution, with buttons to open its results or its
 * review. The constructor fills moSet through loadData with the execution, cached typology rows,
 * the treatment definition and its language rows, the execution descriptions and the executed
 * entity. It then lets two open visitors react to the execution's treatment definition id, and
 * builds the layout. Every value label is stringified against moSet, so loadData must run before
 * createLayout and getTitle. The two open buttons close the dialog through the close functor after
 * a successful open, and the close button only closes it.
 */
package com.brabetor.attrib.client.panels.batch;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.tech.processes.followup.review.OpenReviewVisitor;
import com.brabetor.client.tech.processes.utils.FrameProvider;
import com.brabetor.client.tech.processes.utils.FrameProviderFactory;
import com.brabetor.client.tech.processes.utils.OpenVisitor;
import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.JAccessButton;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionLgType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecDescriptionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TStatusType;
import com.brabetor.metamodel.typology.TStatusType.StatusTypeVisitor;
import com.brabetor.metamodel.typology.TTreatmentTypeType;
import com.brabetor.metamodel.workflow.WFGenericEntityType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class BatchEndPanel extends AbstractJMoPanel {

    private final MoAccess moAccess;
    private final BatchEndDialog.CloseFunctor closeFunctor;
    private final ManagedObject treatmentExecMo;
    /**
     * Rebuilt by loadData; the lookup set for every stringifier call and for getTitle, so linked
     * values show only if their target rows were loaded into it.
     */
    private MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Preferred and minimum size given to every label made by createLabel: 200 pixels wide, 20
     * high.
     */
    private static final Dimension TEXT_SIZE = new Dimension(200, 20);
    /**
     * Decides whether the results button is enabled and supplies that button's icon; it must exist
     * before createLayout runs.
     */
    private final OpenResultsVisitor openResultsVisitor;
    private final OpenReviewVisitor openReviewVisitor;

    /**
     * Order matters: the fields used by loadData are assigned first, the visitors are built and
     * visited before createLayout reads isSupported and getResultIcon, and the selection is made
     * last on a handler that is not kept.
     */
    public BatchEndPanel(final MoAccess moAccess, final ManagedObject treatmentExecMo,
                         final FrameProviderFactory frameProviderFactoryResults,
                         final FrameProvider frameProviderReview, final BatchEndDialog.CloseFunctor closeFunctor) {
        this.moAccess = moAccess;
        this.closeFunctor = closeFunctor;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.treatmentExecMo = treatmentExecMo;
        final MoSelectionHandler moSelectionHandler = new MoSelectionHandler();
        loadData();

        openResultsVisitor = new OpenResultsVisitor(treatmentExecMo,
                frameProviderFactoryResults,
                moAccess);
        // Passes the execution's treatment definition id so the results visitor can react to it
        // before its button is created.
        TreatmentDefinitionType.visit(treatmentExecMo.get(TreatmentExecType.TREATMENT_DEF_ID),
                openResultsVisitor);
        openReviewVisitor = new OpenReviewVisitor(treatmentExecMo,
                frameProviderReview);
        // Same dispatch for the review visitor, on the same treatment definition id.
        TreatmentDefinitionType.visit(treatmentExecMo.get(TreatmentExecType.TREATMENT_DEF_ID),
                openReviewVisitor);

        createLayout();
        moSelectionHandler.select(treatmentExecMo);
    }

    /**
     * The panel edits nothing, so there is never a change to report.
     */
    public boolean isModified() {
        return false;
    }

    /**
     * Nothing to save; always returns false.
     */
    public boolean commit() {
        return false;
    }

    public String getTitle() {
        // Follows the TREATMENT_DEF_ID link inside moSet, which holds the definition only because
        // loadData queried it by that id.
        final ManagedObject treatmentDefMo =
                MoLinkUtils.findTargetMo(treatmentExecMo, TreatmentExecType.TREATMENT_DEF_ID, moSet);
        final MoStringifier stringifier = descriptionHandler.getStringifier(treatmentDefMo.getObjectType());
        // Title is the localized results caption, a dash, then the definition as rendered by its
        // type's stringifier.
        return ATRResource.getString("processResults") + " - " + stringifier.toString(treatmentDefMo, moSet);
    }


    /**
     * Builds a titled grid of five label/value rows above a right-anchored row of buttons:
     * results, review, close.
     */
    protected void createLayout() {
        final JPanel execPanel =
                GUIGridPanelBuilder.init()
                        .add(getName(TreatmentExecType.EXEC_ENTITY_ID), createLabelField(TreatmentExecType.EXEC_ENTITY_ID))
                        .newRow()
                        .add(getName(TreatmentExecType.STATUS_ID), createStatus())
                        .newRow()
                        .add(getName(TreatmentExecType.TREATMENT_DEF_ID),
                                createLabelField(TreatmentExecType.TREATMENT_DEF_ID))
                        .newRow()
                        .add(getName(TreatmentExecType.EXEC_START_DATE),
                                createLabelField(TreatmentExecType.EXEC_START_DATE))
                        .newRow()
                        .add(new JLabel(getName(TreatmentExecType.EXEC_END_DATE)))
                        .add(createLabelField(TreatmentExecType.EXEC_END_DATE),
                                new Insets(5, 30, 10, 5))
                        .getFilledPanel();
        execPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("processResults")));
        // The open buttons get their enabled state from the visitors, which is why the visitors
        // are set up before this method runs.
        final JPanel buttonPanel =
                GUIGridPanelBuilder.initAnchorRight()
                        .add(createOpenFrameButton("Batch.BatchEndTreatmentDialog.btShowResults", getIcon(),
                                openResultsVisitor))
                        .add(createOpenFrameButton("Batch.BatchEndTreatmentDialog.btShow",
                                IconsResource.getImageIcon("action.followup"),
                                openReviewVisitor))
                        .add(createCloseButton())
                        .getFilledPanel();
        setLayout(new BorderLayout());
        add(GUIGridPanelBuilder.init()
                .add(execPanel, new Insets(10, 10, 10, 10))
                .newRow()
                .add(buttonPanel)
                .getFilledPanel(), BorderLayout.CENTER);
    }

    @Override
    protected void loadData() {
        // All database rows come from a single runQueries call with five queries; the two entity
        // queries may be MoQuery.NULL when they do not apply.
        moSet = MoSetBuilder
                .init(moAccess.getLocale())
                .add(treatmentExecMo)
                .addAll(moAccess.getFromCache(TEntityTypeType.INSTANCE,
                        TStatusType.INSTANCE,
                        TTreatmentTypeType.INSTANCE))
                .addAll(moAccess.runQueries(moAccess.startQuery(TreatmentDefinitionType.INSTANCE,
                        equal(TreatmentDefinitionType.ID,
                                treatmentExecMo.get(TreatmentExecType.TREATMENT_DEF_ID)))
                                .selectAll(),
                        moAccess.startQuery(TreatmentDefinitionLgType.INSTANCE,
                                equal(TreatmentDefinitionLgType.ID,
                                        treatmentExecMo.get(TreatmentExecType.TREATMENT_DEF_ID)))
                                .selectAll(),
                        moAccess.startQuery(TreatmentExecDescriptionType.INSTANCE,
                                equal(TreatmentExecDescriptionType.TREATMENT_EXECUTION_ID,
                                        treatmentExecMo.get(TreatmentExecType.ID)))
                                .selectAll(),
                        getEntityQuery(), getEntityOtherQuery()
                ))
                .getMoSet();

    }


    /**
     * Closes the dialog without opening anything.
     */
    private JButton createCloseButton() {
        final JButton closeButton = new JButton(ATRResource.getString("button.Close"));
        closeButton.setIcon(IconsResource.getImageIcon("cancelButton"));
        closeButton.addActionListener(e -> closeFunctor.close());
        return closeButton;
    }

    private JButton createOpenFrameButton(final String textKey, final Icon imageIcon, final OpenVisitor openVisitor) {
        // The access button receives a supplier, so access is read from the visitor through
        // moAccess rather than fixed here.
        final JButton btn =
                new JAccessButton(ATRResource.getStringWithEllipse(textKey), () -> openVisitor.getAccess(moAccess));
        btn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The dialog closes only after open returns; if open throws, the exception dialog
                // is shown and the close call is skipped, so the dialog stays up.
                try {
                    openVisitor.open();
                    closeFunctor.close();
                } catch (final Exception e1) {
                    ExceptionDialog.showException(e1);
                }
            }
        });
        btn.setIcon(imageIcon);
        // Disabled when the visitor reports the treatment as unsupported; the access supplier is
        // separate from this.
        btn.setEnabled(openVisitor.isSupported());
        return btn;
    }

    /**
     * Turns the execution status into an icon, text and colour on one label. Only the six visited
     * states that end in a display produce a label; to-be-started and any other state throw
     * InvalidDataException carrying the status and execution id, so construction of the panel
     * fails for them.
     */
    private JLabel createStatus() {
        final JLabel statusLabel = createLabel();
        statusLabel.setName(TreatmentExecType.STATUS_ID.getName());
        final Integer statusId = treatmentExecMo.get(TreatmentExecType.STATUS_ID);
        final Long execId = treatmentExecMo.get(TreatmentExecType.ID);
        final StatusTypeVisitor statusTypeVisitor = new StatusTypeVisitor() {
            public void visitExecutedWithWarning() {
                statusLabel.setIcon(IconsResource.getImageIcon("warning.icon"));
                statusLabel.setText(ATRResource.getString("label.warning"));
                // Yellow darkened twice, so the warning text is not plain yellow.
                statusLabel.setForeground(Color.yellow.darker().darker());
            }

            public void visitWaiting() {
                statusLabel.setIcon(IconsResource.getImageIcon("batch.overlay.wait"));
                statusLabel.setText(ATRResource.getString("batch.BatchPanel.Waiting"));
                statusLabel.setForeground(Color.BLACK);

            }

            public void visitRunning() {
                statusLabel.setIcon(IconsResource.getImageIcon("batch.overlay.process"));
                statusLabel.setText(ATRResource.getString("batch.BatchPanel.Running"));
                statusLabel.setForeground(Color.BLACK);

            }

            public void visitDeleted() {
                statusLabel.setIcon(IconsResource.getImageIcon("batch.delete"));
                statusLabel.setText(ATRResource.getString("batch.BatchPanel.Deleted"));
                statusLabel.setForeground(Color.gray);

            }

            public void visitExecutedSuccessfully() {
                statusLabel.setIcon(IconsResource.getImageIcon("icon.activate"));
                statusLabel.setText(ATRResource.getString("batch.BatchPanel.EndedSuccessFully"));
                statusLabel.setForeground(Color.blue.darker());
            }

            public void visitExecutedWithError() {
                statusLabel.setIcon(IconsResource.getImageIcon("error.icon16"));
                statusLabel.setText(ATRResource.getString("batch.BatchPanel.EndedOnError"));
                statusLabel.setForeground(Color.red);
            }

            public void visitToBeStarted() {
                throw new InvalidDataException(Message.error("msg.process.invalidStatus")
                        .set("STATUS", statusId)
                        .set("EXEC_ID", execId));
            }

            public void visitOthers() {
                throw new InvalidDataException(Message.error("msg.process.invalidStatus")
                        .set("STATUS", statusId)
                        .set("EXEC_ID", execId));
            }
        };
        // statusId is an Integer, so a null value would fail on unboxing; null is passed as -1
        // instead.
        TStatusType.visit(statusId == null ? -1 : statusId, statusTypeVisitor);
        return statusLabel;
    }

    /**
     * Common look for all value labels: fixed size, opaque so the white background is actually
     * painted, and a lowered etched border with 2 pixels of padding inside.
     */
    private JLabel createLabel() {
        final JLabel statusLabel = new JLabel();
        statusLabel.setPreferredSize(TEXT_SIZE);
        statusLabel.setMinimumSize(TEXT_SIZE);
        statusLabel.setBackground(Color.white);
        statusLabel.setForeground(Color.BLACK);
        statusLabel.setOpaque(true);
        statusLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        return statusLabel;
    }

    /**
     * Loads the executed entity by its id field. It yields MoQuery.NULL when the entity type id or
     * entity id is missing, when the type id maps to no object type, or when it maps to the
     * generic workflow entity. Example: entity id 42 of a known type becomes a query on that type
     * where its id field equals 42.
     */
    private MoQuery getEntityQuery() {
        final Integer entityTypeId = treatmentExecMo.get(TreatmentExecType.ENTITY_TYPE_ID);
        if (entityTypeId == null) {
            return MoQuery.NULL;
        }
        final Integer entityId = treatmentExecMo.get(TreatmentExecType.EXEC_ENTITY_ID);
        if (entityId == null) {
            return MoQuery.NULL;
        }
        final ObjectType objectType = TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
        if (objectType == null) {
            return MoQuery.NULL;
        }
        if (objectType.equals(WFGenericEntityType.INSTANCE)) {
            return MoQuery.NULL;
        }
        final Field idField = objectType.getIdField();
        return moAccess.startQuery(objectType, equal(idField, entityId)).selectAll();
    }

    /**
     * Runs only for entity types with no naming field whose stringifier is a MoLinkStringifier. It
     * queries the link's target type, constrained by the target's single key equal to the link
     * field and the entity's id field equal to entityId. In every other case it returns
     * MoQuery.NULL.
     */
    private MoQuery getEntityOtherQuery() {
        final Integer entityTypeId = treatmentExecMo.get(TreatmentExecType.ENTITY_TYPE_ID);
        if (entityTypeId == null) {
            return MoQuery.NULL;
        }
        final Integer entityId = treatmentExecMo.get(TreatmentExecType.EXEC_ENTITY_ID);
        if (entityId == null) {
            return MoQuery.NULL;
        }
        final ObjectType objectType = TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
        if (objectType == null) {
            return MoQuery.NULL;
        }
        final StringField field = TypeStringifiers.getNamingField(objectType);
        // A type with a naming field needs no extra rows here.
        if (field != null) {
            return MoQuery.NULL;
        }
        final MoStringifier moStringifier = TypeStringifiers.getStringifier(objectType);
        if (moStringifier != null && moStringifier instanceof  MoLinkStringifier) {
            final MoLinkStringifier moLinkStringifier = (MoLinkStringifier)moStringifier;
            final LinkField linkField = moLinkStringifier.getLinkField();
            final ObjectType targetType = linkField.getTargetType();
            final Field targetKeyField = targetType.getSingleKey();
            final Field idField = objectType.getIdField();
            return moAccess.startQuery(targetType, and(equal(targetKeyField, linkField), equal(idField, entityId)))
                    .selectAll();
        }
        return MoQuery.NULL;
    }

    /**
     * Field label followed by " :", so a field named "Status" is shown as "Status :".
     */
    private String getName(Field field) {
        return descriptionHandler.getName(field) + " :";
    }

    /**
     * Only valid once openResultsVisitor is assigned, that is after the constructor has built it.
     */
    private Icon getIcon() {
        return openResultsVisitor.getResultIcon();
    }

    /**
     * Renders one field of the execution through its field stringifier against moSet, and names
     * the label after the field.
     */
    private JLabel createLabelField(final Field fieldToStringify) {
        final JLabel label = createLabel();
        final MoStringifier stringifier = moAccess.getDescriptionHandler().getStringifier(fieldToStringify);
        label.setText(stringifier.toString(treatmentExecMo, moSet));
        label.setName(fieldToStringify.getName());
        label.setBackground(Color.WHITE);
        return label;
    }
}
