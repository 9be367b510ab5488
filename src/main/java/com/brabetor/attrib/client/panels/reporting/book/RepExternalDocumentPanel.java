/*
 * Provides a Swing panel that edits one external document entry of a book: its name, description
 * and PDF path, plus an ordered list of page intervals. All editing happens in a private working
 * set, tempMoSet, which is built from selected object types of the parent set. apply() copies
 * pending changes into the parent set, then tells the DocumentChangesListener either about new
 * book documents or about created, deleted and updated book pages. PageOrder keeps the page keys
 * in display order, rewrites each RANK from 0 after every change, and then calls apply. The
 * constructor builds tempMoSet before the status handler, the layout and the lookups, because all
 * of them read it.
 */
package com.brabetor.attrib.client.panels.reporting.book;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Changes;
import com.brabetor.core.mo.DeltaExtractor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoChangesListener;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.field.JMoPathField;
import com.brabetor.gui.mo.field.JMoTextField;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.editor.AbstractCellEditorProvider;
import com.brabetor.interfaces.reporting.types.inputdata.InputDataException;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.generation.book.RepBookDocumentType;
import com.brabetor.metamodel.reporting.generation.book.RepBookPageType;
import com.brabetor.metamodel.reporting.generation.book.RepExternalDocumentPageType;
import com.brabetor.metamodel.reporting.generation.book.RepExternalDocumentType;
import com.brabetor.metamodel.reporting.generation.book.TBookDocumentTypeType;
import com.brabetor.metamodel.reporting.generation.book.TBookPageTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;

public class RepExternalDocumentPanel extends AbstractJMoPanel
{
   /**
    * Working set holding five object types taken from moSet. Every editor, the page table and both
    * checks read and write it, and apply() pushes its pending changes back to moSet.
    */
   private MoSet tempMoSet;
   private final MoAccess moAccess;
   /**
    * Parent set that apply() writes into, through a CopyMoSetVisitor built on it.
    */
   private final MoSet moSet;
   private final boolean isRightReadOnly;
   private final ManagedObject generationMo;
   /**
    * Book document entry of type EXTERNAL_DOC that links the generation to externalDocumentMo. It
    * is always looked up in tempMoSet, never in moSet.
    */
   private ManagedObject bookDocumentMo;
   /**
    * Receives the notifications sent at the end of each apply() that found pending changes.
    */
   private final DocumentChangesListener applyTemplateDocumentFunctor;

   /**
    * Shared by the editors, buttons and table. Which objects it holds decides what the field
    * editors show and what the page buttons act on.
    */
   private final MoSelectionHandler selectionHandler;
   private final MoDescriptionHandler descriptionHandler;
   private final ManagedObject externalDocumentMo;
   /**
    * Created in getPagesList while the layout is built, so it is still null before createLayout
    * runs. The add, remove, up and down actions all go through it.
    */
   private PageOrder provider;
   private final MoSetStatusHandler statusProvider;
   /**
    * Assigned only after the PageOrder is constructed, so recomputeAllRanks must tolerate a null
    * table during that first call.
    */
   private JMoTable pageTable;
   /**
    * Type codes written into TYPE fields and compared in the page filter and in PagesChecks.
    */
   private static final Integer EXTERNAL_PAGE = TBookPageTypeType.EXTERNAL_DOCUMENT_PAGE_TYPE_ID;
   private static final Integer EXTERNAL_DOC = TBookDocumentTypeType.EXTERNAL_DOCUMENT_TYPE_ID;

   private static final ImageIcon ASCENDING_ICON = IconsResource.getImageIcon("up.icon");
   private static final ImageIcon DESCENDING_ICON = IconsResource.getImageIcon("down.icon");
   private JMoEditorFactory editFactory;

