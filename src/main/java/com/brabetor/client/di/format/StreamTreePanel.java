/*
 * Shows the fields of the streams as a filterable tree: each stream holds its sections, and each
 * section holds its fields, all taken from the objects in the shared MoSet. The constructor ties a
 * search field to a HierarchyManager whose section-to-field level is filtered by that field's
 * text, then lays out the label, the field and the tree. Every edit of the search text and every
 * refreshTree call rebuilds the hierarchy and keeps the tree's recorded state. refreshTree(String)
 * first rewrites the root and root-to-stream association objects in the MoSet for the named
 * stream, and it records that stream's id.
 */
package com.brabetor.client.di.format;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.DefaultSorter;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.jtree.JMoTreeState;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.awt.BorderLayout;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.Nullable;

public class StreamTreePanel extends JPanel {

    private final HierarchyManager hierarchyManager;

    private final JMoTree tree;

    private final MoSet moSet;

    private final MoDescriptionHandler descriptionHandler;

    /**
     * Id of the last stream matched in createRootAssociations; it stays null until a stream is
     * found and keeps its old value when a later lookup matches nothing.
     */
    private Integer streamId;

    /**
     * Creates panel containing the available fields tree. Available fields
     * can be filtered with a text field.
     */
    public StreamTreePanel(final MoSet moSet, final MoSelectionHandler selectionHandler,
        final MoDescriptionHandler descriptionHandler, final boolean rightReadOnly,
        final Dictionary dictionary) {
        super();
        this.descriptionHandler = descriptionHandler;
        this.moSet = moSet;
        final JMoEditorFactory jMoEditorFactory = new JMoEditorFactory(moSet, selectionHandler,
            descriptionHandler, rightReadOnly);
        // The search field must exist before initHierarchy runs, because the field filter reads
        // its text each time the hierarchy is rebuilt.
        final JTextField searchTextField = createSearchTextField(jMoEditorFactory);

        this.hierarchyManager = initHierarchy(searchTextField);

        // Streams and sections both use DIRenderer and fields use DIFieldsRenderer with the
        // dictionary; multiple selection lets several fields be selected at once.
        final JMoTreePanel treePanel = JMoTreeBuilder.init(
            new DefaultMoTreeModel(this.hierarchyManager), moSet, selectionHandler, descriptionHandler,
            rightReadOnly).useObjectTypeRenderer(StreamsType.INSTANCE, new DIRenderer())
            .useObjectTypeRenderer(StreamsSectionType.INSTANCE, new DIRenderer())
            .useObjectTypeRenderer(StreamsFieldType.INSTANCE, new DIFieldsRenderer(dictionary, moSet))
            .setAsMultipleSelection().getTreePanel();

        this.tree = treePanel.getTree();
        // The root object is made only for the hierarchy, so hiding it makes the streams the
        // top-level nodes.
        this.tree.setRootVisible(false);
        final JLabel filterLabel = jMoEditorFactory.getLabel(
            ATRResource.getString("tableModels.fieldsCategoriesFilter"), StreamsFieldType.NAME);

        final JPanel searchPanel = new JPanel();

        final GroupLayout groupLayout = new GroupLayout(searchPanel);
        searchPanel.setLayout(groupLayout);

        groupLayout.setAutoCreateContainerGaps(true);
        groupLayout.setAutoCreateGaps(true);

        final GroupLayout.SequentialGroup hGroup = groupLayout.createSequentialGroup();
        hGroup.addComponent(filterLabel);
        hGroup.addComponent(searchTextField);
        groupLayout.setHorizontalGroup(hGroup);

        // BASELINE alignment puts the label text and the text-field text on the same baseline.
        final GroupLayout.ParallelGroup vGroup = groupLayout
            .createParallelGroup(GroupLayout.Alignment.BASELINE);
        vGroup.addComponent(filterLabel);
        vGroup.addComponent(searchTextField);
        groupLayout.setVerticalGroup(vGroup);

        final JPanel treeAndSearchContainer = new JPanel(new BorderLayout());
        treeAndSearchContainer.add(searchPanel, BorderLayout.NORTH);
        treeAndSearchContainer.add(treePanel, BorderLayout.CENTER);
        treeAndSearchContainer.setBorder(BorderFactory.createTitledBorder(ATRResource
            .getString("available.fields")));
        this.setLayout(new BorderLayout());
        this.add(treeAndSearchContainer, BorderLayout.CENTER);
    }

