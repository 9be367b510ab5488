/*
 * Edits instrument baskets and their dated compositions through the BasketService proxy. A combo
 * lists the baskets; choosing one loads its compositions, groups them by date in dateCompoIndex
 * and fills the dates list, which selects the latest date. Selecting a date shows that date's
 * compositions in the table. Deletions and edits are kept in deletedList and modifiedList until
 * commit sends them to the service. Switching baskets first runs checkModifications, which saves
 * or drops the pending changes. In read-only mode the edit buttons, text fields and double-click
 * editor are off.
 */
package com.brabetor.client.fia.basket;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.client.components.ATRPanel;
import com.brabetor.client.components.ATRRubricPanel;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.tablemodels.deprecated.AttxTableCellRenderer;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.interfaces.fia.ws.BasketService;
import com.brabetor.metamodel.instrument.InstrBasketType;
import com.brabetor.model.drim.InstrBasket;
import com.brabetor.model.drim.InstrBasketCompo;
import com.brabetor.model.drim.InstrBasketCompoPK;
import com.brabetor.resources.IconsResource;
import com.brabetor.wservices.ServiceProxyFactory;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Package-private panel whose constructor must build every component in createLayout before init
 * installs the models and the service proxy.
 */
class BasketPanel extends ATRPanel {
	/**
	 * Holds InstrBasket items sorted by toString; its action listener is detached while
	 * refreshGisements replaces the model.
	 */
	private final JComboBox cmGisement = new JComboBox();

	private final JTextField tfCode = new JTextField();

	private final JTextField tfName = new JTextField();

	private final GUIDateComboBox tfMaturityDate = new GUIDateComboBox();

	private final JScrollPane spDatesList = new JScrollPane();

	private final JList liDatesCompo = new JList();

	private final JTable tlBasketCompo = new JTable();

	private final JScrollPane spBasketCompo = new JScrollPane();

	/**
	 * Compositions removed since the last commit or clearModifications; commit and deleteGisement
	 * pass them to deleteInstrBasketCompos.
	 */
	private final List<InstrBasketCompo> deletedList = new ArrayList<InstrBasketCompo>();

	/**
	 * Compositions added or edited and awaiting commit; filled by the table listener, the
	 * double-click editor and addNewCompo.
	 */
	private final List<InstrBasketCompo> modifiedList = new ArrayList<InstrBasketCompo>();

	private BasketCompoTableModel compoModel;

	/**
	 * Maps each composition date to its compositions; rebuilt by refreshGisement for a basket that
	 * has an id, and read by updateDatesCompo, deleteDate and addNewCompo.
	 */
	private Map<Date, List<InstrBasketCompo>> dateCompoIndex;

	private DefaultListModel datesListModel;

	private JButton copyDateButton;

	private JButton deleteDateButton;

	private JButton newCompoButton;

	private JButton deleteCompoButton;

	private JButton newBasketButton;

	private JButton deleteBasketButton;

	private BasketService bskService;

	private final MoDescriptionHandler descriptionHandler;

	private final MoAccess moAccess;

	private final boolean isReadOnly;

	/**
	 * Loads the chosen basket; refreshGisements removes and re-adds this listener around setModel,
	 * so installing a new model does not trigger a load.
	 */
	private final ActionListener refreshGisementActionListener = new ActionListener() {

		public void actionPerformed(ActionEvent e) {
			refreshGisement();
		}
	};

	/**
	 * Basket whose name, code and date are shown; isModified compares the fields against it,
	 * commit saves it, and it is null when nothing is chosen.
	 */
	private InstrBasket selectedBasket;

