/*
 * Shows one selected comment for editing in a Swing panel: its code and status, its per-language
 * texts, and user data, all bound to a shared MoSet through one MoSelectionHandler. The caller
 * builds the panel through Builder and then calls selectCommentNodeMo for each tree node. That
 * call records the node, selects the comment and its language row, and repopulates the toolbar.
 * Edits to the code field and to the short definition are copied back onto the comment node
 * object. Listeners on the MoSet fill empty language texts from the comment's category, and keep
 * the remaining-characters label current.
 */
package com.brabetor.client.reporting.commentaries;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.ReportingTag;
import com.brabetor.client.framemanager.types.TypologyFrameType;
import com.brabetor.client.reporting.commentaries.actions.CreateCommentLgAction;
import com.brabetor.client.reporting.commentaries.actions.DeleteCommentLgMoAction;
import com.brabetor.client.reporting.commentaries.actions.OpenTagAction;
import com.brabetor.client.reporting.commentaries.utils.PortfolioLanguageCache;
import com.brabetor.comments.fields.CommentFieldMatcher;
import com.brabetor.comments.fields.CommentFieldsRepository;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MaxCharactersProvider;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.field.JMoRichText;
import com.brabetor.gui.mo.field.JMoRichTextBuilder;
import com.brabetor.gui.mo.field.JMoTextArea;
import com.brabetor.gui.mo.field.JMoTextField;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.tip.BalloonContentComponentProviderDefault;
import com.brabetor.gui.tip.BalloonTipUtils;
import com.brabetor.metamodel.comments.CommentCategoryLgType;
import com.brabetor.metamodel.comments.CommentCategoryType;
import com.brabetor.metamodel.comments.CommentLgType;
import com.brabetor.metamodel.comments.CommentType;
import com.brabetor.metamodel.gips.ReportingTagAssocType;
import com.brabetor.metamodel.gips.ReportingTagType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.comment.TCommentStatusType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Date;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class CommentaryPanel extends JPanel
{
	/**
	 * Set by selectCommentNodeMo and null until its first call; TableMoFilter and the
	 * create-language action read it when they run, not when they are built.
	 */
	private ManagedObject currentCommentNodeMo;
	private final PortfolioLanguageCache portfolioLanguageCache;
	private final MoAccess moAccess;
	private final MoSet moSet;
	/**
	 * Passed to the shared editor factory, the tables and the rich text, but not to the open-tag
	 * button's own factory.
	 */
	private final boolean isRightReadOnly;
	private final ReportingTag reportingTag;
	/**
	 * Chooses between two header layouts: with it, a category editor and an end date row are
	 * added; without it, an open-tag button is added and endDateComboBox stays null.
	 */
	private final boolean withCategoryEdition;
	/**
	 * When true, updateCommentDescription never copies category texts into a language row.
	 */
	private final boolean editionMode;
	private final MoDescriptionHandler descriptionHandler;
	private JMoEditorFactory editorFactory;
	private JMoTable lgMoTable;
	private final MoSelectionHandler selectionHandler;
	private JToolBar toolBar;
	private JMoRichText fullDefinitionRichText;
	private final CommentFieldsRepository commentFieldsRepository;
	private GUIDateComboBox endDateComboBox;
	private JComboBox statusCombo;
	/**
	 * Category id of the current comment, kept so that a language-row selection can fill texts
	 * without reading the comment again; null until a comment is selected or its category changes.
	 */
	private Integer commentCategoryIdSelected;
	private RemainingNumberOfCharactersLabel remainingNumberOfCharactersLabel;

	/**
	 * Collects the constructor arguments; callers use init, optionally withCategoryEdition, then
	 * get.
	 */
	public static class Builder
	{
		private final PortfolioLanguageCache portfolioLanguageCache;
		private final MoSet moSet;
		private final MoAccess moAccess;
		private final MoDescriptionHandler descriptionHandler;
		private final boolean isRightReadOnly;
		private final ReportingTag reportingTag;
		private final boolean editionMode;
		private boolean withCategoryEdition = false;

		private Builder(PortfolioLanguageCache portfolioLanguageCache, MoSet moSet, MoAccess moAccess,
						MoDescriptionHandler descriptionHandler, boolean isRightReadOnly, ReportingTag reportingTag,
						boolean editionMode)
		{
			this.portfolioLanguageCache = portfolioLanguageCache;
			this.moSet = moSet;
			this.moAccess = moAccess;
			this.descriptionHandler = descriptionHandler;
			this.isRightReadOnly = isRightReadOnly;
			this.reportingTag = reportingTag;
			this.editionMode = editionMode;
		}

		/**
		 * Category edition starts disabled and is turned on only through withCategoryEdition.
		 */
		public static Builder init(PortfolioLanguageCache portfolioLanguageCache, MoSet moSet, MoAccess moAccess,
								   MoDescriptionHandler descriptionHandler, boolean isRightReadOnly, ReportingTag reportingTag,
								   boolean editionMode)
		{
			return new Builder(portfolioLanguageCache, moSet, moAccess, descriptionHandler, isRightReadOnly, reportingTag, editionMode);
		}

		public Builder withCategoryEdition()
		{
			withCategoryEdition = true;
			return this;
		}

		public CommentaryPanel get()
		{
			return new CommentaryPanel(portfolioLanguageCache, moSet, moAccess, descriptionHandler, isRightReadOnly,
					reportingTag, withCategoryEdition, editionMode);
		}
	}

	private CommentaryPanel(PortfolioLanguageCache portfolioLanguageCache, MoSet moSet, MoAccess moAccess,
							MoDescriptionHandler descriptionHandler, boolean isRightReadOnly, ReportingTag reportingTag,
							boolean withCategoryEdition, boolean editionMode)
	{

		this.portfolioLanguageCache = portfolioLanguageCache;
		this.moAccess = moAccess;
		this.moSet = moSet;
		this.descriptionHandler = descriptionHandler;
		this.isRightReadOnly = isRightReadOnly;
		this.reportingTag = reportingTag;
		this.withCategoryEdition = withCategoryEdition;
		this.editionMode = editionMode;
		selectionHandler = new MoSelectionHandler();
		// The repository is told whether the panel works on GIPS disclosures, and it is shared by
		// the fields menu and the caret listener of the full definition.
		commentFieldsRepository = CommentFieldsRepository.init(moAccess, reportingTag == ReportingTag.GIPS_DISCLOSURE);

		// Layout must run first: it creates remainingNumberOfCharactersLabel, which the MoSet
		// listener registered next dereferences on every full-definition update.
		createLayout();
		registerMoSetListeners();
		addListener();
	}

	private void addListener()
	{
		// A new language selection only fills texts once a category id is known, so nothing is
		// filled before the first comment selection.
		selectionHandler.addListener(CommentLgType.INSTANCE, new MoSingleSelectionListener()
		{
			@Override
			public void moSelected(ManagedObject commentLgMo)
			{
				// Remplissage de la definition quand le commentLg selectionne change
				if (commentCategoryIdSelected != null)
				{
					updateCommentDescription(commentCategoryIdSelected, commentLgMo);
				}
			}
		});

		// Changing a comment's category records it and tries to fill the currently selected
		// language row from the new category's texts.
		moSet.addUpdateChangeListener(CommentType.INSTANCE, new MoUpdateListener()
		{
			@Override
			public void moUpdated(ManagedObject commentTypeMo, Field field, Object value)
			{
				// Remplissage automatique de la definition
				if (CommentType.CATEGORY_ID.equals(field))
				{
					commentCategoryIdSelected = commentTypeMo.get(CommentType.CATEGORY_ID);
					ManagedObject commentLgMo = selectionHandler.getLastSelectedMo(CommentLgType.INSTANCE);
					updateCommentDescription(commentTypeMo.get(CommentType.CATEGORY_ID), commentLgMo);
				}
			}
		});
	}

	private void registerMoSetListeners()
	{
		// Any write to a language row's full definition, including the automatic fill, refreshes
		// the remaining-characters count.
		moSet.addUpdateChangeListener(CommentLgType.INSTANCE, new MoUpdateListener()
		{

			@Override
			public void moUpdated(ManagedObject mo, Field field, Object value)
			{
				if (CommentLgType.FULL_DEFINITION.equals(field))
				{
					remainingNumberOfCharactersLabel.updateRemainingNumberOfCharactersLabel();
				}

			}
		});
	}

	/**
	 * Order matters here: the node is stored before the table refresh because TableMoFilter reads
	 * it, and the comment is selected before the language row so that dependent editors follow the
	 * same comment.
	 */
	public void selectCommentNodeMo(ManagedObject commentNodeMo)
	{
		this.currentCommentNodeMo = commentNodeMo;
		selectionHandler.clearSelection(CommentLgType.INSTANCE);
		Integer commentId = commentNodeMo.get(CommentNodeType.COMMENT_ID);
		// Expects the node's comment to be in moSet, as its category is read further down without
		// a null check.
		ManagedObject commentMo = moSet.findMo(KeyBuilder.createSingle(CommentType.INSTANCE, commentId));
		selectionHandler.select(commentMo);
		lgMoTable.refresh();
		// Prefers the row in the application's language; for example, with locale "fr" and comment
		// 42 it looks for the CommentLg with key (42, "fr").
		Key commentLgKey = KeyBuilder.init(CommentLgType.INSTANCE).set(CommentLgType.ID, commentId)
				.set(CommentLgType.LANGUAGE_ISO_CODE, moAccess.getLocale().getLanguage()).getKey();

		setBorder(BorderFactory.createTitledBorder(descriptionHandler.getName(CommentType.INSTANCE)));
		// Rebuilt on each selection so that the buttons act on the node just chosen.
		populateToolbar();

		ManagedObject commentLgMo = moSet.findMo(commentLgKey);

		if (commentLgMo != null)
		{
			selectionHandler.select(commentLgMo);
		} else
		{
			// With no row in the application language, the first listed language is selected
			// instead.
			TableUtils.selectFirstLine(lgMoTable);
		}

		commentCategoryIdSelected = commentMo.get(CommentType.CATEGORY_ID);
		// Called with the looked-up row, which may be null when no application-language row
		// exists; in that case nothing is filled.
		updateCommentDescription(commentCategoryIdSelected, commentLgMo);

	}

	/**
	 * Clears the comment, language and node selections, so every editor bound to the handler
	 * empties.
	 */
	public void clearSelections()
	{
		selectionHandler.clearSelection(CommentType.INSTANCE);
		selectionHandler.clearSelection(CommentLgType.INSTANCE);
		selectionHandler.clearSelection(CommentNodeType.INSTANCE);
	}

	private void createLayout()
	{
		setLayout(new BorderLayout());

		// Built before the header and centre panels, which both take their editors from it.
		editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);
		add(getCommentCodeEditorWithLabel(), BorderLayout.NORTH);

		add(createCommentPanel(), BorderLayout.CENTER);
		setName("commentPanel");
	}

	private JPanel getCommentCodeEditorWithLabel()
	{
		// Every focus change and key event copies the field's text onto the matching comment node,
		// keeping the node's code in step while the user types.
		final JMoTextField commentExtCodeJMoTextField = editorFactory.getJMoTextField(CommentType.EXT_CODE, moSet, selectionHandler, descriptionHandler,
				isRightReadOnly);

		commentExtCodeJMoTextField.addFocusListener(new FocusListener()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				updateGraphicalCommentCodeOfMoFromTree(commentExtCodeJMoTextField);
			}

			@Override
			public void focusGained(FocusEvent e)
			{
				updateGraphicalCommentCodeOfMoFromTree(commentExtCodeJMoTextField);
			}
		});

		commentExtCodeJMoTextField.addKeyListener(new KeyListener()
		{
			@Override
			public void keyTyped(KeyEvent e)
			{
				updateGraphicalCommentCodeOfMoFromTree(commentExtCodeJMoTextField);
			}

			@Override
			public void keyReleased(KeyEvent e)
			{
				updateGraphicalCommentCodeOfMoFromTree(commentExtCodeJMoTextField);
			}

			@Override
			public void keyPressed(KeyEvent e)
			{
				updateGraphicalCommentCodeOfMoFromTree(commentExtCodeJMoTextField);
			}
		});

		// Assumes the status editor is a JComboBox; ViewTypoAction later reads its selected item
		// as a ManagedObject.
		statusCombo = (JComboBox) editorFactory.getEditor(CommentType.STATUS_ID, false);

		GUIGridPanelBuilder builder = GUIGridPanelBuilder.init().add(new JLabel(descriptionHandler.getName(CommentType.EXT_CODE)))
				.add(commentExtCodeJMoTextField);

		if (!withCategoryEdition)
		{
			// Uses its own factory with the read-only flag set to false, whatever isRightReadOnly
			// holds.
			final JMoEditorFactory localEditorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
			final JButton openTagBtn = localEditorFactory.getJButton(
					JButtonBuilder.init().withAbstractAction(
							new OpenTagAction(selectionHandler, moAccess, CommentType.ID, reportingTag)));
			openTagBtn.setText("");
			openTagBtn.setName("openTagBtn");
			// The tooltip lists only the reporting tags linked to the selected comment: a tag
			// passes when a ReportingTagAssoc with key (tag id, comment id as disclosure id)
			// exists in moSet; with no comment selected the list is empty.
			BalloonTipUtils.attachTooltipToComponent(openTagBtn, new BalloonContentComponentProviderDefault()
			{
				public JComponent getContentComponent()
				{
					JMoTable jMoTable = JMoTableBuilder.init(ReportingTagType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL,
							true).addColumn(ReportingTagType.EXT_CODE).addColumn(ReportingTagType.NAME).setFilter(new MoFilter()
					{
						@Override
						public boolean accept(ManagedObject tagMo)
						{
							ManagedObject commentId = selectionHandler.getLastSelectedMo(CommentType.INSTANCE);
							if (commentId == null)
							{
								return false;
							}
							Key key = KeyBuilder.init(ReportingTagAssocType.INSTANCE)
									.set(ReportingTagAssocType.REPORTING_TAG_ID, tagMo.get(ReportingTagType.ID))
									.set(ReportingTagAssocType.DISCLOSURE_ID, commentId.get(CommentType.ID)).getKey();
							return moSet.contains(key);
						}
					}).getTable();
					JScrollPane scrollPane = new JScrollPane(jMoTable);
					scrollPane.setPreferredSize(new Dimension(200, 150));
					return scrollPane;
				}
			});

			builder.add(openTagBtn);
		}

		// The status editor, the typology button and glue close the first row; newRow starts the
		// next one.
		builder.add(descriptionHandler.getName(CommentType.STATUS_ID), statusCombo).add(createViewTypoButton()).insertGlue().newRow();

		if (withCategoryEdition)
		{
			endDateComboBox = new GUIDateComboBox();
			endDateComboBox.setName("endDate");
			// Adds a second row holding the category editor and the end date chooser.
			builder.newRow().add(editorFactory, CommentType.CATEGORY_ID, false).add(ATRResource.getString("EndDate"), endDateComboBox);
		}

		JPanel panel = builder.getFilledPanel();
		// Sizes are applied after the panel is filled, on the same field instance that the panel
		// holds.
		commentExtCodeJMoTextField.setPreferredSize(new Dimension(200, 20));
		commentExtCodeJMoTextField.setMinimumSize(new Dimension(200, 20));
		return panel;
	}

	/**
	 * Fills a language row from its category only when all three definition fields are empty, so
	 * text already entered is never overwritten.
	 */
	private void updateCommentDescription(Integer commentCategoryId, ManagedObject commentLgMo)
	{
		// Desactivation de la tache en mode edition
		if (editionMode)
		{
			return;
		}

		if (commentLgMo == null)
		{
			return;
		}

		// For example, with comment 42, language "en" and category 7, the texts come from
		// CommentCategoryLg (7, "en") and are written to CommentLg (42, "en").
		if (StringUtils.isEmptyString(commentLgMo.get(CommentLgType.SHORT_DEFINITION))
				&& StringUtils.isEmptyString(commentLgMo.get(CommentLgType.FULL_HTML_DEFINITION))
				&& StringUtils.isEmptyString(commentLgMo.get(CommentLgType.FULL_DEFINITION)))
		{

			// recherche le CommentCategoryLg avec comme cle langue isoCode
			Key categoryLgKey = KeyBuilder.init(CommentCategoryLgType.INSTANCE)
					.set(CommentCategoryLgType.ID, commentCategoryId)
					.set(CommentCategoryLgType.LANGUAGE_ISO_CODE, commentLgMo.get(CommentLgType.LANGUAGE_ISO_CODE)).getKey();

			ManagedObject categoryLgMo = moSet.findMo(categoryLgKey);
			if (categoryLgMo == null)
			{
				return;
			}

			// si OK update le commentLgMo
			Key commentLgKey = KeyBuilder.init(CommentLgType.INSTANCE).set(CommentLgType.ID, this.currentCommentNodeMo.get(CommentNodeType.COMMENT_ID))
					.set(CommentLgType.LANGUAGE_ISO_CODE, commentLgMo.get(CommentLgType.LANGUAGE_ISO_CODE)).getKey();

			if (moSet.findMo(commentLgKey) == null)
			{
				return;
			}

			// Three separate updates; the full-definition update also fires the listener that
			// refreshes the remaining-characters label.
			moSet.update(commentLgKey, CommentLgType.SHORT_DEFINITION, categoryLgMo.get(CommentCategoryLgType.SHORT_DEFINITION));
			moSet.update(commentLgKey, CommentLgType.FULL_DEFINITION, categoryLgMo.get(CommentCategoryLgType.FULL_DEFINITION));
			moSet.update(commentLgKey, CommentLgType.FULL_HTML_DEFINITION, categoryLgMo.get(CommentCategoryLgType.FULL_HTML_DEFINITION));
		}
	}

	private JButton createViewTypoButton()
	{
		final JButton viewTypoButton = new JButton(new ViewTypoAction());
		JComponentUtils.resizeButton(viewTypoButton);
		viewTypoButton.setName("viewTypoButton");
		return viewTypoButton;
	}

	/**
	 * Throws InvalidCodeException unless the panel was built with category edition, because only
	 * then does the end date chooser exist.
	 */
	public Date getEndDate()
	{
		if (withCategoryEdition)
		{
			return endDateComboBox.getDate();
		}
		throw new InvalidCodeException("Commentary Panel doesn't allow end date edition");
	}

	/**
	 * Ignored without category edition, whereas getEndDate throws in that case.
	 */
	public void setEndDate(Date assocEndDate)
	{
		if (withCategoryEdition)
		{
			endDateComboBox.setDate(assocEndDate);
		}
	}

	public Integer getCommentCategoryIdSelected()
	{
		return commentCategoryIdSelected;
	}


	/**
	 * Resolves the node through the last selected comment's id and writes the field's text to the
	 * node's EXT_CODE; it returns quietly if either is missing.
	 */
	private void updateGraphicalCommentCodeOfMoFromTree(JMoTextField commentExtCodeJMoTextField)
	{
		ManagedObject commentMo = selectionHandler.getLastSelectedMo(CommentType.INSTANCE);

		if (commentMo == null)
		{
			return;
		}

		ManagedObject commentNodeMo = getCommentNodeMo(commentMo.get(CommentType.ID));
		if (commentNodeMo == null)
		{
			return;
		}

		Key commentNodeKey = commentNodeMo.getKey();
		moSet.update(commentNodeKey, CommentNodeType.EXT_CODE, commentExtCodeJMoTextField.getText());
	}

	/**
	 * Grid: toolbar across row 0; language table in column 0 over rows 1 to 3; definitions in
	 * columns 1 and 2 over rows 1 and 2; status check box and remaining-characters label on row 3;
	 * user data across row 4.
	 */
	private JPanel createCommentPanel()
	{
		JPanel panel = new JPanel(new GridBagLayout());

		panel.add(createToolbar(), new GridBagConstraints(0, 0, 3, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0),
				0, 0));
		panel.add(createLgsTable(), new GridBagConstraints(0, 1, 1, 3, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
		panel.add(createCommentDefinitionPanel(),
				new GridBagConstraints(1, 1, 2, 2, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
		panel.add(editorFactory.getJMoCheckBox(CommentLgType.STATUS_ID, moSet, selectionHandler, moAccess.getDescriptionHandler()),
				new GridBagConstraints(1, 3, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
		panel.add(createRemainingCharactersLabel(),
				new GridBagConstraints(2, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 10), 0, 0));

		JPanel userDataPanel = GUIGridPanelBuilder.init().add(editorFactory.getEditorWithLabel(CommentType.USER_VALUE_TYPE))
				.add(editorFactory.getEditorWithLabel(CommentType.USER_VALUE)).getFilledPanel();
		userDataPanel.setBorder(BorderFactory.createLineBorder(Color.gray));

		panel.add(userDataPanel, new GridBagConstraints(0, 4, 3, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0,
				0));
		return panel;
	}

	private JLabel createRemainingCharactersLabel()
	{
		// Walks from the selected language row to its comment, by the row's ID, and then through
		// CATEGORY_ID to the category; it gives null at the first missing link.
		RemainingNumberOfCharactersLabel.CategoryMoProvider categoryMoProvider = new RemainingNumberOfCharactersLabel.CategoryMoProvider()
		{
			@Override
			public ManagedObject getCategoryMo()
			{
				ManagedObject selectedCommentLgMo = selectionHandler.getLastSelectedMo(CommentLgType.INSTANCE);
				if (selectedCommentLgMo == null)
				{
					return null;
				}

				ManagedObject commentMo = moSet.findMo(KeyBuilder.createSingle(CommentType.INSTANCE,
						selectedCommentLgMo.get(CommentLgType.ID)));
				if (commentMo == null)
				{
					return null;
				}

				return MoLinkUtils.findTargetMo(commentMo, CommentType.CATEGORY_ID, moSet);
			}
		};

		// Stored in a field because the MoSet listener and the rich text's change callback both
		// refresh it.
		remainingNumberOfCharactersLabel = new RemainingNumberOfCharactersLabel(CommentLgType.INSTANCE, CommentLgType.FULL_DEFINITION, selectionHandler,
				categoryMoProvider);
		return remainingNumberOfCharactersLabel;
	}

	private JPanel createCommentDefinitionPanel()
	{
		JPanel commentPanel = new JPanel(new GridBagLayout());

		commentPanel.add(new JLabel(descriptionHandler.getName(CommentLgType.SHORT_DEFINITION) + ":"),
				new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		commentPanel.add(new JScrollPane(createShortDefTextArea()),
				new GridBagConstraints(0, 1, 1, 1, 0.1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		commentPanel.add(new JLabel(descriptionHandler.getName(CommentLgType.FULL_DEFINITION) + ":"),
				new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		commentPanel.add(createFullDefinitionRichText(),
				new GridBagConstraints(0, 3, 2, 4, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		return commentPanel;
	}

	private JMoRichText createFullDefinitionRichText()
	{
		// The provider returns the field when it is called, because the menu builder is created
		// before fullDefinitionRichText is assigned on the next statement.
		FieldsMenuBuilder fieldsMenuBuilder = new FieldsMenuBuilder(moSet, descriptionHandler, commentFieldsRepository, new JMoRichTextProvider()
		{
			@Override
			public JMoRichText get()
			{
				return fullDefinitionRichText;
			}
		});

		fullDefinitionRichText = JMoRichTextBuilder.init(CommentLgType.FULL_DEFINITION, CommentLgType.FULL_HTML_DEFINITION, moAccess.getLocale(),
				selectionHandler, moSet, isRightReadOnly).withToolbarsVisible().withPopupMenuVisible().withClearButtonInToolbar()
				.addComponentToToolbar(fieldsMenuBuilder.getPanelWithMenuBar()).addComponentToPopupMenu(fieldsMenuBuilder.getMainMenu())
				.withMaxCharactersProvider(new MaxCharactersProvider()
				{
					// The character limit follows the selected comment's category, and there is no
					// limit (null) when no comment or category is found.
					public Integer getMaxCharacters()
					{
						ManagedObject selectedCommentMo = selectionHandler.getLastSelectedMo(CommentType.INSTANCE);
						if (selectedCommentMo == null)
						{
							return null;
						}
						ManagedObject categoryMo = MoLinkUtils.findTargetMo(selectedCommentMo, CommentType.CATEGORY_ID, moSet);
						if (categoryMo == null)
						{
							return null;
						}
						return categoryMo.get(CommentCategoryType.MAX_CHARACTERS);
					}
				}).withListenerOnChangeCallback(new JMoRichText.OnChangeCallback()
				{
					public void changed()
					{
						remainingNumberOfCharactersLabel.updateRemainingNumberOfCharactersLabel();
					}
				}).get();

		// The inner editor pane is captured so that the caret listener can read and move its
		// selection.
		final JEditorPane htmlPane = fullDefinitionRichText.getHtmlEditor().getInternalJEditorPane();

		// Etend la selection pour ne pas couper un champ insere dans le texte
		fullDefinitionRichText.addCaretListener(new CaretListener()
		{
			// When a range is selected and an end falls inside an inserted field, that end moves
			// to the field's edge; for example, a field spanning 10 to 20 turns a selection of 15
			// to 30 into 10 to 30.
			public void caretUpdate(CaretEvent e)
			{
				int selectionEnd = htmlPane.getSelectionEnd();
				int selectionStart = htmlPane.getSelectionStart();

				// Built again on each caret event from the current editor text, so the matches
				// follow every edit.
				CommentFieldMatcher fieldMatcher = new CommentFieldMatcher(fullDefinitionRichText.getEditorText(), commentFieldsRepository);

				if (selectionEnd > selectionStart)
				{

					if (fieldMatcher.isInsideAMatch(new int[] {selectionStart}))
					{
						// Read right after the matching isInsideAMatch call; the end check that
						// follows reuses the same matcher, which then holds the end match.
						int startIndex = fieldMatcher.getCurrentStartIndex();
						htmlPane.setSelectionStart(startIndex);
					}

					if (fieldMatcher.isInsideAMatch(new int[] {selectionEnd}))
					{
						int endindex = fieldMatcher.getCurrentEndIndex();
						htmlPane.setSelectionEnd(endindex);
					}
				}
			}
		});
		fullDefinitionRichText.setName("fullDefinitionTxt");
		fullDefinitionRichText.setPreferredSize(new Dimension(300, 300));
		fullDefinitionRichText.setMinimumSize(new Dimension(300, 300));
		return fullDefinitionRichText;
	}

	private JMoTextArea createShortDefTextArea()
	{
		// Like the code field, every focus and key event pushes the text to the comment node, but
		// only when the application-language row is selected.
		final JMoTextArea shortDefTextArea = editorFactory.getJMoTextArea(CommentLgType.SHORT_DEFINITION);

		shortDefTextArea.addFocusListener(new FocusListener()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				updateGraphicalShortDefOfMoFromTree(shortDefTextArea);
			}

			@Override
			public void focusGained(FocusEvent e)
			{
				updateGraphicalShortDefOfMoFromTree(shortDefTextArea);
			}
		});

		shortDefTextArea.addKeyListener(new KeyListener()
		{
			@Override
			public void keyTyped(KeyEvent e)
			{
				updateGraphicalShortDefOfMoFromTree(shortDefTextArea);
			}

			@Override
			public void keyReleased(KeyEvent e)
			{
				updateGraphicalShortDefOfMoFromTree(shortDefTextArea);
			}

			@Override
			public void keyPressed(KeyEvent e)
			{
				updateGraphicalShortDefOfMoFromTree(shortDefTextArea);
			}
		});

		return shortDefTextArea;
	}

	/**
	 * Returns quietly when getCurrentCommentNodeMo gives null, so text in other languages never
	 * reaches the node.
	 */
	private void updateGraphicalShortDefOfMoFromTree(JMoTextArea shortDefTextArea)
	{
		ManagedObject commentNodeMo = getCurrentCommentNodeMo();
		if (commentNodeMo == null)
		{
			return;
		}

		Key commentNodeKey = commentNodeMo.getKey();
		moSet.update(commentNodeKey, CommentNodeType.SHORT_DEFINITION, shortDefTextArea.getText());

	}

	/**
	 * For example, with locale "en" and a selected "de" row it gives null; with an "en" row it
	 * gives the node of that row's comment.
	 */
	private ManagedObject getCurrentCommentNodeMo()
	{
		ManagedObject commentLgMo = selectionHandler.getLastSelectedMo(CommentLgType.INSTANCE);

		if (commentLgMo == null)
		{
			return null;
		}

		String isoCode = commentLgMo.get(CommentLgType.LANGUAGE_ISO_CODE);
		String applicationLanguage = moAccess.getLocale().getLanguage();

		if (!StringUtils.equals(isoCode, applicationLanguage))
		{
			return null;
		}

		return getCommentNodeMo(commentLgMo.get(CommentLgType.ID));
	}

	/**
	 * Takes the first node whose COMMENT_ID matches and returns null when none does.
	 */
	private ManagedObject getCommentNodeMo(Integer commentId)
	{

		// nous supposons qu'il n'y a qu'un mo qui correspond
		List<ManagedObject> commentNodeMos = moSet.getAll(CommentNodeType.INSTANCE, new MoFieldFilter(CommentNodeType.COMMENT_ID, commentId));

		if (commentNodeMos.isEmpty())
		{
			return null;
		}

		return commentNodeMos.get(0);

	}

	/**
	 * Created empty here; its buttons are added later by populateToolbar.
	 */
	private JToolBar createToolbar()
	{
		toolBar = new JToolBar();
		return toolBar;
	}

	private void populateToolbar()
	{
		// Emptied first so that repeated selections do not pile up buttons.
		toolBar.removeAll();
		// The comment id is read from currentCommentNodeMo each time the action asks, and is null
		// before any selection.
		JButton createCommentLgButton = new JButton(new CreateCommentLgAction(new CreateCommentLgAction.CommentIdProvider()
		{
			@Override
			public Integer getCommentId()
			{
				if (currentCommentNodeMo == null)
				{
					return null;
				}
				return currentCommentNodeMo.get(CommentNodeType.COMMENT_ID);
			}
		}, portfolioLanguageCache, moSet, moAccess, this, isRightReadOnly));
		createCommentLgButton.setName("createCommentLgButton");
		toolBar.add(createCommentLgButton);

		JButton deleteCommentLgButton = new JButton(new DeleteCommentLgMoAction(selectionHandler, moSet, isRightReadOnly));
		deleteCommentLgButton.setName("deleteCommentLgButton");
		toolBar.add(deleteCommentLgButton);
	}

	private JScrollPane createLgsTable()
	{
		// Shows language code and status for the rows that TableMoFilter keeps.
		lgMoTable = JMoTableBuilder.init(CommentLgType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
				.setFilter(new TableMoFilter()).addColumn(CommentLgType.LANGUAGE_ISO_CODE).addColumn(CommentLgType.STATUS_ID).setScrollable(false).getTable();
		lgMoTable.setName("lgMoTable");
		JScrollPane scrollPane = new JScrollPane(lgMoTable);
		scrollPane.setPreferredSize(new Dimension(130, 400));
		scrollPane.setMinimumSize(new Dimension(130, 400));
		return scrollPane;
	}

	/**
	 * Keeps only language rows whose ID equals the current node's comment id, and rejects every
	 * row while no node is selected.
	 */
	private class TableMoFilter implements MoFilter
	{
		@Override
		public boolean accept(ManagedObject commentLgMo)
		{
			if (currentCommentNodeMo == null)
			{
				return false;
			}

			Integer commentId = currentCommentNodeMo.get(CommentNodeType.COMMENT_ID);
			AndFilter filter = new AndFilter(new MoFilter[] {new MoFieldFilter(CommentLgType.ID, commentId),});
			return filter.accept(commentLgMo);
		}
	}

	class ViewTypoAction extends MoOpenFrameAction
	{

		ViewTypoAction()
		{
			putValue(Action.SMALL_ICON, IconsResource.getImageIcon("DA01"));
			putValue(Action.LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.status"));
			putValue(Action.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.status"));
			// The action's access depends on the user holding the typologies right.
			changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.TYPOLOGIES));
		}

		public void actionPerformed()
		{
			ManagedObject statusMo = (ManagedObject) statusCombo.getSelectedItem();
			showTypoFrame(statusMo);
		}

		private void showTypoFrame(ManagedObject statusMo)
		{
			// With no status selected the typology frame is opened with a null id.
			Integer id = statusMo == null ? null : (Integer) statusMo.get(TCommentStatusType.ID);
			ManagedObject frameMo = TypologyFrameType.frameMo(id, TCommentStatusType.INSTANCE);
			FrameManager.open(frameMo);
		}
	}
}
