/*
 * Builds a Swing panel that shows, for the portfolio classification chosen in a combo box, a tree
 * table of group rows and portfolio rows, with one column per field the association manager
 * reports. All data is loaded once into a single MoSet during construction, and choosing a
 * classification replaces the tree rows and rebuilds the hierarchy under a synthetic root. One
 * MoSelectionHandler is shared by the combo, the tree table, the open-portfolio action and the
 * sorter. An update listener pushes a value set on a group row down to every row beneath it, and
 * on portfolio rows it creates, updates or deletes the matching association records that commit()
 * then saves.
 */
package com.brabetor.attrib.client.panels.workflow.taskinfo;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.classifications.ClassificationComboBuilder;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.PortfolioFrameEditionType;
import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.hierarchy.DefaultSorter;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.nextid.NextIdUtils;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.actions.SearchMoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.editor.DefaultCellEditorProvider;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.EntityClassification;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Panel for viewing and editing task info values per portfolio or group; when rightReadOnly is
 * true the value columns are shown but not editable.
 */
class TaskInfoAssociationPanel extends AbstractJMoPanel {
	
   private final MoAccess moAccess;
   private final TaskInfoType taskInfoType;

   private final boolean rightReadOnly;
   private final MoDescriptionHandler descriptionHandler;
   /**
    * Shared selection state: the classification combo writes the current segment into it, the
    * sorter reads that segment back, and the open-portfolio action listens to it for row
    * selection.
    */
   private final MoSelectionHandler selectionHandler;
   private final NextIdProvider nextIdProvider;
   
   /**
    * Holds every loaded and edited object of this panel, so isModified and commit both work on
    * this one set.
    */
   private MoSet moSet;
   private AssociationObjectTypeManager associationObjectTypeManager;
   /**
    * Synthetic tree root; the root association rows built in classificationChanged point to it.
    */
   private ManagedObject rootMo;
   private HierarchyManager hierarchyManager;
   private JTreeTableScrollPane treeTablePanel;
   
   /**
    * The order matters: loadData must run first because createLayout uses moSet and
    * associationObjectTypeManager, and the update listener can only be registered once both exist.
    */
   TaskInfoAssociationPanel(MoAccess moAccess, boolean rightReadOnly, TaskInfoType taskInfoType) {
      this.moAccess = moAccess;
      this.taskInfoType = taskInfoType;
      this.descriptionHandler = moAccess.getDescriptionHandler();
      this.rightReadOnly = rightReadOnly;

      this.selectionHandler = new MoSelectionHandler();
      loadData();
      createLayout();
      
      // Only changes to the association view type reach the listener that spreads values into real
      // association records.
      moSet.addUpdateChangeListener(associationObjectTypeManager.getObjectType(), new AssociationMoUpdateListener());
      this.nextIdProvider = NextIdUtils.getNextIdProvider(50, taskInfoType.getAssocObjectType(), moAccess);
   }
   
   @Override
   protected void loadData() {
      // Fetches the portfolio classification segments first, because their ids limit most of the
      // queries below.
      MoList portfolioClassificationMos = moAccess.startQuery(UdSegmentType.INSTANCE, Constraints.equal(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.PORTFOLIO_CLASSIFICATION_ID)).selectAll().execute();
      Set<Integer> portfolioClassificationIds = portfolioClassificationMos.getUniqueValues(UdSegmentType.ID);
      
      // All queries run as one batch; group language rows and hierarchy rows are limited to the
      // chosen segments by joining through UdGroupType, and hierarchy rows are fetched once by
      // GROUP_ID and once by ANCESTOR_ID so that both ends of each link are covered.
      moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(moAccess.runQueries(
            moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getWithoutGipsConstraint())
            .select(PortfolioType.NAME)
            .select(PortfolioType.PORTFOLIO_TYPE),
            moAccess.startQuery(TechUserType.INSTANCE).selectAll(),
            moAccess.startQuery(UdSegmentLgType.INSTANCE, Constraints.in(UdSegmentLgType.UD_SEGMENT_ID, portfolioClassificationIds)).selectAll(),
            moAccess.startQuery(UdGroupType.INSTANCE, Constraints.in(UdGroupType.UD_SEGMENT_ID, portfolioClassificationIds)).selectAll(),
            moAccess.startQuery(UdGroupLgType.INSTANCE, Constraints.and(
                  Constraints.equal(UdGroupLgType.UD_GROUP_ID, UdGroupType.ID),
                  Constraints.in(UdGroupType.UD_SEGMENT_ID, portfolioClassificationIds))).selectAll(),
            moAccess.startQuery(UdHierarchyType.INSTANCE, Constraints.and(
                  Constraints.equal(UdHierarchyType.GROUP_ID, UdGroupType.ID),
                  Constraints.in(UdGroupType.UD_SEGMENT_ID, portfolioClassificationIds))).selectAll(),
            moAccess.startQuery(UdHierarchyType.INSTANCE, Constraints.and(
                  Constraints.equal(UdHierarchyType.ANCESTOR_ID, UdGroupType.ID),
                  Constraints.in(UdGroupType.UD_SEGMENT_ID, portfolioClassificationIds))).selectAll(),
            moAccess.startQuery(taskInfoType.getObjectType()).selectAll(),
            moAccess.startQuery(taskInfoType.getLgObjectType()).selectAll(),
            moAccess.startQuery(taskInfoType.getAssocObjectType(), 
                  Constraints.equal(taskInfoType.getAssocEntityTypeIdField(), 1)).selectAll()
            ))
         .getMoSet();
      
