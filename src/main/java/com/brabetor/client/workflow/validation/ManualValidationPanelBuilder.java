/*
 * Builds the Swing panel that edits a manual validation task: a scope combo choosing per-entity or
 * global validation, an editor for the generation task to validate, and a styled text pane for
 * validation emails. The constructor loads all actors into the shared MoSet and registers one
 * listener for task and task-parameter updates, and only then does create() lay out the
 * components. Choosing a scope writes the task's IS_GLOBAL field back into the MoSet, while an
 * IS_SYNCHRO change on the same task re-enables or disables the combo and resets its choice. Both
 * the task and its parameter object are force-selected in the selection handler shared by the
 * editors.
 */
package com.brabetor.client.workflow.validation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.workflow.ToBeValidatedGenerationTaskFilter;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.Stringifier;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.combo.ComboItemRenderer;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.field.JMoStyledTextPane;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.JMoComboUtils;
import com.brabetor.metamodel.misc.ActorsType;
import com.brabetor.metamodel.workflow.WFTaskParamType;
import com.brabetor.metamodel.workflow.WFTaskType;

import java.awt.Color;
import java.awt.Dimension;
import java.util.List;
import java.util.StringTokenizer;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

class ManualValidationPanelBuilder {
    private final ManagedObject taskMo;
    private final MoAccess moAccess;
    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final boolean rightReadOnly;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Assigned in create(); read by the combo's action listener and by ParamChangeListener.
     */
    private JComboBox scopeCombo;

    /**
     * Creates a Panel for manual validation tasks.
     *
     * @param taskMo the task for the treatement creation
     * @param moSet the set of managed object to use
     * @param moAccess the mo access to use
     * @param rightReadOnly the editors in readonly mode if true
     * @return the panel for treatment creation
     */
    public static JPanel create(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, boolean rightReadOnly) {
        // Each call builds a new builder, so every panel gets its own selection handler and its
        // own pair of update listeners on the MoSet.
        ManualValidationPanelBuilder builder = new ManualValidationPanelBuilder(taskMo, moAccess, moSet, rightReadOnly);
        return builder.create();
    }

    private ManualValidationPanelBuilder(ManagedObject taskMo, MoAccess moAccess, MoSet moSet, boolean rightReadOnly) {
        this.taskMo = taskMo;
        this.moAccess = moAccess;
        this.moSet = moSet;
        this.selectionHandler = new MoSelectionHandler();
        this.rightReadOnly = rightReadOnly;
        descriptionHandler = moAccess.getDescriptionHandler();
        // Actors are loaded into the MoSet before the update listeners are registered.
        loadData();
        ParamChangeListener listener = new ParamChangeListener();
        moSet.addUpdateChangeListener(WFTaskParamType.INSTANCE, listener);
        moSet.addUpdateChangeListener(WFTaskType.INSTANCE, listener);
    }

    private void loadData() {
        // Runs a single query selecting every actor and hands the result to moSet.reset for the
        // actors type.
        List<ManagedObject> mos = moAccess.runQueries(new MoQuery[]{moAccess.startQuery(ActorsType.INSTANCE).selectAll()});
        moSet.reset(new ObjectType[]{ActorsType.INSTANCE}, mos);
    }

    private JPanel create() {
        final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler,
                rightReadOnly);
        scopeCombo = createScopeCombo(editorFactory);

        // Three rows: the scope combo spanning two columns, then the labelled generation-task
        // editor restricted by ToBeValidatedGenerationTaskFilter, then the email input spanning
        // two columns.
        final JPanel panel = GUIGridPanelBuilder.init().add(scopeCombo, 2).newRow() //
                .add(ATRResource.getString("reporting.task.to.validate"), //
                        editorFactory.getEditor(WFTaskParamType.GENERATION_TASK_ID, true, //
                                new ToBeValidatedGenerationTaskFilter(moSet, taskMo))) //
                .newRow().add(createEmailTextInput(), 2) //
                .getFilledPanel();

        scopeCombo.addActionListener(e -> {
            Object selectedItem = scopeCombo.getSelectedItem();
            // Identity comparison works because the model holds the shared static items; choosing
            // PER_ENTITY writes false and GLOBAL writes true.
            moSet.update(taskMo.getKey(), WFTaskType.IS_GLOBAL, GLOBAL == selectedItem);

            // this forces the refresh of the panel
            panel.repaint();
        });

        // Minimum and preferred sizes are both set to fit the widest item's string, so the layout
        // cannot shrink the combo below its longest label.
        Dimension dimension = JMoComboUtils.computeMaxDimension(scopeCombo, Stringifier.TO_STRING);
        scopeCombo.setMinimumSize(dimension);
        scopeCombo.setPreferredSize(dimension);

        // The parameter object is found through the task's TASK_PARAM_ID, then both objects are
        // selected.
        ManagedObject paramMo = moSet
                .findMo(KeyBuilder.createSingle(WFTaskParamType.INSTANCE, taskMo.get(WFTaskType.TASK_PARAM_ID)));
        selectionHandler.forceSelect(taskMo);
        selectionHandler.forceSelect(paramMo);

