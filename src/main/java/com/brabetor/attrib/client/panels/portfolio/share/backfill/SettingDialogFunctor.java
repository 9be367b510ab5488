/*
 * Drives a modal dialog that creates or edits one share backfill setting held in a local object
 * set. The setting to work on is passed in, and its target share and that share's portfolio are
 * resolved once at construction. createDialogPanel builds linked portfolio, share, source and
 * start date pickers that all share one selection handler. ok reads that handler's latest picks,
 * checks the start date against the target and source share date windows and against duplicates,
 * and only then writes the picks into the setting. cancel deletes the setting only in creation
 * mode.
 */
package com.brabetor.attrib.client.panels.portfolio.share.backfill;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoComparable;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.ExcludeMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.dialog.UndecoratedDialog;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.ShareBackfillSettingType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.typology.TSourceHoldingType;

import java.awt.Dimension;
import java.io.Serializable;
import java.util.Date;
import java.util.Optional;

import javax.swing.JPanel;

/**
 * Both factories pass the same setting object; the flag alone decides whether fields are
 * prefilled, which title is shown, and whether cancel deletes the setting.
 */
final class SettingDialogFunctor implements UndecoratedDialog.Functor {

    /**
     * True for edit mode: controls prefilling, the title and whether cancel deletes the setting.
     */
    private final boolean isEdition;
    /**
     * The setting being created or edited; it must already be in localMoSet so its links resolve
     * and update or delete can find its key.
     */
    private final ManagedObject selectedSettingMo;
    /**
     * Resolved from the setting's target share link; it is left out of the share picker and is the
     * reference for the "before target initial NAV" check.
     */
    private final ManagedObject targetShareMo;
    private final ManagedObject targetPortfMo;
    /**
     * Every lookup, validation query and final update goes through this set.
     */
    private final MoSet localMoSet;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Formats the DATE and object parameters of validation messages for the set's current locale.
     */
    private final MessageParamStringifier messageParamStringifier;

    /**
     * Replaced by a fresh handler in createDialogPanel, so each built panel and the later ok call
     * use the handler its combos were wired to.
     */
    private MoSelectionHandler localSelectionHandler = new MoSelectionHandler();

    /**
     * Null until createDialogPanel runs; ok reads it, so the panel must be built before ok is
     * called.
     */
    private GUIDateComboBox startDateComboBox;

    /**
     * Edit mode: the setting already holds backfill share, source and date, which are shown as the
     * initial picks.
     */
    static SettingDialogFunctor initForEdition(final ManagedObject selectedSettingMo, final MoSet localMoSet,
            final MoDescriptionHandler descriptionHandler) {
        return new SettingDialogFunctor(selectedSettingMo, localMoSet, descriptionHandler, true);
    }

    /**
     * Creation mode: only the target's portfolio is preselected, and cancelling removes the
     * setting from the local set.
     */
    static SettingDialogFunctor initForCreation(final ManagedObject selectedSettingMo, final MoSet localMoSet,
            final MoDescriptionHandler descriptionHandler) {
        return new SettingDialogFunctor(selectedSettingMo, localMoSet, descriptionHandler, false);
    }

    private SettingDialogFunctor(final ManagedObject selectedSettingMo, final MoSet localMoSet,
            final MoDescriptionHandler descriptionHandler, final boolean isEdition) {
        this.isEdition = isEdition;
        this.selectedSettingMo = selectedSettingMo;
        // The portfolio lookup on the next line needs this share, so the order of the two lookups
        // matters.
        this.targetShareMo = MoLinkUtils.findTargetMo(selectedSettingMo, ShareBackfillSettingType.TARGET_SHARE_ID, localMoSet);
        this.targetPortfMo = MoLinkUtils.findTargetMo(targetShareMo, PortfolioShareClassType.PORTF_ID, localMoSet);
        this.localMoSet = localMoSet;
        this.descriptionHandler = descriptionHandler;
        // Built here because it depends only on the set, the description handler and the set's
        // locale.
        this.messageParamStringifier = ClientSideMessageParamStringifier.get(localMoSet, descriptionHandler, BrabetorObjectTypeProvider.get(), localMoSet.getCurrentLocale());
    }

