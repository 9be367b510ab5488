package com.brabetor.gui.mo.panel;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FieldUtils;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.xml.Section;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;

import java.awt.Dimension;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Builder to create a form panel.
 * Callers must invoke {@link JMoFormPanelBuilder#addFields} at least once
 * in order to fill the form.
 */
public class JMoFormPanelBuilder {

  /**
   * Sections keep their own field lists; adding to the same section again appends fields and
   * overwrites its per-column maximum.
   */
  private final MultiValuesHashMap<Section, Field> fieldsBySection = new MultiValuesHashMap<>();
  private final Map<Section, Integer> maxFieldsInColumnsBySection = new HashMap<>();
  private final Set<Field> readOnlyComponentByField = new HashSet<>();
  private final MoSet moSet;
  private final MoSelectionHandler selectionHandler;
  private final MoDescriptionHandler descriptionHandler;
  private final boolean isRightReadOnly;
  private EditorPanelRepository editorPanelRepository = EditorPanelRepository.init();

  /**
   * Creates and initializes this builder
   *
   * @param moSet the mos
   * @param selectionHandler the selection handler
   * @param descriptionHandler the description handler
   * @param isRightReadOnly the flag indicating if the right is read only
   * @return the builder
   */
  public static JMoFormPanelBuilder init(
        MoSet moSet,
        MoSelectionHandler selectionHandler,
        MoDescriptionHandler descriptionHandler,
        boolean isRightReadOnly) {

    return new JMoFormPanelBuilder(moSet, selectionHandler, descriptionHandler, isRightReadOnly);
  }

  private JMoFormPanelBuilder(
        MoSet moSet,
        MoSelectionHandler selectionHandler,
        MoDescriptionHandler descriptionHandler,
        boolean isRightReadOnly) {
    this.moSet = moSet;
    this.selectionHandler = selectionHandler;
    this.descriptionHandler = descriptionHandler;
    this.isRightReadOnly = isRightReadOnly;
  }

  /**
   * Make sure that the fields specified by this method are never editable.
   *
   * @param readOnlyField the field
   * @return this builder
   */
  public JMoFormPanelBuilder setReadOnlyField(Field readOnlyField) {
    readOnlyComponentByField.add(readOnlyField);
    return this;
  }

  /**
   * Fills the form with the given fields.
   * The title is the "characteristics" message built with the given type name.
   *
   * @param fields the fields to show
   * @param typeName the type name to show in the title
   * @return this builder
   */
  public JMoFormPanelBuilder addFields(Collection<Field> fields, String typeName) {
    // Six fields per column is the default.
    return addFields(fields, GUIResource.getMessage("characteristics", new Object[] {typeName}), 6);
  }

  /**
   * Fills the form with the given fields.
   *
   * @param fields the fields to show
   * @param title the (locale-dependent) title
   * @param maxFieldsByColumn the number of fields to show per column
   * @return this builder
   */
  public JMoFormPanelBuilder addFields(Collection<Field> fields, String title, int maxFieldsByColumn) {
    return addFields(fields, new SectionImpl(title), maxFieldsByColumn);
  }

  /**
   * Fills the form with the given fields.
   * The section border will contain its name. By default, there will be
   * a maximum of six fields per column.
   *
   * @param fields the fields to show
   * @param section the (locale-dependent) title
   * @return this builder
   */
  public JMoFormPanelBuilder addFields(Collection<Field> fields, Section section) {
    return addFields(fields, section, 6);
  }

  /**
   * Fills the form with the given fields.
   *
   * @param fields the fields to show
   * @param section the (locale-dependent) title
   * @param maxFieldsByColumn the number of fields to show per column
   * @return this builder
   */
  public JMoFormPanelBuilder addFields(Collection<Field> fields, Section section, int maxFieldsByColumn) {
    fieldsBySection.addAll(section, fields);
    maxFieldsInColumnsBySection.put(section, maxFieldsByColumn);
    return this;
  }

  /**
   * @param editorPanelRepository the editor repository
   * @return this builder
   */
  public JMoFormPanelBuilder setSpecificEditorRepository(EditorPanelRepository editorPanelRepository) {
    this.editorPanelRepository = editorPanelRepository;
    return this;
  }

  /**
   * @return the form panel
   */
  public JPanel getFilledPanel() {
    GUIGridPanelBuilder mainPanelBuilder = GUIGridPanelBuilder.init();
    // Each section becomes its own titled sub-panel, one per row of the main grid.
    for (Map.Entry<Section, List<Field>> entry : fieldsBySection.entries()) {
      Section section = entry.getKey();
      List<Field> fields = entry.getValue();
      JPanel panel = new DynamicComponentFieldVisitor(
            moSet,
            selectionHandler,
            descriptionHandler,
            readOnlyComponentByField,
            fields,
            editorPanelRepository,
            maxFieldsInColumnsBySection.get(section),
            isRightReadOnly)
                .complete(section.getName(moSet.getCurrentLocale()));
      mainPanelBuilder.add(panel).newRow();
    }
    return mainPanelBuilder.getFilledPanel();
  }

  private static class SectionImpl implements Section {
    private final String title;

    private SectionImpl(String title) {
      this.title = title;
    }

    @Override
    public String getName(Locale locale) {
      return title;
    }

    /**
     * A null order is returned because these sections are built from a plain title.
     */
    public Integer getOrder() {
      return null;
    }

    public String getCodeSection() {
      return title;
    }
  }

  /**
   * Lays out fields in a grid: field i goes to row i mod maxRows, and each row is filled in turn.
   * Example: 8 fields with maxRows 6 give 2 columns; rows 0 and 1 hold two fields each and rows 2
   * to 5 hold one.
   */
  private static class DynamicComponentFieldVisitor implements FieldVisitor {

    private final GUIGridPanelBuilder panelBuilder;

    private final JMoEditorFactory editorFactory;
    private final int columnCount;
    private int currentCount = 0;
    private final MoDescriptionHandler descriptionHandler;
    private final Set<Field> readOnlyComponentByField;

    private DynamicComponentFieldVisitor(
          MoSet moSet,
          MoSelectionHandler selectionHandler,
          MoDescriptionHandler descriptionHandler,
          Set<Field> readOnlyComponentByField,
          Collection<Field> fields,
          EditorPanelRepository editorPanelRepository,
          int maxRows,
          boolean isRightReadOnly) {
      this.descriptionHandler = descriptionHandler;
      this.readOnlyComponentByField = readOnlyComponentByField;
      this.panelBuilder = GUIGridPanelBuilder.init();
      // The column count is rounded up (fields divided by maxRows), and incrementColumnCount uses
      // it to end full lines.
      this.columnCount = computeColumnCount(fields.size(), maxRows);
      editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);
      List<Field> sortedFields = FieldUtils.sortByPosition(fields);
      for (int currentRow = 0; currentRow < maxRows; currentRow++) {
        int row = 0;
        for (Field field : sortedFields) {
          // Sub-link fields are skipped for placement, but row still advances, so they take up a
          // row slot.
          if (!FieldUtils.isSubLink(field)) {
            if (row == maxRows) {
              row = 0;
            }
            if (row == currentRow) {
              if (editorPanelRepository.contains(field)) {
                // Boolean editors are added without a separate label, unlike the other custom
                // editors.
                if (field instanceof BooleanField) {
                  panelBuilder.add(editorPanelRepository.getEditor(field, selectionHandler, moSet));
                } else {
                  panelBuilder
                        .add(
                              descriptionHandler.getName(field),
                              editorPanelRepository.getEditor(field, selectionHandler, moSet));
                }
                incrementColumnCount();
              } else {
                field.safeVisitField(this);
              }
            }
          }
          row++;
        }
        // Starts a new grid line after each pass; row is zero only when there are no fields.
        if (row != 0) {
          resetLine();
        }
      }
    }

    public JPanel complete(String title) {
      // Closes the last line before the panel is built.
      panelBuilder.newRow();
      JPanel panel = panelBuilder.getFilledPanel();
      panel.setBorder(BorderFactory.createTitledBorder(title));
      return panel;
    }

    public void visitBoolean(BooleanField field) throws Exception {
      addFieldInPanel(field);
    }

    public void visitDate(DateField field) throws Exception {
      addFieldInPanel(field);
    }

    public void visitDouble(DoubleField field) throws Exception {
      addFieldInPanel(field);
    }

    public void visitFloat(FloatField field) throws Exception {
      addFieldInPanel(field);
    }

    public void visitInteger(IntegerField field) throws Exception {
      addFieldInPanel(field);
    }

    public void visitLink(LinkField field) throws Exception {
      addFieldInPanel(field);
    }

    public void visitLong(LongField field) throws Exception {
      addFieldInPanel(field);
    }

    public void visitLongLink(LongLinkField field) throws Exception {
      addFieldInPanel(field);
    }

    public void visitShort(ShortField field) throws Exception {
      addFieldInPanel(field);
    }

    public void visitString(StringField field) throws Exception {
      // Text fields use the factory's multi-line layout; other strings get a width-sized
      // single-line editor.
      if (field.isText()) {
        boolean isReadOnly = readOnlyComponentByField.contains(field);
        panelBuilder.add(editorFactory, field, field.isNullAllowed(), isReadOnly);
        incrementColumnCount();
      } else {
        addStringFieldInPanel(field);
      }
    }

    private void addStringFieldInPanel(StringField field) {
      boolean isReadOnly = readOnlyComponentByField.contains(field);
      JComponent editor = editorFactory.getEditor(
            field,
            field.isNullAllowed(),
            isReadOnly);
      panelBuilder.add(descriptionHandler.getName(field), editor);
      Dimension stringFieldSize = getStringFieldSize(field, editor);

      JComponentUtils.resizeComponent(editor, stringFieldSize);
      incrementColumnCount();
    }

    private Dimension getStringFieldSize(StringField field, JComponent editor) {

      String dummyText = "";
      // Sample text of maxLength characters is used to estimate the editor width.
      for (int i = 0; i < field.getMaxLength(); i++) {
        dummyText += "a";
      }
      Dimension dimension = JComponentUtils.getComponentSize(editor, dummyText);

      int computedWidth = (int) dimension.getWidth();
      // The width is clamped to 100 to 400 pixels with a fixed height of 20; for example, a
      // measured 550 becomes 400.
      if (computedWidth < 100) {
        return new Dimension(100, 20);
      } else if (computedWidth > 400) {
        return new Dimension(400, 20);
      } else {
        return new Dimension(computedWidth, 20);
      }
    }

    private void addFieldInPanel(Field field) {
      boolean isReadOnly = readOnlyComponentByField.contains(field);
      panelBuilder.add(
            editorFactory, field, field.isNullAllowed(),
            isReadOnly);
      incrementColumnCount();
    }

    private void incrementColumnCount() {
      currentCount++;
      // When the line holds columnCount editors, the next editor starts a new line.
      if (currentCount == columnCount) {
        resetLine();
      }
    }

    private void resetLine() {
      panelBuilder.newRow();
      currentCount = 0;
    }

    private static int computeColumnCount(int fieldCount, int maxRows) {
      double result = fieldCount / (double) maxRows;
      int count = (int) result;
      // Rounds up: 7 fields with 6 rows gives 1.17, so 2 columns.
      if (result > count) {
        return count + 1;
      } else {
        return count;
      }
    }
  }
}
