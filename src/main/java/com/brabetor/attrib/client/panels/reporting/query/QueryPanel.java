/*
 * Edits report queries in a split view: a list table on the left and a QueryDetailPanel on the
 * right, both working on one shared MoSet loaded from the queries and their type tables. Selecting
 * a row in the table calls moSelected, which passes the query to the detail panel and decides
 * whether delete is allowed. New queries come from a modal dialog that checks the name, then
 * creates the object in the working set. commit runs the status checks and applies the set only
 * when they report nothing. A changes listener rebases the set on outside changes until dispose
 * unregisters it.
 */
package com.brabetor.attrib.client.panels.reporting.query;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ConfirmationDeletion;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.client.utils.icons.ReportingIcons;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Changes;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoChangesListener;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.DeleteMoFunctor;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.GUITextField;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.panel.utils.CheckAndDeleteMoFunctor;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.reporting.input.RepQueryType;
import com.brabetor.metamodel.reporting.input.TRepQueryTypeLgType;
import com.brabetor.metamodel.reporting.input.TRepQueryTypeType;
import com.brabetor.metamodel.reporting.template.RepListOfValueType;
import com.brabetor.metamodel.reporting.template.TListOfValueTypeLgType;
import com.brabetor.metamodel.reporting.template.TListOfValueTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.border.Border;

public class QueryPanel extends AbstractJMoPanel implements MoSelectionListener {
   private final MoAccess moAccess;
   private final MoSelectionHandler selectionHandler;
   /**
    * When true, the delete button stays disabled and the add action switches itself off whatever
    * it is asked.
    */
   private final boolean isRightReadOnly;
   /**
    * Working set shared by the table, the detail panel, the editor factory, the status checks and
    * the delete functor; it is assigned once, in loadData.
    */
   private MoSet moSet;
   private final MoSetStatusHandler statusHandler;
   private final MoDescriptionHandler descriptionHandler;
   private QueryDetailPanel queryDetailPanel;
   private JMoEditorFactory editorFactory;
   private JButton deleteButton;
   private final ChangesListener changesListener;

   public QueryPanel(MoAccess moAccess, MoSelectionHandler moSelectionHandler,
         boolean isRightReadOnly) {
      this.moAccess = moAccess;
      this.selectionHandler = moSelectionHandler;
      this.isRightReadOnly = isRightReadOnly;
      this.changesListener = new ChangesListener();

      descriptionHandler = moAccess.getDescriptionHandler();
      // Order matters: the set must exist before createLayout builds the table and detail panel on
      // it, and before the status handler is built over it.
      loadData();
      createLayout();
      statusHandler = new MoSetStatusHandler(moSet, new ObjectType[] {RepQueryType.INSTANCE}, true, descriptionHandler);
      // Registered for the panel's lifetime; dispose must be called to unregister it.
      moAccess.registerChangesListener(changesListener);
   }

   protected void createLayout() {
      JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
      // With a weight of 0.4, the left list pane gets 40% of any extra width when the split is
      // resized; the divider starts 250 pixels from the left.
      split.setResizeWeight(0.4);
      split.setOneTouchExpandable(true);
      split.setContinuousLayout(true);

      // The detail panel is built before the list, so it already exists when the table's selection
      // listener starts calling moSelected.
      queryDetailPanel = new QueryDetailPanel(moSet, moAccess, selectionHandler, isRightReadOnly);
      split.add(queryDetailPanel.getPanel(this), JSplitPane.RIGHT);
      split.add(createListPanelContent(), JSplitPane.LEFT);
      split.setDividerLocation(250);

      setLayout(new BorderLayout());
      add(split, BorderLayout.CENTER);
   }

   @Override
   protected void loadData() {
      // Loads every object of the three types in one batch of queries, so the type link of each
      // query can be resolved in the same set.
      moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(moAccess
            .runQueries(new MoQuery[] {
                  moAccess.startQuery(RepQueryType.INSTANCE).selectAll(),
                  moAccess.startQuery(TRepQueryTypeType.INSTANCE).selectAll(),
                  moAccess.startQuery(TRepQueryTypeLgType.INSTANCE).selectAll()
            })).getMoSet();
   }

   @Override
   public boolean isModified() {
      return moSet.containsChanges();
   }

