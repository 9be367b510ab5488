/*
 * Builds a form for one new firm AUM result inside a private MoSet and copies it into a caller's
 * MoSet on request. The constructor fills the private set from the cache and adds the firm. It
 * creates the result with default values, builds editors bound to that set and to the panel's own
 * selection handler, then force-selects the result. Both public methods find the result again
 * through that selection. checkValidityAndDisplayErrorMessageIfNecessary reports the first problem
 * it finds in a dialog over the parent panel, and updateMoSet copies the fields into the target
 * set and sets the three loaded flags. The end-date editor moves any locked month to the month
 * after the firm's locking date.
 */
package com.brabetor.client.composites.gips.results.aum;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gips.datalocking.DataLockingManager;
import com.brabetor.gips.datalocking.EntityDataLockingManager;
import com.brabetor.gips.datalocking.EntityLockingDate;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoMonthComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.gips.GipsFirmResultType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TValuationPointType;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Panel to enter a new AUM result of a firm.
 * 
 */
class GipsAumCreationPanel extends JPanel {

    /**
     * Supplies the firm id for the default end date and for the lock check in the date listener.
     */
    private final ManagedObject firmMo;
    private final MoAccess moAccess;
    /**
     * Working set that the editors write into; edits stay here until updateMoSet copies them out.
     */
    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Panel-local handler whose only selection is the new result. The public methods depend on
     * this to find the result.
     */
    private final MoSelectionHandler selectionHandler;
    /**
     * Source of the firm locking date, read once in createMo and again on each end-date change.
     */
    private final DataLockingManager dataLockingManager;

    // Parent panel reference to display dialog box in the middle of the parent's panel
    private final JPanel parentPanel;

    /**
     * @param moAccess
     *            the access to DB
     * @param firmMo
     *            the firm mo
     * @param currencyIds
     *            the list of currencies to give predefined data
     * @param parentPanel
     *            parent panel reference to display dialog box in the middle of the parent's panel
     */
    GipsAumCreationPanel(MoAccess moAccess, ManagedObject firmMo, List<Integer> currencyIds, JPanel parentPanel) {
        this.moAccess = moAccess;
        this.parentPanel = parentPanel;

        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.firmMo = firmMo;
        this.selectionHandler = new MoSelectionHandler();
        // Only currencies whose TCurrencyType.ID is in currencyIds go into the set; valuation
        // points and currency-language objects from the cache are added unfiltered.
        List<ManagedObject> currencyMos = moAccess.getFromCache(new ObjectType[] { TCurrencyType.INSTANCE });
        this.moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(filter(currencyMos, currencyIds))
                .addAll(moAccess.getFromCache(new ObjectType[] { TValuationPointType.INSTANCE,
                        TCurrencyLgType.INSTANCE })).add(firmMo)
                .getMoSet();
        this.dataLockingManager = EntityDataLockingManager.createEntityDataLockingManager(false, moAccess);

        // The result is created before the editors are built and selected after them, so the
        // editors, which follow the selection handler, show it.
        ManagedObject resultMo = createMo();
        createLayout();
        selectionHandler.forceSelect(resultMo);
        setName("GipsAumCreationPanel");
    }

    private Collection<ManagedObject> filter(List<ManagedObject> mos, List<Integer> oids) {
        return MoUtils.filter(mos, new InMoFilter(TCurrencyType.ID, oids));
    }

    private ManagedObject createMo() {
        // The id comes from moAccess.getNextId for the result type, and the key is used both here
        // and in any target set.
        Key resultKey = KeyBuilder.createSingle(GipsFirmResultType.INSTANCE,
                moAccess.getNextId(GipsFirmResultType.INSTANCE));
        ManagedObject resultMo = moSet.create(resultKey);

        Integer firmId = firmMo.get(GipsFirmType.ID);
        // The locking date may be null; then END_DATE stays unset and the user must pick one, or
        // validation stops with the select.date message.
        Date lockingDate = dataLockingManager.getFirmEntityLockingDate(firmId).getDate();
        moSet.update(resultKey, GipsFirmResultType.FIRM_ID, firmId);
        if (lockingDate != null) {
            // The default end date is DateUtils.getNextEndMonth of the locking date, the same
            // value the date listener falls back to.
            moSet.update(resultKey, GipsFirmResultType.END_DATE, DateUtils.getNextEndMonth(lockingDate));
        }

        // set default values :
        moSet.update(resultKey, GipsFirmResultType.END_AUM, 0.0);
        // All three amounts start at 0.0, so untouched fields are copied as zero rather than null.
        moSet.update(resultKey, GipsFirmResultType.ADVISORY_ASSET_ONLY, 0.0);
        moSet.update(resultKey, GipsFirmResultType.UNCALLED_COMMITTED_CAPITAL, 0.0);

        return resultMo;
    }

