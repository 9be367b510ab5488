/*
 * Shows a two-pane Swing editor for mail template objects: a sortable name list with new and
 * delete buttons on the left, and a form of the selected template's name, subject, plain content,
 * HTML flag and HTML content on the right. Every template is loaded by one select-all query into a
 * single MoSet, which the table, editors, buttons and status checker all share. The shared
 * selection handler links the pieces, so picking a row fills the form. The HTML text area is
 * enabled only while the selected template's IS_HTML value is true, tracked both on flag edits and
 * on selection changes. Commit refreshes validation and either shows the problems or applies every
 * change in the set.
 */
package com.brabetor.attrib.client.panels.reporting.mail;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ConfirmationDeletion;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.DeleteMoFunctor;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.field.JMoTextArea;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.panel.utils.CheckAndDeleteMoFunctor;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryMailTemplateType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

public class MailTemplatePanel extends AbstractJMoPanel {

    /**
     * Supplies the locale, queries, description handler and the applyChanges call used by commit.
     */
    private final MoAccess moAccess;

    /**
     * Shared by the table, the editors and the buttons, so selecting a row drives what the form
     * and delete button act on.
     */
    private final MoSelectionHandler selectionHandler;

    /**
     * Passed to the editor factory and the new-template action.
     */
    private final boolean isRightReadOnly;

    /**
     * Assigned by loadData, so it is not final; it holds both the loaded templates and all unsaved
     * edits.
     */
    private MoSet moSet;

    /**
     * Checks only RepDeliveryMailTemplateType objects of the set loaded in the constructor, and is
     * refreshed on each commit.
     */
    private final MoSetStatusHandler statusProvider;

    public final static String MAIL_TEMPLATE_CHARACTERISTICS_PANEL = "MailTemplateCharacteristicsPanel";

    private final static String MAIL_TEMPLATE_LIST_PANEL = "MailTemplateListPanel";

    /**
     * Built in createLayout before both sub-panels, which take their editors and buttons from it.
     */
    private JMoEditorFactory editorFactory;

    /**
     * Assigned while the form is built, so the listeners and enableHTMLTable can only run after
     * createLayout.
     */
    private JMoTextArea htmlTextArea;

    public MailTemplatePanel(MoAccess moAccess, MoSelectionHandler moSelectionHandler, boolean isRightReadOnly) {
        super();

        this.moAccess = moAccess;
        this.selectionHandler = moSelectionHandler;
        this.isRightReadOnly = isRightReadOnly;

        // Must run first, because the status handler and every editor are built on moSet.
        loadData();

        statusProvider = new MoSetStatusHandler(moSet, new ObjectType[] { RepDeliveryMailTemplateType.INSTANCE }, false,
                moAccess.getDescriptionHandler());

        createLayout();
        // Registered after the layout exists, so the first-row selection made while building the
        // table does not reach enableHTMLTable.
        initListeners();

        // This call sets the starting state of the HTML area, because the selection listener only
        // sees later selections.
        ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(RepDeliveryMailTemplateType.INSTANCE);
        enableHTMLTable(lastSelectedMo);
    }

    private void initListeners() {
        moSet.addUpdateChangeListener(RepDeliveryMailTemplateType.INSTANCE, new MoUpdateListener() {

            @Override
            public void moUpdated(ManagedObject mo, Field field, Object newValue) {
                // Only edits to the HTML flag matter; a null or false new value disables the area.
                if (RepDeliveryMailTemplateType.IS_HTML.equals(field)) {
                    htmlTextArea.setEnabled(Boolean.TRUE.equals(newValue));
                }

            }
        });

        selectionHandler.addListener(RepDeliveryMailTemplateType.INSTANCE, new MoSingleSelectionListener() {

            @Override
            public void moSelected(ManagedObject mo) {
                enableHTMLTable(mo);
            }
        });
    }

    /**
     * No selection disables the HTML area; otherwise the area follows the flag, so a template with
     * IS_HTML null or false gets a disabled area.
     */
    private void enableHTMLTable(ManagedObject mo) {
        if (mo == null) {
            htmlTextArea.setEnabled(false);
        } else {
            htmlTextArea.setEnabled(Boolean.TRUE.equals(mo.get(RepDeliveryMailTemplateType.IS_HTML)));
        }
    }

