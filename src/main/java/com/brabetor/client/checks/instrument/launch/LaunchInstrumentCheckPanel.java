/*
 * Lets the user pick a check date and a set of instrument-check templates, then launches one
 * data-check treatment per selected template. The constructor loads templates and folders into one
 * MoSet before building the layout, because the date combo and template tree are built from that
 * set. The tree builder is handed a SelectTemplatesCheckFunctor, and commit later reads the
 * selected template ids from it. On commit the inputs are validated, a treatment sequence is
 * written as XML, and that XML is passed with the user id to the process wrapper.
 */
package com.brabetor.client.checks.instrument.launch;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.access.ProcessWrapperImpl;
import com.brabetor.client.checks.instrument.InstrumentCheckTemplateTreePanelBuilder;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateType;
import com.brabetor.metamodel.misc.FolderLgType;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.treatments.SequenceBuilder;
import com.brabetor.treatments.SequenceXmlWriter;
import com.brabetor.treatments.SequencialTreatments;
import com.brabetor.treatments.repository.checks.instrument.InstrumentCheckRootTreatmentType;
import com.brabetor.treatments.repository.checks.instrument.InstrumentCheckTreatmentType;

import java.awt.BorderLayout;
import java.util.Set;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class LaunchInstrumentCheckPanel extends AbstractJMoPanel {
    /**
     * Stays null until createLayout runs, so the selection checks below rely on the layout already
     * being built.
     */
    private SelectTemplatesCheckFunctor selectTemplatesCheckFunctor = null;
    private final MoAccess moAccess;
    private MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private final boolean isRightReadOnly;
    private GUIDateComboBox dateCombo;


    public LaunchInstrumentCheckPanel(MoAccess moAccess, ManagedObject launchFiaDataControl) {
        super();
        this.moAccess = moAccess;
        this.selectionHandler = new MoSelectionHandler();
        this.descriptionHandler = moAccess.getDescriptionHandler();
        // Evaluated once, against the launch control object rather than the templates, and passed
        // on to the tree builder.
        this.isRightReadOnly = moAccess.isRightReadOnly(launchFiaDataControl);
        loadData();
        createLayout();
    }

    @Override
    protected void loadData() {
        // The three queries go in one runQueries call: every check template, folders with TYPE_ID
        // 3, and folder language rows restricted the same way and matched on equal IDs.
        MoSetBuilder moSetBuilder = MoSetBuilder.init(moAccess.getLocale()).addAll(moAccess.runQueries(
                        moAccess.startQuery(InstrumentCheckTemplateType.INSTANCE).selectAll(),
                        moAccess.startQuery(FolderType.INSTANCE, Constraints.equal(FolderType.TYPE_ID, 3)).selectAll(),
                        moAccess.startQuery(FolderLgType.INSTANCE, Constraints.and(Constraints.equal(FolderType.TYPE_ID, 3), Constraints.equal(FolderType.ID, FolderLgType.ID))).selectAll()));

        this.moSet = moSetBuilder.getMoSet();
    }

    @Override
    protected void createLayout() {
        setLayout(new BorderLayout());
        JPanel checkDatePanel = createCheckDatePanel();
        // The functor is built from the same moSet as the tree so that template ids picked in the
        // tree resolve against the loaded templates.
        selectTemplatesCheckFunctor = new SelectTemplatesCheckFunctor(moSet);
        JPanel checkTemplatesPanel = new InstrumentCheckTemplateTreePanelBuilder(moAccess, moSet, selectionHandler, descriptionHandler,
                isRightReadOnly).withSelectTemplateFunctor(selectTemplatesCheckFunctor).withTemplateShortcut().withRootIcon().getTreePanel();

        add(checkDatePanel, BorderLayout.NORTH);
        add(checkTemplatesPanel, BorderLayout.CENTER);
    }

    public HelpContextIDProvider getHelpIDProvider() {
        return new ScreenBasedHelpContext(HelpModule.INSTRUMENT_DATA_CHECKS.getModuleName());
    }

    private @NotNull JPanel createCheckDatePanel() {
        dateCombo = new GUIDateComboBox(moSet.getCurrentLocale());
        dateCombo.setName("checkDate");
        JPanel localDatePanel = GUIGridPanelBuilder.init()
                .add(ATRResource.getString("Date"), dateCombo).getFilledPanel();
        localDatePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("checks.data.date")));
        return localDatePanel;
    }

    @Override
    public boolean isModified() {
        // Always false, so this panel never reports pending changes; its only effect happens in
        // commit.
        return false;
    }

    @Override
    public boolean commit() {
        // Validation failures show their own message and return false before anything is launched.
        if (!checkDataReady()) {
            return false;
        }
        try {
            launchTreatments();
            return true;
        } catch (Exception e) {
            ExceptionDialog.showException(e);
            return false;
        }
    }

    void launchTreatments() throws Exception {
        String sequenceXML = createAndLaunchSequence();
        ProcessWrapperImpl.getInstance().launchTreatments(sequenceXML, moAccess.getUserId());
    }


    /**
     * Only builds and serialises the sequence; the actual launch happens in launchTreatments. The
     * sequence accepts warnings, and selecting templates 4 and 7 with date D yields two
     * treatments, (D, 4) and (D, 7), in the set's iteration order.
     */
    String createAndLaunchSequence() throws Exception {
        ManagedObject rootMoBuilder = ManagedObjectBuilder.init(InstrumentCheckRootTreatmentType.INSTANCE).getMo();
        SequencialTreatments sequencialTreatments = SequenceBuilder.init("launch instruments data checks", rootMoBuilder).allowsWarning();
        createDataChecksTreatmentMo().forEach(sequencialTreatments::addTreatment);

        return SequenceXmlWriter.writeXML(sequencialTreatments.get());
    }

    private Stream<ManagedObject> createDataChecksTreatmentMo() {
        // The guards are repeated here, so a call made without commit's validation yields an empty
        // stream and a sequence holding only the root.
        if (checkDate() && checkTemplatesAreSelected()) {
            Set<Integer> selectedTemplateIds = selectTemplatesCheckFunctor.getSelectedTemplateIds();
            // The date is read from the combo for each template, so every treatment carries the
            // date shown when the sequence is built.
            return selectedTemplateIds.stream().map(templateId -> InstrumentCheckTreatmentType.createTreatmentMo(dateCombo.getDate(), templateId));
        }
        return Stream.empty();
    }

    private boolean checkDataReady() {
        // The date is checked first, so when both inputs are missing only the empty-date message
        // appears.
        if (!checkDate()) {
            MessageDialog.showMessageDialog(this, Message.error(ATRResource.getString("message.date_empty")));
            return false;
        } else if (!checkTemplatesAreSelected()) {
            MessageDialog.showMessageDialog(this, Message.error(ATRResource.getString("checks.data.templates.empty")));
            return false;
        }
        return true;
    }

    private boolean checkTemplatesAreSelected() {
        return !selectTemplatesCheckFunctor.getSelectedTemplateIds().isEmpty();
    }

    private boolean checkDate() {
        return dateCombo.getDate() != null;
    }
}