    private void createLayout() {
        setLayout(new BorderLayout());
        // Only the END_DATE editor is changed; every other field gets the factory's default editor
        // unchanged.
        JMoEditorFactory factory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false) {
            @Override
            public JComponent getEditor(Field field, boolean allowsNull, boolean isGraphicalReadOnly, MoFilter filter) {
                final JComponent component = super.getEditor(field, allowsNull, isGraphicalReadOnly, filter);
                if (StringUtils.equals(field.getName(), GipsFirmResultType.END_DATE.getName())) {
                    // use final variable in the anonymous Listener :
                    final JMoMonthComboBox dateEditor = (JMoMonthComboBox) component;
                    dateEditor.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // The locking date is fetched again on every selection instead of
                            // reusing the value from createMo.
                            EntityLockingDate firmEntityLockingDate = dataLockingManager
                                    .getFirmEntityLockingDate(firmMo.get(GipsFirmType.ID));
                            // When the picked month is locked, the editor is reset to the month
                            // after the locking date, so a locked month cannot stay selected.
                            if (firmEntityLockingDate.isLocked(dateEditor.getDate())) {
                                dateEditor.setDate(DateUtils.getNextEndMonth(firmEntityLockingDate.getDate()));
                            }
                        }
                    });
                }
                return component;
            }
        };
        // The firm is shown as a label, not an editor, so the user cannot change the firm of the
        // new result.
        JPanel entryPanel = GUIGridPanelBuilder
                .init().add(descriptionHandler.getName(GipsFirmType.INSTANCE), factory.getJMoLabel(
                        GipsFirmResultType.FIRM_ID))
                .newRow().addField(factory, GipsFirmResultType.END_DATE).newRow()
                .addField(factory, GipsFirmResultType.CURRENCY_ID).newRow()
                .addField(factory, GipsFirmResultType.END_AUM).newRow()
                .addField(factory, GipsFirmResultType.ADVISORY_ASSET_ONLY).newRow()
                .addField(factory, GipsFirmResultType.UNCALLED_COMMITTED_CAPITAL).getFilledPanel();
        add(entryPanel, BorderLayout.CENTER);
        // The empty title only draws a border line around the fields.
        setBorder(BorderFactory.createTitledBorder(""));
    }

    /**
     * Returns without changes when no result is selected. Otherwise it creates the same key in the
     * target set and copies the date, currency, firm and three amounts. It also sets all three
     * loaded flags to true.
     */
    public void updateMoSet(MoSet moSet) {
        ManagedObject resultMo = selectionHandler.getLastSelectedMo(GipsFirmResultType.INSTANCE);
        if (resultMo == null) {
            return;
        }

        moSet.create(resultMo.getKey());
        moSet.update(resultMo.getKey(), GipsFirmResultType.END_AUM, resultMo.get(GipsFirmResultType.END_AUM));
        moSet.update(resultMo.getKey(), GipsFirmResultType.ADVISORY_ASSET_ONLY,
                resultMo.get(GipsFirmResultType.ADVISORY_ASSET_ONLY));
        moSet.update(resultMo.getKey(), GipsFirmResultType.UNCALLED_COMMITTED_CAPITAL,
                resultMo.get(GipsFirmResultType.UNCALLED_COMMITTED_CAPITAL));
        moSet.update(resultMo.getKey(), GipsFirmResultType.END_DATE, resultMo.get(GipsFirmResultType.END_DATE));
        moSet.update(resultMo.getKey(), GipsFirmResultType.CURRENCY_ID,
                resultMo.get(GipsFirmResultType.CURRENCY_ID));
        moSet.update(resultMo.getKey(), GipsFirmResultType.FIRM_ID, resultMo.get(GipsFirmResultType.FIRM_ID));
        moSet.update(resultMo.getKey(), GipsFirmResultType.IS_LOADED, true);
        moSet.update(resultMo.getKey(), GipsFirmResultType.IS_ADVISORY_ASSET_LOADED, true);
        moSet.update(resultMo.getKey(), GipsFirmResultType.IS_UNCALLED_CAPITAL_LOADED, true);
    }

    /**
     * Returns false with no dialog when no result is selected. Otherwise it checks in order: a
     * missing end date, a missing currency, then a duplicate in the target set, and stops at the
     * first failure with its message. For example, if the target set already holds a result with
     * the same firm, end date and currency, the result-already-exists message is shown and false
     * is returned.
     */
    public boolean checkValidityAndDisplayErrorMessageIfNecessary(MoSet moSet) {
        ManagedObject resultMo = selectionHandler.getLastSelectedMo(GipsFirmResultType.INSTANCE);
        if (resultMo == null) {
            return false;
        }

        Date endDate = resultMo.get(GipsFirmResultType.END_DATE);
        if (endDate == null) {
            MessageDialog.showMessageDialog(parentPanel, ATRResource.getString("select.date"));
            return false;
        }

        Integer currencyId = resultMo.get(GipsFirmResultType.CURRENCY_ID);
        if (currencyId == null) {
            MessageDialog.showMessageDialog(parentPanel, ATRResource.getString("select.currency"));
            return false;
        }

        if (hasResultsWithSameFunctionalKey(moSet, resultMo)) {
            MessageDialog.showMessageDialog(parentPanel, ATRResource.getString("gips.aum.result.already.exist"));
            return false;
        }

        return true;
    }

    /**
     * The functional key is end date plus currency plus firm. Any object in the target set that
     * matches all three counts as a duplicate.
     */
    private boolean hasResultsWithSameFunctionalKey(MoSet moSet, ManagedObject resultMo) {
        List<ManagedObject> resultMosWithSameFunctionalKey = moSet.getAll(GipsFirmResultType.INSTANCE,
                new AndFilter(new MoFilter[] { new MoFieldFilter(GipsFirmResultType.END_DATE, resultMo
                        .get(GipsFirmResultType.END_DATE)), new MoFieldFilter(GipsFirmResultType.CURRENCY_ID, resultMo
                        .get(GipsFirmResultType.CURRENCY_ID)), new MoFieldFilter(GipsFirmResultType.FIRM_ID, resultMo
                        .get(GipsFirmResultType.FIRM_ID)) }));
        return !resultMosWithSameFunctionalKey.isEmpty();
    }
}
