/*
 * Modal dialog that searches instruments either by a name fragment or by a free-text expression,
 * shows the matching references in a list and keeps the one the user selects. createLayout builds
 * the widgets and wires the listeners, lookup fills the shared list model through
 * InstrumentLookupUtils, and the list selection listener copies the chosen entry into the
 * instrument field that getInstrument returns. In both modes a reference is listed only if one of
 * its instruments has a type whose system type is among TSysInstrTypeType.getAllBondIds(). A
 * right-click popup on the expression area inserts property paths and operator snippets into the
 * expression through actionPerformed.
 */
package com.brabetor.client.fia.components;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TSysInstrTypeType;
import com.brabetor.model.attr.ATTRInstrRef;
import com.brabetor.model.attr.ATTRInstrument;
import com.brabetor.model.drim.typology.TCurrency;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Dialog to select a financial intrument {@link ATTRInstrRef}. Used by {@link InstrumentLookupPanel}
 */
class InstrumentLookupDialog extends ATRDialog implements ActionListener {

	/**
	 * Used only to log a bean introspection failure in createBeanMenu.
	 */
	private static final Log LOG = LogFactory.getLog(InstrumentLookupDialog.class);

	// Searching
	private final JTextField tfNameSearch = new JTextField();
	/**
	 * Shared by lookup, which clears and refills it, and liResults; every element is an
	 * ATTRInstrRef, which the selection listener casts back.
	 */
	private final DefaultListModel listModel = new DefaultListModel();
	private final JList liResults = new JList(listModel);
	/**
	 * Assigned in the constructor after createLayout, so the expression mouse listener registered
	 * earlier checks it for null.
	 */
	private final JPopupMenu popup;

	// Panels
	private JTextArea tfExpression;
	/**
	 * Its selected state picks the search mode in lookup and is mirrored on screen by showDetails.
	 */
	private JToggleButton btDetails;
	private JTextField tfId;
	private JTextField tfCode;
	private JPanel pnAdvanced;
	private JButton btLookup;

	private final MoAccess moAccess;
	/**
	 * Last value selected in liResults; reset to null when the selection is cleared, e.g. when
	 * lookup clears the model.
	 */
	private ATTRInstrRef instrument;

	/**
	 * The owner is a new hidden JFrame that windowClosed disposes together with the dialog.
	 */
	InstrumentLookupDialog(MoAccess moAccess) {
		super(new JFrame(), ATRResource.getString("InstrumentLookupDialog.title"), true);
		this.moAccess = moAccess;

		((JFrame) getParent()).setIconImage(IconsResource.getImageIcon("b-one.appli").getImage());

		// Must run before the setName calls, since btLookup, tfId and tfCode are created inside it
		// and would still be null.
		createLayout();

		tfNameSearch.setName("tfNameSearch");
		btLookup.setName("btLookup");
		liResults.setName("liResults");
		tfId.setName("tfId");
		tfCode.setName("tfCode");

		// Built after the layout because its items need this dialog as action listener; it is only
		// shown from the expression area.
		popup = createPopupMenu();

		// pack sizes the dialog to its preferred sizes before it is centred.
		pack();
		centerFrame();
	}

	// -------- PopupMenu ---------------------------------------------------------------------------------------------------------

	private JPopupMenu createPopupMenu() {

		JPopupMenu pm = new JPopupMenu();

		// A fresh bean is used only so BeanUtils can list its property names; its values are
		// ignored.
		ATTRInstrRef refBean = new ATTRInstrRef();
		// The prefix starts every inserted path, e.g. the code property of the reference inserts
		// "ref.code".
		JMenu refMenu = createBeanMenu(refBean, "ref", refBean.getClass());
		pm.add(refMenu);

		ATTRInstrument instrBean = new ATTRInstrument();
		JMenu instrMenu = createBeanMenu(instrBean, "instr", instrBean.getClass());
		pm.add(instrMenu);

		pm.addSeparator();

		// Each item inserts its snippet, not its label; "like" and "between" insert sample
		// operands for the user to edit, and the surrounding spaces keep the operator apart from a
		// path inserted just before.
		JMenu opeMenu = new JMenu(ATRResource.getString("InstrumentLookupDialog.Operators"));
		opeMenu.add(createOperatorItem("=", " = "));
		opeMenu.add(createOperatorItem("like", " like 'A%' "));
		opeMenu.add(createOperatorItem("<", " < "));
		opeMenu.add(createOperatorItem(">", " > "));
		opeMenu.add(createOperatorItem("between", " between 1 and 10 "));
		opeMenu.addSeparator();
		opeMenu.add(createOperatorItem("AND", " AND "));
		opeMenu.add(createOperatorItem("OR", " OR "));
		pm.add(opeMenu);

		return pm;
	}

