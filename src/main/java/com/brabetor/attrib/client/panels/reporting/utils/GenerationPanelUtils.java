/*
 * Static helpers for the reporting generation panels. They find related objects in a MoSet:
 * template variables, standard and expert inputs, and fusion variables. They classify a generation
 * as book, expert or standard, and they open the check-results and audit frames. They also launch
 * a generation batch, refresh audit objects when it ends, and query the server for running
 * treatments and validated audit details. launchGeneration, audit and checkRefreskData read the
 * generation from a MoSelectionHandler's last selected RepGenerationType object, so one must be
 * selected before they are called.
 */
package com.brabetor.attrib.client.panels.reporting.utils;

import com.brabetor.attrib.client.panels.reporting.book.RepBookUtils;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.batch.BatchLauncher;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.GenerationAuditFrameType;
import com.brabetor.client.reporting.ReportingBatchWrapper;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIDialog;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.reporting.audit.RepAuditDetailsType;
import com.brabetor.metamodel.reporting.audit.RepAuditType;
import com.brabetor.metamodel.reporting.audit.TAuditDetailsStatusType;
import com.brabetor.metamodel.reporting.generation.RepGenerationFusionVariableType;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.generation.TGenerationTypeType;
import com.brabetor.metamodel.reporting.input.RepExpertInputType;
import com.brabetor.metamodel.reporting.input.RepExpertVariableType;
import com.brabetor.metamodel.reporting.input.RepStandardInputType;
import com.brabetor.metamodel.reporting.input.RepStandardInputValuesType;
import com.brabetor.metamodel.reporting.input.TDataInputTypeType;
import com.brabetor.metamodel.reporting.input.TVariableTypeType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;

public class GenerationPanelUtils
{
    /**
     * Finds template variables whose NAME equals columnName. For a plain generation only variables
     * of its own TEMPLATE_ID match. For a book, the candidate templates come from
     * RepBookUtils.getRepTemplateIdIncluded, so a variable from any included template matches.
     * When nothing matches it returns null rather than an empty list, so callers must test for
     * null.
     */
    public static List getTemplateVariableForColumnName(ReadOnlyMoSet moSet,
                                                        ManagedObject generationMo,
                                                        final String columnName)
    {
        boolean isBook = RepBookUtils.isBook(generationMo);
        final Integer templateId = generationMo.get(RepGenerationType.TEMPLATE_ID);
        List list;
        if(!isBook)
        {
            list = moSet.getAll(RepTemplateVariableType.INSTANCE, new MoFilter()
            {

                public boolean accept(ManagedObject mo)
                {
                    return mo != null
                           && mo.get(RepTemplateVariableType.TEMPLATE_ID).equals(templateId)
                           && mo.get(RepTemplateVariableType.NAME).equals(columnName);
                }
            });
        }
        else
        {
            final List templateIds = RepBookUtils.getRepTemplateIdIncluded(generationMo, moSet);
            list = moSet.getAll(RepTemplateVariableType.INSTANCE, new MoFilter()
            {

                public boolean accept(ManagedObject mo)
                {
                    return mo != null && templateIds.contains(mo.get(RepTemplateVariableType.TEMPLATE_ID)) &&
                           mo.get(RepTemplateVariableType.NAME).equals(columnName);
                }
            });
        }
        if(list.isEmpty())
        {
            return null;
        }
        return list;
    }


    /**
     * Opens a check-results frame and runs checks in it. A null mo means checking every object of
     * the given type, or every book, and the id passed to runChecks is then null. Otherwise the id
     * is read from mo's key using the type's ID field. The frame is opened before runChecks is
     * called on it.
     */
    public static void check(ManagedObject mo, MoSet moSet, ObjectType type, boolean isBook, MoAccess moAccess)
    {
        Field field = type.getIdField();
        Integer id = (mo == null ? null : (Integer) mo.getKey().getValue(field));
        ReportingCheckResultsIFrame resultsIFrame = new ReportingCheckResultsIFrame(moAccess, isBook);
        resultsIFrame.setTitle(getCheckResultsFrameTitle(mo, isBook, type, moAccess.getDescriptionHandler(), moSet));
        FrameManager.open(resultsIFrame);
        resultsIFrame.runChecks(id, type, isBook);
    }

