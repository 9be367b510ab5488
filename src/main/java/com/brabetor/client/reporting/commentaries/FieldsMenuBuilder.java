/*
 * Builds a Swing menu tree of comment fields and wires each leaf item to insert that field's key
 * into a rich text editor. The top menu holds one submenu per repository category. Inside each
 * category, fields without a sub-category come first, then sub-category submenus sorted by
 * localized name, then, for some category kinds, a typogen submenu. A visitor run on each category
 * picks its icon and decides whether the typogen submenu is built. Each entry call builds a new
 * tree, and the editor is looked up through the provider only when an item is clicked.
 */
package com.brabetor.client.reporting.commentaries;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.comments.fields.CommentField;
import com.brabetor.comments.fields.CommentFieldCategory;
import com.brabetor.comments.fields.CommentFieldMatcher;
import com.brabetor.comments.fields.CommentFieldWithSubCategory;
import com.brabetor.comments.fields.CommentFieldsRepository;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

class FieldsMenuBuilder {
	private final Locale locale;
	private final MoDescriptionHandler descriptionHandler;
	private final JMoRichTextProvider jMoRichTextProvider;
	private final CommentFieldsRepository commentFieldsRepository;
	private final MoSet moSet;

	FieldsMenuBuilder(MoSet moSet, MoDescriptionHandler descriptionHandler, CommentFieldsRepository commentFieldsRepository, JMoRichTextProvider jMoRichTextProvider) {
		this.moSet = moSet;
		// The locale is read once here, so every label and the sub-category sort use the set's
		// locale at construction time.
		this.locale = moSet.getCurrentLocale();
		this.commentFieldsRepository = commentFieldsRepository;
		this.descriptionHandler = descriptionHandler;
		this.jMoRichTextProvider = jMoRichTextProvider;
	}

