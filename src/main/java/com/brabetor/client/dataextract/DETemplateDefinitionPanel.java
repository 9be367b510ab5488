/*
 * Builds the Definition form for one data extract template: code, name, read-only universe and
 * folder path, group, timeout, description, and a lock flag with its note. Template fields are
 * edited in the caller's parent MO set, while the timeout is edited in the per-template editable
 * set that the DETemplate model supplies; each set has its own editor factory, and all factories
 * share one selection handler. The constructor builds the layout first and only then forces the
 * selection of the template and its graphic format. That order makes sure the selection listener
 * registered in createLayout sets the lock note's first visibility. Afterwards, an update listener
 * on the parent set keeps the lock note shown only while the template is locked.
 */
package com.brabetor.client.dataextract;

import com.brabetor.client.dataextract.utils.DEPathFolderUtils;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoLabel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatType;
import com.brabetor.metamodel.dataextract.DEGroupType;
import com.brabetor.metamodel.dataextract.DETemplateType;
import com.brabetor.metamodel.dataextract.DEUserType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class DETemplateDefinitionPanel extends JPanel {
  private final String universeUniqueName;
  private final MoSet parentMoSet;
  /**
   * Editable set from the DETemplate model for this template, holding its graphic format record;
   * it is separate from parentMoSet, which the template, user and folder lookups here read.
   */
  private final MoSet gfxMoSet;
  private final MoDescriptionHandler descriptionHandler;
  private final DEUserRightManagement userManagement;
  /**
   * One handler is shared by all three editor factories, so the selections forced in the
   * constructor reach editors from each of them.
   */
  private final MoSelectionHandler selectionHandler;
  /**
   * Not final because they are assigned in createLayout rather than directly in the constructor;
   * setLockNoteEditorAndLabel toggles both together.
   */
  private JComponent lockNoteEditor;
  private JLabel lockNoteLabel;
  private final DETemplate deModel;

  DETemplateDefinitionPanel(final ManagedObject formatMo, String universeUniqueName, final MoSet parentMoSet,
      final MoDescriptionHandler descriptionHandler, final DEUserRightManagement userManagement, Integer userId,
      DETemplate deModel) {
    super(new BorderLayout());

    this.universeUniqueName = universeUniqueName;
    this.deModel = deModel;

    this.parentMoSet = parentMoSet;
    // The editable set is requested per template, so the timeout editor built on it writes apart
    // from parentMoSet.
    this.gfxMoSet = deModel.getEditableMoSetForMo(formatMo);

    this.descriptionHandler = descriptionHandler;
    this.userManagement = userManagement;

    selectionHandler = new MoSelectionHandler();
    // Layout comes first because the editors and the selection listener must exist before the
    // forced selections below.
    createLayout(formatMo, userId);

    selectionHandler.forceSelect(formatMo);
    // The graphic format is looked up by the template's own ID, since both records share it, so
    // the timeout editor gets its record selected.
    selectionHandler.forceSelect(gfxMoSet.find(DEGfxFormatType.INSTANCE, DEGfxFormatType.ID, formatMo.get(DETemplateType.ID)).getFirstOrNull());
  }

  private void createLayout(final ManagedObject formatMo, Integer userId) {
    // True when rights or the lock make the format read-only; it governs the main and timeout
    // editors and the group filter, but not the lock controls.
    final boolean formatInReadOnly = userManagement.isFormatInReadOnlyOrLocked(formatMo);

    final JMoEditorFactory factory = new JMoEditorFactory(parentMoSet, selectionHandler, descriptionHandler, formatInReadOnly);
    final JMoEditorFactory gfxFactory = new JMoEditorFactory(gfxMoSet, selectionHandler, descriptionHandler, formatInReadOnly);

    // The lock editors depend only on the user's right and authorization for this format, not on
    // the locked state, so a locked format can still be unlocked and its note edited.
    final JMoEditorFactory lockFactory = new JMoEditorFactory(parentMoSet, selectionHandler, descriptionHandler, userManagement.isRightReadOnly()
        || userManagement.isNotAuthorizedFormat(formatMo));
    // A non-null message means the subquery-usage check flags this template; the code editor is
    // then locked and the message becomes its tooltip.
    final Message impactedFormatCheck = deModel.getImpactedFormatCheck("msg.deformat.check.subquery.usage", true);

    final boolean lockedCode = userManagement.isRightReadOnly() || impactedFormatCheck != null;
    final JComponent codeEditor = factory.getEditor(DETemplateType.CODE, false, lockedCode);
    if (impactedFormatCheck != null) {
      codeEditor.setToolTipText(impactedFormatCheck.toString());
    }
    final JComponent nameEditor = factory.getEditor(DETemplateType.NAME);
    // Universe name and folder path are plain text fields filled once here, so they do not follow
    // later changes to the records.
    final JTextField universeUniqueNameTextField = getReadOnlyLabel(universeUniqueName, DEGfxFormatType.UNIVERSE_UNIQUE_NAME);
    final JTextField folderFullPathTextField = getReadOnlyLabel(DEPathFolderUtils.path(formatMo, parentMoSet), DETemplateType.FOLDER_ID);
    final JComponent descriptionEditor = factory.getEditor(DETemplateType.DESCRIPTION);
    lockNoteEditor = lockFactory.getEditor(DETemplateType.LOCK_NOTE);
    lockNoteLabel = new JLabel(descriptionHandler.getName(DETemplateType.LOCK_NOTE));
    // Hidden at build time; the selection forced in the constructor and later lock changes decide
    // whether they show.
    lockNoteEditor.setVisible(false);
    lockNoteLabel.setVisible(false);
    final JPanel filledPanel = GUIGridPanelBuilder.init()
        .add(descriptionHandler.getName(DETemplateType.CODE), codeEditor).add(descriptionHandler.getName(DETemplateType.ID), createIdReadOnlyLabel(factory)).newRow()
        .add(descriptionHandler.getName(DETemplateType.NAME), nameEditor).newRow()
        .add(descriptionHandler.getName(DEGfxFormatType.UNIVERSE_UNIQUE_NAME), universeUniqueNameTextField).newRow()
        .add(descriptionHandler.getName(DETemplateType.FOLDER_ID), folderFullPathTextField).newRow()
        .add(factory, DETemplateType.GROUP_ID, false, buildUserGroupFilter(userId, formatInReadOnly)).newRow()
        .add(gfxFactory, DEGfxFormatType.TIMEOUT).newRow()
        .add(descriptionHandler.getName(DETemplateType.DESCRIPTION), descriptionEditor, 4).newRow()
        .insertSeparator("", 20)
        .add(lockFactory, DETemplateType.IS_LOCKED).newRow()
        .add(lockNoteLabel).add(lockNoteEditor)
        .getFilledPanel();

    // Reacts to updates of template records in the parent set, but only an IS_LOCKED change, such
    // as one made by lockOrUnlock or the lock editor, refreshes the lock note.
    parentMoSet.addUpdateChangeListener(DETemplateType.INSTANCE, (mo, field, value) -> {
      if (DETemplateType.IS_LOCKED.equals(field)) {
        setLockNoteEditorAndLabel(mo);
      }
    });

    // A null selection is ignored, leaving the lock note as it was.
    selectionHandler.addListener(DETemplateType.INSTANCE, (MoSingleSelectionListener) mo -> {
      if (mo != null) {
        setLockNoteEditorAndLabel(mo);
      }
    });

    // These sizes are applied after getReadOnlyLabel set 250-pixel sizes on the two read-only
    // fields.
    final int width = 350;
    final Dimension textFieldDimension = new Dimension(width, 20);
    JComponentUtils.resizeComponent(nameEditor, textFieldDimension);
    JComponentUtils.resizeComponent(codeEditor, textFieldDimension);
    JComponentUtils.resizeComponent(universeUniqueNameTextField, textFieldDimension);
    JComponentUtils.resizeComponent(folderFullPathTextField, textFieldDimension);

    final Dimension descriptionDimension = new Dimension(width, 150);
    JComponentUtils.resizeComponent(descriptionEditor, descriptionDimension);
    JComponentUtils.resizeComponent(lockNoteEditor, descriptionDimension);
    filledPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    add(filledPanel, BorderLayout.CENTER);
  }

  private void setLockNoteEditorAndLabel(ManagedObject mo) {
    // Boolean.TRUE.equals treats null and false alike, so a template with no lock value hides the
    // note.
    lockNoteEditor.setVisible(Boolean.TRUE.equals(mo.get(DETemplateType.IS_LOCKED)));
    lockNoteLabel.setVisible(Boolean.TRUE.equals(mo.get(DETemplateType.IS_LOCKED)));
  }

  /**
   * Toggles the lock of the template with this key by writing the negation of its current flag;
   * for example, a locked template is written false. That update reaches the listener registered
   * in createLayout, which then hides the note.
   */
  public void lockOrUnlock(Key key) {
    final ManagedObject formatMo = parentMoSet.findMo(key);
    parentMoSet.update(key, DETemplateType.IS_LOCKED, !BooleanUtils.getBoolean(formatMo.get(DETemplateType.IS_LOCKED)));
  }

  private MoFilter buildUserGroupFilter(Integer userId, boolean formatInReadOnly) {
    final MoFilter userGroupFilter;
    final ManagedObject userMo = parentMoSet.findMo(KeyBuilder.createSingle(TechUserType.INSTANCE, userId));
    final Integer techUserEntityId = userMo.get(TechUserType.TECH_USER_ENTITY_ID);
    // Users of the secured entity, and anyone who sees the format read-only, get every group.
    if ((TechEntityType.BRABETOR_SECURED_ENTITY_ID.equals(techUserEntityId)) || formatInReadOnly) {
      userGroupFilter = MoFieldFilter.ALL;
    } else {
      final MoFilter filter = new MoFieldFilter(DEUserType.USER_ID, userId);
      // Otherwise the filter keeps the group IDs of this user's DEUserType rows plus the shared
      // group; for example, rows in groups 3 and 7 give an IN filter on 3, 7 and the shared
      // group's ID.
      final Collection<Integer> authorizedDataExtractGroups = parentMoSet.getAll(DEUserType.INSTANCE, filter).getUniqueValues(DEUserType.GROUP_ID);
      authorizedDataExtractGroups.add(SecurityGroupUtils.SHARED_GROUP_ID);
      userGroupFilter = new InMoFilter(DEGroupType.ID, authorizedDataExtractGroups);
    }
    return userGroupFilter;
  }

  /**
   * The first parameter is simply the text shown; the field is used only to name the component by
   * its full field name.
   */
  private JTextField getReadOnlyLabel(String universeUniqueName, final Field field) {
    final JTextField textField = new JTextField(universeUniqueName);
    textField.setMinimumSize(new Dimension(250, 20));
    textField.setPreferredSize(new Dimension(250, 20));
    textField.setEditable(false);
    // The field is disabled as well as not editable, so the gray background and the darker
    // disabled text color are what keep it readable.
    textField.setEnabled(false);
    textField.setBackground(Color.LIGHT_GRAY);
    textField.setForeground(Color.BLACK);
    textField.setDisabledTextColor(Color.GRAY.darker());
    textField.setOpaque(true);
    textField.setName(MoGuiUtils.getFieldFullName(field));
    // Putting the caret at 0 makes a long path or name display from its start.
    textField.setCaretPosition(0);
    return textField;
  }

  /**
   * The ID comes from the template factory as a label, grayed to match the read-only text fields.
   */
  private JMoLabel createIdReadOnlyLabel(final JMoEditorFactory editorFactory) {
    final JMoLabel label = editorFactory.getJMoLabel(DETemplateType.ID);
    label.setBackground(Color.LIGHT_GRAY);
    return label;
  }

}