    /**
     * Checks run in a fixed order and the first failure returns its message, so a missing share is
     * reported before a missing source or date.
     */
    @Override
    public UndecoratedDialog.ReturnDialog ok() {
        // The last picks recorded by the shared selection handler are what is validated, not the
        // combo text.
        final ManagedObject selectedShareMo = localSelectionHandler.getLastSelectedMo(PortfolioShareClassType.INSTANCE);
        if (selectedShareMo == null) {
            return UndecoratedDialog.returnError(ATRResource.getString("backfill.missing.share"));
        }

        final ManagedObject selectedSourceMo = localSelectionHandler.getLastSelectedMo(TSourceHoldingType.INSTANCE);
        if (selectedSourceMo == null) {
            return UndecoratedDialog.returnError(ATRResource.getString("backfill.missing.source"));
        }

        final Date newDate = startDateComboBox.getDate();
        if (newDate == null) {
            return UndecoratedDialog.returnError(ATRResource.getString("backfill.missing.start.date"));
        }

        // The share combo filter drops shares with no initial NAV date, so any share picked there
        // has one and this exception is only reached if that filter is bypassed.
        Date sourceShareIntialNavDate = Optional.ofNullable(selectedShareMo.get(PortfolioShareClassType.PSH_INITIAL_NAV_DATE))
                .orElseThrow(() -> new InvalidCodeException("source share should have an initial nav date"));

        // Target window start: the main source holding's start date if one exists, otherwise the
        // target share's own initial NAV date.
        final Date targetShareInitialNavDate = computeTargetShareInitialNavDate();

        // The start date must fall strictly before the target's start: with the target starting on
        // day D, a start date of D itself is rejected.
        if (DateUtils.isAfterOrEquals(newDate, targetShareInitialNavDate)) {
            return raiseError(ShareBackfillSettingType.TARGET_SOURCE_HOLDING_ID, "msg.backfill.must.be.before.target.initial.nav", targetShareInitialNavDate, targetShareMo);
        }

        // The source holding id comes from the source the user just picked. That picked source is
        // only written back to the setting in updateLocalMoSet after every check
        // passes.
        final Integer sourceHoldingId = selectedSourceMo.get(TSourceHoldingType.ID);
        // When the picked share has a main source holding for the picked source, its start and end
        // dates replace the share's initial NAV and closing dates as the allowed window.
        final ManagedObject sourceHoldingMo = ShareSourceHoldingType.getMainSourceHoldingMo(sourceHoldingId,
                selectedShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID), localMoSet);
        Date sourceShareClosingDate = selectedShareMo.get(PortfolioShareClassType.PSH_CLOSING_DATE);

        if (sourceHoldingMo != null) {
            sourceShareIntialNavDate = sourceHoldingMo.get(ShareSourceHoldingType.START_DATE);
            sourceShareClosingDate = sourceHoldingMo.get(ShareSourceHoldingType.END_DATE);
        }

        // Lower bound is inclusive: a start date equal to the source start passes, one day earlier
        // fails.
        if (DateUtils.isBefore(newDate, sourceShareIntialNavDate)) {
            return raiseError(ShareBackfillSettingType.BACKFILL_SOURCE_HOLDING_ID, "msg.backfill.must.be.after.source.initial.nav", sourceShareIntialNavDate,
                    selectedShareMo);
        }

        // Upper bound is exclusive and checked only when there is an end date; with no closing
        // date the window is open-ended.
        if (sourceShareClosingDate != null && DateUtils.isAfterOrEquals(newDate, sourceShareClosingDate)) {
            return raiseError(ShareBackfillSettingType.BACKFILL_SOURCE_HOLDING_ID, "msg.backfill.must.be.before.source.closing", sourceShareClosingDate,
                    selectedShareMo);
        }

