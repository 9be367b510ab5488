/*
 * Runs a repository check of report templates on a background thread and shows the outcome as a
 * table of templates with a summary line below it. The constructor creates an empty MoSet through
 * loadData and sets a BorderLayout, so the set exists before runChecks is called. runChecks shows
 * a progress overlay and clears the set. It then runs the check operation and turns each returned
 * TemplateInformation into an in-memory managed object. Finally it builds the table, adds the
 * count label and fills the set. Templates with errors get a warning icon and red text, and the
 * panel has nothing to save, so isModified and commit both report false.
 */
package com.brabetor.attrib.client.panels.reporting.utils;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.InfiniteProgressPanel;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.interfaces.reporting.operations.CheckBirtRepositoryOperationContext;
import com.brabetor.interfaces.reporting.types.TemplateInformation;
import com.brabetor.interfaces.reporting.types.TemplateList;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

class RepositoryCheckResultsPanel extends AbstractJMoPanel {

   private final MoAccess moAccess;
   private final MoSelectionHandler moSelectionHandler;
   private final MoDescriptionHandler descriptionHandler;
   /**
    * Created anew on each runChecks call and removed again once the results are ready.
    */
   private InfiniteProgressPanel glassPane;
   /**
    * Built by loadData; runChecks resets it twice per run, first to empty and then to the result
    * rows.
    */
   private MoSet moSet;

   /**
    * loadData has to run before runChecks because runChecks resets moSet right away.
    */
   RepositoryCheckResultsPanel(MoAccess moAccess) {
      this.moAccess = moAccess;
      moSelectionHandler = new MoSelectionHandler();
      descriptionHandler = moAccess.getDescriptionHandler();

      loadData();
      createLayout();
   }

   /**
    * Each call starts its own thread, so the operation and the row building do not run on the
    * caller's thread.
    */
   public void runChecks( ) {
      Thread thread = new Thread() {
         public void run() {
            try{
               glassPane = new InfiniteProgressPanel();
               glassPane.setSize(RepositoryCheckResultsPanel.this.getSize());
               glassPane.setPreferredSize(RepositoryCheckResultsPanel.this.getSize());
               RepositoryCheckResultsPanel.this.add(glassPane);
               glassPane.start();

               // Empties the set of earlier results before the operation starts.
               moSet.reset(new ObjectType[] { BirtTemplateType.INSTANCE }, Collections.<ManagedObject> emptyList());

               // Operation errors are reported through a dialog tied to this panel; afterwards the
               // context holds the template list that is read below.
               CheckBirtRepositoryOperationContext context = new CheckBirtRepositoryOperationContext(
                     new MoOperationErrorCallbackDialog(RepositoryCheckResultsPanel.this));
               moAccess.runOperation(context);

               TemplateList templateList = context.getTemplateList();

               List<ManagedObject> list = new ArrayList<ManagedObject>();
               int error = 0;
               for (int i = 0; i < templateList.getCount(); i++) {
                  TemplateInformation templateInformation = templateList.get(i);
                  // The loop index becomes the key field ID, so three templates get IDs 0, 1 and 2
                  // in list order.
                  ManagedObject managedObject = ManagedObjectBuilder.init(BirtTemplateType.INSTANCE)
                        .set(BirtTemplateType.ID, Integer.valueOf(i))
                        .set(BirtTemplateType.ERROR, Boolean.valueOf(templateInformation.hasError()))
                        .set(BirtTemplateType.NAME, templateInformation.getName())
                        .set(BirtTemplateType.PATH, templateInformation.getBirtPath()).getMo();
                  list.add(managedObject);
                  // Counts templates whose hasError is true; with 5 templates of which 2 fail, the
                  // summary receives 5 and 2.
                  if (templateInformation.hasError()) {
                     error++;
                  }
               }

               // The overlay is taken out before the table is added, so it no longer covers the
               // results.
               RepositoryCheckResultsPanel.this.remove(glassPane);

               // Column 0 is an icon column with an empty header, which is why resizeIconColumn
               // below is given index 0; NAME and PATH use the same error colouring.
               JMoTable moTable = JMoTableBuilder
                     .init(BirtTemplateType.INSTANCE, moSet, moSelectionHandler, descriptionHandler,
                           MoStatusProvider.NULL, false).addIconColumn("", new ErrorIconConverter())
                     .addColorColumn(BirtTemplateType.NAME, new ErrorTemplates())
                     .addColorColumn(BirtTemplateType.PATH, new ErrorTemplates()).getTable();

               TableUtils.resizeIconColumn(moTable, 0);

               JScrollPane panel = new JScrollPane(moTable);
               RepositoryCheckResultsPanel.this.add(panel, BorderLayout.CENTER);

               RepositoryCheckResultsPanel.this.add(new JLabel(ATRResource.getMessage("RepositoryCheck.result",
                     new Object[] { Integer.valueOf(templateList.getCount()), Integer.valueOf(error) })),
                     BorderLayout.SOUTH);

               // The rows are put into the set only after the table is bound to it, so the table
               // shows them through moSet.
               moSet.reset(new ObjectType[] { BirtTemplateType.INSTANCE }, list);

               // Added components only appear once the layout is invalidated and recomputed.
               RepositoryCheckResultsPanel.this.invalidate();
               RepositoryCheckResultsPanel.this.revalidate();
            } catch (Exception ignored) {
            } finally {
               glassPane.stop();
            }
         }
      };
      thread.start();
   }