	/**
	 * Enables the edit controls per isReadOnly, then init disables those that need a selection. In
	 * edit mode only the new-basket button and the three fields stay enabled until a basket is
	 * chosen.
	 */
	BasketPanel(MoAccess moAccess, boolean isReadOnly) {
		super();

		this.moAccess = moAccess;
		this.isReadOnly = isReadOnly;
		descriptionHandler = moAccess.getDescriptionHandler();

		createLayout();

		deleteDateButton.setEnabled(!isReadOnly);
		copyDateButton.setEnabled(!isReadOnly);
		newCompoButton.setEnabled(!isReadOnly);
		deleteCompoButton.setEnabled(!isReadOnly);
		newBasketButton.setEnabled(!isReadOnly);
		deleteBasketButton.setEnabled(!isReadOnly);
		tfName.setEnabled(!isReadOnly);
		tfCode.setEnabled(!isReadOnly);
		tfMaturityDate.setEnabled(!isReadOnly);

		init();
	}

	/**
	 * If the proxy lookup throws, the error is shown, bskService stays null and the basket list is
	 * never loaded.
	 */
	private void init() {
		try {
			bskService = ServiceProxyFactory.getProxyInstance(BasketService.class);
		} catch (Exception e1) {
			ExceptionDialog.showException(e1);
		}
		datesListModel = new DefaultListModel();
		liDatesCompo.setModel(datesListModel);
		liDatesCompo.setCellRenderer(new DateListCellRenderer());
		liDatesCompo.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		compoModel = new BasketCompoTableModel(isReadOnly);
		tlBasketCompo.setModel(compoModel);
		compoModel.addTableModelListener(new TableModelListener() {

			// Records only single-row updates, such as an in-place cell edit; fireTableDataChanged
			// reports rows 0 to Integer.MAX_VALUE, so those events are skipped here.
			public void tableChanged(TableModelEvent e) {
				if (e.getType() == TableModelEvent.UPDATE && e.getFirstRow() == e.getLastRow()) {
					modifiedList.add(compoModel.getCompo(e.getFirstRow()));
				}
			}
		});
		// The weight column shows four to eight decimals: 1.5 renders as 1.5000 and 0.123456789 as
		// 0.12345679, with a leading minus for negatives.
		tlBasketCompo.getColumnModel().getColumn(1).setCellRenderer(
				new AttxTableCellRenderer(new DecimalFormat("0.0000####;-0.0000####")));

		deleteBasketButton.setEnabled(false);
		copyDateButton.setEnabled(false);
		deleteDateButton.setEnabled(false);
		newCompoButton.setEnabled(false);
		deleteCompoButton.setEnabled(false);

		if (bskService != null) {
			// Loads the basket list only when the proxy was obtained.
			refreshGisements();
		}
	}

	/**
	 * Fetches all baskets and sorts them case-insensitively by toString before installing them.
	 * The final setSelectedItem(null) fires the listener, which clears the fields and
	 * selectedBasket. On a service error the old model stays.
	 */
	private void refreshGisements() {
		try {
			List<InstrBasket> baskets = bskService.getInstrBasketList();
			cmGisement.removeActionListener(refreshGisementActionListener);
			Collections.sort(baskets, new Comparator<InstrBasket>() {

				public int compare(InstrBasket o1, InstrBasket o2) {
					return StringUtils.compareIgnoreCase(o1.toString(), o2.toString());
				}
			});
			// Installed while the listener is detached, so the model's own initial selection loads
			// nothing.
			cmGisement.setModel(new DefaultComboBoxModel(baskets.toArray()));
			cmGisement.addActionListener(refreshGisementActionListener);
			cmGisement.setSelectedItem(null);
		} catch (BsmApplicationException e) {
			ExceptionDialog.showException(e);
		}
	}