    @Override
    protected void loadData() {
        // Runs one query that selects every mail template and builds the set under the user's
        // locale.
        moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.runQueries(moAccess.startQuery(RepDeliveryMailTemplateType.INSTANCE).selectAll()))
                .getMoSet();
    }

    @Override
    public boolean isModified() {
        return moSet.containsChanges();
    }

    @Override
    public boolean commit() {
        // Refreshing first makes the messages reflect the current unsaved edits rather than the
        // state at the last check.
        statusProvider.refresh();

        // Any message blocks the save: the dialog lists the problems and false is returned with
        // nothing applied.
        if (statusProvider.hasMessages()) {
            JMoStatusTableDialog.init(moSet, statusProvider.getReportMessages(), moAccess.getDescriptionHandler(), this)
                    .get().showDialog();
            return false;
        } else {
            // The result of applyChanges becomes the commit result.
            return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
        }
    }

    protected void createLayout() {
        JPanel mailTemplateCharacteristicsPanel = new JPanel(new GridBagLayout());

        this.editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(),
                isRightReadOnly);
        // The form is anchored top-left and stretches only horizontally inside its wrapper.
        mailTemplateCharacteristicsPanel.add(createMailTemplateCharacteristicsPanel(),
                new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 5, 5, 5), 0, 0));

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        // A weight of 0.4 gives the left list 40% of any extra width when the split pane resizes.
        split.setResizeWeight(0.4);
        split.setOneTouchExpandable(true);
        split.setContinuousLayout(true);
        split.add(mailTemplateCharacteristicsPanel, JSplitPane.RIGHT);
        split.add(createMailTemplateListPanel(), JSplitPane.LEFT);
        // The list pane starts 250 pixels wide.
        split.setDividerLocation(250);

        setLayout(new BorderLayout());
        add(split, BorderLayout.CENTER);
    }

    private JPanel createMailTemplateListPanel() {
        // A single NAME column, sorted, with the null status provider rather than the panel's
        // statusProvider.
        JMoTable mailTemplateTable = JMoTableBuilder.init(RepDeliveryMailTemplateType.INSTANCE, moSet,
                selectionHandler, moAccess.getDescriptionHandler(), MoStatusProvider.NULL, false).sortOnNextColumn()
                .addColumn(RepDeliveryMailTemplateType.NAME).getTable();

        JPanel mailTemplateListPanel = new JPanel(new BorderLayout());
        JToolBar toolBar = new JToolBar();
        toolBar.add(createNewMailTemplateButton());
        toolBar.add(createDeleteMailTemplateButton());

        mailTemplateListPanel.add(toolBar, BorderLayout.NORTH);
        mailTemplateListPanel.add(new JScrollPane(mailTemplateTable), BorderLayout.CENTER);
        mailTemplateListPanel.setName(MAIL_TEMPLATE_LIST_PANEL);

        // Selecting the first row makes the form show a template at startup whenever the set is
        // not empty.
        TableUtils.selectFirstLine(mailTemplateTable);

        return mailTemplateListPanel;
    }

    private JButton createNewMailTemplateButton() {
        CreateNewMailTemplateAction createNewMailTemplateAction = new CreateNewMailTemplateAction(this, moSet, moAccess,
                selectionHandler, isRightReadOnly);
        createNewMailTemplateAction.setEnabled(false);
        JButton newMailTemplateButton = editorFactory
                .getJButton(JButtonBuilder.init()
                        .withAbstractAction(createNewMailTemplateAction)
                        .withLabel("")
                        .withIcon(IconsResource.getImageIcon("button-new"))
                        .withTooltip(
                                ATRResource
                                        .getString("button.New") + "..."));
        newMailTemplateButton.setName("newMailTemplateButton");

        return newMailTemplateButton;
    }

    private JMoButton createDeleteMailTemplateButton() {
        // The delete button chains three functors: the check functor, then a confirmation prompt,
        // then DeleteMoFunctor on the shared moSet.
        ConfirmationDeletion functor = new ConfirmationDeletion(new DeleteMoFunctor(moSet), this,
                moAccess.getDescriptionHandler());
        return editorFactory.getJMoButton(JMoButtonBuilder
                .initWithObjectType(RepDeliveryMailTemplateType.INSTANCE)
                .withSelectionHandler(selectionHandler)
                .withActionFunctor(
                        new CheckAndDeleteMoFunctor(moAccess, functor, this, BrabetorTypesRepository.get()))
                .withIcon(IconsResource.getImageIcon("button-delete"))
                .withTooltip(ATRResource.getString("button.Remove")).withName("deleteMailTemplate"));
    }

    /**
     * Uses an eight-row grid: name, subject, content label, content area, help text, HTML flag,
     * HTML area and HTML help. The text areas and help labels span both columns and take the extra
     * space.
     */
    private JPanel createMailTemplateCharacteristicsPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        Insets insets = new Insets(5, 5, 5, 5);
        panel.add(new JLabel(moAccess.getDescriptionHandler().getName(RepDeliveryMailTemplateType.NAME)),
                new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0,
                        0));
        panel.add(editorFactory.getEditor(RepDeliveryMailTemplateType.NAME),
                new GridBagConstraints(1, 0, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                        insets, 0,
                        0));

        panel.add(new JLabel(moAccess.getDescriptionHandler().getName(RepDeliveryMailTemplateType.SUBJECT)),
                new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0,
                        0));
        panel.add(editorFactory.getEditor(RepDeliveryMailTemplateType.SUBJECT),
                new GridBagConstraints(1, 1, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                        insets, 0,
                        0));

        panel.add(new JLabel(moAccess.getDescriptionHandler().getName(RepDeliveryMailTemplateType.CONTENT)),
                new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0,
                        0));
        // The plain content area asks for 30 rows, but its scroll pane has a fixed preferred and
        // minimum size of 100 by 170 so the grid cannot collapse it.
        JMoTextArea moTextArea = editorFactory.getJMoTextArea(RepDeliveryMailTemplateType.CONTENT, moSet,
                selectionHandler, moAccess.getDescriptionHandler());
        moTextArea.setRows(30);
        JScrollPane scrollPane = new JScrollPane(moTextArea);
        scrollPane.setPreferredSize(new Dimension(100, 170));
        scrollPane.setMinimumSize(new Dimension(100, 170));
        panel.add(scrollPane, new GridBagConstraints(0, 3, 2, 1, 1, 1, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, insets, 0, 0));
        AlertLabel alertLabel = new AlertLabel();
        alertLabel.info(ATRResource.getString("reporting.variables.explanation"));
        panel.add(alertLabel, new GridBagConstraints(0, 4, 2, 1, 1, 1, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, insets, 0, 0));

        // The IS_HTML editor sits alone in column 0; editing it fires the update listener that
        // enables the HTML area.
        panel.add(editorFactory.getEditor(RepDeliveryMailTemplateType.IS_HTML),
                new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0,
                        0));
        // Kept in a field so the listeners can enable or disable it later.
        htmlTextArea = editorFactory
                .getJMoTextArea(RepDeliveryMailTemplateType.CONTENT_HTML, moSet, selectionHandler,
                        moAccess.getDescriptionHandler());
        htmlTextArea.setRows(30);
        scrollPane = new JScrollPane(htmlTextArea);
        scrollPane.setPreferredSize(new Dimension(100, 170));
        scrollPane.setMinimumSize(new Dimension(100, 170));
        panel.add(scrollPane, new GridBagConstraints(0, 6, 2, 1, 1, 1, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, insets, 0, 0));

        AlertLabel alertLabel2 = new AlertLabel();
        alertLabel2.info(ATRResource.getString("reporting.variables.explanation.html"));
        panel.add(alertLabel2, new GridBagConstraints(0, 7, 2, 1, 1, 1, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, insets, 0, 0));

        // The component name comes from the public constant, so code outside this class can look
        // the form up by it.
        panel.setName(MAIL_TEMPLATE_CHARACTERISTICS_PANEL);
        panel.setBorder(BorderFactory.createTitledBorder(moAccess.getDescriptionHandler().getName(
                RepDeliveryMailTemplateType.INSTANCE)));

        return panel;
    }

    /**
     * Builds a single key from the type and id, finds that object in moSet and selects it, which
     * updates the table and form through the selection handler.
     */
    public void selectEntity(ObjectType objectType, Integer id) {
        try {
            ManagedObject mo = moSet.getMo(KeyBuilder.createSingle(objectType, id));
            selectionHandler.select(mo);
        } catch (Exception e) {
            // no injected mo
        }
    }

}