    /**
     * Builds the results frame title. With no object it picks the all-books, all-templates or
     * all-generations resource string, and any other type leaves the title empty. With an object
     * it appends the object's description in single quotes. For example, a generation described as
     * Monthly gives the 'for' string followed by 'Monthly' in quotes. A type with no stringifier
     * yields empty quotes.
     */
    private static String getCheckResultsFrameTitle(ManagedObject mo,
                                                    boolean isBook,
                                                    ObjectType type,
                                                    MoDescriptionHandler descriptionHandler,
                                                    MoSet moSet)
    {
        String title = "";
        if(mo == null)
        {
            // When no object is given, isBook takes precedence over the type.
            if(isBook)
            {
                title = ATRResource.getString("reporting.check.results.allBooks");
            }
            else
            {
                if(RepTemplateType.INSTANCE.equals(type))
                {
                    title = ATRResource.getString("reporting.check.results.allTemplates");
                }
                if(RepGenerationType.INSTANCE.equals(type))
                {
                    title = ATRResource.getString("reporting.check.results.allGenerations");
                }
            }
        }
        else
        {
            String name = "";
            MoStringifier stringifier = descriptionHandler.getStringifier(mo.getObjectType());
            if(stringifier != null)
            {
                name = stringifier.toString(mo, moSet);
            }

            title = ATRResource.getString("reporting.check.results.for") + " '" + name + "'";
        }
        return title;
    }

    /**
     * Starts a generation batch for the last selected generation, stamped with the current date
     * and the user's ID, then registers a listener with the shared BatchLauncher. When a batch
     * ends, the listener rereads IS_ALIVE from the generation object captured here. If it is true,
     * the listener shows the audit button and reloads audit objects into moSet; otherwise it hides
     * the button. A null auditButton is allowed. Any exception from the launch or the registration
     * is reported through ReportingPanelUtils.processOperationError against parent.
     */
    public static void launchGeneration(MoSelectionHandler selectionHandler,
                                        final MoAccess moAccess,
                                        final JButton auditButton,
                                        Component parent,
                                        final MoSet moSet)
    {
        // A selected generation is required. The object and its ID are final so that the anonymous
        // listener can read them.
        final ManagedObject generationMo = selectionHandler.getLastSelectedMo(RepGenerationType.INSTANCE);
        final Integer generationId = generationMo.get(RepGenerationType.ID);
        try
        {
            ReportingBatchWrapper.getInstance().launchGeneration(generationId, new Date(), moAccess.getUserId());
            // The listener is registered only after launchGeneration returns without throwing, so
            // a failed launch adds no listener.
            BatchLauncher.getInstance().addBatchListener(new BatchLauncher.BatchListener()
            {
                public void batchTreatmentAsked()
                {
                }

                public void batchTreatmentLaunched(long treatmentExecId)
                {
                }

                public void batchTreatmentRunning(long treatmentExecId)
                {
                }

                public void batchTreatmentEnded(ManagedObject treatmentExecMo)
                {
                    Boolean isAlive = generationMo.get(RepGenerationType.IS_ALIVE);
                    if(isAlive)
                    {
                        if(auditButton != null)
                        {
                            auditButton.setVisible(true);
                        }
                        // The query has no constraint, so it fetches audit objects for all
                        // generations, selecting only GENERATION_ID. The result is handed to
                        // moSet.reset for the RepAuditType type.
                        MoQuery repAuditTypeMoQuery = moAccess.startQuery(RepAuditType.INSTANCE).select(RepAuditType.GENERATION_ID);
                        List<ManagedObject> auditMos = moAccess.runQueries(repAuditTypeMoQuery);
                        moSet.reset(new ObjectType[]{RepAuditType.INSTANCE}, auditMos);
                    }
                    else if(auditButton != null)
                    {
                        auditButton.setVisible(false);
                    }
                }
            });
        }
        catch(Exception ex)
        {
            ReportingPanelUtils.processOperationError(parent, ex);
        }
    }

    /**
     * Opens the generation audit frame for the last selected generation, passing rightMo to the
     * frame description with null as the second argument.
     */
    public static void audit(MoSelectionHandler selectionHandler, ManagedObject rightMo)
    {
        ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(RepGenerationType.INSTANCE);
        FrameManager.open(GenerationAuditFrameType.frameMo(lastSelectedMo, null, rightMo));
    }