   protected void createLayout() {
      setLayout(new BorderLayout());
   }

   @Override
   protected void loadData() {
      moSet = MoSetBuilder.init(moAccess.getLocale()).getMoSet();
   }

   /**
    * Shows the warning icon only when ERROR is Boolean.TRUE; false or null gives no icon, and the
    * NULL stringifier adds no text to the cell.
    */
   private static class ErrorIconConverter implements IconConverter {

      public static final ImageIcon WARN = IconsResource.getImageIcon("warning.icon");

      public ImageIcon toIcon(ManagedObject mo) {
         if (Boolean.TRUE.equals(mo.get(BirtTemplateType.ERROR))) {
            return WARN;
         } else {
            return null;
         }
      }

      public MoStringifier getStringifier() {
         return MoStringifier.NULL;
      }
   }

   /**
    * In-memory object type, marked as not stored in the database, that holds one row per checked
    * template. Static parts run in textual order: the first block creates builder and INSTANCE,
    * the field initializers then register ID, NAME, PATH and ERROR on that builder, and only then
    * can the second block make ID the key and NAME the naming field.
    */
   private static class BirtTemplateType {

      private static final ObjectTypeBuilder builder;
      static final ObjectType INSTANCE;

      static {
         builder = new ObjectTypeBuilder("BirtTemplate").setNotInDatabase();
         INSTANCE = builder.getObjectType();
      }

      static final IntegerField ID = FieldFactory.init(builder, "id", "ID").asInteger();
      static final StringField NAME = FieldFactory.init(builder, "name", "NAME").asString(255);
      static final StringField PATH = FieldFactory.init(builder, "path", "PATH").asString(255);
      static final BooleanField ERROR = FieldFactory.init(builder, "error", "ERROR").asBoolean();

      static {
         builder.addKey(ID);
         TypeStringifiers.setNamingField(builder, NAME);
      }

   }

   /**
    * Colours a cell's text: white when selected, red when the row's ERROR is Boolean.TRUE,
    * otherwise null for every colour. The font is always plain and the cell is not fully filled.
    */
   private static class ErrorTemplates implements RendererParameters {

      @Override
      public Style getStyle(final ManagedObject mo) {
         return new Style() {

            @Override
            public Color getForegroundColor(boolean selected) {
               if (selected) {
                  return Color.WHITE;
               }
               if (Boolean.TRUE.equals(mo.get(BirtTemplateType.ERROR))) {
                  return Color.RED;
               }
               return null;
            }

            @Override
            public Color getBackgroundColor() {
               return null;
            }

            @Override
            public int getFontStyle() {
               return Font.PLAIN;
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
               return false;
            }
         };
      }

   }

   /**
    * The panel only displays check results, so it never reports changes or commits anything.
    */
   @Override
   public boolean isModified() {
      return false;
   }

   @Override
   public boolean commit() {
      return false;
   }
}
