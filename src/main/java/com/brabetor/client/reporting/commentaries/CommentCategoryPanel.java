/*
 * Edits a comment category and its per-language definitions in a Swing panel bound to a shared
 * MoSet. A caller picks a comment node through selectCommentNodeMo. That selects the node's
 * category, refreshes the language table, rebuilds the toolbar and selects the definition in the
 * application language, or else the first row. All editors read and write the MoSet through one
 * MoSelectionHandler, so the last selected category and language row drive every field, the
 * max-characters check and the character counter. MoSet update listeners record the modifying user
 * and keep the category's limit at least as long as its longest full definition, while edits to
 * the code and short definition are copied onto the category's root comment node.
 */
package com.brabetor.client.reporting.commentaries;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.types.ReportingTag;
import com.brabetor.client.reporting.commentaries.actions.CreateCategoryLgAction;
import com.brabetor.client.reporting.commentaries.actions.DeleteCategoryLgMoAction;
import com.brabetor.comments.fields.CommentFieldMatcher;
import com.brabetor.comments.fields.CommentFieldsRepository;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MaxCharactersProvider;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.field.JMoNumberField;
import com.brabetor.gui.mo.field.JMoRichText;
import com.brabetor.gui.mo.field.JMoRichTextBuilder;
import com.brabetor.gui.mo.field.JMoTextArea;
import com.brabetor.gui.mo.field.JMoTextField;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.comments.CommentCategoryLgType;
import com.brabetor.metamodel.comments.CommentCategoryType;
import com.brabetor.metamodel.typology.internaltypology.TCommentCategoryTypeType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

class CommentCategoryPanel extends JPanel {
	private final MoSet moSet;
	private final MoDescriptionHandler descriptionHandler;
	private final MoAccess moAccess;
	/**
	 * Passed to the editors, the table and both toolbar actions; the category type editor ignores
	 * it and is always read-only.
	 */
	private final boolean isRightReadOnly;
	private final CommentsPanelHandler commentsPanelHandler;

	/**
	 * Built in createLayout before any child panel, because the details, code and short definition
	 * editors are all created from it.
	 */
	private JMoEditorFactory editorFactory;

	private JMoTable lgMoTable;

	/**
	 * Set only by selectCommentNodeMo; the table filter and the create action read it at call
	 * time, and both treat null as no category.
	 */
	private ManagedObject currentCommentNodeMo;

	/**
	 * Shared by every editor, the table and the providers, so the last selected category and
	 * language row form the context all edits use.
	 */
	private final MoSelectionHandler selectionHandler;
	private JToolBar toolBar;
	private final AlertLabel maximumNumberOfCharactersAlertLabel = new AlertLabel();
	/**
	 * Assigned while the definition panel is built inside createLayout; the listeners registered
	 * afterwards call it without a null check.
	 */
	private RemainingNumberOfCharactersLabel remainingNumberOfCharactersLabel;

	/**
	 * Built before createLayout because the full definition's field menus and caret handling read
	 * it.
	 */
	private final CommentFieldsRepository commentFieldsRepository;

	/**
	 * Kept in a field so the field menu provider, which exists before the editor, can hand it out
	 * later.
	 */
	private JMoRichText fullDefinitionRichText;

	CommentCategoryPanel(final MoSet moSet, final MoDescriptionHandler descriptionHandler,
			final MoAccess moAccess, final boolean isRightReadOnly,
			final CommentsPanelHandler commentsPanelHandler,
			final ReportingTag reportingTag) {
		this.moSet = moSet;
		this.descriptionHandler = descriptionHandler;
		this.moAccess = moAccess;
		this.isRightReadOnly = isRightReadOnly;
		this.commentsPanelHandler = commentsPanelHandler;
		this.selectionHandler = new MoSelectionHandler();
		// The flag is true only for the GIPS disclosure reporting tag; the repository must exist
		// before createLayout builds the field menus.
		this.commentFieldsRepository = CommentFieldsRepository.init(moAccess,
				reportingTag == ReportingTag.GIPS_DISCLOSURE);
		createLayout();
		// Runs after createLayout because the listeners reach remainingNumberOfCharactersLabel,
		// which exists only once the layout is built.
		registerMoSetListeners();
	}