	/**
	 * The snippet is kept in the component name, which actionPerformed reads back and inserts.
	 */
	private JMenuItem createOperatorItem(String text, String expr) {
		JMenuItem item = new JMenuItem(text);
		item.setName(expr);
		item.addActionListener(this);
		return item;
	}

	/**
	 * Read the class properties using apache beanutils
	 * 
	 * @param obj
	 *            the bean whose properties are listed
	 * @param parentName
	 *            prefix of the expression inserted by each item
	 * @param beanClass
	 *            class whose simple name is the menu title
	 * @return a menu with one item per property
	 */
	private JMenu createBeanMenu(Object obj, String parentName, Class<?> beanClass) {

		// The recursive currency call passes the outer beanClass, so the submenu first gets that
		// title and is renamed by setText below.
		String name = beanClass.getSimpleName();
		JMenu menu = new ScrollableJMenu(name);

		Map fields;
		try {
			// describe maps property names to values; only the names are used. On failure the
			// error is logged and an empty menu is returned, so the popup is still built.
			fields = BeanUtils.describe(obj);
		} catch (Exception e) {
			LOG.error(e);
			return menu;
		}

		// Copying into a TreeSet sorts the names alphabetically and leaves the described map
		// untouched by the removals below.
		Set<String> f = new TreeSet<String>(fields.keySet());
		// "class" comes from getClass(); it and the two following names are kept out of the menu.
		f.remove("class");
		f.remove("instrumentSet");
		f.remove("pk");

		for (String element : f) {
			JMenuItem item = new JMenuItem(element);

			// A JMenu is a JMenuItem, so currency becomes a nested submenu of TCurrency properties
			// whose paths are prefixed, e.g. "ref.currency".
			if ("currency".equals(element)) {
				item = createBeanMenu(new TCurrency(), parentName + "." + element, beanClass);
			}

			// Needed for the currency submenu, whose title would otherwise be the outer class
			// name.
			item.setText(element);
			// The full path, e.g. "instr.x" for property x, is what actionPerformed inserts into
			// the expression.
			item.setName(parentName + "." + element);
			item.addActionListener(this);
			((ScrollableJMenu) menu).addScrollableItem(item);
		}

		return menu;
	}

	// --------- Layout ------------------------------------------------------------------------------------------------------------

	private void createLayout() {

		// The id, code and lookup button must exist before createResultsPanel and the grid below
		// add them.
		createIdText();
		createCodeText();
		createLookupButton();

		// Enter in the name field reaches actionPerformed, which clicks btLookup.
		tfNameSearch.addActionListener(this);

		// Must precede createSearchPanel, which adds pnAdvanced, and registerListeners, which
		// needs tfExpression.
		createAdvancedPanel();

		JPanel pnPrincipal = new JPanel(new GridBagLayout());
		// Rows are search panel 0, lookup button 1, results 2; the two panels share the vertical
		// weight while the button row gets none.
		pnPrincipal.add(createSearchPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
		        GridBagConstraints.BOTH, new Insets(3, 3, 0, 3), 0, 0));
		pnPrincipal.add(createResultsPanel(), new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
		        GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
		pnPrincipal.add(btLookup, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTHEAST,
		        GridBagConstraints.NONE, new Insets(3, 3, 0, 3), 0, 0));

		JPanel instrumentLookUpPanel = new JPanel(new BorderLayout());
		instrumentLookUpPanel.add(pnPrincipal, BorderLayout.CENTER);

		AlertLabel alertLabel = new AlertLabel();
		alertLabel.info(ATRResource.getString("InstrumentLookupDialog.searchLimit"));
		instrumentLookUpPanel.add(alertLabel, BorderLayout.SOUTH);

		getMainContainer().add(instrumentLookUpPanel, BorderLayout.CENTER);

