/*
 * Builds a generic screen for one object type: a table of its objects, with an edit form beside it
 * when the type has non-key fields, and a translation area under the form when the type has an LG
 * companion type. The constructor loads all needed objects into one MoSet before any widget
 * exists. The table, form, language list and text area are all built on that MoSet and on one
 * MoSelectionHandler, so they see the same objects and selection state. init is the only way in
 * and always creates a fresh handler.
 */
package com.brabetor.gui.mo.panel;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoList;
import com.brabetor.gui.mo.field.JMoTextArea;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.MoGuiUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class DynamicPanelBuilder {
    private final ObjectType objectType;
    /**
     * Passed unchanged to the table, the form and the translation editors.
     */
    private final boolean isRightReadOnly;
    private final String typeName;
    private final MoAccess moAccess;
    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final ObjectTypesRepository objectTypesRepository;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Looked up per type when queries are built; a type with no entry gives a null constraint to
     * startQuery.
     */
    private final Map<ObjectType, Constraint> constraintsByObjectType;

    public static DynamicPanelBuilder init(ObjectType objectType, Map<ObjectType, Constraint> constraintsByObjectType, MoAccess moAccess, boolean isRightReadOnly, ObjectTypesRepository objectTypesRepository) {
        return new DynamicPanelBuilder(
                objectType,
                constraintsByObjectType,
                moAccess,
                new MoSelectionHandler(),
                isRightReadOnly,
                objectTypesRepository);
    }

    private DynamicPanelBuilder(ObjectType objectType, Map<ObjectType, Constraint> constraintsByObjectType, MoAccess moAccess, MoSelectionHandler selectionHandler, boolean isRightReadOnly, ObjectTypesRepository objectTypesRepository) {
        this.objectType = objectType;
        this.constraintsByObjectType = constraintsByObjectType;
        this.isRightReadOnly = isRightReadOnly;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.typeName = descriptionHandler.getName(objectType);
        this.moAccess = moAccess;
        this.selectionHandler = selectionHandler;
        this.objectTypesRepository = objectTypesRepository;
        // Must come after constraintsByObjectType is assigned, because loadData reads that field.
        this.moSet = loadData(objectType, moAccess);
    }

    /**
     * Each call builds new widgets on the same MoSet and selection handler.
     */
    public JMoDefaultPanel getPanel() {
        final JPanel mainPanel = new JPanel(new BorderLayout());

        //Table panel
        final JPanel leftPanel = JMoDynamicTablePanelBuilder.init(
                objectType,
                moSet,
                selectionHandler,
                moAccess,
                isRightReadOnly,
                mainPanel)
                .checkBeforeDeletion(objectTypesRepository)
                .getTablePanel();

        // With no non-key fields there is nothing to edit, so the table alone fills the centre and
        // no form is built.
        if (objectType.getFieldsWithoutKeyFields().isEmpty()) {
            mainPanel.add(leftPanel, BorderLayout.CENTER);
        } else {
            //Form panel
            final JSplitPane splitPane = GUISplitPanelBuilder.initHorizontal()
                    .setLeft(leftPanel)
                    .setRight(createFormPanel())
                    .setDividerLocation(250)
                    .getSplitPane();
            // The table is on the left and the form on the right, with the divider set to 250 at
            // start.
            mainPanel.add(splitPane, BorderLayout.CENTER);
        }
        // The returned panel gets the same MoSet and handler, so it shares the widgets' data and
        // selection.
        return new JMoDefaultPanel(moSet, selectionHandler, moAccess, objectType, mainPanel);
    }

    /**
     * Queries are collected first and run together in one runQueries call. Typology and
     * LG-typology targets are instead copied from the cache into the builder before the query
     * results are added. Example: a type with links to a typology T and to a plain type R queries
     * itself, its LG type if any, and R, while T comes from the cache.
     */
    private MoSet loadData(ObjectType objectType, MoAccess moAccess) {
        final List<MoQuery> queries = new ArrayList<>();
        //Primary data
        queries.add(moAccess
                .startQuery(objectType, constraintsByObjectType.get(objectType))
                .selectAll());

        //Always load LG
        ObjectType lgType = TypeStringifiers.getLgType(objectType);
        if (lgType != null) {
            // The LG query is filtered with the constraint registered for the main type, not with
            // an entry for the LG type.
            queries.add(moAccess.startQuery(lgType, constraintsByObjectType.get(objectType)).selectAll());
        }

        //Additional data from FKs
        final MoSetBuilder moSetBuilder = MoSetBuilder.init(moAccess.getLocale());
        // Runs for each linked target type the utility reports for objectType.
        MoGuiUtils.retrieveLinkedObjectType(objectType, targetObjectType -> {
            if (targetObjectType.isTypology() || targetObjectType.isLgTypology()) {
                moSetBuilder.addAll(moAccess.getFromCache(targetObjectType, MoFilter.ALL));
            } else {
                queries.add(moAccess.startQuery(targetObjectType, constraintsByObjectType.get(targetObjectType)).selectAll());
            }
        });

        List<ManagedObject> mos = moAccess.runQueries(queries.toArray(new MoQuery[queries.size()]));
        // Query results are added after the cached typology objects, in one MoSet built for the
        // access locale.
        return moSetBuilder
                .addAll(mos)
                .getMoSet();
    }

    /**
     * Column 0 holds the label and the list of the LG type's objects; column 1 holds the label and
     * a text area for the LG naming field. The text area spans 4 columns and 2 rows and takes all
     * extra width (weightx 1), while the list only grows vertically.
     */
    private JPanel createTranslationPanel(StringField lgNamingField, ObjectType techLangObjectType) {
        final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);
        final JMoList availableLgs = JMoList.init(techLangObjectType, moSet, descriptionHandler, selectionHandler).get();
        final JMoTextArea translatedComment = editorFactory.getJMoTextArea(lgNamingField, moSet, selectionHandler, descriptionHandler, false);

        JPanel translatedPanel = new JPanel(new GridBagLayout());
        // The same resource key titles the border and labels the text-area column.
        translatedPanel.setBorder(BorderFactory.createTitledBorder(GUIResource.getGuiString("translation_panel.title")));
        translatedPanel.add(new JLabel(GUIResource.getGuiString("Available.Languages")), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        translatedPanel.add(new JScrollPane(availableLgs), new GridBagConstraints(0, 1, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        translatedPanel.add(new JLabel(GUIResource.getGuiString("translation_panel.title")), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        translatedPanel.add(new JScrollPane(translatedComment), new GridBagConstraints(1, 1, 4, 2, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        translatedPanel.setMinimumSize(new Dimension(200, 150));
        return translatedPanel;
    }

    /**
     * Builds the form from the non-key fields, titled with the type name, and adds the translation
     * panel below it only when an LG type exists.
     */
    private JComponent createFormPanel() {
        //Add regular fields in the Form
        final JPanel formPanel = JMoFormPanelBuilder.init(moSet, selectionHandler, moAccess.getDescriptionHandler(), isRightReadOnly)
                .addFields(objectType.getFieldsWithoutKeyFields(), typeName)
                .getFilledPanel();

        final JPanel rightPanel = new JPanel(new BorderLayout());
        rightPanel.add(formPanel, BorderLayout.CENTER);

        ObjectType lgType = TypeStringifiers.getLgType(objectType);
        if (lgType != null) {
            // The naming field of the main type is cast to Field and mapped to its LG counterpart,
            // which the text area edits.
            rightPanel.add(createTranslationPanel(TypeStringifiers.getLgField((Field) TypeStringifiers.getNamingField(objectType)), lgType), BorderLayout.SOUTH);
        }

        return rightPanel;
    }
}