        return panel;
    }

    /**
     * Creates the email input text.
     *
     * @return the mail input text as a {@link JComponent} the object has a name of "emailText"
     */
    private JComponent createEmailTextInput() {
        JMoStyledTextPane.StyleUpdater emailStyleUpdater = (emails, styledDocument) -> {
            // Valid addresses are shown in blue, invalid ones in bold red
            StringTokenizer stringTokenizer = new StringTokenizer(emails, ",;:\t ");
            int position = 0;
            while (stringTokenizer.hasMoreElements()) {
                String email = (String) stringTokenizer.nextElement();
                position = emails.indexOf(email, position);
                try {
                    InternetAddress[] internetAddresses = InternetAddress.parseHeader(email, true);
                    // A token that parses to no address keeps its current attributes; continue
                    // skips the position advance, so the next search starts from this token's
                    // offset.
                    if (internetAddresses.length == 0) {
                        continue;
                    }
                    // The final true replaces, rather than merges, the existing attributes over
                    // the token's range.
                    styledDocument.setCharacterAttributes(position, email.length(),
                            styledDocument.getStyle("emailAddressOk"), true);
                } catch (AddressException e) {
                    styledDocument.setCharacterAttributes(position, email.length(),
                            styledDocument.getStyle("emailAddressKo"), true);
                }
                position += email.length();
            }
        };

        JMoStyledTextPane emailText = new JMoStyledTextPane(WFTaskParamType.VALIDATION_EMAILS, moSet, selectionHandler,
                descriptionHandler, rightReadOnly, emailStyleUpdater);
        // Fixes the pane at 150 by 50 pixels; the scroll pane added below handles longer lists.
        JComponentUtils.resizeComponent(emailText, new Dimension(150, 50));
        emailText.setName("emailText");

        // The style names added here must match the names the style updater looks up in the pane's
        // document.
        Style defaut = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
        StyledDocument document = (StyledDocument) emailText.getDocument();
        Style linkOkStyle = document.addStyle("emailAddressOk", defaut);
        StyleConstants.setForeground(linkOkStyle, Color.BLUE);
        Style linkKoStyle = document.addStyle("emailAddressKo", defaut);
        StyleConstants.setBold(linkKoStyle, true);
        StyleConstants.setForeground(linkKoStyle, Color.RED);

        JScrollPane jScrollPane = new JScrollPane(emailText);
        jScrollPane.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("workflow.validation.emails")));
        return jScrollPane;
    }

    /**
     * Shared item instances: the scope listener and ParamChangeListener compare selections against
     * them by identity.
     */
    private static final ComboItemRenderer.Item PER_ENTITY = new ComboItemRenderer.Item(ATRResource.getString("workflow.entity.based.validation"));
    private static final ComboItemRenderer.Item GLOBAL = new ComboItemRenderer.Item(ATRResource.getString("workflow.group.based.validation"));

    private JComboBox createScopeCombo(final JMoEditorFactory editorFactory) {
        final DefaultComboBoxModel model = new DefaultComboBoxModel();
        model.addElement(PER_ENTITY);
        model.addElement(GLOBAL);
        final JComboBox scope = editorFactory.getJComboBox(model);
        scope.setRenderer(new ComboItemRenderer());
        // A missing IS_SYNCHRO counts as false, and the combo is enabled only for synchronized
        // tasks.
        final boolean isSynchronized = Boolean.TRUE.equals(taskMo.get(WFTaskType.IS_SYNCHRO));
        scope.setEnabled(isSynchronized);
        // GLOBAL is shown only when the task is synchronized and IS_GLOBAL is true; an
        // unsynchronized task with IS_GLOBAL true shows PER_ENTITY.
        scope.setSelectedItem(isSynchronized && Boolean.TRUE.equals(taskMo.get(WFTaskType.IS_GLOBAL)) ? GLOBAL : PER_ENTITY);
        scope.setName("isGlobalCombo"); //$NON-NLS-1$
        return scope;
    }

    private class ParamChangeListener implements MoUpdateListener {

        @Override
        public void moUpdated(ManagedObject mo, Field field, Object value) {
            // Only an IS_SYNCHRO change on this task matters; every other update, including
            // parameter updates, is ignored.
            if (mo.getKey().equals(taskMo.getKey()) && WFTaskType.IS_SYNCHRO.equals(field)) {
                boolean isSynchronized = Boolean.TRUE.equals(value);
                scopeCombo.setEnabled(isSynchronized);
                // JComboBox.setSelectedItem fires the action listener added in create(), so
                // IS_GLOBAL also becomes true when synchronization is turned on and false when it
                // is turned off.
                scopeCombo.setSelectedItem(isSynchronized ? GLOBAL : PER_ENTITY);
            }
        }
    }

}