		// Runs last because it attaches to tfExpression and liResults created above.
		registerListeners();
	}

	private void createAdvancedPanel() {
		pnAdvanced = new JPanel(new GridBagLayout());
		// Hidden until showDetails shows it in expression mode.
		pnAdvanced.setVisible(false);
		pnAdvanced.setBorder(new TitledBorder(BorderFactory.createEmptyBorder(),
		        ATRResource.getString("InstrumentLookupDialog.pnExpression")));

		createExpressionText();
		JScrollPane spExpression = new JScrollPane();
		spExpression.setViewportView(tfExpression);

		pnAdvanced.add(spExpression, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
		        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	private void createDetailsButton() {
		btDetails = new JToggleButton();
		btDetails.setPreferredSize(new Dimension(130, 24));
		btDetails.setText(ATRResource.getString("InstrumentLookupDialog.btDetails"));
		btDetails.addActionListener(e -> showDetails());
		btDetails.setEnabled(false);
	}

	private void createCodeText() {
		tfCode = new JTextField();
		// Read-only; only the list selection listener fills it.
		tfCode.setEditable(false);
		tfCode.setBorder(BorderFactory.createCompoundBorder(
		        BorderFactory.createEtchedBorder(Color.white, new Color(156, 156, 158)), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
		tfCode.setFont(new Font("Verdana", Font.BOLD, 12));
		tfCode.setPreferredSize(new Dimension(100, 24));
		tfCode.setRequestFocusEnabled(true);
	}

	private void createIdText() {
		tfId = new JTextField();
		tfId.setEditable(false);
		tfId.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white, new Color(156, 156, 158)),
		        BorderFactory.createEmptyBorder(2, 2, 2, 2)));
		tfId.setFont(new Font("Verdana", Font.BOLD, 12));
		tfId.setPreferredSize(new Dimension(50, 24));
	}

	private void createExpressionText() {
		tfExpression = new JTextArea();
		tfExpression.setBorder(BorderFactory.createLoweredBevelBorder());
		JComponentUtils.resizeComponent(tfExpression, new Dimension(300, 50));
		tfExpression.setRows(3);
		tfExpression.setLineWrap(true);
	}

	private void createLookupButton() {
		btLookup = new JButton(ATRResource.getString("InstrumentLookupDialog.btLookup"),
		        IconsResource.getImageIcon("search"));
		btLookup.setPreferredSize(new Dimension(130, 24));
		btLookup.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				lookup();
			}
		});
	}

	private void registerListeners() {

		addWindowListener(new WindowAdapter() {

			public void windowDeactivated(WindowEvent e) {
				// Each time the dialog loses activation, focus is requested back for the name
				// field.
				tfNameSearch.requestFocus();
			}

			public void windowClosed(WindowEvent e) {
				// Release the hidden owner frame together with the dialog
				e.getWindow().getOwner().dispose();
			}
		});

		tfExpression.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				// Exact equality means a plain right click; with a modifier key held, e.g. Shift,
				// the mask differs and no popup opens.
				if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
					if (popup != null) {
						popup.show((Component) e.getSource(), e.getX(), e.getY());
					}
				}
			}
		});

		liResults.addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Null when the selection is cleared, which empties both fields and the result.
				instrument = (ATTRInstrRef) liResults.getSelectedValue();
				tfId.setText(instrument != null ? "" + instrument.getId() : "");
				tfCode.setText(instrument != null ? "" + instrument.getCode() : "");
			}
		});

		liResults.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() > 1) {
					// A double click confirms like the inherited OK button.
					btOk.doClick();
				}
			}
		});
	}

	private JPanel createResultsPanel() {
		JPanel pnResults = new JPanel(new GridBagLayout());
		pnResults.setBorder(BorderFactory.createEtchedBorder());

		JScrollPane spResults = new JScrollPane();
		spResults.setViewportView(liResults);
		// The list spans all four columns under the row of id label, id field, code label and code
		// field.
		pnResults.add(spResults, new GridBagConstraints(0, 1, 4, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
		        new Insets(0, 3, 3, 3), 0, 0));

		pnResults.add(tfId, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
		        new Insets(3, 3, 3, 3), 0, 0));
		pnResults.add(tfCode, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
		        new Insets(3, 0, 3, 3), 0, 0));

		pnResults.add(new JLabel(ATRResource.getString("InstrumentLookupDialog.lbId")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
		        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 0, 0));

		pnResults.add(new JLabel(ATRResource.getString("InstrumentLookupDialog.lbCode")), new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
		        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 3, 3, 0), 0, 0));

		return pnResults;
	}

	private JPanel createSearchPanel() {

		// The details button must exist before it is added at column 2.
		createDetailsButton();

		JPanel pnSearch = new JPanel(new GridBagLayout());
		pnSearch.setBorder(BorderFactory.createEtchedBorder());

		pnSearch.add(tfNameSearch, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
		        new Insets(3, 3, 3, 3), 0, 0));

		pnSearch.add(btDetails, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
		        GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0));

		pnSearch.add(new JLabel(ATRResource.getString("InstrumentLookupDialog.lbNameSearch")), new GridBagConstraints(0, 0, 1, 1, 0.0,
		        0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 5, 3, 3), 0, 0));

		// Spans all three columns below the name row and takes the vertical space once made
		// visible.
		pnSearch.add(pnAdvanced, new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
		        new Insets(3, 3, 3, 3), 0, 0));

		return pnSearch;
	}

	// ------------ Data Access ----------------------------------------------------------------------------------------------------

	private void lookup() {

		// Read before the query but used only by the name search.
		int techEntityId = moAccess.getTechEntityId();

		try {

			// This type query runs on every lookup, even when the input turns out empty; its
			// exceptions reach the catch below.
			List<Integer> listTypesInstrId = moAccess.startQuery(TInstrumentTypeType.INSTANCE,//
			        Constraints.in(TInstrumentTypeType.SYS_INSTR_TYPE_ID, TSysInstrTypeType.getAllBondIds())).execute()
			        .getValues(TInstrumentTypeType.ID);

			if (btDetails.isSelected()) {
				String expr = tfExpression.getText();

				// Empty input returns before the model is cleared and before focus moves, so
				// earlier results stay.
				if (StringUtils.isEmptyString(expr)) {
					return;
				}

				// Cleared only after the input passed the check.
				listModel.clear();

				List<ATTRInstrRef> instrRefs = InstrumentLookupUtils.findInstruments(expr);
				for (ATTRInstrRef instrRef : instrRefs) {
					Set<ATTRInstrument> setInstr = instrRef.getInstrumentSet();
					for (ATTRInstrument instr : setInstr) {
						// A reference is added once as soon as any of its instruments has an
						// allowed type; the break keeps a reference with two matching instruments
						// from being listed twice.
						if (listTypesInstrId.contains(instr.getInstrTypeId())) {
							listModel.addElement(instrRef);
							break;
						}
					}
				}
			} else {
				String name = tfNameSearch.getText();
				if (StringUtils.isEmptyString(name)) {
					return;
				}

				// Wraps the text in % wildcards for a contains-style match, e.g. "abc" becomes
				// "%abc%".
				name = "%" + name + "%";

				listModel.clear();

				// Service errors are shown by InstrumentLookupUtils and come back as an empty
				// list, leaving the list empty.
				List<ATTRInstrRef> instrRefs = InstrumentLookupUtils.findInstrumentsByName(name, techEntityId);
				for (ATTRInstrRef instrRef : instrRefs) {
					Set<ATTRInstrument> setInstr = instrRef.getInstrumentSet();
					for (ATTRInstrument instr : setInstr) {
						if (listTypesInstrId.contains(instr.getInstrTypeId())) {
							listModel.addElement(instrRef);
							break;
						}
					}
				}
			}

		} catch (Exception e1) {
			// Other failures are shown here; the model may already be cleared or partly filled.
			ExceptionDialog.showException(e1);
		}

		// Moves focus to the results so the keyboard can pick an entry.
		liResults.requestFocus();
	}

	// -------- Interaction -------------------------------------------------------------------------------------------------------

	private void showDetails() {
		// Name search is disabled while expression mode is on, matching the branch taken in
		// lookup.
		tfNameSearch.setEnabled(!btDetails.isSelected());
		pnAdvanced.setVisible(btDetails.isSelected());
		btDetails.setText(btDetails.isSelected() ? ATRResource.getString("InstrumentLookupDialog.btDetails.selected")
		        : ATRResource.getString("InstrumentLookupDialog.btDetails.default"));
	}

	// -------- Result ------------------------------------------------------------------------------------------------------------

	/**
	 * The selected instrument
	 * 
	 * @return the selected instrument, or null if none is selected
	 */
	public ATTRInstrRef getInstrument() {
		// Returns the last selection whether or not the dialog was cancelled; callers check
		// isCancelled first.
		return instrument;
	}

	// ------ ActionListener -----------------------------------------------------------------------------------------------------

	@Override
	public void actionPerformed(ActionEvent e) {

		Object source = e.getSource();

		// Popup items replace the selected text, or insert at the caret, with the snippet stored
		// in their name.
		if (source instanceof JMenuItem) {
			JMenuItem item = (JMenuItem) source;
			tfExpression.replaceSelection(item.getName());
		}

		// doClick runs lookup through btLookup's own listener.
		if (Objects.equals(source, tfNameSearch)) {
			btLookup.doClick();
		}
	}

	// ------ Focus --------------------------------------------------------------------------------------------------------------

	protected void startFocus() {
		// Puts focus on the name field so the user can type straight away.
		tfNameSearch.requestFocus();
	}

}