    /**
     * Picks the audit right from two tests: whether TYPE equals the book type ID, and whether the
     * data input type is the SQL query type. For example, an expert generation that is not a book
     * needs AUDIT_GENERATION_EXPERT, and a standard book needs AUDIT_BOOK_STANDARD.
     */
    public static ManagedObject extractAuditRight(ManagedObject generationMo)
    {
        boolean isExpert = TDataInputTypeType.MO_SQL_QUERY_TYPE.get(TDataInputTypeType.ID)
                .equals(generationMo.get(RepGenerationType.DATA_INPUT_TYPE_ID));
        if(TGenerationTypeType.BOOK_TYPE_ID == generationMo.get(RepGenerationType.TYPE))
        {
            if(isExpert)
            {
                return TechUnitRightType.AUDIT_BOOK_EXPERT;
            }
            else
            {
                return TechUnitRightType.AUDIT_BOOK_STANDARD;
            }
        }
        else
        {
            if(isExpert)
            {
                return TechUnitRightType.AUDIT_GENERATION_EXPERT;
            }
            else
            {
                return TechUnitRightType.AUDIT_GENERATION_STANDARD;
            }
        }
    }

    /**
     * Standard means the data input type equals the array input type. This is not simply the
     * negation of the expert test, because a null or other type counts as neither.
     */
    public static boolean isStandard(ManagedObject generationMo)
    {
        Integer dataInputTypeId = generationMo.get(RepGenerationType.DATA_INPUT_TYPE_ID);
        return TDataInputTypeType.MO_ARRAY_TYPE.get(TDataInputTypeType.ID).equals(dataInputTypeId);
    }

    /**
     * Returns the standard input only when exactly one RepStandardInputType object has this
     * generation's ID. Zero matches and several matches both give null, so callers cannot tell
     * those cases apart.
     */
    public static ManagedObject getStandardInputMo(ManagedObject generationMo, MoSet moSet)
    {
        MoList repStandardInputMos = moSet.find(RepStandardInputType.INSTANCE, RepStandardInputType.GENERATION_ID,
                                                                      generationMo.get(RepGenerationType.ID));
        if(repStandardInputMos.isEmpty() || repStandardInputMos.size() > 1)
        {
            return null;
        }
        return repStandardInputMos.getFirstOrNull();
    }

    /**
     * Tells whether a generation has the input values it needs. For the array input type, the
     * first standard input found for the generation must have at least one value row. For any
     * other type, it checks the variables of the first expert input and fails if a static or
     * indexed variable has a null or empty value. Other variable types are ignored, and an input
     * with no variables passes. Both branches expect at least one input object for the generation,
     * because get(0) throws on an empty list.
     */
    public static boolean checkRefreskData(MoSelectionHandler selectionHandler, MoSet moSet)
    {
        ManagedObject generationMo = selectionHandler.getLastSelectedMo(RepGenerationType.INSTANCE);
        final Integer generationId = generationMo.get(RepGenerationType.ID);
        final Integer dataInputId = generationMo.get(RepGenerationType.DATA_INPUT_TYPE_ID);
        Integer inputDataId;
        if(TDataInputTypeType.MO_ARRAY_TYPE.get(TDataInputTypeType.ID).equals(dataInputId))
        {
            List inputDataMos = moSet.getAll(RepStandardInputType.INSTANCE, new MoFilter()
            {
                public boolean accept(ManagedObject obj)
                {
                    return obj.get(RepStandardInputType.GENERATION_ID).equals(generationId);
                }
            });
            inputDataId = ((ManagedObject) inputDataMos.get(0)).get(RepStandardInputType.ID);
            final Integer id = inputDataId;
            List inputDataValuesMos = moSet.getAll(RepStandardInputValuesType.INSTANCE, new MoFilter()
            {
                public boolean accept(ManagedObject obj)

                {
                    return obj.get(RepStandardInputValuesType.ARRAY_INPUT_ID).equals(id);
                }
            });
            return !inputDataValuesMos.isEmpty();
        }
        else
        {
            List expertDataMos = moSet.getAll(RepExpertInputType.INSTANCE, new MoFilter()
            {
                public boolean accept(ManagedObject obj)

                {
                    return obj.get(RepExpertInputType.GENERATION_ID).equals(generationId);
                }
            });
            ManagedObject expertInputDataMo = (ManagedObject) expertDataMos.get(0);
            final Integer id = expertInputDataMo.get(RepExpertInputType.ID);
            List<ManagedObject> expertVariableMos = moSet.getAll(RepExpertVariableType.INSTANCE, new MoFilter()
            {
                public boolean accept(ManagedObject obj)

                {
                    return obj.get(RepExpertVariableType.EXPERT_INPUT_ID).equals(id);
                }
            });
            for(ManagedObject expertVariableMo : expertVariableMos)
            {
                Integer variableTypeId = expertVariableMo.get(RepExpertVariableType.VARIABLE_TYPE_ID);
                // For example, a static variable with value 'A' followed by an indexed one with
                // value '' returns false at the second variable.
                if(TVariableTypeType.MO_STATIC.get(TVariableTypeType.ID).equals(variableTypeId)
                   || TVariableTypeType.MO_INDEXED.get(TVariableTypeType.ID).equals(variableTypeId))
                {
                    String variableValue = expertVariableMo.get(RepExpertVariableType.VARIABLE_VALUE);
                    if(variableValue == null || "".equals(variableValue))
                    {
                        return false;
                    }
                }

            }
            return true;
        }
    }

