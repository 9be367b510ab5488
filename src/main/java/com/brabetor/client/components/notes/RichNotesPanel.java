/*
 * Shows and edits the language-specific rich-text notes of one entity object. A table lists the
 * note rows linked to that entity, one per language code, and a rich-text editor beside it edits
 * whichever row is selected, while a label shows how many characters are left. The panel builds
 * its own context from the caller's MoAccess, MoSet and read-only flag, but with a new
 * MoSelectionHandler, so the table, editor, label and toolbar actions share a selection kept apart
 * from the caller's. Nothing shows until selectEntityNodeMo is called: before that the table
 * filter rejects every row and the toolbar stays empty.
 */
package com.brabetor.client.components.notes;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MaxCharactersProvider;
import com.brabetor.gui.mo.field.JMoRichText;
import com.brabetor.gui.mo.field.JMoRichTextBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.EditablePanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.TableUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public class RichNotesPanel extends JPanel implements EditablePanel {

	private final NoteTypeDescriptor noteTypeDescriptor;
	/**
	 * Note-row table filtered by TableMoFilter against currentCommentNodeMo, so it has to be
	 * refreshed whenever that entity changes.
	 */
	private JMoTable lgMoTable;
	/**
	 * Entity whose notes are shown; null until selectEntityNodeMo runs, and read by both the table
	 * filter and populateToolbar.
	 */
	private ManagedObject currentCommentNodeMo;
	/**
	 * Assigned after the editor is built; the editor's change callback reads this field only when
	 * a change fires, by which time layout has set it.
	 */
	private RemainingNumberOfCharactersLabel remainingNumberOfCharactersLabel;
	private JToolBar toolBar;
	private final MoPanelContext panelContext;

	public RichNotesPanel(MoPanelContext panelContextMo, NoteTypeDescriptor noteTypeDescriptor) {
		// The selection handler is new rather than taken from panelContextMo, so selections made
		// here stay within this panel.
		this.panelContext = MoPanelContextBuilder.init(panelContextMo.getMoAccess(), panelContextMo.getMoSet())
				.withReadOnly(panelContextMo.isReadOnly())
				.withMoSelectionHandler(new MoSelectionHandler())
				.getPanelContext();
		this.noteTypeDescriptor = noteTypeDescriptor;
		// Must run after both fields above are set, because every builder called from the layout
		// reads panelContext and noteTypeDescriptor.
		createLayout();
	}

	private void createLayout() {
		setLayout(new BorderLayout());
		// First row holds the toolbar and a blank cell; second row holds the language table and
		// the editor column, which fills both directions.
		JPanel panel = GUIGridPanelBuilder.init()
				.add(createToolbar())
				.insertBlank()
				.newRow()
				.add(createLgsTable(), true)
				.addColumnWithFillBothConstraint(createCategoryDefinitionPanel())
				.getFilledPanel();
		add(panel, BorderLayout.CENTER);
		setName("notePanel");
	}

	/**
	 * Switches the panel to targetMo and selects the note row in the user's language, or the first
	 * listed row when no such row exists.
	 */
	public void selectEntityNodeMo(ManagedObject targetMo) {
		currentCommentNodeMo = targetMo;
		// Clearing earlier entity selections first leaves targetMo as the only selected object of
		// that type.
		panelContext.getSelectionHandler().clearSelection(noteTypeDescriptor.getEntityObjectType());
		Integer targetId = targetMo.get(noteTypeDescriptor.getEntityFieldId());
		panelContext.getSelectionHandler().select(targetMo);
		// The refresh re-runs TableMoFilter with the new currentCommentNodeMo, so the table lists
		// only this entity's rows.
		lgMoTable.refresh();
		// Runs after currentCommentNodeMo is set, since populateToolbar adds no buttons while it
		// is null.
		populateToolbar();
		// For example, entity id 42 and a French locale give a key with note field 42 and language
		// code "fr".
		Key commentCategoryLgKey = KeyBuilder.init(noteTypeDescriptor.getLgObjectType())
				.set(noteTypeDescriptor.getLgNoteFieldId(), targetId)
				.set(noteTypeDescriptor.getLangageIsoCodeField(), panelContext.getMoAccess().getLocale().getLanguage())
				.getKey();
		// A null result means the entity has no note row in the locale's language yet.
		ManagedObject commentCategoryLgMo = panelContext.getMoSet().findMo(commentCategoryLgKey);
		if (commentCategoryLgMo != null) {
			panelContext.getSelectionHandler().select(commentCategoryLgMo);
		} else {
			TableUtils.selectFirstLine(lgMoTable);
		}

	}

	private JPanel createCategoryDefinitionPanel() {
		GUIGridPanelBuilder panelBuilder = GUIGridPanelBuilder.init();
		// The editor cell grows; the remaining-characters label sits on the row below it.
		panelBuilder.add(createFullDefinitionText(), true).newRow().add(createRemainingNumberOfCharactersLabel());
		return panelBuilder.getPanel();
	}

	private JScrollPane createFullDefinitionText() {
		JMoRichText categoryFullDefinitionTextArea = createFullDefinitionRichText();
		return new JScrollPane(categoryFullDefinitionTextArea);
	}

	private JPanel createRemainingNumberOfCharactersLabel() {
		remainingNumberOfCharactersLabel = new RemainingNumberOfCharactersLabel(
				noteTypeDescriptor.getLgObjectType(), noteTypeDescriptor.getRichNoteField(),
				panelContext.getSelectionHandler()
		);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(remainingNumberOfCharactersLabel, BorderLayout.EAST);
		return panel;
	}

	private JMoRichText createFullDefinitionRichText() {
		// The maximum length comes from the rich note field, and each edit updates the
		// remaining-characters label through the callback.
		JMoRichText fullDefinitionRichText = JMoRichTextBuilder.init(
				noteTypeDescriptor.getRichNoteField(), noteTypeDescriptor.getRichHtmlNoteField(),
				panelContext.getMoAccess().getLocale(),
				panelContext.getSelectionHandler(), panelContext.getMoSet(), panelContext.isReadOnly()).
				withToolbarsVisible().withPopupMenuVisible().withClearButtonInToolbar().
				withMaxCharactersProvider(
						new MaxCharactersProvider.ConstantMaxCharactersProvider(
								noteTypeDescriptor.getRichNoteField().getMaxLength()
						)
				).withListenerOnChangeCallback(() -> remainingNumberOfCharactersLabel.updateRemainingNumberOfCharactersLabel()).get();
		fullDefinitionRichText.setName("fullDefinitionTxt");
		fullDefinitionRichText.setPreferredSize(new Dimension(300, 300));
		fullDefinitionRichText.setMinimumSize(new Dimension(300, 300));
		return fullDefinitionRichText;
	}

	private JScrollPane createLgsTable() {
		// One column shows each note row's language code; status icons are turned off with
		// MoStatusProvider.NULL.
		lgMoTable = JMoTableBuilder.init(noteTypeDescriptor.getLgObjectType(),
				panelContext.getMoSet(), panelContext.getSelectionHandler(), panelContext.getDescriptionHandler(),
				MoStatusProvider.NULL, panelContext.isReadOnly())
				.setFilter(new TableMoFilter())
				.addColumn(ATRResource.getString("richnotepanel.language"), noteTypeDescriptor.getLangageIsoCodeField())
				.setScrollable(false).getTable();
		lgMoTable.setName("lgMoTable");
		JScrollPane scrollPane = new JScrollPane(lgMoTable);
		scrollPane.setPreferredSize(new Dimension(120, 400));
		scrollPane.setMinimumSize(new Dimension(120, 400));
		return scrollPane;
	}

	private JToolBar createToolbar() {
		toolBar = new JToolBar();
		return toolBar;
	}

	private void populateToolbar() {
		// Clearing first keeps repeated entity switches from stacking duplicate buttons.
		toolBar.removeAll();
		if (currentCommentNodeMo == null) {
			return;
		}
		// The create action receives this panel as well as the shared handler and MoSet.
		JButton createCategoryLgButton = new JButton(
				new CreateNewLgAction(noteTypeDescriptor, panelContext.getMoSet(), panelContext.getMoAccess(),
						panelContext.getSelectionHandler(), this, panelContext.isReadOnly()));
		createCategoryLgButton.setName("createCategoryLgButton");
		toolBar.add(createCategoryLgButton);
		JButton deleteCategoryLgButton = new JButton(
				new DeleteLgMoAction(noteTypeDescriptor, panelContext.getSelectionHandler(), panelContext.getMoSet(),
						panelContext.isReadOnly()));
		deleteCategoryLgButton.setName("deleteCategoryLgButton");
		toolBar.add(deleteCategoryLgButton);
	}

	/**
	 * Both EditablePanel methods return false unconditionally.
	 */
	public boolean isModified() { return false; }

	public boolean commit() { return false; }

	private class TableMoFilter implements MoFilter {
		@Override
		public boolean accept(ManagedObject commentCategoryLgMo) {
			// With no entity chosen, no note row is listed.
			if (currentCommentNodeMo == null) {
				return false;
			}
			// A row is kept when its note field equals the entity's id: with entity id 42, only
			// rows whose note field is 42 pass.
			Integer categoryId = currentCommentNodeMo.get(noteTypeDescriptor.getEntityFieldId());
			AndFilter filter = new AndFilter(
					new MoFieldFilter(noteTypeDescriptor.getLgNoteFieldId(), categoryId)
			);
			return filter.accept(commentCategoryLgMo);
		}

	}
}
