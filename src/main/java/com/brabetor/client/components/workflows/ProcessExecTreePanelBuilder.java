/*
 * Builds a Swing panel holding a tree of workflow objects: a hidden root, then process templates,
 * their process instances, those processes' executions, and the portfolios linked to each
 * execution. A private builder copies template, template Lg, process, execution and portfolio
 * objects into a narrowed set, which every later step uses. It adds a root object and link objects
 * to that set, then declares each tree level on a HierarchyManager. createAssociations runs first
 * because it fills processInstanceIds and processTemplateIds, which decide which processes and
 * templates appear.
 */
package com.brabetor.client.components.workflows;

import com.brabetor.client.workflow.ProcessRenderer;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.DefaultSorter;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.hierarchy.MoCheckFunctor;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.workflow.WFProcessExecType;
import com.brabetor.metamodel.workflow.WFProcessTemplateLgType;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.metamodel.workflow.WFProcessType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;

public class ProcessExecTreePanelBuilder {
    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private final boolean rightReadOnly;
    private ManagedObject rootMo;

    /**
     * Ids of processes referenced by any execution passed to create; ProcessInstanceFilter reads
     * this set so that only these processes show under their template.
     */
    private final Set<Integer> processInstanceIds = new HashSet<>();
    /**
     * Template ids of the processes above; createAssociations uses them to decide which templates
     * are attached to the root.
     */
    private final Set<Integer> processTemplateIds = new HashSet<>();
    // gives each created root a distinct id
    private static int rootId = 0;

    private ProcessExecTreePanelBuilder(MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler moDescriptionHandler, boolean rightReadOnly) {
        //moset will have only templates, instances, executions and portfolios
        this.moSet = MoSetBuilder.init(moSet.getCurrentLocale())
                .addAll(moSet.getAll(WFProcessTemplateType.INSTANCE))
                .addAll(moSet.getAll(WFProcessTemplateLgType.INSTANCE))
                .addAll(moSet.getAll(WFProcessType.INSTANCE))
                .addAll(moSet.getAll(WFProcessExecType.INSTANCE))
                .addAll(moSet.getAll(PortfolioType.INSTANCE))
                .getMoSet();
        this.selectionHandler = selectionHandler;
        this.descriptionHandler = moDescriptionHandler;
        this.rightReadOnly = rightReadOnly;
    }

    /**
     * Each call uses a fresh builder, so both id sets start empty. processExecMos maps each
     * execution to the ids of its portfolios, processExecMoFilter limits which executions show
     * under a process, and a non-null selectProcessExec is registered as a checker on execution
     * nodes.
     */
    public static JPanel create(MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler moDescriptionHandler, boolean rightReadOnly, MoFilter processExecMoFilter, MultiValuesHashMap<ManagedObject,Integer> processExecMos, String title, MoCheckFunctor selectProcessExec) {
        ProcessExecTreePanelBuilder processTreePanelBuilder = new ProcessExecTreePanelBuilder(moSet, selectionHandler, moDescriptionHandler, rightReadOnly);
        return processTreePanelBuilder.getProcessTreePanel(processExecMoFilter, processExecMos, title, selectProcessExec);
    }