    /**
     * True when moSet holds any fusion variable whose GENERATION_ID matches the generation's ID.
     */
    public static boolean isFusion(ManagedObject generationMo, MoSet moSet)
    {
        return moSet.hasObjects(RepGenerationFusionVariableType.INSTANCE, RepGenerationFusionVariableType.GENERATION_ID,
                                generationMo.get(RepGenerationType.ID));
    }


    public static boolean isBook(ManagedObject generationMo)
    {
        return TGenerationTypeType.BOOK_TYPE_ID == generationMo.get(RepGenerationType.TYPE);
    }


    /**
     * Asks the server for treatment executions of this report audit whose STATUS_ID is 7 or 8. Any
     * match yields a warning message carrying the audit ID in its ID parameter, and null means no
     * match was found.
     */
    public static Message checkConcurrentTreatment(MoAccess moAccess, Integer auditId)
    {
        List list = moAccess.runQueries(moAccess.startQuery(TreatmentExecType.INSTANCE, Constraints.and(
                Constraints.or(
                        Constraints.equal(TreatmentExecType.STATUS_ID, Integer.valueOf(8)),
                        Constraints.equal(TreatmentExecType.STATUS_ID, Integer.valueOf(7))
                ),
                Constraints.equal(TreatmentExecType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.REPORT_AUDIT)),
                Constraints.equal(TreatmentExecType.EXEC_ENTITY_ID, auditId)
        )).selectAll());

        if(!list.isEmpty())
        {
            return Message.warning("msg.reportGenerator.sessionRunning").set("ID", auditId);
        }
        return null;
    }

    /**
     * Unwraps at most one level of cause. A single wrapper exception therefore shows the inner
     * message and stack trace, while a deeper chain shows the second-level exception. The detail
     * dialog uses the stop icon and the generic error title.
     */
    public static void processOperationError(Throwable throwable, JComponent parentComponent)
    {
        if(throwable.getCause() != null)
        {
            throwable = throwable.getCause();
        }
        ImageIcon icon = IconsResource.getImageIcon("stop");
        GUIDialog.showMessageDetailDialog(
                parentComponent,
                throwable.getMessage(),
                GUIUtils.getStackTrace(throwable),
                GUIResource.getGuiString("error"),
                icon);
    }

    /**
     * Returns the IDs of the given audit details whose server-side status is the format-validated
     * status. Duplicate IDs in the input collapse through getUniqueValues before the IN constraint
     * is built, and an ID appears in the result only if the server query returns it.
     */
    public static Set<Integer> loadValidatedAuditDetailIds(MoAccess moAccess,
                                                                  List<ManagedObject> auditDetailMos)
    {
        Set<Integer> auditIds = new MoList(auditDetailMos).getUniqueValues(RepAuditDetailsType.ID);
        MoQuery query = moAccess.startQuery(RepAuditDetailsType.INSTANCE, Constraints.and(
                Constraints.in(RepAuditDetailsType.ID, auditIds),
                Constraints.in(RepAuditDetailsType.STATUS_ID, new Object[]{Integer.valueOf(TAuditDetailsStatusType.FORMAT_VALIDATED_STATUS_ID)})
        ));
        MoList auditDetailMoList = query.execute();
        return auditDetailMoList.getUniqueValues(RepAuditDetailsType.ID);
    }
}