	/**
	 * Renvoie un panel avec un menu de champs commentaires.
	 */
	JPanel getPanelWithMenuBar() {
		// Wraps a freshly built menu in a borderless, margin-free menu bar so it can sit in a
		// panel like a drop-down button.
		JMenu mainMenu = buildMenu();
		mainMenu.setIcon(IconsResource.getImageIcon("blueDownArrow"));
		JMenuBar menuBar = new JMenuBar();
		menuBar.setMargin(new Insets(0, 0, 0, 0));
		menuBar.setBorderPainted(false);
		menuBar.add(mainMenu);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(menuBar, BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Renvoie un menu de champs commentaires.
	 */
	JMenu getMainMenu() {
		return buildMenu();
	}

	private JMenu buildMenu() {
		JMenu mainMenu = new JMenu(ATRResource.getStringWithEllipse("comment.field.menu"));
		mainMenu.setName("mainCommentFieldMenu");
		mainMenu.setMargin(new Insets(0, 0, 0, 0));
		buildMenuItems(mainMenu);
		return mainMenu;
	}

	private void buildMenuItems(JMenu mainMenu) {
		Collection<CommentFieldCategory> categories = commentFieldsRepository.getCategories();
		for (CommentFieldCategory category : categories) {
			addCategory(category, mainMenu);
		}
	}

	private void addCategory(CommentFieldCategory category, JMenu mainMenu) {
		JMenu menu = new JMenu(category.toString(locale));
		menu.setName(category.getCode());
		// The visit sets the category icon and, for composite or main portfolio categories, a
		// typogen submenu that is added last.
		MenuCommentFieldCategoryVisitor menuCategoryVisitor = new MenuCommentFieldCategoryVisitor();
		category.visit(menuCategoryVisitor);
		menu.setIcon(menuCategoryVisitor.icon);
		// Sub-category menus are collected here rather than added at once, so they can follow the
		// direct items in sorted order.
		Map<CommentFieldCategory, JMenu> menuBySubFieldCategory = new HashMap<>();
		for (CommentFieldWithSubCategory commentFieldWithSubCategory : commentFieldsRepository.getFields(category)) {
			// Fields without a sub-category go straight into the category menu, in repository
			// order.
			JMenu subCategoryMenu = menu;
			if (commentFieldWithSubCategory.hasSubCategory()) {
				subCategoryMenu = getOrCreateSubCategoryMenu(commentFieldWithSubCategory.getFieldSubCategory(), menuBySubFieldCategory);
			}
			addMenuItem(subCategoryMenu, commentFieldWithSubCategory.getCommentField());
		}
		// HashMap keys have no defined order, hence the explicit sort before adding.
		ArrayList<CommentFieldCategory> commentFieldCategories = sortCategories(menuBySubFieldCategory);

		for (CommentFieldCategory commentFieldCategory : commentFieldCategories) {
			menu.add(menuBySubFieldCategory.get(commentFieldCategory));
		}

		if (menuCategoryVisitor.typogenMenu != null) {
			menu.add(menuCategoryVisitor.typogenMenu);
		}
		mainMenu.add(menu);
	}

	private ArrayList<CommentFieldCategory> sortCategories(Map<CommentFieldCategory, JMenu> menuBySubFieldCategory) {
		Set<CommentFieldCategory> categories = menuBySubFieldCategory.keySet();
		ArrayList<CommentFieldCategory> commentFieldCategories = new ArrayList<>(categories);
		// Localized names are compared with String.compareTo, which is case-sensitive: "Zeta"
		// sorts before "alpha".
		commentFieldCategories.sort((category1, category2) -> {
			String category1Name = category1.toString(locale);
			String category2Name = category2.toString(locale);
			return category1Name.compareTo(category2Name);
		});
		return commentFieldCategories;
	}

	/**
	 * Returns the submenu already made for this sub-category, or creates, labels and registers a
	 * new one, so fields sharing a sub-category end up together. The benchmark sub-category visits
	 * set nothing, so those submenus get a null icon.
	 */
	private JMenu getOrCreateSubCategoryMenu(CommentFieldCategory subCategory, Map<CommentFieldCategory, JMenu> menuBySubFieldCategory) {
		JMenu savedSubCategoryMenu = menuBySubFieldCategory.get(subCategory);
		if (savedSubCategoryMenu != null) {
			return savedSubCategoryMenu;
		}
		JMenu subCategoryMenu = new JMenu(subCategory.toString(locale));
		subCategoryMenu.setName(subCategory.getCode());
		FieldsMenuBuilder.MenuCommentFieldCategoryVisitor menuCategoryVisitor = new FieldsMenuBuilder.MenuCommentFieldCategoryVisitor();
		subCategory.visit(menuCategoryVisitor);
		subCategoryMenu.setIcon(menuCategoryVisitor.icon);
		menuBySubFieldCategory.put(subCategory, subCategoryMenu);
		return subCategoryMenu;
	}

	/**
	 * The item's label and component name are the field's complete name. The tooltip is the
	 * metamodel field's name, and it is set only when the repository's functor resolves a field.
	 */
	private void addMenuItem(JMenu menu, CommentField commentField) {
		JMenuItem menuItem = new JMenuItem(commentField.getCompleteName());
		menuItem.setName(commentField.getCompleteName());
		menuItem.addActionListener(e -> {
			// The provider is queried on every click, and without an editor the click does
			// nothing.
			if (jMoRichTextProvider.get() == null) {
				return;
			}
			final JEditorPane editorPane = jMoRichTextProvider.get().getHtmlEditor().getInternalJEditorPane();
			// The caret and both selection bounds are captured first, and insertion is refused
			// when the matcher reports any of them inside a field already in the editor text.
			int caretPosition = editorPane.getCaretPosition();
			int selectionStart = editorPane.getSelectionStart();
			int selectionEnd = editorPane.getSelectionEnd();
			CommentFieldMatcher fieldMatcher = new CommentFieldMatcher(jMoRichTextProvider.get().getEditorText(), commentFieldsRepository);
			if (fieldMatcher.isInsideAMatch(new int[] { caretPosition, selectionStart, selectionEnd })) {
				return;
			}
			// The key is wrapped in non-breaking space entities, which keeps it apart from
			// neighbouring text in the HTML content.
			jMoRichTextProvider.get().insertContent("&nbsp;" + commentField.getFieldKey() + "&nbsp;");
		});
		Field field = commentFieldsRepository.getFieldFunctor(commentField.getFieldKey()).getField();
		if (field != null) {
			menuItem.setToolTipText(descriptionHandler.getName(field));
		}
		menu.add(menuItem);
	}

	/**
	 * The visitor is an inner class so createTypogenMenu can reach the builder's set, description
	 * handler and repository. One instance is used per category visit, and its fields are read
	 * right after the visit.
	 */
	private class MenuCommentFieldCategoryVisitor implements CommentFieldCategory.CommentFieldCategoryVisitor {
		JMenu typogenMenu;
		ImageIcon icon;

		@Override
		public void visitComposite() {
			icon = IconsResource.getImageIcon("gipsPtf");
			typogenMenu = createTypogenMenu();
		}

		@Override
		public void visitFirm() {
			icon = IconsResource.getImageIcon("gipsFirm");
		}

		@Override
		public void visitPortfolioMain() {
			icon = IconsResource.getImageIcon("tree.Portfolio");
			typogenMenu = createTypogenMenu();
		}

		@Override
		public void visitPortfolioOther() {
			icon = IconsResource.getImageIcon("tree.Portfolio");
		}

		@Override
		public void visitShare() {
			icon = IconsResource.getImageIcon("action.portfShare");
		}

		@Override
		public void visitBenchmark() {
			icon = IconsResource.getImageIcon("action.bench-caract");
		}

		@Override
		public void visitCompositeResultCategory() {
			icon = IconsResource.getImageIcon("gips.results.chained");
		}

		@Override
		public void visitBenchmarkLastModificationDateSubCategory() {
		}

		@Override
		public void visitBenchmarkNameSubCategory() {
		}

		@Override
		public void visitBenchmarkCodeSubCategory() {
		}

		@Override
		public void visitBenchmarkCurrencySubCategory() {
		}

		@Override
		public void visitBenchmarkCreationDateSubCategory() {
		}

		@Override
		public void visitBenchmarkClosingDateSubCategory() {
		}

		/**
		 * Creates one submenu per typogen class, ordered by its ORDER field and labelled through
		 * the type's stringifier. Its items are the repository fields for the class's ID, so a
		 * class with no fields still gets an empty submenu.
		 */
		private JMenu createTypogenMenu() {
			JMenu menu = new JMenu(ATRResource.getString("typogen.title"));
			List<ManagedObject> typogenClassMos = moSet.getAll(TTypogenClassType.INSTANCE);
			typogenClassMos.sort(new MoFieldComparator((Field) TTypogenClassType.ORDER));
			for (ManagedObject typogenClassMo : typogenClassMos) {
				MoStringifier typogenClassStringifier = descriptionHandler.getStringifier(TTypogenClassType.INSTANCE);
				JMenu typogenClassMenu = new JMenu(typogenClassStringifier.toString(typogenClassMo, moSet));
				List<CommentField> typogenCommentFields = commentFieldsRepository.getTypogenFields((Integer)typogenClassMo.get((Field) TTypogenClassType.ID));
				for (CommentField commentField : typogenCommentFields) {
					addMenuItem(typogenClassMenu, commentField);
				}
				menu.add(typogenClassMenu);
			}
			return menu;
		}
	}
}
