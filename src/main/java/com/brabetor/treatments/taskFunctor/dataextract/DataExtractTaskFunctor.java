/*
 * Configures the data-extract task: it registers which object type each fixed prompt id points to,
 * and works out the target of the delivery prompt at run time from the delivery-type prompt saved
 * for the same task parameter. The delivery prompt can only be resolved after a delivery-type
 * prompt value exists for that parameter. The task is offered for every process template type.
 * Prompt ids for data-extract fields are built separately, as a seed plus each field's order.
 */
package com.brabetor.treatments.taskFunctor.dataextract;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.metamodel.dataextract.DETemplateType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryBPortalType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryFileSystemType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryMailType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryOnTheFlyType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryPrinterType;
import com.brabetor.metamodel.reporting.delivery.TDeliveryTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.treatments.repository.dataextract.DataExtractTreatmentType;
import com.brabetor.treatments.taskFunctor.AbstractTaskFunctorWithPrompt;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.List;

public class DataExtractTaskFunctor extends AbstractTaskFunctorWithPrompt {

    public static final TaskFunctor INSTANCE = new DataExtractTaskFunctor();

    /**
     * Fixed prompt ids 1 to 8; only the format, delivery type and delivery ids get a target type
     * in the constructor.
     */
    public static final int PROMPT_FORMAT_ID = 1;
    public static final int PROMPT_FILE_TYPE = 2;
    public static final int PROMPT_COLUMN_SEPARATOR = 3;
    public static final int PROMPT_DELIVERY_TYPE_ID = 4;
    public static final int PROMPT_DELIVERY_ID = 5;
    public static final int PROMPT_MAX_ROW_ID = 6;
    public static final int PROMPT_NAMING_CONVENTION = 7;
    public static final int LANGUAGE = 8;

    /**
     * Shared, stateless helper that computes the prompt ids of data-extract fields.
     */
    public static final PrompDataExtractParam PROMPT_DE_PARAM = new PrompDataExtractParam();

    private DataExtractTaskFunctor() {

        registerPrompt(PROMPT_FORMAT_ID, DETemplateType.INSTANCE);
        registerPrompt(PROMPT_DELIVERY_TYPE_ID, TDeliveryTypeType.INSTANCE);

        // The target type of the delivery prompt depends on another prompt's value, so it is
        // computed per prompt object instead of registered once.
        registerMultipleTargetPrompt(PROMPT_DELIVERY_ID, (mo, sf) -> {
            // Looks up the delivery-type prompt that shares this prompt's task parameter id, so
            // two task parameters never read each other's delivery type.
            Integer deliveryTypeId = Integer.valueOf(
                    sf.getAll(WFTaskPromptType.INSTANCE).filter(
                            new AndFilter(
                                    new MoFieldFilter(WFTaskPromptType.PROMPT_ID, PROMPT_DELIVERY_TYPE_ID),
                                    new MoFieldFilter(WFTaskPromptType.TASK_PARAM_ID, mo.get(WFTaskPromptType.TASK_PARAM_ID))
                            )
                    ).getFirst().get(WFTaskPromptType.VALUE));

            // Each delivery type id maps to its own delivery object type; for example, the mail id
            // resolves to the mail delivery type.
            if (TDeliveryTypeType.DELIVERY_FILE_SYSTEM_ID.equals(deliveryTypeId)) {
                return RepDeliveryFileSystemType.INSTANCE;
            }
            if (TDeliveryTypeType.DELIVERY_MAIL_ID.equals(deliveryTypeId)) {
                return RepDeliveryMailType.INSTANCE;
            }
            if (TDeliveryTypeType.DELIVERY_PRINTER_ID.equals(deliveryTypeId)) {
                return RepDeliveryPrinterType.INSTANCE;
            }
            if (TDeliveryTypeType.DELIVERY_B_PORTAL_ID.equals(deliveryTypeId)) {
                return RepDeliveryBPortalType.INSTANCE;
            }
            if (TDeliveryTypeType.DELIVERY_ON_THE_FLY_ID.equals(deliveryTypeId)) {
                return RepDeliveryOnTheFlyType.INSTANCE;
            }
            // An unknown delivery type id gives no target type.
            return null;
        });
    }

    @Override
    public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes() {
        // Returns every process template type, so the task is not tied to one workflow type.
        return TProcessTemplateTypeType.getAllProcessTemplatesType();
    }

    @Override
    public ObjectType getTreatmentType() {
        return DataExtractTreatmentType.INSTANCE;
    }

    public static class PrompDataExtractParam {
        private PrompDataExtractParam() {
        }

        /**
         * Seed for the prompt ids of data extract fields: the prompt id of a field is this seed
         * plus the field's order.
         */
        private static final int FIRST_PROMPT_ID = 99;

        public int getFirstPromptId() {
            return FIRST_PROMPT_ID;
        }

        /**
         * Adds the order to the seed; for example, order 3 gives 99 + 3 = 102, and any order of
         * zero or more lands above the fixed ids 1 to 8.
         */
        public int getPromptId(int dataExtractPromptOrder) {
            return getFirstPromptId() + dataExtractPromptOrder;
        }
    }
}
