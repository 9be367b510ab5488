/*
 * Offers a portfolio configuration to be assigned to the portfolio row selected in a portfolio
 * panel, and adds the resulting aggregated configuration objects to the panel's shared MoSet. The
 * dialog lists only configurations not yet linked to that portfolio and collects the user's
 * choices through CreateConfigPanel. If the selected row carries a portfolio id, one object is
 * created for it. Otherwise the row is treated as a bucket: portfolio ids are gathered from it and
 * from every descendant row, then handled in ascending order with one shared builder. A portfolio
 * already linked to the chosen configuration gets a warning instead, and all warnings are shown
 * together at the end.
 */
package com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.actions;

import com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.AggregatedConfigurationType;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class CreateConfigAction extends MoAction {

    /**
     * Pulls the MoSet, access, selection handler and read-only flag from the panel context; a
     * read-only context gives the action Access.NONE instead of Access.FULL.
     */
    public static CreateConfigAction initialise(MoPanelContext moPanelContext, ObjectType ptfObjectType, IntegerField ptfIdField,
                                                LinkField parentIdField, IntegerField bucketIdField, Component parent) {
        return new CreateConfigAction(moPanelContext.getMoSet(), moPanelContext.getMoAccess(), moPanelContext.getSelectionHandler(),
                                      ptfObjectType, ptfIdField, parentIdField, bucketIdField, parent, moPanelContext.isReadOnly());
    }

    private final MoSet moSet;
    private final MoAccess moAccess;
    private final ObjectType ptfObjectType;
    private final IntegerField bucketIdField;
    private final MoDescriptionHandler descriptionHandler;
    private final IntegerField ptfIdField;
    private final LinkField parentIdField;
    private final Component parent;
    /**
     * Parameter row whose name matches the disabled-configuration-flags parameter, or null when no
     * such row exists; the panel uses it to decide which feature flags start as false.
     */
    private final ManagedObject configFlagParamMo;

    private CreateConfigAction(MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, ObjectType ptfObjectType, IntegerField ptfIdField,
                               LinkField parentIdField, IntegerField bucketIdField, Component parent, boolean isRightReadOnly) {
        super(ptfObjectType, selectionHandler, isRightReadOnly ? Access.NONE : Access.FULL);
        this.ptfIdField = ptfIdField;
        this.parentIdField = parentIdField;
        this.parent = parent;
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.ptfObjectType = ptfObjectType;
        this.bucketIdField = bucketIdField;
        this.descriptionHandler = moAccess.getDescriptionHandler();

        // The query runs once, in the constructor, so a change to this parameter made after the
        // action is built is not seen by it.
        this.configFlagParamMo = moAccess.startQuery(ATTRParamType.INSTANCE,
                Constraints.equal(ATTRParamType.ATTR_NAME, ATTRParamType.MO_PTF_CONFIG_FLAG_DISABLED.getParamName()))
                .selectAll().execute().getFirstOrNull();

        putValue(Action.NAME, ATRResource.getString("configuration.assignment.newConfigs"));
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("configuration.assignment.descNewConfigs"));
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-new"));

        // activation / deactivation of the action depending on the selection
        selectionHandler.addListener(ptfObjectType, new MoSingleSelectionListener() {

            @Override
            public void moSelected(ManagedObject mo) {
                // Keeps the action enabled only while a row of the portfolio type is selected;
                // specificallyEnabled applies the same test.
                setEnabled(mo != null);
            }
        });
    }

    @Override
    public void actionPerformed() {
        // Order of steps: read the selection, compute the offered configurations, show the dialog,
        // validate the begin date, then create objects for one portfolio or for every portfolio
        // under a bucket, collecting warnings along the way.
        final ManagedObject ptfMo = selectionHandler.getLastSelectedMo(ptfObjectType);
        if (ptfMo == null) {
            return;
        }

        // Null when the selected row is a bucket rather than a portfolio, which selects the bucket
        // branch further down.
        Integer ptfId = ptfMo.get(ptfIdField);

        // For a bucket (null id) nothing is excluded, so every configuration is offered.
        List<ManagedObject> availableConfigMos = getAvailableConfigMos(moSet, ptfId);
        if (availableConfigMos.isEmpty()) {
            MessageDialog.showMessageWarningDialog(parent, ATRResource.getString("msg.title.notAnymoreConfig.available"), ATRResource.getString("msg.notAnymoreConfig.available"));
            return;
        }

        // The panel sorts this list in place and reads its first element, so the list must be
        // non-empty; the check above guarantees that.
        CreateConfigPanel createConfigPanel = new CreateConfigPanel(moSet, descriptionHandler, (String) this.getValue(NAME), availableConfigMos);
        final JOptionPane opt = new JOptionPane(createConfigPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        JDialog dialog = opt.createDialog(parent, ATRResource.getString("configuration.assignment.newConfigs"));
        opt.selectInitialValue();
        dialog.setVisible(true);

        // JOptionPane reports OK as Integer 0; Cancel, closing the window or no answer give
        // another value or null, and all of these abandon the action.
        if (!Integer.valueOf(0).equals(opt.getValue())) {
            return;
        }

        // prepare the whole builder (the portfolio id will changed later)
        ManagedObjectBuilder builderMo = createConfigPanel.getBuilderMo(configFlagParamMo);

        // The panel starts the begin date at DateUtils.getMinDate, so it is null here only if the
        // user cleared it.
        if (builderMo.getMo().get(AggregatedConfigurationType.BEGIN_DATE) == null) {
            MessageDialog.showMessageDialog(parent, ATRResource.getString("configuration.assignment.date.mustBeSet"));
            return;
        }

        // Without a portfolio id and without a parent link field there is no hierarchy to walk, so
        // nothing is created.
        if (ptfId == null && parentIdField == null) { // nothing selected
            return;
        }
        List<Message> messages = new ArrayList<>();
        if (ptfId != null) { // portfolio selected
            insertConfigMoForPortfolio(builderMo, ptfId, messages);
        } else { // bucket selected
            // Only non-null ids are collected, so the sort below never meets a null.
            List<Integer> portfolioIds = getPortfolioIds(ptfMo);

            // Sorting makes creation and warning order follow the id order, e.g. ids collected as
            // [10, 4] are processed as 4 then 10.
            Collections.<Integer>sort(portfolioIds);
            for (Integer portfId : portfolioIds) {
                // The same builder is reused; each call overwrites the portfolio id and, when it
                // creates, the other portfolio-specific fields.
                insertConfigMoForPortfolio(builderMo, portfId, messages);
            }
        }

        if (!messages.isEmpty()) {
            MessageDialog.showWarningAreaMessageDialog(parent, ATRResource.getString("configuration.configsAlreadyExist"), getStringifiedMessage(messages));
        }
    }

    /**
     * Example: if portfolio 7 is linked to configurations 1 and 3 and configurations 1 to 4 exist,
     * configurations 2 and 4 are returned.
     */
    private List<ManagedObject> getAvailableConfigMos(MoSet moSet, Integer ptfId) {
        final Set<Object> configIds = getForbiddenConfigIds(moSet, ptfId);
        return moSet.getAll(TPortfConfigType.INSTANCE, mo -> {
            Object configId = mo.get(TPortfConfigType.ID);
            return !configIds.contains(configId);
        });
    }

    /**
     * Configuration ids already linked to the portfolio through the link type; a null portfolio id
     * yields an empty set.
     */
    private Set<Object> getForbiddenConfigIds(MoSet moSet, Integer ptfId) {
        if (ptfId == null) {
            return new HashSet<>();
        }
        List<ManagedObject> configMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE, new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, ptfId));
        return new HashSet<>(MoUtils.getValues(configMos, ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID));
    }

    /**
     * Formats each message with a client-side stringifier and joins them with line breaks, adding
     * none after the last message.
     */
    private String getStringifiedMessage(List<Message> messages) {
        StringBuilder stringBuffer = new StringBuilder();
        MessageParamStringifier messageParamStringifier = ClientSideMessageParamStringifier.get(moSet, moAccess.getDescriptionHandler(),
                                                                                               BrabetorObjectTypeProvider.get(), moAccess.getLocale());
        for (Iterator<Message> iterator = messages.iterator(); iterator.hasNext(); ) {
            Message message = iterator.next();
            stringBuffer.append(message.format(messageParamStringifier));
            if (iterator.hasNext()) {
                stringBuffer.append("\n");
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Looks for a link row with both this portfolio id and the chosen configuration id; if one
     * exists, a warning naming the portfolio and the configuration is added instead of creating
     * anything.
     */
    private void insertConfigMoForPortfolio(ManagedObjectBuilder builderMo, Integer ptfId, List<Message> messages) {
        builderMo.set(AggregatedConfigurationType.ATPTF_ID, ptfId);
        ManagedObject configMo = builderMo.getMo();
        List<ManagedObject> configMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE,
                new AndFilter(new MoFilter[]{
                        new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, ptfId),
                        new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configMo.get(AggregatedConfigurationType.PORTF_CONFIG_ID))}));
        if (!configMos.isEmpty()) {
            // The portfolio and the configuration are looked up only to turn them into display
            // names for the warning.
            ManagedObject ptfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, ptfId));

            MoStringifier ptfStringifier = moAccess.getDescriptionHandler().getStringifier(ptfMo.getObjectType());
            MoStringifier configStringifier = moAccess.getDescriptionHandler().getStringifier(TPortfConfigType.INSTANCE);

            ManagedObject portfConfigMo = MoLinkUtils.findTargetMo(configMo, AggregatedConfigurationType.PORTF_CONFIG_ID, moSet);
            messages.add(Message.warning("msg.config.existent")
                    .set("PTF_NAME", ptfStringifier.toString(ptfMo, moSet))
                    .set("CONFIG_NAME", configStringifier.toString(portfConfigMo, moSet)));
        } else {
            createMo(ptfId, builderMo);
        }
    }

    /**
     * Fills in the fields that depend on the target portfolio: currency is copied from the
     * portfolio row, and effect override is always true.
     */
    private void createMo(Integer ptfId, ManagedObjectBuilder builderMo) {
        ManagedObject ptfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, ptfId));
        builderMo.set(AggregatedConfigurationType.SOURCE_ID, -2);
        builderMo.set(AggregatedConfigurationType.CURRENCY_ID, ptfMo.get(PortfolioType.CURRENCY_ID));
        builderMo.set(AggregatedConfigurationType.WITH_EFFECT_OVERRIDE, Boolean.TRUE);
        // The default flag is true only when this portfolio has no aggregated configuration marked
        // default yet; e.g. a portfolio with none gets true, one that already has a default gets
        // false.
        if (moSet.getAll(AggregatedConfigurationType.INSTANCE,
                new AndFilter(
                        new MoFilter[]{
                                new MoFieldFilter(AggregatedConfigurationType.IS_DEFAULT, Boolean.TRUE),
                                new MoFieldFilter(AggregatedConfigurationType.ATPTF_ID, ptfId)})).isEmpty()) {
            builderMo.set(AggregatedConfigurationType.IS_DEFAULT, Boolean.TRUE); // a first configuration is automatically flag as default
        } else {
            builderMo.set(AggregatedConfigurationType.IS_DEFAULT, Boolean.FALSE); // default value is not null
        }
        insertMoInMoSet(builderMo.getMo());
    }

    /**
     * Recursive walk: adds the row's own portfolio id when it has one, then recurses into each row
     * whose parent link equals this row's bucket id. Example: bucket A holding portfolio row 10
     * and bucket B, which holds portfolio row 4, yields [10, 4].
     */
    private List<Integer> getPortfolioIds(ManagedObject bucketMo) {
        List<Integer> ptfIds = new ArrayList<>();
        Integer ptfId = bucketMo.get(ptfIdField);
        if (ptfId != null) {
            ptfIds.add(ptfId);
        }
        List<ManagedObject> childMos = moSet.getAll(ptfObjectType, new MoFieldFilter(parentIdField, bucketMo.get(bucketIdField)));
        for (ManagedObject childMo : childMos) {
            ptfIds.addAll(getPortfolioIds(childMo));
        }
        return ptfIds;
    }

    /**
     * The object is created in the MoSet under its key first, then each non-key field value is
     * copied across with a separate update.
     */
    private void insertMoInMoSet(ManagedObject createdMo) {

        moSet.create(createdMo.getKey());

        // set the value
        for (Field field : createdMo.getObjectType().getFieldsWithoutKeyFields()) {
            moSet.update(createdMo.getKey(), field, createdMo.get(field));
        }
    }

    @Override
    protected boolean specificallyEnabled() {
        // Mirrors the selection listener, so the action counts as enabled only while a
        // portfolio-type row is selected.
        ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(ptfObjectType);
        return lastSelectedMo != null;
    }
}