	/**
	 * The buttons are created before the panels because the panel builders put these button fields
	 * into their toolbars.
	 */
	private void createLayout() {
		cmGisement.setMinimumSize(new Dimension(150, 20));
		cmGisement.setPreferredSize(new Dimension(200, 20));

		spDatesList.setPreferredSize(new Dimension(100, 200));

		liDatesCompo.addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				updateDatesCompo();
			}
		});

		if (!isReadOnly) {
			tlBasketCompo.addMouseListener(new MouseAdapter() {

				// A double click opens the selected composition for editing
				@Override
				public void mouseClicked(MouseEvent event) {
					if (event.getClickCount() <= 1 || tlBasketCompo.getSelectedRow() < 0) {
						return;
					}

					// The composition is edited in the dialog, and the same object is recorded
					// below.
					final InstrBasketCompo compo = compoModel.getCompo(tlBasketCompo.getSelectedRow());

					final BasketCompoDialog dialog = new BasketCompoDialog(compoModel.getCompoList(),
							compo, false, moAccess);
					dialog.setVisible(true);
					if (!dialog.isCancelled()) {
						// Added here because the fireTableDataChanged event spans all rows, which
						// the table listener ignores; the contains check prevents a second entry
						// for the same composition.
						if (!modifiedList.contains(compo)) {
							modifiedList.add(compo);
						}

						compoModel.fireTableDataChanged();
					}

					dialog.dispose();
				}
			});
		}

		createNewCompoButton();

		createCopyDateButton();

		createDeleteDateButton();

		createDeleteCompoButton();

		createNewBasketButton();

		createDeleteBasketButton();

		// Three stacked rows; only the composition row has weighty 1.0, so it takes all extra
		// height.
		setLayout(new GridBagLayout());

		add(createSelectionPanel(),
				new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));
		add(createCharacteristicsPanel(),
				new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));
		add(createCompositionPanel(),
				new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 5, 5, 5), 0, 0));

		spBasketCompo.setViewportView(tlBasketCompo);
		spDatesList.setViewportView(liDatesCompo);

		// The delete-composition button follows the table selection and stays off in read-only
		// mode.
		tlBasketCompo.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				final int row = tlBasketCompo.getSelectedRow();
				deleteCompoButton.setEnabled(row >= 0 && !isReadOnly);
			}
		});
	}

	private void createNewCompoButton() {
		newCompoButton = new JButton(IconsResource.getImageIcon("button-new"));
		newCompoButton.setToolTipText(ATRResource.getString("BasketFrame.btNewCompo.tooltip"));
		newCompoButton.setVerifyInputWhenFocusTarget(true);
		newCompoButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				addNewCompo();
			}
		});
	}

	private void createCopyDateButton() {
		copyDateButton = new JButton(IconsResource.getImageIcon("copy.icon"));
		copyDateButton.setToolTipText(ATRResource.getString("BasketFrame.btCopyDate.tooltip"));
		copyDateButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				copyDate();
			}
		});
	}

	private void createDeleteDateButton() {
		deleteDateButton = new JButton(IconsResource.getImageIcon("button-delete"));
		deleteDateButton.setToolTipText(ATRResource.getString("BasketFrame.btDeleteDate.tooltip"));
		deleteDateButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				deleteDate();
			}
		});
	}

	private void createDeleteCompoButton() {
		deleteCompoButton = new JButton(IconsResource.getImageIcon("button-delete"));
		deleteCompoButton.setToolTipText(ATRResource.getString("BasketFrame.btDeleteCompo.tooltip"));
		deleteCompoButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				deleteCompo();
			}
		});
	}

	private void createNewBasketButton() {
		newBasketButton = new JButton(IconsResource.getImageIcon("button-new"));
		newBasketButton.setToolTipText(ATRResource.getString("BasketFrame.btNewGisement.tooltip"));
		newBasketButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				addNewGisement();
			}
		});
	}

	private void createDeleteBasketButton() {
		deleteBasketButton = new JButton(IconsResource.getImageIcon("button-delete"));
		deleteBasketButton.setToolTipText(ATRResource.getString("BasketFrame.btDeleteGisement.tooltip"));
		deleteBasketButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				deleteGisement();
			}
		});
	}

	private ATRRubricPanel createCompositionPanel() {
		final ATRRubricPanel compositionPanel = new ATRRubricPanel(new GridBagLayout());
		final JSplitPane splitPane = new JSplitPane();
		splitPane.add(createDatesPanel(), JSplitPane.LEFT);
		splitPane.add(createCompoPanel(), JSplitPane.RIGHT);
		compositionPanel.add(splitPane,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));
		compositionPanel.setBorder(BorderFactory.createTitledBorder(ATRResource
				.getString("BasketFrame.Compositions")));
		return compositionPanel;
	}

	private JPanel createCompoPanel() {
		final JToolBar tbCompo = new JToolBar(JToolBar.VERTICAL);
		tbCompo.setFloatable(false);

		final JPanel pnCompo = new JPanel(new GridBagLayout());
		pnCompo.add(tbCompo,
				new GridBagConstraints(1, 0, 1, 1, 0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
						new Insets(5, 0, 5, 5), 0, 0));
		tbCompo.add(newCompoButton, null);
		tbCompo.add(deleteCompoButton, null);
		pnCompo.add(spBasketCompo, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		return pnCompo;
	}

	private JPanel createDatesPanel() {
		final JToolBar tbDates = new JToolBar(JToolBar.VERTICAL);
		tbDates.setFloatable(false);
		tbDates.add(copyDateButton, null);
		tbDates.add(deleteDateButton, null);

		final JPanel pnDates = new JPanel(new GridBagLayout());
		pnDates.add(new JLabel(ATRResource.getString("BasketFrame.lbDatesCompo")), new GridBagConstraints(0, 0, 1, 1,
				0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		pnDates.add(spDatesList, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		pnDates.add(tbDates, new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.VERTICAL, new Insets(5, 0, 0, 5), 0, 0));
		return pnDates;
	}

	private JPanel createCharacteristicsPanel() {
		final JPanel pnCharacteristiques = GUIGridPanelBuilder.init()
				.add(descriptionHandler.getName((Field) InstrBasketType.NAME), tfName)
				.add(descriptionHandler.getName((Field) InstrBasketType.CODE), tfCode).newRow()
				.add(descriptionHandler.getName((Field) InstrBasketType.DATE), tfMaturityDate).getFilledPanel();
		JComponentUtils.resizeComponent(tfName, new Dimension(250, 20));
		JComponentUtils.resizeComponent(tfCode, new Dimension(250, 20));
		pnCharacteristiques.setBorder(BorderFactory.createTitledBorder(ATRResource
				.getString("BasketFrame.caracteristiques")));
		return pnCharacteristiques;
	}

	private ATRRubricPanel createSelectionPanel() {
		final ATRRubricPanel pnSelection = new ATRRubricPanel(new GridBagLayout());
		pnSelection.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("BasketFrame.Basket_Selection")));

		pnSelection.add(new JLabel(ATRResource.getString("BasketFrame.lbGisement")),
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
						new Insets(5, 5, 0, 5), 0, 0));
		// The new button sits in column 1 and delete in column 2; delete's weightx of 1.0 absorbs
		// the spare width and keeps both buttons left.
		pnSelection.add(deleteBasketButton, new GridBagConstraints(2, 0, 1, 2, 1.0, 0.0, GridBagConstraints.SOUTHWEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		pnSelection.add(newBasketButton, new GridBagConstraints(1, 0, 1, 2, 0.0, 0.0, GridBagConstraints.SOUTHWEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		pnSelection.add(cmGisement, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(2, 5, 5, 5), 0, 0));
		return pnSelection;
	}

	/**
	 * Moves every composition of the shown date into deletedList and drops the date from the index
	 * and list; nothing reaches the service before commit. Removing the element changes the list
	 * selection, which runs updateDatesCompo.
	 */
	private void deleteDate() {
		final Date date = (Date) liDatesCompo.getSelectedValue();
		List<InstrBasketCompo> compos = compoModel.getCompoList();
		deletedList.addAll(compos);
		compoModel.clear();
		dateCompoIndex.remove(date);
		datesListModel.removeElement(date);

		setDeleteGisementButtonEnabled();
	}

	/**
	 * Sets the key date of every composition in the table to the date the user picks. It saves
	 * them right away through the service, apart from the pending lists.
	 */
	private void copyDate() {
		final Date dateCompo = (Date) liDatesCompo.getSelectedValue();
		if (dateCompo == null) {
			return;
		}
		final GUIDateComboBox dateComboBox = new GUIDateComboBox();
		Date date = null;
		// Ask for the target date until one is given or the dialog is cancelled
		while (date == null) {
			final JPanel panel = new JPanel(new GridLayout(2, 1));
			panel.add(new JLabel(ATRResource.getString("BasketFrame.copyDate.msg")));
			panel.add(dateComboBox);

			final JOptionPane opt = new JOptionPane(panel, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
			final JDialog dialog = opt.createDialog(this, ATRResource.getString("BasketFrame.copyDate.title"));
			opt.selectInitialValue();
			dialog.setVisible(true);
			// Cancel or closing the dialog leaves getValue not equal to OK_OPTION, so the copy is
			// abandoned without changes.
			if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(opt.getValue())) {
				return;
			}

			date = dateComboBox.getDate();
		}

		List<InstrBasketCompo> compos = compoModel.getCompoList();
		for (InstrBasketCompo c : compos) {
			c.getPk().setDate(date);
		}

		try {
			bskService.saveInstrBasketCompo(compos);
		} catch (Exception ex) {
			ExceptionDialog.showException(ex);
		}

		// JComboBox.setSelectedItem fires an action event even for an unchanged item, so this
		// reloads the basket and its dates from the service.
		cmGisement.setSelectedItem(cmGisement.getSelectedItem());
	}

	/**
	 * Queues the selected row for deletion and removes it from the table. The basket-delete state
	 * is then re-evaluated because the table may now be empty.
	 */
	private void deleteCompo() {
		final int row = tlBasketCompo.getSelectedRow();
		if (row >= 0) {
			InstrBasketCompo compo = compoModel.getCompo(row);
			deletedList.add(compo);
			compoModel.removeCompo(compo);
		}
		setDeleteGisementButtonEnabled();
	}

	private void clearModifications() {
		deletedList.clear();
		modifiedList.clear();
	}

	/**
	 * After a YES, pending composition deletions are sent before the basket itself. The combo is
	 * reloaded whether or not the calls failed, while pending lists and selectedBasket are reset
	 * only on success.
	 */
	private void deleteGisement() {
		final InstrBasket basket = (InstrBasket) cmGisement.getSelectedItem();
		if (basket != null) {
			final String msg = MessageFormat.format(ATRResource.getString("BasketFrame.btDeleteGisement.confirm"),
					basket.getName());
			final int value = JOptionPane.showConfirmDialog(this, msg, ATRResource
					.getString("BasketFrame.btDeleteGisement.confirmTitle"), JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			if (value == JOptionPane.YES_OPTION) {
				try {
					bskService.deleteInstrBasketCompos(deletedList);
					bskService.deleteInstrBasket(basket);
					clearModifications();
					selectedBasket = null;
				} catch (Exception ex) {
					ExceptionDialog.showException(ex);
				}
				refreshGisements();
			}
			setDeleteGisementButtonEnabled();
		}
	}

	/**
	 * When the dialog reports no cancellation, the basket list is reloaded and the returned basket
	 * selected, which loads it through the combo listener.
	 */
	private void addNewGisement() {
		final NewBasketDialog dialog = new NewBasketDialog(descriptionHandler, bskService);
		if (!dialog.isCancelled()) {
			refreshGisements();
			final InstrBasket b = dialog.getBasket();
			cmGisement.setSelectedItem(b);
		}
		dialog.dispose();
	}

	/**
	 * Runs on every dates-list selection change, including those caused by removeAllElements and
	 * removeElement. With no selection it empties the table and disables the date and composition
	 * delete buttons.
	 */
	private void updateDatesCompo() {
		final Date date = (Date) liDatesCompo.getSelectedValue();
		if (date != null) {
			final List<InstrBasketCompo> compos = dateCompoIndex.get(date);
			compoModel.setCompoList(compos);
			copyDateButton.setEnabled(!isReadOnly);
			deleteDateButton.setEnabled(!isReadOnly);
		} else {
			compoModel.setCompoList(new ArrayList<InstrBasketCompo>());
			copyDateButton.setEnabled(false);
			deleteDateButton.setEnabled(false);
			deleteCompoButton.setEnabled(false);
		}
	}

	/**
	 * YES commits and NO drops the pending lists. Closing the dialog returns CLOSED_OPTION, which
	 * keeps them pending.
	 */
	private void checkModifications() {
		if (isModified()) {
			int value = JOptionPane.showConfirmDialog(this, ATRResource.getString("BasketFrame.cmGisement.confirm"),
					ATRResource.getString("BasketFrame.cmGisement.confirmTitle"), JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			if (value == JOptionPane.YES_OPTION) {
				commit();
			} else if (value == JOptionPane.NO_OPTION) {
				clearModifications();
			}
		}
	}

	/**
	 * Combo action handler: it settles pending changes, then loads the selected basket's
	 * compositions and shows its fields.
	 */
	private void refreshGisement() {
		final InstrBasket chosen = (InstrBasket) cmGisement.getSelectedItem();
		checkModifications();
		// Saving selects the previous basket again, so the chosen one is selected once more.
		if (cmGisement.getSelectedItem() != chosen) {
			cmGisement.setSelectedItem(chosen);
			return;
		}

		final InstrBasket basket = (InstrBasket) cmGisement.getSelectedItem();
		// Only a basket with an id is queried; for any other the index and dates list are not
		// rebuilt here.
		if (basket != null && basket.getId() != null) {
			try {
				List<InstrBasketCompo> compoList = bskService.getInstrBasketCompo(basket.getId());
				// Built fresh for each load: compositions dated D1, D2, D1 give two keys, with D1
				// holding two entries in service order.
				dateCompoIndex = new HashMap<Date, List<InstrBasketCompo>>();
				for (InstrBasketCompo compo : compoList) {
					List<InstrBasketCompo> list = dateCompoIndex.get(compo.getPk().getDate());
					if (list == null) {
						list = new ArrayList<InstrBasketCompo>();
						dateCompoIndex.put(compo.getPk().getDate(), list);
					}
					list.add(compo);
				}
				// Its selection of the latest date fills the table through updateDatesCompo.
				refreshDatesList();
			} catch (Exception ex) {
				ExceptionDialog.showException(ex);
			}
		}

		if (basket != null) {
			selectedBasket = basket;
			tfName.setText(basket.getName());
			tfCode.setText(basket.getCode());
			tfMaturityDate.setDate(basket.getDate());
			setDeleteGisementButtonEnabled();
			newCompoButton.setEnabled(!isReadOnly);
		} else {
			tfName.setText("");
			tfCode.setText("");
			tfMaturityDate.setDate(null);
			selectedBasket = null;
			newCompoButton.setEnabled(false);
		}
	}

	/**
	 * Deleting a basket needs a selected basket, an empty dates list and an empty table; for
	 * example, after its last date has been deleted.
	 */
	private void setDeleteGisementButtonEnabled() {
		deleteBasketButton.setEnabled(selectedBasket != null && datesListModel.isEmpty() && compoModel.getRowCount() == 0);
	}

	/**
	 * The TreeSet orders dates ascending, so after the loop date holds the latest one; clearing
	 * the model first also clears the selection.
	 */
	private void refreshDatesList() {
		datesListModel.removeAllElements();
		final Set<Date> dates = new TreeSet<Date>(dateCompoIndex.keySet());
		Date date = null;
		for (Date date1 : dates) {
			date = date1;
			datesListModel.addElement(date);
		}
		// Select the latest date
		if (!dates.isEmpty()) {
			liDatesCompo.setSelectedValue(date, true);
		}
	}

	/**
	 * The new composition's key holds the basket and the shown date, if any; the dialog may change
	 * that date, so it is read back afterwards.
	 */
	private void addNewCompo() {
		final InstrBasket basket = (InstrBasket) cmGisement.getSelectedItem();
		if (basket != null) {
			final InstrBasketCompoPK pk = new InstrBasketCompoPK();
			pk.setBasket(basket);
			Date date = (Date) liDatesCompo.getSelectedValue();
			if (date != null) {
				pk.setDate(date);
			}
			final InstrBasketCompo compo = new InstrBasketCompo();
			compo.setPk(pk);
			final BasketCompoDialog dialog = new BasketCompoDialog(compoModel.getCompoList(), compo, true, moAccess);
			dialog.setVisible(true);
			if (!dialog.isCancelled()) {
				modifiedList.add(compo);
				date = compo.getPk().getDate();
				// The first composition for a date not yet in the index starts a new list and gets
				// setOmclFlag(TRUE); later ones for that date do not.
				List<InstrBasketCompo> compoList = dateCompoIndex.get(date);
				if (compoList == null) {
					compoList = new ArrayList<InstrBasketCompo>();
					dateCompoIndex.put(date, compoList);
					compo.setOmclFlag(Boolean.TRUE);
				}

				compoList.add(compo);
				// Rebuilding the list selects the latest date, so the composition's own date is
				// selected again next.
				refreshDatesList();
				liDatesCompo.setSelectedValue(date, true);
			}
			dialog.dispose();
		}
	}

	/**
	 * True when any deletion or modification is pending, or when a shown field differs from
	 * selectedBasket; the field check needs a selected basket.
	 */
	public boolean isModified() {
		return !deletedList.isEmpty()
				|| !modifiedList.isEmpty()
				|| (selectedBasket != null && (!tfName.getText().equals(selectedBasket.getName())
						|| !tfCode.getText().equals(selectedBasket.getCode()) || !Utils.equals(tfMaturityDate.getDate(),
						selectedBasket.getDate())));
	}

	/**
	 * Copies the fields into selectedBasket, then saves the basket, the deletions and the
	 * modifications in that order. An exception stops the remaining calls and returns false with
	 * the pending lists intact.
	 */
	public boolean commit() {
		final InstrBasket basket = selectedBasket;
		final Date date = (Date) liDatesCompo.getSelectedValue();

		if (basket != null) {
			basket.setName(tfName.getText());
			basket.setCode(tfCode.getText());
			basket.setDate(tfMaturityDate.getDate());

			try {
				bskService.saveInstrBasket(basket);
				if (!deletedList.isEmpty()) {
					bskService.deleteInstrBasketCompos(deletedList);
				}
				if (!modifiedList.isEmpty()) {
					bskService.saveInstrBasketCompo(modifiedList);
				}
			} catch (Exception ex) {
				ExceptionDialog.showException(ex);
				return false;
			}
			// Pending changes are dropped once everything is saved; a failed commit keeps them.
			clearModifications();

			// Reloading fires a null selection that runs refreshGisement; the lists were just
			// cleared and the fields match the saved basket, so no prompt appears.
			refreshGisements();

			// Selecting the basket again rebuilds the index and selects its latest date, so the
			// previously shown date is then selected again.
			cmGisement.setSelectedItem(basket);
			if (date != null) {
				liDatesCompo.setSelectedValue(date, true);
			}
		}
		// Returns true once saved, or when no basket is selected.
		return true;
	}
}