	private void registerMoSetListeners() {
		this.moSet.addUpdateChangeListener(CommentCategoryType.INSTANCE,
				new MoUpdateListener() {
					@Override
					public void moUpdated(final ManagedObject categoryMo,
							final Field field, final Object value) {
						// Every change to a category field records the current user id on that
						// category.
						moSet.update(
								categoryMo.getKey(),
								CommentCategoryType.TECH_USER_MODIF,
								moAccess.getUserId());
						// Only a changed limit is rechecked here; definition edits are rechecked
						// by the language listener below.
						if (CommentCategoryType.MAX_CHARACTERS.equals(field)) {
							checkMaxCharactersOfCategory(categoryMo);
						}
					}
				});
		this.moSet.addUpdateChangeListener(CommentCategoryLgType.INSTANCE,
				new MoUpdateListener() {

					@Override
					public void moUpdated(final ManagedObject mo,
							final Field field, final Object value) {
						// Applies the same user stamp as for categories, here to the edited
						// language row.
						moSet.update(mo.getKey(),
								CommentCategoryLgType.TECH_USER_MODIF,
								moAccess.getUserId());

						if (CommentCategoryLgType.FULL_DEFINITION
								.equals(field)) {
							// The check uses the last selected category rather than the edited
							// row's own category, and is skipped when none is selected.
							final ManagedObject selectedCategoryMo = selectionHandler
									.getLastSelectedMo(CommentCategoryType.INSTANCE);
							if (selectedCategoryMo == null) {
								return;
							}
							checkMaxCharactersOfCategory(selectedCategoryMo);
						}
					}

				});
	}

	/**
	 * Switches the panel to a comment node. The node is stored before the table refresh because
	 * TableMoFilter reads it to keep only that category's language rows. The old language
	 * selection is cleared first so no stale row stays selected.
	 */
	public void selectCommentNodeMo(final ManagedObject commentNodeMo) {
		this.currentCommentNodeMo = commentNodeMo;
		this.selectionHandler.clearSelection(CommentCategoryLgType.INSTANCE);
		final Integer categoryId = commentNodeMo
				.get(CommentNodeType.CATEGORY_ID);
		final ManagedObject commentCategoryMo = this.moSet
				.findMo(KeyBuilder.createSingle(CommentCategoryType.INSTANCE,
						categoryId));
		this.selectionHandler.select(commentCategoryMo);
		// The refresh comes before the row selection and the first-line fallback, which both need
		// the newly filtered rows.
		this.lgMoTable.refresh();
		// Key of the definition in the application language; for example, category 7 under a fr
		// locale gives the row with ID 7 and LANGUAGE_ISO_CODE fr.
		final Key commentCategoryLgKey = KeyBuilder
				.init(CommentCategoryLgType.INSTANCE)
				.set(CommentCategoryLgType.ID, categoryId)
				.set(CommentCategoryLgType.LANGUAGE_ISO_CODE,
						this.moAccess.getLocale().getLanguage()).getKey();
		// Replaces the create and delete buttons each time a node is selected.
		populateToolbar();
		final ManagedObject commentCategoryLgMo = this.moSet
				.findMo(commentCategoryLgKey);
		// Without a row in the application language, the first table row, whatever its language,
		// becomes the selection.
		if (commentCategoryLgMo != null) {
			this.selectionHandler.select(commentCategoryLgMo);
		} else {
			TableUtils.selectFirstLine(this.lgMoTable);
		}
	}

	/**
	 * Refreshes the warning and the remaining-characters counter after either the limit or a full
	 * definition changes.
	 */
	private void checkMaxCharactersOfCategory(final ManagedObject categoryMo) {
		updateMaxCharactersAlertLabel(categoryMo);
		this.remainingNumberOfCharactersLabel
				.updateRemainingNumberOfCharactersLabel();
	}