   @Override
   public boolean commit() {
      // Checks cover only RepQueryType objects; if any message is reported, the dialog lists them
      // and nothing is applied, so the panel stays modified.
      statusHandler.refresh();
      if (statusHandler.hasMessages()) {
         JMoStatusTableDialog
               .init(moSet, statusHandler.getReportMessages(), descriptionHandler, this)
               .get().showDialog();
         return false;
      }
      return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
   }

   @Override
   public void moSelected(ManagedObject queryMo) {
      queryDetailPanel.moSelected(queryMo);
      // Delete is enabled only when a query is selected, the user is not read-only, and the query
      // is not a system one (its id is not negative).
      deleteButton.setEnabled(queryMo != null && !isRightReadOnly && !isSystem(queryMo));
   }

   @Override
   public void mosSelected(ManagedObject[] mos) {
      // A multiple selection is handled like no selection: null goes to the detail panel and
      // delete is disabled.
      moSelected(null);
   }

   public void selectEntity(ObjectType objectType, Integer id)
   {
      // Any exception from the key lookup or from the selection is caught and discarded, so a
      // failed call simply leaves the selection to the handler's state.
      try
      {
         ManagedObject mo = moSet.getMo(KeyBuilder.createSingle(objectType, id));
         selectionHandler.select(mo);
      }
      catch (Exception e)
      {
      }
   }
   
   void dispose() {
      moAccess.unregisterChangesListener(changesListener);
   }

   private JPanel createListPanelContent() {
      JPanel queriesListPanel = new JPanel(new BorderLayout());
      QueryRendererParameters rendererParams = new QueryRendererParameters();
      // The first column shows an icon for the query type with the type's text from its
      // stringifier; the second shows the name, styled by QueryRendererParameters.
      JMoTable table = JMoTableBuilder.init(RepQueryType.INSTANCE, moSet, selectionHandler, descriptionHandler,
            MoStatusProvider.NULL, isRightReadOnly).addIconColumn("", new IconConverter() {
               @Override
               public MoStringifier getStringifier() {
                  return new MoStringifier() {
                     @Override
                     public String toString(ManagedObject queryMo, ReadOnlyMoSet moSet) {
                        // Follows the TYPE link inside the given set; an unresolved link gives an
                        // empty string instead of a failure.
                        ManagedObject typeMo = MoLinkUtils.findTargetMo(queryMo, RepQueryType.TYPE, moSet);
                        if (typeMo == null) {
                           return "";
                        }
                        return TypeStringifiers.getStringifier(TRepQueryTypeType.INSTANCE).toString(typeMo, moSet);
                     }
                  };
               }

               @Override
               public ImageIcon toIcon(ManagedObject queryMo) {
                  // LOV SQL queries get the empty icon; every other type gets the expert
                  // generation icon.
                  if (TRepQueryTypeType.LOV_SQL_TYPE_ID.equals(queryMo.get(RepQueryType.TYPE))) {
                     return IconRepository.EMPTY_ICON;
                  }
                  return ReportingIcons.EXPERT_GENERATION_ICON;
               }
            }).setCurrentColumnHeaderToolTip(ATRResource.getString("type")).sortOnNextColumn()
            .addColorColumn(RepQueryType.NAME, rendererParams).setCurrentColumnToolTip(new MoStringifier() {
               @Override
               public String toString(ManagedObject queryMo, ReadOnlyMoSet moSet) {
                  // Only system queries get a tooltip; for example, a query named Totals shows
                  // 'Totals ' followed by the resource text for query.system.
                  if (queryMo == null) {
                     return "";
                  }
                  if (isSystem(queryMo)) {
                     return "'" + queryMo.get(RepQueryType.NAME) + "' " +
                            ATRResource.getString("query.system");
                  }
                  return "";
               }
            }).getTable();
      // Column 0 is the icon column added first above.
      TableUtils.resizeIconColumn(table, 0);
      JToolBar toolBar = new JToolBar();
      // The editor factory must exist before createAddButton, which builds its button through it.
      editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);
      toolBar.add(createAddButton());
      toolBar.add(createDeleteButton(selectionHandler));
      queriesListPanel.add(toolBar, BorderLayout.NORTH);
      queriesListPanel.add(new JScrollPane(table), BorderLayout.CENTER);
      // Makes selections of RepQueryType objects call moSelected and mosSelected on this panel.
      selectionHandler.addListener(RepQueryType.INSTANCE, this);

