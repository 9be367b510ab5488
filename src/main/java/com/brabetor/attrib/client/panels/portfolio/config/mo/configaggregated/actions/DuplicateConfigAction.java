/*
 * Copies the selected aggregated configuration of a portfolio to another portfolio configuration
 * that this portfolio does not use yet. actionPerformed gathers the configuration ids the
 * portfolio already uses. If every configuration is taken it stops with a message; otherwise it
 * opens DuplicateConfigPanel in a modal OK/Cancel dialog. The panel reports the chosen
 * configuration through the shared selection handler under TPortfConfigType. The action reads it
 * back from there and, if it is still unused, creates the new aggregated row and copies the
 * release links.
 */
package com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.actions;

import com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.AggregatedConfigurationType;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.resources.IconsResource;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Action on the last selected AggregatedConfigurationType row; it needs a single row, unlike the
 * delete action.
 */
public class DuplicateConfigAction extends MoAction {
    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Owner of the message boxes and of the duplication dialog.
     */
    private final JComponent parent;

    public DuplicateConfigAction(final MoSet moSet, final MoDescriptionHandler descriptionHandler, final MoSelectionHandler selectionHandler,
                                 final JComponent parent, final boolean isRightReadOnly) {
        // A read-only right gives Access.NONE; otherwise full access.
        super(AggregatedConfigurationType.INSTANCE, selectionHandler, isRightReadOnly ? Access.NONE : Access.FULL);
        this.moSet = moSet;
        this.descriptionHandler = descriptionHandler;
        this.parent = parent;
        this.putValue(Action.NAME, ATRResource.getString("configuration.assignment.duplicateConfig"));
        this.putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("configuration.assignment.duplicateConfig"));
        this.putValue(Action.LONG_DESCRIPTION, ATRResource.getString("configuration.assignment.descDuplicateConfig"));
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("copy.icon"));

        selectionHandler.addListener(AggregatedConfigurationType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject mo) {
                // Enabled exactly while one aggregated row is selected.
                setEnabled(mo != null);
            }
        });
    }

    public void actionPerformed() {
        // Expects a selected aggregated row; the enable rules keep the action off without one.
        final ManagedObject configMo = this.selectionHandler.getLastSelectedMo(AggregatedConfigurationType.INSTANCE);
        final Integer ptfId = configMo.get(AggregatedConfigurationType.ATPTF_ID);

        final List<ManagedObject> configMos = this.moSet.getAll(AggregatedConfigurationType.INSTANCE, new MoFieldFilter(AggregatedConfigurationType.ATPTF_ID, ptfId));
        // The set removes duplicates, so several rows under one configuration count once.
        final Set<Integer> portfConfigIds = new HashSet<>(MoUtils.getValues(configMos, AggregatedConfigurationType.PORTF_CONFIG_ID));

        final List<ManagedObject> portfConfigMos = this.moSet.getAll(TPortfConfigType.INSTANCE);
        // Compares counts only: for example, 5 portfolio configurations and 5 distinct ids in use
        // means none is left to copy to.
        if (portfConfigMos.size() == portfConfigIds.size()) {
            MessageDialog.showMessageDialog(parent, ATRResource.getString("configuration.assignment.noMorePortfConfig"));
            return;
        }

        final DuplicateConfigPanel panel = new DuplicateConfigPanel(portfConfigIds, moSet, selectionHandler, descriptionHandler);
        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("configuration.assignment.duplicateConfig")));

        final JOptionPane opt = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        final javax.swing.JDialog dialog = opt.createDialog(parent, ATRResource.getString("configuration.assignment.duplicateConfig"));
        // The dialog is modal, so setVisible returns only after the user closes it, and getValue
        // then holds the pressed option.
        opt.selectInitialValue();
        dialog.setVisible(true);
        // Cancel, or closing the window, leaves a value other than OK_OPTION and nothing is
        // created.
        if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(opt.getValue()))
            return;

        // The panel's combo box writes its choice into the selection handler, which is why the
        // target is read from there.
        final ManagedObject portfConfigMo = this.selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE);
        // Checked again because the panel may have had nothing to preselect, or the selection may
        // be one already in use.
        if (portfConfigMo == null || portfConfigIds.contains(portfConfigMo.get(TPortfConfigType.ID))) {
            MessageDialog.showMessageDialog(parent, ATRResource.getString("configuration.assignment.noMorePortfConfig"));
            return;
        }
        duplicateConfigMo(portfConfigMo, configMo);
    }

    /**
     * Creates the copy under the chosen configuration id, keeping the source's portfolio and
     * BEGIN_DATE, then copies the releases.
     */
    private void duplicateConfigMo(final ManagedObject portfConfigMo, final ManagedObject configMo) {
        final Integer portfId = configMo.get(AggregatedConfigurationType.ATPTF_ID);
        final Integer configId = portfConfigMo.get(TPortfConfigType.ID);
        final Date beginDate = configMo.get(AggregatedConfigurationType.BEGIN_DATE);

        final Key key = KeyBuilder.init(AggregatedConfigurationType.INSTANCE)
                .set(AggregatedConfigurationType.ATPTF_ID, portfId)
                .set(AggregatedConfigurationType.PORTF_CONFIG_ID, configId)
                .set(AggregatedConfigurationType.BEGIN_DATE, beginDate)
                .getKey();
        this.moSet.create(key);

        // Copies every non-key field of the source row.
        for (final Field field : key.getObjectType().getFieldsWithoutKeyFields())
            this.moSet.update(key, field, configMo.get(field));

        // The copy is never the default, even when the source was.
        this.moSet.update(key, AggregatedConfigurationType.IS_DEFAULT, Boolean.FALSE);

        duplicateReleases(key, configMo);
    }

    /**
     * Copies the source's release links under the new configuration id, all except the last in
     * BEGIN_DATE order.
     */
    private void duplicateReleases(final Key key, final ManagedObject configMo) {
        final List<ManagedObject> configMos = this.moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE, new AndFilter(new MoFilter[]{
                new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, configMo.get(AggregatedConfigurationType.ATPTF_ID)),
                new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configMo.get(AggregatedConfigurationType.PORTF_CONFIG_ID))}));

        // With 0 or 1 link, there is nothing left to copy once the last is dropped.
        if (configMos.size() < 2)
            return;

        Collections.sort(configMos, new MoFieldComparator(ATTRLinkAttrPtfBenchType.BEGIN_DATE));
        // For example, 3 sorted links leave 2 to copy; the last one is not copied.
        configMos.remove(configMos.size() - 1);

        for (final ManagedObject toDuplicateConfigMo : configMos) {
            // Keeps each link's own BEGIN_DATE and takes the portfolio and configuration from the
            // new aggregated key.
            final Key keyToCreate = KeyBuilder.init(ATTRLinkAttrPtfBenchType.INSTANCE)
                    .set(ATTRLinkAttrPtfBenchType.ATPTF_ID, key.getValue(AggregatedConfigurationType.ATPTF_ID))
                    .set(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, key.getValue(AggregatedConfigurationType.PORTF_CONFIG_ID))
                    .set(ATTRLinkAttrPtfBenchType.BEGIN_DATE, toDuplicateConfigMo.get(ATTRLinkAttrPtfBenchType.BEGIN_DATE))
                    .getKey();
            this.moSet.create(keyToCreate);

            for (final Field field : toDuplicateConfigMo.getObjectType().getFieldsWithoutKeyFields())
                this.moSet.update(keyToCreate, field, toDuplicateConfigMo.get(field));
        }
    }

    @Override
    protected boolean specificallyEnabled() {
        return this.selectionHandler.getLastSelectedMo(AggregatedConfigurationType.INSTANCE) != null;
    }
}