        // The duplicate check uses the target share and target source already on the setting, not
        // the user's picks.
        final Integer targetShareId = selectedSettingMo.get(ShareBackfillSettingType.TARGET_SHARE_ID);
        final Integer targetSourceId = selectedSettingMo.get(ShareBackfillSettingType.TARGET_SOURCE_HOLDING_ID);
        // Matches another setting (the edited one excluded) with the same target share, same
        // target source and this exact start date.
        if (localMoSet.hasObjects(ShareBackfillSettingType.INSTANCE, new AndFilter(new MoFieldFilter(ShareBackfillSettingType.TARGET_SHARE_ID, targetShareId),
                new MoFieldFilter(ShareBackfillSettingType.TARGET_SOURCE_HOLDING_ID, targetSourceId), new ExcludeMoFilter(selectedSettingMo),
                new MoFieldFilter(ShareBackfillSettingType.START_DATE, newDate)))) {
            return UndecoratedDialog.returnError(ATRResource.getString("backfill.start.date.exists"));
        }

        // Writing happens only after every check passes, so a rejected ok leaves the setting
        // unchanged.
        updateLocalMoSet(selectedShareMo, selectedSourceMo, newDate);
        return UndecoratedDialog.returnSuccess();
    }

    /**
     * Updates go through the set by key; the start date, backfill share and backfill source are
     * written in three separate updates.
     */
    private void updateLocalMoSet(final ManagedObject selectedShareMo, final ManagedObject selectedSourceMo, final Date newDate) {
        final Key key = selectedSettingMo.getKey();
        localMoSet.update(key, ShareBackfillSettingType.START_DATE, newDate);
        // The share's PORTF_SHARE_ID is stored as the backfill share link, matching the field the
        // share combo is built on.
        localMoSet.update(key, ShareBackfillSettingType.BACKFILL_SHARE_ID, selectedShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID));
        localMoSet.update(key, ShareBackfillSettingType.BACKFILL_SOURCE_HOLDING_ID, selectedSourceMo.get(TSourceHoldingType.ID));
    }

    /**
     * Falls back to the share's own initial NAV date when there is no main source holding for the
     * setting's target source.
     */
    private Date computeTargetShareInitialNavDate() {
        final Integer targetSourceId = selectedSettingMo.get(ShareBackfillSettingType.TARGET_SOURCE_HOLDING_ID);
        final ManagedObject targetSourceHoldingMo = ShareSourceHoldingType.getMainSourceHoldingMo(targetSourceId,
                targetShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID), localMoSet);
        Date targetShareInitialNavDate = targetShareMo.get(PortfolioShareClassType.PSH_INITIAL_NAV_DATE);
        if (targetSourceHoldingMo != null) {
            targetShareInitialNavDate = targetSourceHoldingMo.get(ShareSourceHoldingType.START_DATE);
        }
        return targetShareInitialNavDate;
    }

    /**
     * The targetShareMo parameter hides the field of the same name, so the share named in the
     * message is whichever share the caller passes.
     */
    private UndecoratedDialog.ReturnDialog raiseError(final LinkField linkField, final String messageKey, final Date date, final ManagedObject targetShareMo) {
        // SOURCE_NAME is taken from the setting's link field passed in, shown with the source
        // holding type's stringifier.
        final MoStringifier sourceStringifier = new MoLinkStringifier(linkField, TypeStringifiers.getStringifier(TSourceHoldingType.INSTANCE));
        // The casts give Message.set the Serializable it takes for the code and name values read
        // from the share.
        return UndecoratedDialog.returnError(Message.error(messageKey)
                .set("SOURCE_NAME", sourceStringifier.toString(selectedSettingMo, localMoSet))
                .set("DATE", date).set("SHARE_CODE", (Serializable) targetShareMo.get(PortfolioShareClassType.PSH_CODE))
                .set("SHARE_NAME", (Serializable) targetShareMo.get(PortfolioShareClassType.NAME))
                .format(messageParamStringifier));
    }

    /**
     * In edit mode nothing is rolled back here; ok is the only method that changes the setting.
     */
    @Override
    public void cancel() {
        // In creation mode the setting was added before the dialog opened, so cancelling removes
        // it from the local set.
        if (!isEdition) {
            localMoSet.delete(selectedSettingMo.getKey());
        }
    }

    /**
     * Build order matters: the new selection handler must exist before the combos that take it,
     * and listeners must be added before the initial selections so those selections refresh and
     * reset the dependent combos.
     */
    @Override
    public JPanel createDialogPanel() {
        // Each factory below captures this handler, so the fresh instance must be set before any
        // combo is created.
        this.localSelectionHandler = new MoSelectionHandler();

        final JMoFilterableCombo shareCombo = createShareCombo();
        final JMoFilterableCombo portfolioCombo = createPortfolioCombo();
        final JMoComboBox sourceCombo = createBackfillSourceCombo();

        // Stored in the field so ok can read the chosen date.
        startDateComboBox = createStartDateComboBox();

        final JPanel panel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(PortfolioType.INSTANCE), portfolioCombo).newRow()
                .add(descriptionHandler.getName(PortfolioShareClassType.INSTANCE), shareCombo).newRow()
                .add(descriptionHandler.getName(TSourceHoldingType.INSTANCE), sourceCombo).newRow()
                .add(descriptionHandler.getName(ShareBackfillSettingType.START_DATE), startDateComboBox).getFilledPanel();

        JComponentUtils.resizeComponent(portfolioCombo, new Dimension(400, 20));
        JComponentUtils.resizeComponent(shareCombo, new Dimension(200, 20));

        // Selecting a portfolio re-runs the share filter, which reads the last selected portfolio
        // from this handler.
        localSelectionHandler.addListener(PortfolioType.INSTANCE, (MoSingleSelectionListener) portfMo -> shareCombo.refresh());
        // Any share change empties both the recorded and displayed source, so ok cannot pair a new
        // share with a source picked for the old one.
        localSelectionHandler.addListener(PortfolioShareClassType.INSTANCE, (MoSingleSelectionListener) shareMo -> {
            // resetting source on share change
            localSelectionHandler.clearSelection(TSourceHoldingType.INSTANCE);
            sourceCombo.clearSelection();
            sourceCombo.refresh();
        });

        // Puts the setting itself into the handler before the combos are prefilled.
        localSelectionHandler.forceSelect(selectedSettingMo);
        // Runs after the listeners are registered, so the prefilled portfolio refreshes the share
        // list.
        intialiseSelections(shareCombo, portfolioCombo, sourceCombo);

        return panel;
    }

    /**
     * Each pick is set on the combo and also recorded in the handler, because ok reads the
     * handler, not the combos.
     */
    private void intialiseSelections(final JMoFilterableCombo shareCombo, final JMoFilterableCombo portfolioCombo, final JMoComboBox sourceCombo) {
        // Edit mode resolves portfolio, share and source from the setting's backfill links; the
        // portfolio is found through the backfill share.
        if (isEdition) {
            final ManagedObject backfillShareMo = MoLinkUtils.findTargetMo(selectedSettingMo, ShareBackfillSettingType.BACKFILL_SHARE_ID, localMoSet);
            final ManagedObject backfillSourceMo = MoLinkUtils.findTargetMo(selectedSettingMo, ShareBackfillSettingType.BACKFILL_SOURCE_HOLDING_ID, localMoSet);
            final ManagedObject backfillPortfMo = MoLinkUtils.findTargetMo(backfillShareMo, PortfolioShareClassType.PORTF_ID, localMoSet);

            // The portfolio goes first so the share list is filtered by it before the share is
            // set.
            portfolioCombo.setSelectedItem(backfillPortfMo);
            localSelectionHandler.select(backfillPortfMo);

            // Selecting the share fires the listener that clears the source, which is why the
            // source is set only after this.
            shareCombo.setSelectedItem(backfillShareMo);
            localSelectionHandler.select(backfillShareMo);

            // Set last so the source clear triggered by the share selection does not wipe it.
            sourceCombo.setSelectedItem(backfillSourceMo);
            localSelectionHandler.select(backfillSourceMo);

            // The date is prefilled only in edit mode; in creation mode the date combo starts
            // empty.
            startDateComboBox.setDate(selectedSettingMo.get(ShareBackfillSettingType.START_DATE));
        } else {
            // Creation mode only preselects the target's portfolio, so the share list starts
            // limited to that portfolio.
            portfolioCombo.setSelectedItem(targetPortfMo);
            localSelectionHandler.select(targetPortfMo);
        }
    }

    /**
     * The title follows the mode flag set by the factory used.
     */
    @Override
    public String getTitle() {
        if (isEdition) {
            return ATRResource.getString("backfill.edit.setting");
        }
        return ATRResource.getString("backfill.add.setting");
    }

    /**
     * The combo edits PORTF_SHARE_ID and lists shares that pass the filter below.
     */
    private JMoFilterableCombo createShareCombo() {
        final JMoEditorFactory editorFactory = new JMoEditorFactory(localMoSet, localSelectionHandler, descriptionHandler, false);

        // The filter is evaluated against the current handler state each time the combo refreshes.
        final MoFilter portfolioFilter = (MoFilter) shareMo -> {

            // excludes the target share
            if (shareMo.getKey().equals(targetShareMo.getKey())) {
                return false;
            }

            // Shares without an initial NAV date are hidden because ok requires one.
            if (shareMo.get(PortfolioShareClassType.PSH_INITIAL_NAV_DATE) == null) {
                return false;
            }

            // With no portfolio picked, every remaining share is offered.
            final ManagedObject portfMo = localSelectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
            if (portfMo == null) {
                return true;
            }
            // A share is kept only when its portfolio link equals the selected portfolio's id.
            final Integer portfId = portfMo.get(PortfolioType.ID);
            return portfId.equals(shareMo.get(PortfolioShareClassType.PORTF_ID));
        };

        // The name lets the combo be looked up by name.
        return editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(PortfolioShareClassType.PORTF_SHARE_ID)
                .withMoFilter(portfolioFilter)
                .withName("shareCombo"));
    }

    /**
     * Same shared handler as the other pickers, so picking a portfolio here is seen by the share
     * filter.
     */
    private JMoFilterableCombo createPortfolioCombo() {
        final JMoEditorFactory portfFactory = new JMoEditorFactory(localMoSet, localSelectionHandler, descriptionHandler, false);
        // Orders portfolios with the target share's portfolio (or a null entry) sorted to the
        // front.
        return PortfolioComboBoxBuilder.init(portfFactory).withComparableProvider((portfMo, moSet, handler) -> new MoComparable(portfMo, (portfMo1, portfMo2) -> {
            // If the first item is null or the target portfolio it sorts first, e.g. comparing the
            // target with any other portfolio returns -1.
            if (portfMo1 == null || portfMo1.getKey().equals(targetPortfMo.getKey())) {
                return -1;
            }
            // Reached only when the first item is neither null nor the target, so the target in
            // second place sorts after it.
            if (portfMo2 == null || portfMo2.getKey().equals(targetPortfMo.getKey())) {
                return 1;
            }
            // All other portfolio pairs fall back to the general comparison.
            return Utils.compare(portfMo1, portfMo2);
        })).get();
    }

    /**
     * Lists every source holding with no filter; the share listener keeps the pick in step with
     * the share.
     */
    private JMoComboBox createBackfillSourceCombo() {
        final JMoEditorFactory editorFactory = new JMoEditorFactory(localMoSet, localSelectionHandler, descriptionHandler, false);
        // SelectionChange.Default records each pick in the shared handler, which is where ok looks
        // for the last selected source.
        return editorFactory.getSelectionComboBox(TSourceHoldingType.ID, MoFilter.ALL, false, new SelectionChange.Default(TSourceHoldingType.INSTANCE, localSelectionHandler));
    }

    /**
     * Uses the local set's locale for date display; the name lets the date combo be found by name.
     */
    private GUIDateComboBox createStartDateComboBox() {
        final GUIDateComboBox startDateCombo = new GUIDateComboBox(localMoSet.getCurrentLocale());
        startDateCombo.setName("startDateCombo");
        return startDateCombo;
    }
}
