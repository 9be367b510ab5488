/*
 * Entry point of the change analysis. Calling analyse clears a private MoSet and fills it with one
 * row per change to the watched object type found in the given set. Calling showPanel then shows
 * those rows as a table in a yes/no dialog and reports whether the user chose yes. Call analyse
 * before showPanel, or the table shows no rows (or the previous analysis); analyse returns this so
 * the two can be chained. Key columns are ordered by display name, and an icon column shows the
 * kind of each change.
 */
package com.brabetor.attrib.client.panels.portfolio.config.changesanalysis;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class ChangesAnalyser {
  private final ObjectType objectType;

  private final MoDescriptionHandler descriptionHandler;

  private final CommentStringifier commentStringifier;

  private final ChangeObjectTypeContainer changeObjectTypeContainer;

  private final MoSet localMoSet;

  /**
   * Static factory; the constructor is private.
   */
  public static ChangesAnalyser initialise(Locale locale, ObjectType objectType,
      MoDescriptionHandler descriptionHandler, CommentStringifier commentStringifier) {
    return new ChangesAnalyser(locale, objectType, descriptionHandler, commentStringifier);
  }

  private ChangesAnalyser(Locale locale, ObjectType objectType,
      MoDescriptionHandler descriptionHandler, CommentStringifier commentStringifier) {
    this.objectType = objectType;
    this.descriptionHandler = descriptionHandler;
    this.commentStringifier = commentStringifier;
    // One container for the analyser's lifetime, so its key counter continues across analyse
    // calls.
    changeObjectTypeContainer = new ChangeObjectTypeContainer(objectType);

    localMoSet = MoSetBuilder.init(locale).getMoSet();
  }

  public ChangesAnalyser analyse(MoSet moSet) {
    // Reset limits the local set to the change type and drops earlier rows, so each analysis
    // starts empty.
    localMoSet.reset(new ObjectType[] {changeObjectTypeContainer.getChangeObjectType()}, Collections.emptyList());
    // The visitor gets a copy of the analysed set for looking up objects and link targets when
    // building text.
    moSet.safeVisitChanges(new AnalyserChangeSetVisitor(localMoSet, getCopyStringifierMoSet(moSet),
        commentStringifier, descriptionHandler, objectType, changeObjectTypeContainer));

    return this;
  }

  /**
   * Blocks until the dialog closes and returns true only when the user picks Yes.
   */
  public boolean showPanel(Component parent) {
    JMoTableBuilder tableBuilder = JMoTableBuilder.init(changeObjectTypeContainer.getChangeObjectType(),
        localMoSet, new MoSelectionHandler(), descriptionHandler, MoStatusProvider.NULL, false)
          .addIconColumn("", new ChangeTypeIconConverter())
          .setCurrentColumnHeaderToolTip(descriptionHandler.getName(PortfolioType.GIPS_USED));

    ArrayList<StringField> modifiedKeyFields = new ArrayList<>(changeObjectTypeContainer.getModifiedKeyFields());
    // Sorting by display name gives a stable column order, since the container's map has none.
    Collections.sort(modifiedKeyFields, new Comparator<StringField>() {
      @Override
      public int compare(StringField field1, StringField field2) {
        return descriptionHandler.getName(field1).compareTo(descriptionHandler.getName(field2));
      }
    });

    for(StringField field:modifiedKeyFields) {
      // The header is the display name of the watched type's field with the same name, which
      // exists because the container copied the names.
      String columnName = descriptionHandler.getName(objectType.getField(field.getName()));
      // One column per key field, so the total column count depends on the watched type.
      tableBuilder.addColumn(columnName, field);
    }

    JMoTable table = tableBuilder.addColumn(changeObjectTypeContainer.getModifiedFieldField())
        .addColumn(changeObjectTypeContainer.getOldValueField())
        .addColumn(changeObjectTypeContainer.getNewValueField())
        .addColumn(changeObjectTypeContainer.getCommentField())
        .setDefaultSorted()
        .setScrollable(true)
        .getTable();
    TableUtils.resizeColumns(table, 100);
    TableUtils.resizeIconColumn(table, 0);
    TableUtils.resizeColumn(table, 1, 60);
    TableUtils.resizeColumn(table, 7, 390);

    // Bold, centred question shown below the table.
    JLabel label = new JLabel(ATRResource.getString("DoYouWantToSave"), SwingConstants.CENTER);
    label.setFont(label.getFont().deriveFont(Font.BOLD));

    JPanel panel = new JPanel(new BorderLayout(0, 10));
    panel.add(new JScrollPane(table), BorderLayout.CENTER);
    panel.add(label, BorderLayout.SOUTH);
    JOptionPane opt = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_OPTION);

    // Title is the localized "changeDetails" text followed by the watched type's display name.
    JDialog diag = opt.createDialog(parent, ATRResource.getString("changeDetails") +
        descriptionHandler.getName(objectType));
    diag.setResizable(true);
    opt.selectInitialValue();

    diag.setSize(1000, 530);
    // A dialog from JOptionPane.createDialog is modal, so this call returns only after the user
    // answers or closes it, and dispose runs afterwards.
    diag.setVisible(true);
    diag.dispose();

    // YES_OPTION is 0; No, closing the window or any other value gives false.
    return Integer.valueOf(0).equals(opt.getValue());
  }

  /**
   * Builds a new set in the same locale holding the objects MoSetUtils.getAllMos returns from the
   * analysed set.
   */
  private MoSet getCopyStringifierMoSet(MoSet moSet) {
    return MoSetBuilder.init(moSet.getCurrentLocale()).addAll(
        MoSetUtils.getAllMos(moSet, new ObjectType[0])).getMoSet();
  }

  private class ChangeTypeIconConverter implements IconConverter {
    @Override
    public ImageIcon toIcon(ManagedObject mo) {
      // Reads the code written by AnalyserChangeSetVisitor.
      Integer changeTypeId = mo.get(changeObjectTypeContainer.getChangeTypeField());

      if(changeTypeId == null) {
        return null;
      }
      else if(changeTypeId == ChangeObjectTypeContainer.CREATE) {
        return IconsResource.getImageIcon("button-new");
      }
      else if(changeTypeId == ChangeObjectTypeContainer.DELETE) {
        return IconsResource.getImageIcon("button-delete");
      }
      else if(changeTypeId == ChangeObjectTypeContainer.UPDATE) {
        return IconsResource.getImageIcon("button-edit");
      }

      // Codes outside the three constants get no icon.
      return null;
    }

    @Override
    public MoStringifier getStringifier() {
      // Localized text for the same codes; it is empty for null or unknown values, matching the
      // icon cases.
      return new MoStringifier() {
        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
          Integer changeTypeId = mo.get(changeObjectTypeContainer.getChangeTypeField());

          if(changeTypeId == null) {
            return "";
          }
          else if(changeTypeId == ChangeObjectTypeContainer.CREATE) {
            return ATRResource.getString("creation");
          }
          else if(changeTypeId == ChangeObjectTypeContainer.DELETE) {
            return ATRResource.getString("deletion");
          }
          else if(changeTypeId == ChangeObjectTypeContainer.UPDATE) {
            return ATRResource.getString("update");
          }

          return "";
        }
      };
    }
  }
}