	/**
	 * Raises the category limit to the longest full definition when the limit falls short, and
	 * warns. With a limit of 100 and a longest definition of 150, it stores 150 and shows the
	 * warning. With a limit of -1 and no text, it stores 0 but clears the warning. A null limit,
	 * or one already at least as long as the longest definition, only clears the warning.
	 */
	private void updateMaxCharactersAlertLabel(final ManagedObject categoryMo) {
		final int maxLengthOfCategoryFullDefinitionLgs = getMaxLengthOfCategoryFullDefinitionLgs(categoryMo);
		final Integer maxCharacters = categoryMo
				.get(CommentCategoryType.MAX_CHARACTERS);
		if (maxCharacters != null
				&& maxCharacters.intValue() < maxLengthOfCategoryFullDefinitionLgs) {
			this.moSet.update(categoryMo.getKey(),
					CommentCategoryType.MAX_CHARACTERS,
					maxLengthOfCategoryFullDefinitionLgs);
			this.maximumNumberOfCharactersAlertLabel
					.warning(ATRResource.getString("max.characters.invalid"));
			if (maxCharacters.intValue() < 0
					&& maxLengthOfCategoryFullDefinitionLgs == 0) {
				this.maximumNumberOfCharactersAlertLabel.clear();
			}
		} else {
			this.maximumNumberOfCharactersAlertLabel.clear();
		}
	}

	/**
	 * Returns the length of the longest non-null full definition among the category's language
	 * rows, or 0 when there are none; lengths 12 and 40 give 40.
	 */
	private int getMaxLengthOfCategoryFullDefinitionLgs(
			final ManagedObject categoryMo) {
		int maxLengthOfCategoryFullDefinitionLgs = 0;
		// Language rows share the category's ID, so filtering on ID gathers every language of this
		// category.
		final MoList allLgs = this.moSet.getAll(CommentCategoryLgType.INSTANCE,
				new MoFieldFilter(CommentCategoryLgType.ID, categoryMo
						.get(CommentCategoryType.ID)));
		for (final ManagedObject allLg : allLgs) {
			final String fullDefinition = allLg
					.get(CommentCategoryLgType.FULL_DEFINITION);
			if (fullDefinition == null) {
				continue;
			}
			maxLengthOfCategoryFullDefinitionLgs = IntegerUtils.getMax(
					fullDefinition.length(),
					maxLengthOfCategoryFullDefinitionLgs);
		}
		return maxLengthOfCategoryFullDefinitionLgs;
	}

	/**
	 * The editor factory is created first because both panels built next draw editors from it; the
	 * details panel goes north and the language table with its definitions fills the centre.
	 */
	private void createLayout() {
		setLayout(new BorderLayout());
		this.editorFactory = new JMoEditorFactory(this.moSet,
				this.selectionHandler, this.descriptionHandler,
				this.isRightReadOnly);
		add(createCategoryDetailsPanel(), BorderLayout.NORTH);
		add(createCategoryPanel(), BorderLayout.CENTER);
		setName("categoryPanel");
		setBorder(BorderFactory.createTitledBorder(this.descriptionHandler
				.getName(CommentCategoryType.INSTANCE)));
	}

	/**
	 * The category type is always read-only and limited to the type ids the handler allows, and
	 * frequency appears only when the handler disallows comment edition. Selecting a category
	 * rechecks its limit, so the warning matches that category at once.
	 */
	private JPanel createCategoryDetailsPanel() {
		final JMoEditorFactory readOnlyEditorFactory = new JMoEditorFactory(
				this.moSet, this.selectionHandler, this.descriptionHandler,
				true);
		final MoFilter commentCategoryTypeMoFilter = new InMoFilter(
				TCommentCategoryTypeType.ID,
				this.commentsPanelHandler.getCategoryTypeIds());
		final GUIGridPanelBuilder builder = getCategoryCodeEditorWithLabelPanelBuilder()
				.add(readOnlyEditorFactory,
						CommentCategoryType.COMMENT_CATEGORY_TYPE_ID,
						commentCategoryTypeMoFilter);

		if (!this.commentsPanelHandler.allowsCommentEdition()) {
			builder.newRow().add(this.editorFactory,
					CommentCategoryType.FREQUENCY_ID, false);
		}
		final JPanel maxCharactersPanel = GUIGridPanelBuilder
				.init()
				.add(new JLabel(this.descriptionHandler
						.getName(CommentCategoryType.MAX_CHARACTERS)))
				.add(createMaxCharactersNumberTextField()).getFilledPanel();
		// The limit panel and the alert label each span four grid columns on their own rows.
		builder.newRow()
				.add(maxCharactersPanel, 4, new Insets(0, 0, 0, 0)).newRow()
				.add(this.maximumNumberOfCharactersAlertLabel, 4);
		this.selectionHandler.addListener(CommentCategoryType.INSTANCE,
				new MoSingleSelectionListener() {
					@Override
					public void moSelected(final ManagedObject categoryMo) {
						updateMaxCharactersAlertLabel(categoryMo);
					}
				});
		return builder.getFilledPanel();
	}