      // The segment rows are not part of the batch, so the ones already fetched are put into the
      // set here.
      moSet.reset(UdSegmentType.INSTANCE, portfolioClassificationMos);

      // Built after moSet is filled, since the manager is given the finished set.
      associationObjectTypeManager = new AssociationObjectTypeManager(moSet, descriptionHandler, taskInfoType);
   }

   protected void createLayout() {
      // Must run before the search action below is created, because it sets hierarchyManager,
      // which the search context needs.
      treeTablePanel = createTreeTablePanel();

      JComboBox classificationCombo = ClassificationComboBuilder.init(
            new ClassificationFunctor(),
            moSet, selectionHandler, descriptionHandler, 
            moAccess, false).create();
      
      JToolBar toolBar = treeTablePanel.getDefaultTreeToolBar();
      toolBar.addSeparator();

      toolBar.add(new SearchMoAction(
            new SearchMoAction.Context(treeTablePanel.getLeftTable().getTree(), hierarchyManager, moSet, descriptionHandler),
            associationObjectTypeManager.getObjectType(),
            this));
      
      // Added disabled; the action itself turns on only when the selection listener it registers
      // sees a suitable row.
      CustomAbstractAction openPortfAction = createOpenPortfAction();
      JButton openPortfButton = toolBar.add(openPortfAction);
      openPortfAction.setEnabled(false);
      openPortfButton.setName("openPortfButton");
      
      toolBar.addSeparator();
      toolBar.add(classificationCombo);
      
      setLayout(new BorderLayout());
      add(toolBar, BorderLayout.NORTH);
      add(treeTablePanel, BorderLayout.CENTER);
      
      setBorder(BorderFactory.createTitledBorder(ATRResource.getString("associations")));
      
      // Resizes the fixed left table's columns once the columns exist; the meaning of the value 20
      // is left to TableUtils.
      TableUtils.resizeColumns(treeTablePanel.getLeftTable(), 20);
   }

   private CustomAbstractAction createOpenPortfAction() {
      return new OpenPortfolioAction();
      
   }

   private JTreeTableScrollPane createTreeTablePanel() {
      // erzeuge root
      rootMo = HierarchyRootType.createRoot("Root", 1);//$NON-NLS-1$
      // The set gets exactly one root object, and the tree-link type starts empty, so the tree
      // stays empty until a classification is chosen and classificationChanged fills those links.
      moSet.reset(new ObjectType[]{HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));
      moSet.reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE}, Collections.emptyList());
      
      // baue hierarchie
      this.hierarchyManager = HierarchyManagerBuilder.init(moSet)
            .declareHierarchyAssocType(HierarchyRootType.ID, associationObjectTypeManager.getIdField())
            .declare(associationObjectTypeManager.getIdField(), associationObjectTypeManager.getFatherField())
            .registerSorter(HierarchyRootType.INSTANCE, DefaultSorter.init(moSet, descriptionHandler))
            .registerSorter(associationObjectTypeManager.getObjectType(), new ClassifAssociationSorter())
            .get(rootMo);
      
      // erzeuge baummodel
      JMoTreeTableBuilder builder = JMoTreeTableBuilder.init(moSet, hierarchyManager, associationObjectTypeManager.getObjectType(), false, descriptionHandler, selectionHandler)
                                                 .useObjectTypeRenderer(associationObjectTypeManager.getObjectType(), new JMoTreeBuilder.ItemRenderer() {
                                                    // A row with a portfolio id is a portfolio and gets
                                                    // the aggregated or the standard portfolio icon from
                                                    // its loaded PortfolioType row; a row without one is
                                                    // a group and shows an open or closed folder
                                                    // depending on whether it is expanded.
                                                    public ImageIcon getIcon(ManagedObject associationMo, boolean selected, boolean expanded, boolean leaf) {
                                                       Integer portfId = associationMo.get(associationObjectTypeManager.getPortfIdField());
                                                       if (portfId != null) {
                                                          if (TPortfolioTypeType.isAggregated(moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId)))) {
                                                             return IconRepository.AGGREGATED_PORTFOLIO_ICON;
                                                          } else {
                                                             return IconRepository.STANDARD_PORTFOLIO_ICON;
                                                          }
                                                       } else {
                                                          if (expanded) {
                                                             return ClassificationIcons.UD_GROUP_OPENED_ICON;
                                                          } else {
                                                             return ClassificationIcons.UD_GROUP_CLOSED_ICON;
                                                          }
                                                       }
                                                    }
                                                    
                                                    public Font getFont(Font defaultFont, ManagedObject managedObject, boolean selected, boolean expanded,
                                                          boolean leaf) {
                                                       return null;
                                                    }
                                                    
                                                    public Color getTextColor(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
                                                       return null;
                                                    }
                                                 })
                                                 .addColumn("", associationObjectTypeManager.getNameField());

      // Adds one column per reported field after the name column; with write rights each column
      // gets a default editor, otherwise the same field is added read-only.
      for (Field field : associationObjectTypeManager.getFields()) {
         if (!rightReadOnly) {
            builder.addEditableColumn(associationObjectTypeManager.getTaskInfoName(field), 
                  field, 
                  new DefaultCellEditorProvider(field),
                  RendererParameters.NULL);
         } else {
            builder.addColumn(associationObjectTypeManager.getTaskInfoName(field), field);
         }
      }
      return builder.getTreeTableWithFixedLeft();
   }

   /**
    * True whenever the shared set holds any change, including association records created or
    * deleted by the update listener.
    */
   public boolean isModified() {
      return moSet.containsChanges();
   }

   /**
    * Saves the set's changes through moAccess with the default audit comment, passing the
    * association view type, and returns what applyChanges returns.
    */
   public boolean commit() {
      return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT,
            associationObjectTypeManager.getObjectType());
   }
   
   /**
    * Orders sibling rows by name, then by code, with the unassigned group row moved to the end.
    */
   private class ClassifAssociationSorter implements HierarchyManagerBuilder.Sorter {

      public void sort(final HierarchyManager.Node parent, final HierarchyManager.Node[] nodes) {
         
         // nach name und code sortieren, nicht zugeordnete sollen zuletzt angezeigt werden
         Arrays.sort(nodes, (node1, node2) -> {
            ClassifAssociationComparable comparable1 = new ClassifAssociationComparable(node1.getMo());
            ClassifAssociationComparable comparable2 = new ClassifAssociationComparable(node2.getMo());
            return Utils.compare(comparable1, comparable2);
         });
         
      }

      public void clearCache() {
      }
      
      /**
       * Sort key for one row: its name, its code, and whether it is the unassigned bucket of the
       * current classification.
       */
      private class ClassifAssociationComparable implements Comparable<ClassifAssociationComparable> {

         private final String entityCode;
         private final String entityName;
         private final boolean isUnassignedBucket;
         
         /**
          * Precondition: a classification segment must already be selected in selectionHandler,
          * because its unassigned group id is read right away.
          */
         private ClassifAssociationComparable(ManagedObject associationMo) {
            this.entityCode = associationMo.get(associationObjectTypeManager.getCodeField());
            this.entityName = associationMo.get(associationObjectTypeManager.getNameField());
            
            // hole unasigned gruppe
            ManagedObject classifMo = selectionHandler.getLastSelectedMo(UdSegmentType.INSTANCE);
            Integer unassignedGroupId = classifMo.get(UdSegmentType.UNASSIGNED_GROUP_ID);

            // pruefe ob die association die unassigned group ist 
            this.isUnassignedBucket = (associationMo.get(associationObjectTypeManager.getPortfIdField()) == null) && 
                                      Utils.equals(associationMo.get(associationObjectTypeManager.getGroupIdField()), unassignedGroupId);
         }
         
         @Override
         public int compareTo(ClassifAssociationComparable o) {
            // The bucket always sorts after the other row. Example: rows named "Beta", "Alpha" and
            // the unassigned bucket end up as Alpha, Beta, bucket; two rows both named "Alpha" are
            // then ordered by code.
            if (isUnassignedBucket) {
               return 1;
            } else if (o.isUnassignedBucket) {
               return -1;
            } else {
               int res = StringUtils.compare(entityName, o.entityName);
               if (res == 0) {
                  res = StringUtils.compare(entityCode, o.entityCode);
               }
               return res;
            }
         }
      }
   }

   /**
    * Toolbar action that opens the portfolio behind the selected association row in its own frame.
    */
   private class OpenPortfolioAction extends CustomAbstractAction {

      OpenPortfolioAction() {
         putValue(Action.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.portfolio"));
         putValue(Action.LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.portfolio"));
         putValue(Action.SMALL_ICON, IconRepository.STANDARD_PORTFOLIO_ICON);
         
         // Enabled only when a row is selected and that row's code field is null; a cleared
         // selection (null) disables it again.
         selectionHandler.addListener(associationObjectTypeManager.getObjectType(), 
               (MoSingleSelectionListener) mo -> setEnabled((mo != null) && (mo.get(associationObjectTypeManager.getCodeField()) == null))); // nur wenn keine folder knoten selektiert ist
         setEnabled(false);
      }
      
      public void actionPerformed() {
         // The busy state is cleared in finally, so an exception while opening still restores the
         // panel.
         GUIUtils.busyOn(TaskInfoAssociationPanel.this);
         
         try {
            ManagedObject assocMo = selectionHandler.getLastSelectedMo(associationObjectTypeManager.getObjectType());
            // Resolves the portfolio through the row's portfolio id field among the PortfolioType
            // rows loaded into moSet.
            ManagedObject portfMo = MoLinkUtils.findTargetMo(assocMo, associationObjectTypeManager.getPortfIdField(), moSet);
            
            showPortfolioIFrame(portfMo);

         } finally { 
            GUIUtils.busyOff(TaskInfoAssociationPanel.this);
         }
      }

      private void showPortfolioIFrame(ManagedObject portfolioMo) {
         // The frame is keyed by the portfolio id and PORTFOLIO_TYPE, which is why loadData
         // selects PORTFOLIO_TYPE for portfolios.
         ManagedObject frameMo = PortfolioFrameEditionType.frameMo(
               portfolioMo.get(PortfolioType.ID),
               portfolioMo.get(PortfolioType.PORTFOLIO_TYPE));
         FrameManager.open(frameMo);
      }
   }
   
   /**
    * Receives classification changes from the combo and rebuilds the tree rows for the new choice.
    */
   private class ClassificationFunctor implements ClassificationComboBuilder.ChangeFunctor {

      public Integer getTemplateEntityTypeId() {
         return 3;
      }

      /**
       * Replaces the association view rows with those of the new classification and links each
       * top-level row to the root. The set is reset before hierarchyManager.reset so the hierarchy
       * is rebuilt from the new rows, and updateUI then shows the new tree.
       */
      public void classificationChanged(EntityClassification classification) {
         // wurzeln der hierarchie: associations mit father_id = null
         MoList associationMos = associationObjectTypeManager.getMos(classification);
         // Rows with a null father field become the first level below the synthetic root; all
         // others hang from their father through the father field declared in
         // createTreeTablePanel.
         MoList rootMos = MoUtils.filter(associationMos, associationObjectTypeManager.getFatherField(), null);
         
         MoList hierarchyAssocMos = new MoList();
         for (ManagedObject mo : rootMos) {
            hierarchyAssocMos.add(HierarchyAssocType.createAssociation(
                  mo.get(associationObjectTypeManager.getIdField()),
                  rootMo));
         }
         moSet.reset(new ObjectType[]{associationObjectTypeManager.getObjectType()}, associationMos);
         moSet.reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE}, hierarchyAssocMos);
         hierarchyManager.reset();
         treeTablePanel.updateUI();
      }

      public JPanel getParentPanel() {
         return TaskInfoAssociationPanel.this;
      }
   }
   
   /**
    * Turns one cell change into changes on rows beneath it and into real association records.
    */
   private class AssociationMoUpdateListener implements MoUpdateListener {
      
      /**
       * Guards against nested calls: updates made while handling a change must not start another
       * round, since applyChangesToChildren already walks the children itself.
       */
      private boolean alreadyInListener = false;
      
      @Override
      public synchronized void moUpdated(ManagedObject mo, Field field, Object value) {
         if (alreadyInListener) {
            return;
         }
         alreadyInListener = true;
         try {
            applyChangesToChildren(mo, field, value);
         } finally {
            alreadyInListener = false;
         }
      }

      /**
       * Dispatch by row kind: a portfolio row writes its association record, a group row passes
       * the value to its children. Example: setting field X to "v" on group A, which holds group
       * B, which holds portfolio 7, updates B, then portfolio 7, and ends in
       * applyToRealAssociations(X, "v", 7).
       */
      private void applyChangesToChildren(ManagedObject mo, Field field, Object value) {
         Integer portfId = mo.get(associationObjectTypeManager.getPortfIdField());
         if (portfId != null) {
            // es wurde eine konkrete association verändert
            if (value == null) {
               deleteRealAssociations(field, portfId);
            } else {
               applyToRealAssociations(field, value, portfId);
            }
            // Only the portfolio branch repaints.
            treeTablePanel.repaint();
         } else {
            // es ist ein folder, dessen kinder aktualisiert werden
            updateChildren(mo, field, value);
         }
      }

      /**
       * Sets the value on each direct child through moSet, then recurses so that deeper group
       * levels and their portfolios are reached too.
       */
      private void updateChildren(ManagedObject mo, Field field, Object value) {
         Integer id = mo.get(associationObjectTypeManager.getIdField());
         MoList children = moSet.find(associationObjectTypeManager.getObjectType(), associationObjectTypeManager.getFatherField(), id);
         for (ManagedObject child : children) {
            moSet.update(child.getKey(), field, value);
            applyChangesToChildren(child, field, value);
         }
      }

      /**
       * Finds the association record for this portfolio and the task info id mapped from the
       * field, creating one with a new id if none exists; when several match, only the first is
       * updated.
       */
      private void applyToRealAssociations(Field field, Object value, Integer portfId) {
         Integer taskInfoId = associationObjectTypeManager.getTaskInfoId(field);
         // search for existing assocs
         MoList assocMos = moSet.getAll(taskInfoType.getAssocObjectType(), new AndFilter(
               new MoFieldFilter(taskInfoType.getAssocEntityIdField(), portfId),
               new MoFieldFilter(taskInfoType.getAssocInfoIdField(), taskInfoId))
               );
         Key assocKey;
         if (assocMos.isEmpty()) {
            Integer assocId = nextIdProvider.nextId();
            assocKey = KeyBuilder.createSingle(taskInfoType.getAssocObjectType(), assocId);
            moSet.create(assocKey);
         } else {
            assocKey = assocMos.getFirstOrNull().getKey();
         }
         // All four fields are written even for an existing record, so a newly created one is
         // complete; the value 1 matches the entity type filter used in loadData.
         moSet.update(assocKey, taskInfoType.getAssocEntityIdField(), portfId);
         moSet.update(assocKey, taskInfoType.getAssocEntityTypeIdField(), 1);
         moSet.update(assocKey, taskInfoType.getAssocInfoIdField(), taskInfoId);
         moSet.update(assocKey, taskInfoType.getAssocValueField(), value);
      }

      /**
       * Removes every association record for this portfolio and the field's task info id,
       * duplicates included; if none exists nothing changes.
       */
      private void deleteRealAssociations(Field field, Integer portfId) {
         Integer taskInfoId = associationObjectTypeManager.getTaskInfoId(field);
         // search for existing assocs and delete them
         MoList assocMos = moSet.getAll(taskInfoType.getAssocObjectType(), new AndFilter(
               new MoFieldFilter(taskInfoType.getAssocEntityIdField(), portfId),
               new MoFieldFilter(taskInfoType.getAssocInfoIdField(), taskInfoId))
               );
         for (ManagedObject assocMo : assocMos) {
            moSet.delete(assocMo.getKey());
         }
      }

   }
}