      return queriesListPanel;
   }

   private JButton createDeleteButton(MoSelectionHandler selectionHandler) {
      // Deletion is chained: the check functor wraps a confirmation dialog, which wraps the delete
      // on the working set.
      ConfirmationDeletion functor = new ConfirmationDeletion(new DeleteMoFunctor(moSet), this, descriptionHandler);
      final CheckAndDeleteMoFunctor checkAndDeleteMoFunctor = new CheckAndDeleteMoFunctor(moAccess, functor, this,
            BrabetorTypesRepository.get());
      deleteButton = new JButton(IconsResource.getImageIcon("button-delete"));
      deleteButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            // The button acts on the last query the selection handler recorded, not on an
            // argument.
            ManagedObject queryMo = selectionHandler.getLastSelectedMo(RepQueryType.INSTANCE);
            checkAndDeleteMoFunctor.accept(queryMo);
         }
      });
      deleteButton.setToolTipText(ATRResource.getString("button.Remove"));
      deleteButton.setName("deleteQueryButton");
      // Disabled until moSelected enables it for a deletable selection.
      deleteButton.setEnabled(false);
      return deleteButton;
   }

   private JButton createAddButton() {
      CustomAbstractAction addAction = new CustomAbstractAction() {
         @Override
         public void actionPerformed() {
            StringField namingField = TypeStringifiers.getNamingField(RepQueryType.INSTANCE);
            String typeName = descriptionHandler.getName(RepQueryType.INSTANCE);
            createQuery(namingField, typeName);
         }

         @Override
         public void setEnabled(boolean newValue) {
            // The argument is ignored: the action ends up enabled exactly when the user is not
            // read-only, so the setEnabled(false) below still leaves it enabled for writable
            // users.
            super.setEnabled(!isRightReadOnly);
         }
      };
      addAction.setEnabled(false);
      JButton newButton = editorFactory.getJButton(JButtonBuilder.init()
            .withAbstractAction(addAction).withLabel("")
            .withIcon(IconsResource.getImageIcon("button-new"))
            .withTooltip(ATRResource.getString("button.New") + "..."));
      newButton.setName("newQueryButton");
      return newButton;
   }

   private void createQuery(StringField namingField, String typeName) {
      createQuery(namingField, typeName, null);
   }

   /**
    * Reopens itself recursively until the user cancels or enters a valid name; a duplicate name is
    * prefilled on retry, a blank one is cleared.
    */
   private void createQuery(StringField namingField, String typeName, String name) {
      GUITextField textField = new GUITextField(name);
      textField.setMaxCharacters(namingField.getMaxLength());
      textField.setName(MoGuiUtils.getFieldFullName(namingField));
      JMoComboBox queryTypeCombo = createQueryTypeCombo();
      JPanel filledPanel = GUIGridPanelBuilder
            .init().add(editorFactory.getLabel(RepQueryType.NAME)).add(textField).newRow()
            .add(editorFactory.getLabel(RepQueryType.TYPE)).add(queryTypeCombo).getFilledPanel();
      JOptionPane optionPane = new JOptionPane(filledPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
      // Widens the name field to 350 by 20 pixels so the dialog lays out around it.
      JComponentUtils.resizeComponent(textField, new Dimension(350, 20));
      JDialog dialog = optionPane.createDialog(this, typeName);
      dialog.setVisible(true);
      // The modal dialog blocks until closed; disposing it afterwards releases its window
      // resources.
      dialog.dispose();
      // Only OK (value 0) creates a query; Cancel or closing the window leaves the set untouched.
      if (Integer.valueOf(0).equals(optionPane.getValue())) {
         String newName = textField.getText();
         ManagedObject newType = (ManagedObject) queryTypeCombo.getSelectedItem();
         // Trimming is used only for this emptiness check; the stored name keeps any surrounding
         // spaces.
         if (newName == null || "".equals(newName.trim())) {
            MoGuiUtils.showWarning(GUIResource.getGuiString("moGuiUtils.MustSupplyAName"), this);
            createQuery(namingField, typeName, null);
            return;
         }
         // Uniqueness is an exact match on the naming field in the working set; for example, if
         // "Sales" exists, entering "Sales" warns and reopens the dialog with "Sales" prefilled.
         if (!new MoGuiUtils.UnicityFilter() {
            @Override
            public boolean isUnique(String newName) {
               return !moSet.hasObjects(RepQueryType.INSTANCE, namingField, newName);
            }
         }.isUnique(newName)) {
            MoGuiUtils.showWarning(GUIResource.getGuiString("moGuiUtils.NameAlreadyExists"), this);
            createQuery(namingField, typeName, newName);
            return;
         }
         // Reserves one new id from the access layer; the object exists only in the working set
         // until commit applies it.
         Key key = KeyBuilder.createSingle(RepQueryType.INSTANCE,
               moAccess.getNextId(RepQueryType.INSTANCE, 1));
         moSet.create(key);
         moSet.update(key, namingField, newName);
         // The query stores the chosen type's ID, not the type object.
         moSet.update(key, RepQueryType.TYPE, newType.get(TRepQueryTypeType.ID));
      }
   }

   /**
    * The combo lists every query type except the undefined one and preselects the type whose id
    * equals the TYPE field's default value, or null if that type is not in the set.
    */
   private JMoComboBox createQueryTypeCombo() {
      JMoComboBox queryTypeCombo =
            (JMoComboBox) editorFactory.getEditor(RepQueryType.TYPE, false, new MoFilter() {
         @Override
         public boolean accept(ManagedObject queryTypeMo) {
            return !queryTypeMo.get(TRepQueryTypeType.ID).equals(TRepQueryTypeType.UNDEFINED_TYPE_ID);
         }
      });
      Key key = KeyBuilder.init(TRepQueryTypeType.INSTANCE)
            .set(TRepQueryTypeType.ID, RepQueryType.TYPE.getDefaultValue()).getKey();
      ManagedObject mo = MoUtils.findMo(key, moSet.getAll(TRepQueryTypeType.INSTANCE));
      queryTypeCombo.setSelectedItem(mo);
      queryTypeCombo.setEnabled(true);

      return queryTypeCombo;
   }

   /**
    * Queries with a negative id are treated as system ones: styled differently, given a tooltip,
    * and not deletable from this panel.
    */
   static boolean isSystem(ManagedObject queryMo) {
      return queryMo.get(RepQueryType.ID).intValue() < 0;
   }

   /**
    * System queries render bold in blue, or in white when selected; other queries use plain font,
    * and null colors leave the table defaults.
    */
   private static class QueryRendererParameters implements RendererParameters {
      @Override
      public Style getStyle(final ManagedObject queryMo) {
         return new Style() {
            @Override
            public Color getForegroundColor(boolean selected) {
               if (isSystem(queryMo)) {
                  if (selected) {
                     return Color.WHITE;
                  }
                  return Color.BLUE;
               }
               return null;
            }

            @Override
            public Color getBackgroundColor() {
               return null;
            }

            @Override
            public int getFontStyle() {
               return isSystem(queryMo) ? Font.BOLD : Font.PLAIN;
            }

            @Override
            public Color getSelectedBackgroundColor() {
               return null;
            }

            @Override
            public Border getCellSelectionBorder() {
               return null;
            }

            @Override
            public boolean isFullyFilled() {
               return true;
            }
         };
      }
   }

   /**
    * Only changes to the three list-of-value types pass the filter; changes to queries themselves
    * are not propagated here.
    */
   private class ChangesListener implements MoChangesListener, MoChangesListener.ChangesFilter {
      private final Set<ObjectType> requestedObjectTypes;

      private ChangesListener() {
         this.requestedObjectTypes = new HashSet<ObjectType>();
         requestedObjectTypes.add(RepListOfValueType.INSTANCE);
         requestedObjectTypes.add(TListOfValueTypeType.INSTANCE);
         requestedObjectTypes.add(TListOfValueTypeLgType.INSTANCE);
      }

      @Override
      public void changesOccured(Changes changes) {
         // Brings the filtered outside changes into the working set used by the table and detail
         // panel.
         moSet.rebase(changes);
      }

      @Override
      public MoChangesListener.ChangesFilter getFilter() {
         return this;
      }

      @Override
      public boolean shouldPropagate(Key key, ManagedObject initialMo) {
         ObjectType objectType = key.getObjectType();
         return requestedObjectTypes.contains(objectType);
      }
   }

}