    private JPanel getProcessTreePanel(MoFilter processExecMoFilter, MultiValuesHashMap<ManagedObject,Integer> processExecMos, String title, MoCheckFunctor selectProcessExec) {

        // rootId is static and post-incremented, so the first panel built gets root id 0, the next
        // gets 1, and so on; the root's NAME is then set to the title.
        rootMo = HierarchyRootType.createRoot(title, rootId++);
        moSet.create(rootMo.getKey());
        moSet.update(rootMo.getKey(), HierarchyRootType.NAME, title);

        // Creates the execution-to-portfolio link objects and the root-to-template associations
        // that the declarations below follow, and fills the id sets used by the filter.
        createAssociations(processExecMos);

        HierarchyManagerBuilder.Sorter sorter = DefaultSorter.init(moSet, descriptionHandler);

        // Levels are declared from parent to child: root to templates through hierarchy
        // association objects, templates to processes through TEMPLATE_ID, processes to executions
        // through PROCESS_INSTANCE_ID, and executions to portfolios through the EXEC_ID/PTF_ID
        // link type. Every level except portfolios gets the same sorter.
        HierarchyManagerBuilder hierarchyManagerBuilder = HierarchyManagerBuilder.init(moSet)
                .declareHierarchyAssocType(HierarchyRootType.ID, WFProcessTemplateType.ID)
                .declare(WFProcessTemplateType.ID, WFProcessType.TEMPLATE_ID, MoFilter.ALL, new ProcessInstanceFilter())
                .declare(WFProcessType.ID, WFProcessExecType.PROCESS_INSTANCE_ID, MoFilter.ALL, processExecMoFilter)
                .declare(WFProcessExecType.ID, PortfolioType.ID, ProcessExecToPtfAssocType.EXEC_ID, ProcessExecToPtfAssocType.PTF_ID)
                .registerSorter(HierarchyRootType.INSTANCE, sorter)
                .registerSorter(WFProcessTemplateType.INSTANCE, sorter)
                .registerSorter(WFProcessType.INSTANCE, sorter)
                .registerSorter(WFProcessExecType.INSTANCE, sorter);


        if (selectProcessExec != null){
            hierarchyManagerBuilder.registerChecker(WFProcessExecType.INSTANCE, selectProcessExec);
        }

        // The manager is anchored at the root object created above.
        HierarchyManager hierarchyManager = hierarchyManagerBuilder.get(rootMo);

        DefaultMoTreeModel defaultMoTreeModel = new DefaultMoTreeModel(hierarchyManager);
        JMoTreeBuilder jMoTreeBuilder = JMoTreeBuilder.init(defaultMoTreeModel, moSet, selectionHandler, descriptionHandler, rightReadOnly);

        ProcessRenderer processRenderer = new ProcessRenderer(moSet);
        jMoTreeBuilder.useObjectTypeRenderer(HierarchyRootType.INSTANCE, processRenderer);
        jMoTreeBuilder.useObjectTypeRenderer(WFProcessTemplateType.INSTANCE, processRenderer);
        jMoTreeBuilder.useObjectTypeRenderer(WFProcessType.INSTANCE, processRenderer);
        jMoTreeBuilder.useObjectTypeRenderer(WFProcessExecType.INSTANCE, processRenderer);
        jMoTreeBuilder.useObjectTypeRenderer(PortfolioType.INSTANCE, processRenderer);

        jMoTreeBuilder.setSpecificLabelStringifier(WFProcessExecType.INSTANCE, new ProcessExecStringifier(descriptionHandler));
        jMoTreeBuilder.setSpecificLabelStringifier(PortfolioType.INSTANCE, new PtfStringifier(descriptionHandler));

        JMoTreePanel treePanel = jMoTreeBuilder.getTreePanel();
        treePanel.setName("treePanel");
        final JMoTree moTree = treePanel.getTree();
        // With the root hidden, the matching templates appear as the top-level nodes.
        moTree.setRootVisible(false);

        // Signals that the whole tree changed, then expands every node so all levels are visible
        // at once.
        defaultMoTreeModel.allTreeChanged();
        treePanel.expandAll();
        return treePanel;
    }