	/**
	 * Editable limit field bound to the selected category's MAX_CHARACTERS; a change to it reaches
	 * the category update listener.
	 */
	private JMoNumberField createMaxCharactersNumberTextField() {
		return this.editorFactory.getJMoNumberField(
				CommentCategoryType.MAX_CHARACTERS, this.moSet,
				this.selectionHandler, false);
	}

	/**
	 * The toolbar spans three columns on top. The language table sits in column 0 with no
	 * horizontal weight, so it keeps its width, while the definition panel in columns 1 and 2
	 * takes the spare space.
	 */
	private JPanel createCategoryPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.add(createToolbar(), new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 0, 0), 0, 0));
		panel.add(
				createLgsTable(),
				new GridBagConstraints(0, 1, 1, 2, 0.0, 1.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
						new Insets(0, 5, 0, 0), 0, 0));
		panel.add(createCategoryDefinitionPanel(), new GridBagConstraints(1, 1,
				2, 2, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
		return panel;
	}

	/**
	 * Builds the label and external code editor row; each focus or key event on the editor mirrors
	 * its text onto the category's root comment node.
	 */
	private GUIGridPanelBuilder getCategoryCodeEditorWithLabelPanelBuilder() {
		final JMoTextField categoryExtCodeJMoTextField = editorFactory
				.getJMoTextField(CommentCategoryType.EXT_CODE, moSet,
						selectionHandler, descriptionHandler, isRightReadOnly);

		categoryExtCodeJMoTextField.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
				updateGraphicalCategoryCodeOfMoFromTree(categoryExtCodeJMoTextField);
			}

			public void focusGained(FocusEvent e) {
				updateGraphicalCategoryCodeOfMoFromTree(categoryExtCodeJMoTextField);
			}
		});

		// All three key events copy the text, so the node follows the field while typing and not
		// only when focus moves.
		categoryExtCodeJMoTextField.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {
				updateGraphicalCategoryCodeOfMoFromTree(categoryExtCodeJMoTextField);
			}

			public void keyReleased(KeyEvent e) {
				updateGraphicalCategoryCodeOfMoFromTree(categoryExtCodeJMoTextField);
			}

			public void keyPressed(KeyEvent e) {
				updateGraphicalCategoryCodeOfMoFromTree(categoryExtCodeJMoTextField);
			}
		});

		final GUIGridPanelBuilder categoryCodeEditorWithLabelPanelBuilder = GUIGridPanelBuilder
				.init()
				.add(new JLabel(
						this.descriptionHandler
								.getName(CommentCategoryType.EXT_CODE)))
				.add(categoryExtCodeJMoTextField);
		// A fixed 250 by 20 preferred and minimum size keeps the code field from collapsing in the
		// grid.
		categoryExtCodeJMoTextField
				.setPreferredSize(new Dimension(250, 20));
		categoryExtCodeJMoTextField
				.setMinimumSize(new Dimension(250, 20));

		return categoryCodeEditorWithLabelPanelBuilder;
	}

	/**
	 * Does nothing without a selected category, or when that category has no root comment node;
	 * otherwise it writes the field text as the node's EXT_CODE.
	 */
	private void updateGraphicalCategoryCodeOfMoFromTree(
			final JMoTextField categoryCodeTextField) {
		final ManagedObject commentCategoryMo = selectionHandler
				.getLastSelectedMo(CommentCategoryType.INSTANCE);
		if (commentCategoryMo == null) {
			return;
		}
		final ManagedObject commentNodeMo = getCommentNodeMo(commentCategoryMo
				.get(CommentCategoryType.ID));
		if (commentNodeMo == null) {
			return;
		}
		final Key commentNodeKey = commentNodeMo.getKey();
		moSet.update(commentNodeKey, CommentNodeType.EXT_CODE,
				categoryCodeTextField.getText());
	}

	private JScrollPane createFullDefinitionText() {
		final JMoRichText categoryFullDefinitionTextArea = createFullDefinitionRichText();
		return new JScrollPane(categoryFullDefinitionTextArea);
	}

	/**
	 * Puts the short definition on top, the full rich definition below and the
	 * remaining-characters counter last; the counter is created after the rich text, and the rich
	 * text's change callback reads it.
	 */
	private JPanel createCategoryDefinitionPanel() {
		return GUIGridPanelBuilder
				.init()
				.add(new JLabel(this.descriptionHandler
						.getName(CommentCategoryLgType.SHORT_DEFINITION) + ":"))
				.newRow().add(new JScrollPane(createCategoryShortDefTextArea()))
				.newRow()
				.add(new JLabel(this.descriptionHandler
						.getName(CommentCategoryLgType.FULL_DEFINITION) + ":"))
				.newRow().add(createFullDefinitionText(), true).newRow()
				.add(createRemainingNumberOfCharactersLabel()).getPanel();
	}

	/**
	 * The provider looks up the selected category at each call, so the counter follows later
	 * selections without being rebuilt.
	 */
	private JPanel createRemainingNumberOfCharactersLabel() {
		this.remainingNumberOfCharactersLabel = new RemainingNumberOfCharactersLabel(
				CommentCategoryLgType.INSTANCE,
				CommentCategoryLgType.FULL_DEFINITION, this.selectionHandler,
				new RemainingNumberOfCharactersLabel.CategoryMoProvider() {
					public ManagedObject getCategoryMo() {
						return selectionHandler
								.getLastSelectedMo(CommentCategoryType.INSTANCE);
					}
				});
		final JPanel panel = new JPanel(new BorderLayout());
		panel.add(this.remainingNumberOfCharactersLabel, BorderLayout.EAST);
		return panel;
	}

	private JMoRichText createFullDefinitionRichText() {
		// The menus need the rich text, which does not exist yet, so the provider returns
		// fullDefinitionRichText at call time instead of a captured value.
		final FieldsMenuBuilder fieldsMenuBuilder = new FieldsMenuBuilder(
				this.moSet, this.descriptionHandler,
				this.commentFieldsRepository,
				new JMoRichTextProvider() {

					@Override
					public JMoRichText get() {
						return fullDefinitionRichText;
					}

				});
		// Bound to FULL_DEFINITION and FULL_HTML_DEFINITION of the selected language row; the
		// limit comes from the selected category on each check, and every change refreshes the
		// counter.
		this.fullDefinitionRichText = JMoRichTextBuilder
				.init(CommentCategoryLgType.FULL_DEFINITION,
						CommentCategoryLgType.FULL_HTML_DEFINITION,
						this.moAccess.getLocale(), this.selectionHandler,
						this.moSet, this.isRightReadOnly)
				.withToolbarsVisible().withPopupMenuVisible()
				.withClearButtonInToolbar()
				.addComponentToToolbar(
						fieldsMenuBuilder.getPanelWithMenuBar())
				.addComponentToPopupMenu(fieldsMenuBuilder.getMainMenu())
				.withMaxCharactersProvider(
						new CommentCategoryMaxCharactersProvider(
								this.selectionHandler))
				.withListenerOnChangeCallback(
						new JMoRichText.OnChangeCallback() {
							public void changed() {
								remainingNumberOfCharactersLabel
										.updateRemainingNumberOfCharactersLabel();
							}
						}).get();
		final JEditorPane htmlPane = this.fullDefinitionRichText
				.getHtmlEditor().getInternalJEditorPane();
		// Widen a selection so that it never cuts through an inserted field
		this.fullDefinitionRichText.addCaretListener(new CaretListener() {
			@Override
			public void caretUpdate(final CaretEvent e) {
				final int selectionEnd = htmlPane.getSelectionEnd();
				final int selectionStart = htmlPane.getSelectionStart();
				// The matcher is rebuilt from the current editor text on each caret move, so it
				// sees fields inserted since the last event.
				final CommentFieldMatcher fieldMatcher = new CommentFieldMatcher(
						fullDefinitionRichText.getEditorText(),
						commentFieldsRepository);
				// Only a real selection is widened, and a bare caret is left alone; if the matcher
				// places position 15 inside a field starting at 10, the selection start moves back
				// to 10.
				if (selectionEnd > selectionStart) {
					if (fieldMatcher.isInsideAMatch(selectionStart)) {
						final int startIndex = fieldMatcher
								.getCurrentStartIndex();
						htmlPane.setSelectionStart(startIndex);
					}
					// The end is checked separately, so a selection can be widened at both ends in
					// one event.
					if (fieldMatcher.isInsideAMatch(selectionEnd)) {
						final int endindex = fieldMatcher.getCurrentEndIndex();
						htmlPane.setSelectionEnd(endindex);
					}
				}
			}
		});
		this.fullDefinitionRichText.setName("fullDefinitionTxt");
		this.fullDefinitionRichText.setPreferredSize(new Dimension(300, 300));
		this.fullDefinitionRichText.setMinimumSize(new Dimension(300, 300));
		return this.fullDefinitionRichText;
	}

	/**
	 * Short definition editor of the selected language row; like the code field, every focus and
	 * key event mirrors its text onto the root comment node.
	 */
	private JMoTextArea createCategoryShortDefTextArea() {
		final JMoTextArea categoryShortDefTextArea = editorFactory
				.getJMoTextArea(CommentCategoryLgType.SHORT_DEFINITION);
		categoryShortDefTextArea.addFocusListener(new FocusListener() {

			public void focusLost(FocusEvent e) {
				updateGraphicalShortDefOfMoFromTree(categoryShortDefTextArea);
			}

			public void focusGained(FocusEvent e) {
				updateGraphicalShortDefOfMoFromTree(categoryShortDefTextArea);
			}
		});
		categoryShortDefTextArea.addKeyListener(new KeyListener() {

			public void keyTyped(KeyEvent e) {
				updateGraphicalShortDefOfMoFromTree(categoryShortDefTextArea);
			}

			public void keyReleased(KeyEvent e) {
				updateGraphicalShortDefOfMoFromTree(categoryShortDefTextArea);
			}

			public void keyPressed(KeyEvent e) {
				updateGraphicalShortDefOfMoFromTree(categoryShortDefTextArea);
			}
		});
		return categoryShortDefTextArea;
	}

	/**
	 * Does nothing unless the selected language row is in the application language and its
	 * category has a root node.
	 */
	private void updateGraphicalShortDefOfMoFromTree(
			final JMoTextArea categoryShortDefTextArea) {

		final ManagedObject commentNodeMo = getCurrentCommentNodeMo();
		if (commentNodeMo == null) {
			return;
		}
		final Key commentNodeKey = commentNodeMo.getKey();
		moSet.update(commentNodeKey, CommentNodeType.SHORT_DEFINITION,
				categoryShortDefTextArea.getText());
	}

	/**
	 * Returns the root node only for a row in the application language; a fr row under an en
	 * locale gives null, so other languages never overwrite the node's short definition.
	 */
	private ManagedObject getCurrentCommentNodeMo() {
		final ManagedObject commentCategoryLgMo = this.selectionHandler
				.getLastSelectedMo(CommentCategoryLgType.INSTANCE);
		if (commentCategoryLgMo == null) {
			return null;
		}
		final String isoCode = commentCategoryLgMo
				.get(CommentCategoryLgType.LANGUAGE_ISO_CODE);
		final String applicationLanguage = this.moAccess.getLocale()
				.getLanguage();
		if (!StringUtils.equals(isoCode, applicationLanguage)) {
			return null;
		}
		return getCommentNodeMo(commentCategoryLgMo
				.get(CommentCategoryLgType.ID));
	}

	/**
	 * A root node is a node of the category with no COMMENT_ID; the first match is returned, and
	 * null when there is none.
	 */
	private ManagedObject getCommentNodeMo(final Integer categoryId) {
		final List<ManagedObject> commentNodeMos = moSet.getAll(
				CommentNodeType.INSTANCE, new AndFilter(new MoFieldFilter(
						CommentNodeType.CATEGORY_ID, categoryId),
						new IsNullFilter(CommentNodeType.COMMENT_ID)));
		if (commentNodeMos.isEmpty()) {
			return null;
		}
		return commentNodeMos.get(0);
	}

	/**
	 * Table of language codes filtered by TableMoFilter, so it shows only the current node's
	 * category rows and stays empty before any node is selected.
	 */
	private JScrollPane createLgsTable() {
		this.lgMoTable = JMoTableBuilder
				.init(CommentCategoryLgType.INSTANCE, this.moSet,
						this.selectionHandler, this.descriptionHandler,
						MoStatusProvider.NULL, this.isRightReadOnly)
				.setFilter(new TableMoFilter())
				.addColumn(CommentCategoryLgType.LANGUAGE_ISO_CODE)
				.setScrollable(false).getTable();
		this.lgMoTable.setName("lgMoTable");
		final JScrollPane scrollPane = new JScrollPane(this.lgMoTable);
		scrollPane.setPreferredSize(new Dimension(120, 400));
		scrollPane.setMinimumSize(new Dimension(120, 400));
		return scrollPane;
	}

	private JToolBar createToolbar() {
		this.toolBar = new JToolBar();
		return this.toolBar;
	}

	/**
	 * Removes the old buttons first so repeated node selections do not stack them.
	 */
	private void populateToolbar() {
		this.toolBar.removeAll();
		final JButton createCategoryLgButton = new JButton(
				new CreateCategoryLgAction(
				new CreateCategoryLgAction.CategoryIdProvider() {

					@Override
					public Integer getCategoryId() {
						// Read when the action runs, so it uses the node selected at that moment,
						// and null before any node is selected.
						if (CommentCategoryPanel.this.currentCommentNodeMo == null) {
							return null;
						}
						return CommentCategoryPanel.this.currentCommentNodeMo
								.get(CommentNodeType.CATEGORY_ID);
					}
				}, this.moSet, this.moAccess, this, this.isRightReadOnly));
		createCategoryLgButton.setName("createCategoryLgButton");
		this.toolBar.add(createCategoryLgButton);
		final JButton deleteCategoryLgButton = new JButton(
				new DeleteCategoryLgMoAction(this.selectionHandler, this.moSet,
						this.isRightReadOnly));
		deleteCategoryLgButton.setName("deleteCategoryLgButton");
		this.toolBar.add(deleteCategoryLgButton);
	}

	/**
	 * Keeps language rows whose ID equals the current node's category id, and rejects every row
	 * while no node is set.
	 */
	private class TableMoFilter implements MoFilter {
		@Override
		public boolean accept(final ManagedObject commentCategoryLgMo) {
			if (currentCommentNodeMo == null) {
				return false;
			}
			final Integer categoryId = currentCommentNodeMo
					.get(CommentNodeType.CATEGORY_ID);
			final AndFilter filter = new AndFilter(
					new MoFieldFilter(CommentCategoryLgType.ID, categoryId));
			return filter.accept(commentCategoryLgMo);
		}
	}

	/**
	 * Gives the rich text the selected category's MAX_CHARACTERS, or null when no category is
	 * selected.
	 */
	private static class CommentCategoryMaxCharactersProvider implements
			MaxCharactersProvider {
		private final MoSelectionHandler selectionHandler;

		CommentCategoryMaxCharactersProvider(
				final MoSelectionHandler selectionHandler) {
			this.selectionHandler = selectionHandler;
		}

		public Integer getMaxCharacters() {
			final ManagedObject selectedCategoryMo = selectionHandler
					.getLastSelectedMo(CommentCategoryType.INSTANCE);
			if (selectedCategoryMo == null) {
				return null;
			}
			return selectedCategoryMo
					.get(CommentCategoryType.MAX_CHARACTERS);
		}
	}

}