   /**
    * Creates a new <code>RepExternalDocumentPanel</code> object.
    *
    * @param moAccess the access to the database.
    * @param moSet sub moset
    * @param generationMo generation mo
    * @param bookMo book mo can be null
    * @param applyTemplateDocumentFunctor listener notified of document and page changes
    * @param isRightReadOnly right to read only
    */
   public RepExternalDocumentPanel(MoAccess moAccess,
                                      MoSet moSet,
                                      ManagedObject generationMo,
                                      ManagedObject bookMo,
                                      DocumentChangesListener applyTemplateDocumentFunctor,
                                      boolean isRightReadOnly)
   {


      // Fields are set in the order that later steps need them: handlers first, then tempMoSet,
      // then the status handler that reads tempMoSet.
      this.moAccess = moAccess;
      this.moSet = moSet;
      this.isRightReadOnly = isRightReadOnly;
      this.selectionHandler = new MoSelectionHandler();
      this.descriptionHandler = moAccess.getDescriptionHandler();
      this.applyTemplateDocumentFunctor = applyTemplateDocumentFunctor;
      // tempMoSet must exist before getStatusProvider and the key lookups below, because each of
      // them reads it.
      createTempMoSet(moSet);

      this.statusProvider = getStatusProvider();
      // Resolves the generation by key inside tempMoSet, so the rank filter compares against the
      // working copy rather than the caller's object.
      this.generationMo = tempMoSet.getMo(generationMo.getKey());

      // With no existing entry, the constructor creates an external document and a book document
      // in tempMoSet and links them through EXTERNAL_DOCUMENT_ID.
      if (bookMo == null) // new external document
      {


         this.bookDocumentMo = null;

         externalDocumentMo = createExternalDocumentMo();

         // The new id comes from moAccess, not from tempMoSet, and is used to build a single-field
         // key for the book document.
         Integer id = moAccess.getNextId(RepBookDocumentType.INSTANCE,1);
         Key bookKey = KeyBuilder.createSingle(RepBookDocumentType.INSTANCE,id);


         // The rank is computed before create, so the new document is not counted. With two book
         // documents already under this generation, the new one gets rank 3.
         Integer bookDocumentRank = getBookDocumentRank();
         bookDocumentMo = tempMoSet.create(bookKey);
         // Here generationMo is the constructor argument, which shadows the field. Its ID becomes
         // the book id of the new document.
         tempMoSet.update(bookKey, RepBookDocumentType.BOOK_ID,
                          generationMo.get(RepGenerationType.ID));
         tempMoSet.update(bookKey, RepBookDocumentType.RANK, bookDocumentRank);
         tempMoSet.update(bookKey, RepBookDocumentType.TYPE, EXTERNAL_DOC);
         tempMoSet.update(bookKey,
                          RepBookDocumentType.EXTERNAL_DOCUMENT_ID,
                          externalDocumentMo.get(RepExternalDocumentType.ID));


         // copy the new document into the parent mo set

         apply();
      }
      else
      {
         // For an existing entry, the book document is found by key in tempMoSet and its
         // EXTERNAL_DOCUMENT_ID link is followed to the external document.
         this.bookDocumentMo = tempMoSet.getMo(bookMo.getKey());
         externalDocumentMo = MoLinkUtils.findTargetMo(bookDocumentMo, RepBookDocumentType.EXTERNAL_DOCUMENT_ID, tempMoSet);
      }

      // The layout is built only after bookDocumentMo is set, because the page filter and the
      // PageOrder constructor both read it.
      createLayout();
      // Any field update on an external document, such as its name, description or path, is pushed
      // straight to moSet through apply().
      tempMoSet.addUpdateChangeListener(RepExternalDocumentType.INSTANCE, new MoUpdateListener()
      {
         public void moUpdated(ManagedObject mo, Field field, Object value)
         {
            apply();
         }
      });
      // Selecting both objects is what binds the name, description and path editors to this
      // document.
      selectionHandler.select(bookDocumentMo);
      selectionHandler.select(externalDocumentMo);
   }


   /**
    * Builds the working set with moSet's current locale and every object of the page, external
    * document, book document, book page and generation types. Objects of any other type stay out
    * of tempMoSet.
    */
   private void createTempMoSet(MoSet moSet)
   {
      tempMoSet = MoSetBuilder.init(moSet.getCurrentLocale()).
         addAll(moSet.getAll(RepExternalDocumentPageType.INSTANCE)).
            addAll(moSet.getAll(RepExternalDocumentType.INSTANCE)).
            addAll(moSet.getAll(RepBookDocumentType.INSTANCE)).
            addAll(moSet.getAll(RepBookPageType.INSTANCE)).
            addAll(moSet.getAll(RepGenerationType.INSTANCE)).getMoSet();
   }