    private JTextField createSearchTextField(final JMoEditorFactory jMoEditorFactory) {
        final JTextField textField = jMoEditorFactory.getJTextField();
        textField.setName("searchTextField");
        // All three document events trigger a rebuild, so the filter is applied again at once both
        // when the user types and when the user deletes.
        textField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(final DocumentEvent e) {
                filterUpdated();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                filterUpdated();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                filterUpdated();
            }
        });
        return textField;
    }

    private void filterUpdated() {
        refreshTree();
    }

    /**
     * Refresh tree for stream.
     */
    public void refreshTree(final String stream) {
        // The associations must be rewritten before the rebuild so that the new hierarchy sees the
        // chosen stream; level 1 is expanded only after the nodes exist.
        createRootAssociations(stream);
        refreshTree();
        this.tree.expandAtLevel(1);
    }

    /**
     * Refresh tree.
     */
    public void refreshTree() {
        // The state is captured before the reset and restored after it, so whatever JMoTreeState
        // records survives the rebuild of the nodes.
        final JMoTreeState currentState = this.tree.getCurrentState();
        this.hierarchyManager.reset();
        currentState.restore();
        this.tree.revalidate();
    }

    private HierarchyManager initHierarchy(final JTextField searchTextField) {
        final HierarchyManagerBuilder builder = HierarchyManagerBuilder.init(this.moSet);

        // Three levels are declared: a stream's children are the sections linked by STREAM_ID, and
        // a section's children are the fields linked by CATEGORY_ID, filtered by the search text.
        builder.declare(StreamsType.ID, StreamsSectionType.STREAM_ID);
        builder.declare(StreamsSectionType.ID, StreamsFieldType.CATEGORY_ID, MoFilter.ALL,
            new ParameterFilter(searchTextField));
        builder.declareHierarchyAssocType(HierarchyRootType.ID, StreamsType.ID);
        // The first associations are built with a null stream name; which streams this places
        // under the root depends on what moSet.find returns.
        final ManagedObject rootMo = createRootAssociations(null);

        // The root's children use the default sorter, while sections and fields are ordered by
        // their integer ID fields.
        final HierarchyManagerBuilder.Sorter sorter = DefaultSorter.init(this.moSet, this.descriptionHandler);
        builder.registerSorter(HierarchyRootType.INSTANCE, sorter);

        builder.registerSorter(StreamsType.INSTANCE,
            new HierarchyManagerBuilder.SimpleFieldSorter(StreamsSectionType.ID));
        builder.registerSorter(StreamsSectionType.INSTANCE,
            new HierarchyManagerBuilder.SimpleFieldSorter(StreamsFieldType.ID));
        return builder.get(rootMo);
    }

    private class ParameterFilter implements MoFilter {

        private final JTextField searchTextField;

        private ParameterFilter(final JTextField searchTextField) {
            this.searchTextField = searchTextField;
        }

        /**
         * Matches against the text that the type's stringifier produces for the object, not
         * against a single fixed field.
         */
        @Override
        public boolean accept(final ManagedObject paramMo) {
            final MoStringifier stringifier = TypeStringifiers.getStringifier(paramMo.getObjectType());
            return acceptString(this.searchTextField.getText(),
                stringifier.toString(paramMo, StreamTreePanel.this.moSet));
        }

        /**
         * Matching ignores case: the filter "amo" accepts "Total Amount" because "TOTAL AMOUNT"
         * contains "AMO". An empty filter accepts everything, and an empty value is rejected
         * whenever the filter is not empty.
         */
        private boolean acceptString(final String expectedText, final String value) {
            if (StringUtils.isEmptyString(expectedText)) { return true; }
            if (StringUtils.isEmptyString(value)) { return false; }
            return value.toUpperCase().contains(expectedText.toUpperCase());
        }
    }

    private ManagedObject createRootAssociations(@Nullable final String stream) {
        // Each call makes a new root, replaces the HierarchyRootType objects in the MoSet with it,
        // and then replaces all association objects with the new list, so associations from
        // earlier calls are dropped.
        final ManagedObject rootMo = HierarchyRootType.createRoot("root", 1);
        this.moSet.reset(new ObjectType[] { HierarchyRootType.INSTANCE },
            Collections.singletonList(rootMo));

        final MoList moToAdd = new MoList();
        final MoList streamsMos = this.moSet.find(StreamsType.INSTANCE, StreamsType.NAME, stream);
        for (final ManagedObject streamMo : streamsMos) {
            // When several streams match, the id of the last one in the list is kept.
            this.streamId = streamMo.get(StreamsType.ID);
            final ManagedObject associationMo = HierarchyAssocType.createAssociation(this.streamId,
                rootMo);
            moToAdd.add(associationMo);
        }
        this.moSet.reset(new ObjectType[] { HierarchyAssocType.ASSOCIATION_TYPE }, moToAdd);

        return rootMo;
    }

    /**
     * Get streamId of selected stream.
     * @return stream id
     */
    public Integer getStreamId() {
        // Returns null before any stream has matched.
        return this.streamId;
    }

    /**
     * Return tree.
     */
    public JMoTree getTree() {
        return this.tree;
    }

}
