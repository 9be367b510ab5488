/*
 * Builds the dialog body for creating or editing a portfolio composition. It shows begin and end
 * date pickers above two tabs that choose the in and out disclosures. A null selected composition
 * means creation mode, which changes how the disclosure providers are built. commit validates the
 * dates and, for a GIPS composite, the disclosures and their status messages and the functor's own
 * check. It then has the functor create or update the compositions and writes the disclosure ids
 * onto the returned keys. When several portfolios are selected, each extra portfolio gets its own
 * copy of the chosen disclosures.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.panel;

import com.brabetor.attrib.client.panels.portfolio.compositions.DataLockingContext;
import com.brabetor.attrib.client.panels.portfolio.compositions.DisclosurePanel;
import com.brabetor.attrib.client.panels.portfolio.compositions.DisclosureUtils;
import com.brabetor.attrib.client.panels.portfolio.compositions.actions.PtfHierarchyCompositionDatesValidator;
import com.brabetor.attrib.client.panels.portfolio.compositions.functor.ApplyPortfolioCompoFunctor;
import com.brabetor.attrib.client.panels.portfolio.compositions.functor.CreationDisclosureProvider;
import com.brabetor.attrib.client.panels.portfolio.compositions.functor.EditionDisclosureProvider;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.nextid.NextIdUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.calendar.DateComponent;
import com.brabetor.gui.calendar.GUIMonthComboBox;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.metamodel.gips.DisclosureLgType;
import com.brabetor.metamodel.gips.DisclosureType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.TReasonTypeType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class EditPortfolioCompoPanel extends AbstractJMoPanel
{
    /**
     * Null selects creation mode; otherwise the dates are prefilled from it and the disclosure
     * tabs edit its reasons.
     */
    private final ManagedObject selectedPtfCompoMo;
    private final boolean allowedBeginDateEdition;
    private final MoSet mainMoSet;
    private final ApplyPortfolioCompoFunctor applyPortfolioCompoFunctor;
    /**
     * Taken from the functor; keys the GIPS check, the composite lookup, the creation disclosure
     * provider and disclosure validation.
     */
    private final Integer parentPtfId;
    private final MoAccess moAccess;
    /**
     * Day-level combos for ordinary composites and month-level combos for GIPS composites, chosen
     * in createDatesComboBoxes.
     */
    private DateComponent beginDateCombo;
    private DateComponent endDateCombo;
    private DisclosurePanel inDisclosurePanel;
    private DisclosurePanel outDisclosurePanel;
    private final PtfHierarchyCompositionDatesValidator ptfCompositionDatesValidator;
    /**
     * Object types whose status messages commit checks after a disclosure has been edited.
     */
    private static final ObjectType[] DISCLOSURE_OBJECT_TYPES = new ObjectType[]{DisclosureType.INSTANCE, DisclosureLgType.INSTANCE};
    private final MoSetStatusHandler statusProvider;
    private JTabbedPane tabbedPane;
    /**
     * Tab index of the out disclosure; it is 1 because createDisclosurePanel adds the in tab
     * first.
     */
    private static final int REASON_OUT_INDEX = 1;
    /**
     * Chooses the month pickers and turns on the disclosure, status and functor checks in commit.
     */
    private final boolean isGipsComposite;

    public EditPortfolioCompoPanel(
        ManagedObject selectedPtfCompoMo,
        boolean allowedBeginDateEdition,
        MoSet mainMoSet,
        ApplyPortfolioCompoFunctor applyPortfolioCompoFunctor,
        DataLockingContext dataLockingContext,
        MoFilter ptfCompoValidatorFilter,
        MoAccess moAccess
    ) {
        this.selectedPtfCompoMo = selectedPtfCompoMo;
        this.allowedBeginDateEdition = allowedBeginDateEdition;
        this.mainMoSet = mainMoSet;
        this.applyPortfolioCompoFunctor = applyPortfolioCompoFunctor;
        this.parentPtfId = applyPortfolioCompoFunctor.getParentPtfId();
        this.moAccess = moAccess;

        // Computed before createLayout because createDatesComboBoxes reads it to pick the picker
        // type.
        this.isGipsComposite = PtfCompositionPanelUtils.isGipsComposite(parentPtfId, mainMoSet);
        this.ptfCompositionDatesValidator = new PtfHierarchyCompositionDatesValidator(
            applyPortfolioCompoFunctor.getSelectedPtfIds(),
            allowedBeginDateEdition,
            ptfCompoValidatorFilter,
            dataLockingContext,
            isGipsComposite,
            mainMoSet);
        // The validator gets a firm id only when the parent is a GIPS composite and its composite
        // object exists; otherwise no firm id is set.
        if (isGipsComposite) {
            ManagedObject gipsCompositeMo = mainMoSet.getMo(
                KeyBuilder.createSingle(GipsCompositeType.INSTANCE, parentPtfId));
            if (gipsCompositeMo != null) {
                ptfCompositionDatesValidator.setFirmId(gipsCompositeMo.get(GipsCompositeType.FIRM_ID));
            }
        }
        // statusProvider is assigned only after layout; this is fine because only commit reads it.
        createLayout();

        this.statusProvider = new MoSetStatusHandler(mainMoSet, DISCLOSURE_OBJECT_TYPES, true, moAccess.getDescriptionHandler());
    }

    protected void createLayout()
    {
        createDatesComboBoxes();
        // Dates are prefilled only in edit mode; in creation mode both pickers start empty.
        if (this.selectedPtfCompoMo != null)
            setDates(selectedPtfCompoMo.get(PortfolioHierarchyCompositionType.BEGIN_DATE),
                selectedPtfCompoMo.get(PortfolioHierarchyCompositionType.END_DATE));
        JPanel panel = GUIGridPanelBuilder.init()
            .add(new JLabel(ATRResource.getString("begin_date")), new Insets(10, 10, 5, 5))
            .add(this.beginDateCombo, new Insets(10, 5, 5, 5)).newRow()
            .add(new JLabel(ATRResource.getString("endDate")), new Insets(5, 10, 8, 5))
            .add(this.endDateCombo, new Insets(5, 5, 8, 5))
            .getFilledPanel();

        setBorder(BorderFactory.createTitledBorder(ATRResource.getString("classification.check.Dates")));
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
        add(createDisclosurePanel(), BorderLayout.CENTER);
    }

    private void createDatesComboBoxes() {
        if (!isGipsComposite) {
            this.beginDateCombo = new GUIDateComboBox(mainMoSet.getCurrentLocale());
            this.endDateCombo = new GUIDateComboBox(mainMoSet.getCurrentLocale());
        } else {
            this.beginDateCombo = new GUIMonthComboBox(mainMoSet.getCurrentLocale());
            this.endDateCombo = new GUIMonthComboBox(mainMoSet.getCurrentLocale());
        }
        beginDateCombo.setName("beginDate");
        // The begin date stays read-only unless the caller allowed editing it; the end date is
        // always editable.
        beginDateCombo.setEnabled(allowedBeginDateEdition);
        endDateCombo.setName("endDate");
        // The listener is attached before the tab pane exists, so an event fired by setDates
        // during layout finds tabbedPane still null and is skipped. Afterwards, clearing the end
        // date disables the out tab.
        endDateCombo.addActionListener(e -> {
            if (tabbedPane == null)
                return;
            tabbedPane.setEnabledAt(REASON_OUT_INDEX, endDateCombo.getDate() != null);
        });
    }

    /**
     * Data is read in the constructor, so there is nothing to load here.
     */
    @Override
    protected void loadData() {

    }

    /**
     * Always reports no change, so callers cannot rely on it to detect edits.
     */
    public boolean isModified() {
        return false;
    }

    /**
     * Checks run in order and stop at the first failure, which shows its own dialog and returns
     * false with nothing written. For non-GIPS composites, only the date check applies.
     */
    public boolean commit() {
        boolean datesAreValid = datesAreValid();
        if (!datesAreValid)
            return false;
        if (isGipsComposite) {
            if (!isDisclosureInValid())
                return false;
        if (!isDisclosureOutValid(getEndDate()))
                return false;
        // Status messages are refreshed only when a disclosure tab was edited for a date that is
        // set, e.g. an edited out tab with no end date skips the check.
        if ((getBeginDate() != null && inDisclosurePanel.isModified()) || (getEndDate() != null && outDisclosurePanel.isModified())) {
            statusProvider.refresh();
            if (statusProvider.hasMessages()) {
                JMoStatusTableDialog.init(mainMoSet,
                        statusProvider.getReportMessages(),
                        moAccess.getDescriptionHandler(),
                        this)
                    .get()
                    .showDialog();
                return false;
            }
        }
        // The functor's own check runs only inside the GIPS branch; other composites go straight
        // to processing.
        if (!applyPortfolioCompoFunctor.check(getBeginDate(), getEndDate())) {
            MessageDialog.showMessageDialog(this, applyPortfolioCompoFunctor.getErrorMessage());
                return false;
            }
        }

        Integer disclosureInId = inDisclosurePanel.getDisclosureId();
        Integer disclosureOutId = outDisclosurePanel.getDisclosureId();
        // With no end date, any out disclosure picked earlier is dropped, so an open-ended
        // composition never stores an out reason.
        if (endDateCombo.getDate() == null)
            disclosureOutId = null;
        // The returned keys are matched by position to the selected portfolios; the
        // single-portfolio branch reads index 0, so at least one key is expected.
        List<Key> compoKeys = applyPortfolioCompoFunctor.process(getBeginDate(), getEndDate());
        MoList selectedPtfMos = applyPortfolioCompoFunctor.getSelectedPtfMos();
        // Example: with 3 selected portfolios, the first composition keeps the chosen ids and the
        // other two each get fresh copies of those disclosures.
        if (selectedPtfMos.size() > 1) {
            createDisclosuresAndUpdateCompos(
                disclosureInId,
                disclosureOutId,
                selectedPtfMos,
                compoKeys
            );
        } else {
            Key compoKey = compoKeys.get(0);
            mainMoSet.update(compoKey,
                PortfolioHierarchyCompositionType.DISCLOSURE_IN,
                disclosureInId
            );
            mainMoSet.update(compoKey,
                PortfolioHierarchyCompositionType.DISCLOSURE_OUT,
                disclosureOutId
            );
        }
        return datesAreValid;
    }

    private void createDisclosuresAndUpdateCompos(Integer disclosureInId,
                                                  Integer disclosureOutId,
                                                  List<ManagedObject> selectedPtfMos,
                                                  List<Key> compoKeys) {
        // Reserves two disclosure ids per selected portfolio, enough for an in and an out copy for
        // each.
        NextIdProvider nextIdProvider = NextIdUtils.getNextIdProvider(selectedPtfMos.size() * 2,
            DisclosureType.INSTANCE,
            moAccess);
        List<KeyPair<Integer, Integer>> keyPairs = new ArrayList<>();
        // The first pair keeps the ids picked in the tabs; every later pair holds copies, so no
        // two compositions share a disclosure object.
        keyPairs.add(new KeyPair<>(disclosureInId, disclosureOutId));

        // Runs once fewer than the number of portfolios; a null original id leaves that side of
        // the pair null instead of copying.
        for (int i = 0; i < selectedPtfMos.size() - 1; i++) {
            Integer newDisclosureInId = null;
            if (disclosureInId != null)
                newDisclosureInId = createDisclosure(disclosureInId, nextIdProvider);
            Integer newDisclosureOutId = null;
            if (disclosureOutId != null)
                newDisclosureOutId = createDisclosure(disclosureOutId, nextIdProvider);
            keyPairs.add(new KeyPair<>(newDisclosureInId, newDisclosureOutId));
        }
        // Assumes no more keys than pairs; keyPairs.get(i) fails if process returned more keys
        // than selected portfolios.
        for (int i = 0; i < compoKeys.size(); i++) {
            mainMoSet.update(compoKeys.get(i),
                PortfolioHierarchyCompositionType.DISCLOSURE_IN,
                keyPairs.get(i).getFirst()
            );
            mainMoSet.update(compoKeys.get(i),
                PortfolioHierarchyCompositionType.DISCLOSURE_OUT,
                keyPairs.get(i).getSecond()
            );
        }
    }

    /**
     * Copies the disclosure type and every language row of an existing disclosure under a new id
     * and returns that id; the source disclosure must exist, since its type is read without a null
     * check.
     */
    private Integer createDisclosure(Integer disclosureId, NextIdProvider nextIdProvider) {
        ManagedObject disclosureMo = mainMoSet.findMo(KeyBuilder.createSingle(DisclosureType.INSTANCE, disclosureId));
        List<ManagedObject> disclosureLgMos = mainMoSet.getAll(DisclosureLgType.INSTANCE,
            new MoFieldFilter(DisclosureLgType.DISCLOSURE_ID, disclosureId));
        // The id comes from the provider reserved in createDisclosuresAndUpdateCompos, so ids stay
        // distinct across all copies in one commit.
        Integer newDisclosureId = nextIdProvider.nextId();
        Key key = KeyBuilder.createSingle(DisclosureType.INSTANCE, newDisclosureId);
        mainMoSet.create(key);
        mainMoSet.update(key, DisclosureType.DISCLOSURE_TYPE_ID, disclosureMo.get(DisclosureType.DISCLOSURE_TYPE_ID));
        createDisclosureLgs(newDisclosureId, disclosureLgMos);
        return newDisclosureId;
    }

    /**
     * Each language row is recreated under the new disclosure id with the same ISO code, plain and
     * HTML texts, and user fields; an empty list creates none.
     */
    private void createDisclosureLgs(Integer disclosureId, List<ManagedObject> disclosureLgMos) {

        for (ManagedObject disclosureLgMo: disclosureLgMos) {
            String isoCode = disclosureLgMo.get(DisclosureLgType.LANGUAGE_ISO_CODE);
            Key lgKey = KeyBuilder.init(DisclosureLgType.INSTANCE)
                .set(DisclosureLgType.DISCLOSURE_ID, disclosureId)
                .set(DisclosureLgType.LANGUAGE_ISO_CODE, isoCode)
                .getKey();
            mainMoSet.create(lgKey);
            mainMoSet.update(lgKey,
                DisclosureLgType.DISCLOSURE,
                disclosureLgMo.get(DisclosureLgType.DISCLOSURE)
            );
            mainMoSet.update(lgKey,
                DisclosureLgType.HTML_DISCLOSURE,
                disclosureLgMo.get(DisclosureLgType.HTML_DISCLOSURE)
            );
            mainMoSet.update(lgKey,
                DisclosureLgType.TECH_USER,
                disclosureLgMo.get(DisclosureLgType.TECH_USER)
            );
            mainMoSet.update(lgKey,
                DisclosureLgType.TECH_USER_MODIF,
                disclosureLgMo.get(DisclosureLgType.TECH_USER_MODIF)
            );
        }
    }

    /**
     * In is added before out, which keeps the out tab at REASON_OUT_INDEX.
     */
    private JTabbedPane createDisclosurePanel()
    {
        createDisclosureInPanel();
        createDisclosureOutPanel();

        tabbedPane = GuiTabbedPanelBuilder.initHorizontal()
            .add(moAccess.getDescriptionHandler().getName(PortfolioHierarchyCompositionType.DISCLOSURE_IN),
                inDisclosurePanel)
            .add(moAccess.getDescriptionHandler().getName(PortfolioHierarchyCompositionType.DISCLOSURE_OUT),
                outDisclosurePanel)
            .getPanel();

        tabbedPane.setName("tabbedPane");
        tabbedPane.setPreferredSize(new Dimension(700, 400));
        // The out tab's starting state matches the end date prefilled by setDates, and the end
        // date listener keeps it in step afterwards.
        tabbedPane.setEnabledAt(REASON_OUT_INDEX, endDateCombo.getDate() != null);
        return tabbedPane;
    }

    private void createDisclosureInPanel() {
        // Creation mode builds disclosures from the parent portfolio; edit mode reads the in
        // reason from the selected composition.
        if (isCreationMode()) {
            DisclosurePanel.DisclosureProvider disclosureProvider = new CreationDisclosureProvider(parentPtfId, mainMoSet, moAccess);
            inDisclosurePanel = new DisclosurePanel(disclosureProvider, TReasonTypeType.MO_REASON_IN, moAccess, mainMoSet);
            inDisclosurePanel.setComponentsName("");
        } else {
            EditionDisclosureProvider editionDisclosureProvider = new EditionDisclosureProvider(TReasonTypeType.MO_REASON_IN, selectedPtfCompoMo, moAccess, mainMoSet);
            inDisclosurePanel = new DisclosurePanel(editionDisclosureProvider, TReasonTypeType.MO_REASON_IN, moAccess, mainMoSet);
            inDisclosurePanel.setComponentsName("");
        }
        inDisclosurePanel.setName("inDisclosurePanel");
    }

    private void createDisclosureOutPanel() {
        // Same split as the in panel, but for the out reason.
        if (isCreationMode()) {
            CreationDisclosureProvider creationDisclosureProvider = new CreationDisclosureProvider(parentPtfId, mainMoSet, moAccess);
            outDisclosurePanel = new DisclosurePanel(creationDisclosureProvider, TReasonTypeType.MO_REASON_OUT, moAccess, mainMoSet);
            outDisclosurePanel.setComponentsName("");
        } else {
            EditionDisclosureProvider editionDisclosureProvider = new EditionDisclosureProvider(TReasonTypeType.MO_REASON_OUT, selectedPtfCompoMo, moAccess, mainMoSet);
            outDisclosurePanel = new DisclosurePanel(editionDisclosureProvider, TReasonTypeType.MO_REASON_OUT, moAccess, mainMoSet);
            outDisclosurePanel.setComponentsName("");
        }
        outDisclosurePanel.setName("outDisclosurePanel");
    }

    private boolean isCreationMode() {
        return selectedPtfCompoMo == null;
    }

    private void setDates(Date beginDate, Date endDate) {
        beginDateCombo.setDate(beginDate);
        endDateCombo.setDate(endDate);
    }

    private Date getEndDate() {
        return endDateCombo.getDate();
    }

    private Date getBeginDate() {
        return beginDateCombo.getDate();
    }

    /**
     * Delegates to the validator set up in the constructor and shows its error message on failure.
     */
    private boolean datesAreValid() {
        Date beginDate = getBeginDate();
        Date endDate = getEndDate();

        if (!ptfCompositionDatesValidator.isValid(beginDate, endDate)) {
            MessageDialog.showMessageDialog(this, ptfCompositionDatesValidator.getErrorMessage());
            return false;
        }
        return true;
    }

    /**
     * The in disclosure is required only when the MoSet marks the in reason as mandatory;
     * otherwise any choice, including none, passes.
     */
    private boolean isDisclosureInValid() {
        if (DisclosureUtils.isReasonInMandatory(mainMoSet))
            return DisclosureUtils.isDisclosureValid(
                inDisclosurePanel.getDisclosureId(),
                parentPtfId,
                "msg.disclosures.noInDisclosure",
                mainMoSet,
                this
            );
        return true;
    }

    /**
     * An out disclosure is demanded only when an end date is set; an open-ended composition passes
     * without one.
     */
    private boolean isDisclosureOutValid(Date associatedDate) {
        if (associatedDate == null)
            return true;
        return DisclosureUtils.isDisclosureValid(
            outDisclosurePanel.getDisclosureId(),
            parentPtfId,
            "msg.disclosures.noOutDisclosure",
            mainMoSet,
            this
        );
    }
}