   protected void createLayout()
   {
      // The factory binds every editor it makes to tempMoSet and the shared selection handler, and
      // honours the read-only right.
      editFactory = new JMoEditorFactory(tempMoSet, selectionHandler,
                                         descriptionHandler,
                                         isRightReadOnly);

      // Fixed 150 by 50 sizes keep the description editor from collapsing inside the grid.
      JComponent description = editFactory.getEditor(RepExternalDocumentType.DESCRIPTION);
      description.setMinimumSize(new Dimension(150, 50));
      description.setPreferredSize(new Dimension(150, 50));
      JMoPathField pathEditor = editFactory.getJMoPathField(RepExternalDocumentType.PATH);

      // selection d'un fichier pdf uniquement
      pathEditor.setFileAndDirectoryFilter(new javax.swing.filechooser.FileFilter()
      {
         // Files pass only when the name ends in .pdf, ignoring case, so "Report.PDF" passes and
         // "notes.txt" does not. Anything that is not a plain file passes, which lets the chooser
         // open directories.
         public boolean accept(File file)
         {
            if (file.isFile())
            {
               return file.getName().toLowerCase().endsWith(".pdf");
            } else
            {
               return true;
            }
         }

         public String getDescription()
         {
            return "PDF";
         }
      });

      // The name editor is built with explicit set and handlers instead of the plain getEditor
      // used for the description.
      JMoTextField nameEditor = editFactory.getJMoTextField(RepExternalDocumentType.NAME, tempMoSet, selectionHandler, descriptionHandler,
                                                   false);

      // Three label and editor rows, one each for name, description and path.
      JPanel externalDocPanel = GUIGridPanelBuilder.init()

         .add(editFactory.getLabel(RepExternalDocumentType.NAME))
         .add(nameEditor)
         .newRow()
         .add(editFactory.getLabel(RepExternalDocumentType.DESCRIPTION))
         .add(description)
         .newRow()

         .add(editFactory.getLabel(RepExternalDocumentType.PATH))
         .add(pathEditor)
         .newRow()
         .getFilledPanel();

      externalDocPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("external.document")));

      // pages
      JPanel pagesPanel = new JPanel(new GridBagLayout());
      // The table sits in column 0 with weight 1 in both directions, so it takes all spare space.
      // The button column keeps its natural size.
      pagesPanel.add(getPagesList(), new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0,
              GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
              new Insets(5, 5, 5, 5), 0, 0));
      pagesPanel.add(getUpDownPanel(), new GridBagConstraints(1, 0, 1, 0, 0, 0,
              GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
              new Insets(5, 5, 5, 5), 0, 0));
      pagesPanel.setBorder(BorderFactory.createTitledBorder("Pages"));

      // Fixes the name field at 250 by 20 pixels after the grid is built.
      nameEditor.setPreferredSize(new Dimension(250, 20));
      nameEditor.setMinimumSize(new Dimension(250, 20));
      setLayout(new BorderLayout());
      add(externalDocPanel, BorderLayout.NORTH);
      add(pagesPanel, BorderLayout.CENTER);
   }

   /**
    * Stacks five buttons in one column: add all, add, remove, up, down. Only the last has weighty
    * 1, so extra height falls below it and the buttons stay at the top.
    */
   private JComponent getUpDownPanel()
   {
      JPanel pan = new JPanel(new GridBagLayout());
      pan.add(getAddAllPageButton(),
              new GridBagConstraints(0, 0, 1, 1, 0, 0,
                                     GridBagConstraints.NORTHWEST,
                                     GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

      pan.add(getAddPageButton(),
              new GridBagConstraints(0, 1, 1, 1, 0, 0,
                                     GridBagConstraints.NORTHWEST,
                                     GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

      pan.add(getRemovePageButton(),
              new GridBagConstraints(0, 2, 1, 1, 0, 0,
                                     GridBagConstraints.NORTHWEST,
                                     GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

      pan.add(getUpButton(),
              new GridBagConstraints(0, 3, 1, 1, 0, 0,
                                     GridBagConstraints.NORTHWEST,
                                     GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      pan.add(getDownButton(),
              new GridBagConstraints(0, 4, 1, 1, 0, 1,
                                     GridBagConstraints.NORTHWEST,
                                     GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      return pan;
   }

   private JMoButton getUpButton()
   {
      // Acts on the last selected book page and moves it one place earlier through PageOrder.
      JMoButton upButton
              = editFactory.getJMoButton
              (JMoButtonBuilder.initWithObjectType(RepBookPageType.INSTANCE)
               .withSelectionHandler(selectionHandler)
               .withActionFunctor(new MoFunctor()
         {
            public void accept(ManagedObject mo)
            {
               provider.up(mo);
            }
         })
               .withIcon(ASCENDING_ICON)
               .withLabel("")
               .withTooltip(GUIResource.getGuiString("menuitem.text.sortUp"))
               .withName("upButton"));

      // Enabled only when canUp reports that the selected page exists and is not already first.
      upButton.setUpdateFunctor(new JMoButton.Functor()
      {
         public boolean shouldEnabled(ManagedObject mo)
         {
            return provider.canUp(mo);
         }
      });

      return upButton;
   }

   private JMoButton getDownButton()
   {
      // Moves the selected book page one place later through PageOrder.
      JMoButton downButton
              = editFactory.getJMoButton
              (JMoButtonBuilder.initWithObjectType(RepBookPageType.INSTANCE)
               .withSelectionHandler(selectionHandler)
               .withActionFunctor(new MoFunctor()
         {
            public void accept(ManagedObject mo)
            {
               provider.down(mo);
            }
         }).withIcon(DESCENDING_ICON)
               .withLabel("")
               .withTooltip(GUIResource.getGuiString("menuitem.text.sortDown"))
               .withName("downButton"));
      // Enabled only when canDown reports that the selected page exists and is not already last.
      downButton.setUpdateFunctor(new JMoButton.Functor()
      {
         public boolean shouldEnabled(ManagedObject mo)
         {
            return provider.canDown(mo);
         }
      });
      return downButton;
   }



   private JButton getAddPageButton()
   {
      // Plain JButton that needs no selection. Each click adds one page whose interval starts as
      // its rank number.
      ImageIcon icon = IconsResource.getImageIcon("button-new-page");

      JButton addPageButton = editFactory.getJButton(JButtonBuilder.init()
         .withLabel("")
         .withIcon(icon));

      addPageButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            createNewBookPage(false);
         }
      });

      addPageButton.setName("addPage");
      addPageButton.setToolTipText(ATRResource.getString("add.page-or.interval"));
      return addPageButton;
   }

   private JButton getAddAllPageButton()
   {
      // Each click adds one page whose interval is "*".
      ImageIcon icon = IconsResource.getImageIcon("button-new-AllPages");

      JButton addPageButton = editFactory.getJButton(JButtonBuilder.init()
         .withLabel("")
         .withIcon(icon));

      addPageButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            createNewBookPage(true);
         }
      });

      addPageButton.setName("addAllPages");
      addPageButton.setToolTipText(ATRResource.getString("add.all-pages"));
      return addPageButton;
   }

   private JMoButton getRemovePageButton()
   {
      ImageIcon icon
              = IconsResource.getImageIcon("button-delete");


      // Acts on the selected book page and needs a selection to run.
      return editFactory.getJMoButton
         (JMoButtonBuilder.initWithObjectType(RepBookPageType.INSTANCE)
          .withSelectionHandler(selectionHandler)
          .withActionFunctor(new MoFunctor()
      {
         public void accept(ManagedObject mo)
         {
            // delete the linked external page, then the book page itself
            final ManagedObject targetMo = MoLinkUtils.findTargetMo(mo, RepBookPageType.EXTERNAL_DOCUMENT_PAGE_ID, tempMoSet);
            // provider.remove runs after both deletions, so the renumbering of the remaining pages
            // and both deletions reach moSet in a single apply().
            tempMoSet.delete(targetMo.getKey());
            tempMoSet.delete(mo.getKey());
            provider.remove(mo);
         }
      })
             .withIcon(icon)
             .withLabel("")
             .withTooltip(ATRResource.getString("delete.page-or.interval"))
             .withName("removePage"));
      }

   /**
    * Creates the pagesList.
    *
    * @return The pages list.
    */
   private JComponent getPagesList()
   {
      // PageOrder is built before the table, because the table takes it as the comparable provider
      // for its current column.
      provider = new PageOrder();
      // Sorting is disabled, so row order comes from PageOrder. BookDocumentPages limits the rows
      // to external pages of this book document.
      pageTable = JMoTableBuilder.init(RepBookPageType.INSTANCE, tempMoSet,
                                   selectionHandler, descriptionHandler,
                                   statusProvider, isRightReadOnly)
         .setFilter(new BookDocumentPages())
         .disableSort()
         .addEditableColumn(descriptionHandler.getName(RepExternalDocumentPageType.PAGE_INTERVAL),
                            RepExternalDocumentPageType.PAGE_INTERVAL, new TextEditorProvider())
         .setCurrentColumnComparableProvider(provider)
         .getTable();

      // A row height of 24 leaves room for the inline interval editor.
      pageTable.setRowHeight(24);
      return new JScrollPane(pageTable);
   }

   private MoSetStatusHandler getStatusProvider()
   {
      // Runs the checks on tempMoSet for book pages and external documents only, so errors show
      // before anything is committed.
      MoSetStatusHandler statusProvider
              = new MoSetStatusHandler(tempMoSet,
                                       new ObjectType[]{RepBookPageType.INSTANCE, RepExternalDocumentType.INSTANCE},
                                       descriptionHandler);
      statusProvider.addCheck(new PagesChecks());
      statusProvider.addCheck(new NameCheck());
      return statusProvider;
   }


   // cell editor for the page interval of a book page
   private class TextEditorProvider extends AbstractCellEditorProvider
   {
      /**
       * The page interval lives on the linked external page, not on the book page. Each method
       * here follows EXTERNAL_DOCUMENT_PAGE_ID to reach it.
       */
      private JMoTextField specificEditor;

      private final MoStringifier moStringifier
              = new MoStringifier()
      {
         // Returns null when the book page has no linked external page. Otherwise it formats the
         // linked page's interval with the handler's stringifier.
         public String toString(ManagedObject mo, ReadOnlyMoSet moSet)
         {
            final ManagedObject targetMo = MoLinkUtils.findTargetMo(mo, RepBookPageType.EXTERNAL_DOCUMENT_PAGE_ID, moSet);
            final MoStringifier stringifier = descriptionHandler.getStringifier(RepExternalDocumentPageType.PAGE_INTERVAL);
            return (targetMo == null) ? null : stringifier.toString(targetMo, moSet);
         }
      };

      public MoStringifier getValueStringifier(MoDescriptionHandler handler)
      {
         return moStringifier;
      }

      public MoStringifier getSpecificToolTipStringifier(MoDescriptionHandler handler)
      {
         return null;
      }

      /**
       * The editor targets the book page last selected in the isolated handler. The link is
       * resolved in tempMoSet, not in the moSet argument.
       */
      public Component getEditor(MoSet moSet, MoSelectionHandler isolatedSelectionHandler,
                                 MoDescriptionHandler handler)
      {
         final ManagedObject selectedMo = isolatedSelectionHandler.getLastSelectedMo(RepBookPageType.INSTANCE);
         final ManagedObject pageMo = MoLinkUtils.findTargetMo(selectedMo, RepBookPageType.EXTERNAL_DOCUMENT_PAGE_ID, tempMoSet);

         final JMoEditorFactory factory = new JMoEditorFactory(moSet, isolatedSelectionHandler, handler,
                                                   isRightReadOnly);

         specificEditor = factory.getJMoTextField(RepExternalDocumentPageType.PAGE_INTERVAL,
                                                   moSet, isolatedSelectionHandler, handler, false);
         // Prefills the field with the stored interval. This only works when the selected page has
         // a linked external page.
         specificEditor.setText(pageMo.get(RepExternalDocumentPageType.PAGE_INTERVAL));
         specificEditor.setSize(16, 20);
         specificEditor.setOpaque(true);
         specificEditor.setForeground(Color.BLACK);
         specificEditor.setEnabled(true);
         // Registering this provider for focus and action events lets it react when the user
         // leaves the field or presses Enter.
         specificEditor.addFocusListener(this);
         specificEditor.addActionListener(this);
         specificEditor.removeColorListener();
         return specificEditor;
      }

      /**
       * Returns the raw text typed into the field, without any parsing.
       */
      public Object getEditorValue()
      {
         return specificEditor.getText();
      }

      /**
       * A null value is ignored. Otherwise the text is written to the linked external page in the
       * given moSet, and apply() forwards it. apply() then reports the book page as updated.
       */
      public void updateValue(MoSet moSet, ManagedObject currentMo, Object value)
      {
         if (value == null)
         {
            return;
         }
         final ManagedObject pageMo = MoLinkUtils.findTargetMo(currentMo, RepBookPageType.EXTERNAL_DOCUMENT_PAGE_ID, tempMoSet);
         moSet.update(pageMo.getKey(), RepExternalDocumentPageType.PAGE_INTERVAL, (String) value);
         apply();
      }

      /**
       * Hides the editor once editing stops.
       */
      public void editionStopped(Component editor)
      {
         specificEditor.setVisible(false);
      }

      protected JComponent getCurrentEditor()
      {
         return specificEditor;
      }
   }

   /**
    * The new document gets the name "Document", so NameCheck does not flag it as empty at
    * creation.
    */
   private ManagedObject createExternalDocumentMo()
   {
      final Integer bookDocumentId = moAccess.getNextId(RepExternalDocumentType.INSTANCE, 1);

      final Key externalDocKey = KeyBuilder.createSingle(RepExternalDocumentType.INSTANCE,bookDocumentId);
      final ManagedObject managedObject = tempMoSet.create(externalDocKey);
      tempMoSet.update(externalDocKey, RepExternalDocumentType.NAME, "Document");
      return managedObject;
   }

   /**
    * Counts the book documents in tempMoSet whose BOOK_ID equals the generation's ID and adds one,
    * skipping null entries. The result is the next rank.
    */
   private Integer getBookDocumentRank()
   {
      final List bookDocumentMos = tempMoSet.getAll(RepBookDocumentType.INSTANCE, new MoFilter()
                                                        {
                                                           public boolean accept(ManagedObject bookDocumentMo)
                                                           {
                                                              return bookDocumentMo != null
                                                                      && bookDocumentMo.get(
                                                                 RepBookDocumentType.BOOK_ID)
                                                                      .equals(generationMo.get(RepGenerationType.ID));
                                                           }
                                                        });
      return bookDocumentMos.size() + 1;
   }


   /**
    * Nothing to load, because the constructor already takes its data from tempMoSet.
    */
   protected void loadData()
   {
   }

   /**
    * Always reports false, since edits reach the parent set through apply() instead of a commit.
    */
   public boolean isModified()
   {
      return false;
   }

   /**
    * Always returns false, because this panel has nothing to commit.
    */
   public boolean commit()
   {
      return false;
   }

   /**
    * Copies the pending changes into the parent mo set and notifies the changes listener.
    */
   private void apply()
   {
      // Returns without notifying anyone when tempMoSet holds no pending changes.
      if (!tempMoSet.containsChanges()) return;
      // Copie le changeset dans le moset reel
      // Calcule le changeset pour connaitre les mos touches
      final CopyMoSetVisitor changeSetVisitor = new CopyMoSetVisitor(moSet);

      // The change list is taken before the copy and the rebase, so it describes exactly the
      // pending changes those two steps act on.
      final Changes changes = DeltaExtractor.extract(tempMoSet).filter(MoChangesListener.ChangesFilter.NO_FILTER);

      tempMoSet.safeVisitChanges(changeSetVisitor);

      tempMoSet.rebase();

      // Collects the created, deleted and updated book page keys from that change list.
      final Collection<Key> createPages = changes.getCreationKeys(RepBookPageType.INSTANCE);
      final Collection<Key> deletedPages = changes.getDeleteKeys(RepBookPageType.INSTANCE);
      final Collection<Key> updatedPages = changes.getUpdateKeys(RepBookPageType.INSTANCE);
      // si modification de nombre de page de l'external document
      //recuperer les emplacements concernes et les ajouter aux update.keys
      final Collection<Key> updatedExternalPages = changes.getUpdateKeys(RepExternalDocumentPageType.INSTANCE);
      // Editing an interval changes an external page, not a book page. Each book page whose
      // EXTERNAL_DOCUMENT_PAGE_ID equals that page's ID is added to the updated keys. For example,
      // editing page 7's interval marks the book page linked to 7 as updated.
      for(final Key extPageKey:updatedExternalPages){
         final List<ManagedObject> bookPageMos = tempMoSet.getAll(RepBookPageType.INSTANCE, new MoFilter(){
            public boolean accept(ManagedObject bookPageMo){
               // The external page is looked up again for each candidate book page.
               final  ManagedObject extPageMo=tempMoSet.getMo(extPageKey);
               return extPageMo.get(RepExternalDocumentPageType.ID).equals(bookPageMo.get(RepBookPageType.EXTERNAL_DOCUMENT_PAGE_ID));
            }});
         for (final ManagedObject page : bookPageMos){
           updatedPages.add(page.getKey());
         }
      }
      final Key []deletedkeys = deletedPages.toArray(new Key[deletedPages.size()]);
      final Key []createdkeys = createPages.toArray(new Key[createPages.size()]);
      final Key []updatedkeys = updatedPages.toArray(new Key[updatedPages.size()]);
      // If this change set created any book document, as the constructor's new-entry path does,
      // the listener gets newExternalDocumentCreated for each one.
      final Collection<Key> list = changes.getCreationKeys(RepBookDocumentType.INSTANCE);
      for (final Key doc : list)
      {
         applyTemplateDocumentFunctor.newExternalDocumentCreated(doc);
      }
      // Page notifications are sent only when no book document was created in the same change set.
      if (list.isEmpty())
      {
         // The notifications go out in the order deleted, created, updated. Each is sent only if
         // non-empty, and all refer to bookDocumentMo's key.
         if (deletedkeys.length != 0)
         {
            applyTemplateDocumentFunctor.pagesDeleted(bookDocumentMo.getKey(), deletedkeys);
         }
         if (createdkeys.length != 0)
         {
            applyTemplateDocumentFunctor.pagesCreated(bookDocumentMo.getKey(), createdkeys);
         }
         if (updatedkeys.length != 0)
         {
            applyTemplateDocumentFunctor.pagesUpdated(bookDocumentMo.getKey(), updatedkeys);
         }
      }


   }

   private Integer getSelectedBookDocumentId()
   {
      // Returns null when no book document is set. In that case new pages carry a null
      // BOOK_DOCUMENT_ID.
      if (bookDocumentMo == null) return null;
      return bookDocumentMo.get(RepBookDocumentType.ID);
   }

   private void createNewBookPage(boolean allPages)
   {
      // Creates an external page and a linked book page, both in tempMoSet, each with a new id
      // from moAccess.
      final Key externalPageKey =
              KeyBuilder.createSingle(RepExternalDocumentPageType.INSTANCE,
                                      moAccess.getNextId(RepExternalDocumentPageType.INSTANCE, 1));

      // The next rank equals the current number of ordered pages. With 3 pages the new page gets
      // rank 3 and the interval text "3", which matches the end position PageOrder.add gives it.
      final Integer futureRank = provider.getNextRank();

      final ManagedObject externalPageMo = tempMoSet.create(externalPageKey);
      tempMoSet.update(externalPageMo.getKey(),
              RepExternalDocumentPageType.PAGE_INTERVAL,
              futureRank.toString());
      tempMoSet.update(externalPageMo.getKey(),
              RepExternalDocumentPageType.EXTERNAL_DOCUMENT_ID,
              externalDocumentMo.get(RepExternalDocumentType.ID));


      // The all-pages variant overwrites that number with "*".
      if (allPages) {
         final String interval = "*";
         tempMoSet.update(externalPageMo.getKey(),
                          RepExternalDocumentPageType.PAGE_INTERVAL,
                          interval);
      }


      final Key key = KeyBuilder.createSingle(RepBookPageType.INSTANCE, moAccess.getNextId(RepBookPageType.INSTANCE, 1));
      final ManagedObject bookPageMo = tempMoSet.create(key);
      // TYPE EXTERNAL_PAGE and this document's BOOK_DOCUMENT_ID are what BookDocumentPages needs
      // to show the new row.
      tempMoSet.update(bookPageMo.getKey(), RepBookPageType.TYPE, EXTERNAL_PAGE);
      tempMoSet.update(bookPageMo.getKey(), RepBookPageType.EXTERNAL_DOCUMENT_PAGE_ID,
                       externalPageMo.get(RepExternalDocumentPageType.ID));

      tempMoSet.update(bookPageMo.getKey(), RepBookPageType.RANK, futureRank);
      tempMoSet.update(bookPageMo.getKey(), RepBookPageType.BOOK_DOCUMENT_ID, getSelectedBookDocumentId());

      // add() appends the key, renumbers and calls apply(), so both creations reach moSet and the
      // listener together.
      provider.add(bookPageMo);
   }


   /**
    * Keeps only the book pages that belong to the current book document and have the external page
    * type. The table and PageOrder both use this filter.
    */
   private class BookDocumentPages implements MoFilter
   {
      public boolean accept(ManagedObject bookPageMo)
      {
         return bookPageMo.get(RepBookPageType.BOOK_DOCUMENT_ID).equals(bookDocumentMo.get(RepBookDocumentType.ID))
                 && bookPageMo.get(RepBookPageType.TYPE).equals(EXTERNAL_PAGE);
      }
   }

   /**
    * gere l'odre des BookPages
    */
   private class PageOrder implements MoComparableProvider
   {

      /**
       * Keys in display order. After each recomputeAllRanks, a page's index here equals its RANK.
       */
      private final List<Key> all;

      /**
       * Sorts this document's pages by their stored RANK, then renumbers them 0 to n-1. For
       * example, ranks 2, 5 and 9 become 0, 1 and 2. The renumbering stays in tempMoSet until the
       * next apply().
       */
      private PageOrder()
      {
         final List<ManagedObject> allUnsorted
                 = tempMoSet.getAll(RepBookPageType.INSTANCE, new BookDocumentPages());
         Collections.sort(allUnsorted, new Comparator<ManagedObject>()
         {
            public int compare(ManagedObject mo1, ManagedObject mo2)
            {
               final Integer i1 = mo1.get(RepBookPageType.RANK);
               final Integer i2 = mo2.get(RepBookPageType.RANK);
               return i1.compareTo(i2);
            }
         });
         all = new ArrayList<Key>();
         for (final ManagedObject mo : allUnsorted)
         {
            all.add(mo.getKey());
         }
         recomputeAllRanks();
      }

      /**
       * The table's comparable is the page's position in the list, or -1 for a key that is not in
       * it.
       */
      public Comparable get(ManagedObject pageMo, ReadOnlyMoSet moSet, MoDescriptionHandler handler)
      {
         return all.indexOf(pageMo.getKey());
      }

      /**
       * Swaps the page with the one before it, so moving c in [a, b, c] gives [a, c, b]. Ranks are
       * rewritten and applied, and a page at index 0 is left unchanged.
       */
      private void up(ManagedObject pageMo)
      {
         final int i = all.indexOf(pageMo.getKey());
         if (i > 0)
         {
            all.remove(i);
            all.add(i - 1, pageMo.getKey());
            recomputeAllRanks();
            apply();
         }
      }

      /**
       * Swaps the page with the one after it, then rewrites the ranks and applies them. The last
       * page is left unchanged.
       */
      private void down(ManagedObject templatePageMo)
      {
         final int i = all.indexOf(templatePageMo.getKey());
         if (i < all.size() - 1)
         {
            all.remove(i);
            all.add(i + 1, templatePageMo.getKey());
            recomputeAllRanks();
            apply();
         }
      }

      /**
       * Returns false when there is no selection. The button state is refreshed from this value.
       */
      private boolean canUp(ManagedObject pageMo)
      {
         if (pageMo == null) return false;
         int i = all.indexOf(pageMo.getKey());
         return i > 0;
      }

      /**
       * Returns false when there is no selection or when the page is last.
       */
      private boolean canDown(ManagedObject pageMo)
      {
         if (pageMo == null) return false;
         int i = all.indexOf(pageMo.getKey());
         return i < all.size() - 1;
      }

      /**
       * Writes each listed page's index into its RANK and returns the count. The table is
       * refreshed only when it exists and the list is not empty.
       */
      private int recomputeAllRanks()
      {
         int rank = 0;
         for (final Key templatePageKey : all)
         {
            final ManagedObject mo = tempMoSet.getMo(templatePageKey);
            tempMoSet.update(mo.getKey(), RepBookPageType.RANK, rank);
            rank++;
         }
         if (pageTable != null && !all.isEmpty())
         {
            pageTable.refresh();
         }
         return rank;
      }

      /**
       * Appends the key at the end, so the page's rank becomes the old count.
       */
      private void add(ManagedObject mo)
      {
         all.add(mo.getKey());
         recomputeAllRanks();
         apply();
      }

      /**
       * Drops the key. The pages after it shift down one rank before apply() runs.
       */
      private void remove(ManagedObject mo)
      {
         all.remove(mo.getKey());
         recomputeAllRanks();
         apply();
      }

      /**
       * Equals the size of the list, which is the rank an appended page will get.
       */
      public int getNextRank()
      {
         return all.size();
      }
   }


   /**
    * Checks only book pages of the external page type, by parsing the interval of the linked page
    * with PageIntervalChecker.
    */
   private class PagesChecks implements MoCheck
   {
      public ObjectType getTargetType()
      {
         return RepBookPageType.INSTANCE;
      }

      public ObjectType[] getOtherExpectedTypes()
      {
         return new ObjectType[0];
      }

      public void process(ManagedObject bookPageMo, Date beginDate, Date endDate,
                          ReadOnlyMoSet moSet,
                          QueryBuilderFactory queryBuilderFactory, MoReport report)
      {
         final Integer type = bookPageMo.get(RepBookPageType.TYPE);
         if (EXTERNAL_PAGE.equals(type))
         {

            // The link is resolved in tempMoSet rather than in the moSet passed to the check.
            final ManagedObject page = MoLinkUtils.findTargetMo(bookPageMo, RepBookPageType.EXTERNAL_DOCUMENT_PAGE_ID, tempMoSet);

            final String value = page.get(RepExternalDocumentPageType.PAGE_INTERVAL);
             try
            {
               final List<Integer> indexes = PageIntervalChecker.getIndexes(value);
               // An interval that parses to no indexes is reported as an error, with the raw text
               // passed as RANGE.
               if (indexes.isEmpty())
               {
                  final Message message
                          = Message.error("msg.reportGenerator.nonNumericValue").set("RANGE", value);
                  report.addMessage(bookPageMo.getKey(), RepExternalDocumentPageType.PAGE_INTERVAL, message);
               }
            } catch (InputDataException e1)
           {
                  // A parse failure reports the exception's own functional message, on the book
                  // page's interval field.
                  report.addMessage(bookPageMo.getKey(), RepExternalDocumentPageType.PAGE_INTERVAL,e1.getFunctionalMessage());
            }
         }
      }

      /**
       * Keeps no state between runs, so there is nothing to reset.
       */
      public void reset()
      {
      }
   }

   /**
    * Reports an error on an external document whose name StringUtils.isEmptyString considers
    * empty.
    */
   private static class NameCheck implements MoCheck
   {
      public ObjectType getTargetType()
      {
         return RepExternalDocumentType.INSTANCE;
      }

      public ObjectType[] getOtherExpectedTypes()
      {
         return new ObjectType[0];
      }

      public void process(ManagedObject mo, Date beginDate, Date endDate, ReadOnlyMoSet moSet,
                          QueryBuilderFactory queryBuilderFactory, MoReport report)
      {
         final String name = mo.get(RepExternalDocumentType.NAME);
         if (StringUtils.isEmptyString(name))
         {
            report.addMessage(mo.getKey(), RepExternalDocumentType.NAME, Message.error("msg.empty.not.allowed"));
         }
      }

      /**
       * Keeps no state between runs, so there is nothing to reset.
       */
      public void reset()
      {
      }
   }

}