    private void createAssociations(MultiValuesHashMap<ManagedObject, Integer> processExecMos) {

        // For each execution, one link object is created per portfolio id, keyed by the
        // execution's ID and that portfolio id; for example, execution 7 with portfolios [3, 5]
        // gives keys (7, 3) and (7, 5).
        for (ManagedObject processExecMo : processExecMos.keySet()){
            List<Integer> ptfIds = processExecMos.get(processExecMo);
            for (Integer ptfId : ptfIds){
                Key key = KeyBuilder.init(ProcessExecToPtfAssocType.INSTANCE)
                        .set(ProcessExecToPtfAssocType.EXEC_ID, (Integer) processExecMo.get((Field)WFProcessExecType.ID))
                        .set(ProcessExecToPtfAssocType.PTF_ID, ptfId)
                        .getKey();
                moSet.create(key);

            }
            // Records the execution's process id, then looks that process up in the narrowed set
            // to record its template id; the process is expected to be in the set, since its
            // TEMPLATE_ID is read directly.
            Integer processId =  processExecMo.get(WFProcessExecType.PROCESS_INSTANCE_ID);
            processInstanceIds.add(processId);
            Key processKey = KeyBuilder.createSingle(WFProcessType.INSTANCE, processId);
            ManagedObject processMo = moSet.findMo(processKey);
            processTemplateIds.add((Integer) processMo.get((Field)WFProcessType.TEMPLATE_ID));
        }
        List<ManagedObject> moToAdd = new ArrayList<>();
        // Only templates whose id was collected above are linked to the root; for example, if the
        // executions belong to processes of templates 2 and 4, only those two templates get an
        // association to rootMo.
        List<ManagedObject> rootProcessMos = moSet.getAll(WFProcessTemplateType.INSTANCE, MoFilter.ALL);
        for (ManagedObject processTemplateMo : rootProcessMos){
            Integer templateId = processTemplateMo.get(WFProcessTemplateType.ID);
            if (processTemplateIds.contains(templateId)){
                ManagedObject associationMo = HierarchyAssocType.createAssociation(templateId, rootMo);
                moToAdd.add(associationMo);
            }
        }
        // Installs the collected root-to-template associations for the hierarchy association type
        // in a single call.
        moSet.reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE}, moToAdd);
    }

    /**
     * Metamodel for a link object whose key combines an execution id and a portfolio id; the
     * hierarchy follows it from an execution to its portfolios.
     */
    public static class ProcessExecToPtfAssocType{
        /**
         * builder must be declared first, because INSTANCE, EXEC_ID and PTF_ID are built from it
         * in textual order during static initialisation.
         */
        private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("assoc").setTableName("ASSOC");

        public static final ObjectType INSTANCE = builder.getObjectType();
        public static final IntegerField EXEC_ID = FieldFactory.init(builder, "execId", "EXEC_ID").asInteger();
        public static final IntegerField PTF_ID = FieldFactory.init(builder, "ptfId", "PTF_ID").asInteger();

        static {
            // Both fields form the key, so each (execution, portfolio) pair maps to its own key.
            builder.addKey(EXEC_ID);
            builder.addKey(PTF_ID);
        }
    }

    /**
     * Inner rather than static because it reads the enclosing builder's processInstanceIds; it
     * accepts a process only when some execution passed to create refers to it.
     */
    private class ProcessInstanceFilter implements MoFilter {
        @Override
        public boolean accept(ManagedObject mo) {
            return processInstanceIds.contains(mo.get(WFProcessType.ID));
        }
    }


    /**
     * Labels an execution as the production date field's name, then " : ", then the date formatted
     * by that field's stringifier, giving the form "name : value".
     */
    private static class ProcessExecStringifier implements MoStringifier {
        private final String prodDate;
        private final MoStringifier stringifier;

        private ProcessExecStringifier(MoDescriptionHandler descriptionHandler) {
            this.prodDate = descriptionHandler.getName(WFProcessExecType.PRODUCTION_DATE);
            this.stringifier = descriptionHandler.getStringifier(WFProcessExecType.PRODUCTION_DATE);
        }

        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
            return prodDate + " : " + stringifier.toString(mo, moSet);
        }
    }

    /**
     * Labels a portfolio as its usual description, " - ", the locking date field's name, " : ",
     * then the formatted locking date.
     */
    private static class PtfStringifier implements MoStringifier {
        private final String portfolioLockingDate;
        private final MoStringifier ptfStringifier;
        private final MoStringifier dateStringifier;


        private PtfStringifier(MoDescriptionHandler descriptionHandler) {
            this.portfolioLockingDate = descriptionHandler.getName(PortfolioType.LOCKING_DATE);
            this.ptfStringifier = descriptionHandler.getStringifier(PortfolioType.INSTANCE);
            this.dateStringifier = descriptionHandler.getStringifier(PortfolioType.LOCKING_DATE);
        }

        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
            return ptfStringifier.toString(mo, moSet) + " - " + portfolioLockingDate + " : " + dateStringifier.toString(mo, moSet);
        }
    }
}
