/*
 * Builds a PeriodCheckPanel: a table of frequency (period) rows with a check column backed by a
 * MoContainer, where a single click on a row toggles its membership. The static factories choose
 * one of four constructors. The three CalculPeriodFilter variants filter rows by that filter and
 * add a warning-icon column. The public five-argument one, used by initForEQAFIA, filters with
 * AttribFrequencyFilter, sorts with PeriodComparableProvider and shows no icons. For setting
 * groups, checked state is held as SettingPeriodCompoType rows in the MoSet, which
 * PeriodCheckMoContainer creates and deletes for a fixed group or for the last selected one. Each
 * call to get builds a new table and panel.
 */
package com.brabetor.client.components.periods;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.utils.comparable.PeriodComparableProvider;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.portfolio.SettingGroupType;
import com.brabetor.metamodel.portfolio.SettingPeriodCompoType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.utils.CalculPeriodFilter;
import com.brabetor.resources.IconsResource;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

public class PeriodCheckPanelBuilder {

	/**
	 * TRPeriodIconConverter shows this icon for periods that are only acceptable for external
	 * performance and not client periods, and the blue one below for client periods.
	 */
	public static final ImageIcon PERIOD_ONLY_USED_FOR_EXTERNAL_PERF = IconsResource
			.getImageIcon("warning.icon");
	public static final ImageIcon PERIOD_ONLY_USED_FOR_EXTERNAL_PERF_CLIENT = IconsResource
			.getImageIcon("warning.blue");

	private final MoSet moSet;
	private final MoContainer moContainer;
	private final MoSelectionHandler selectionHandler;
	private final CalculPeriodFilter calculPeriodFilter;
	private final boolean isRightReadOnly;
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * Null only in the five-argument configuration; get uses it to decide whether there is an icon
	 * column, when default sorting is set, and which columns to resize.
	 */
	private final IconConverter iconConverter;
	private final MoComparableProvider moComparableProvider;
	private final MoFilter moFilter;

	/**
	 * BUILDERS
	 */

	public static PeriodCheckPanelBuilder initForLaunchTR(MoSet moSet, MoDescriptionHandler descriptionHandler,
			MoSelectionHandler selectionHandler, ManagedObject shareGroupMo, CalculPeriodFilter calculPeriodFilter,
			boolean isRightReadOnly) {
		// The container is tied to this fixed share group for every check, add and remove.
		return new PeriodCheckPanelBuilder(moSet, descriptionHandler, selectionHandler, shareGroupMo,
				calculPeriodFilter, isRightReadOnly);
	}

	public static PeriodCheckPanelBuilder initForSettingGroups(MoSet moSet, MoDescriptionHandler descriptionHandler,
			MoSelectionHandler selectionHandler, boolean isRightReadOnly) {
		// No group is fixed here: the container looks up the last selected setting group on each
		// call.
		return new PeriodCheckPanelBuilder(moSet, descriptionHandler, selectionHandler, isRightReadOnly);
	}

	public static PeriodCheckPanelBuilder initForLaunchTR(MoSet moSet, MoDescriptionHandler descriptionHandler,
			MoSelectionHandler selectionHandler, MoContainer moContainer, CalculPeriodFilter calculPeriodFilter,
			boolean isRightReadOnly) {
		// The caller supplies the container, so checked state lives wherever that container keeps
		// it.
		return new PeriodCheckPanelBuilder(moSet, descriptionHandler, selectionHandler, moContainer,
				calculPeriodFilter, isRightReadOnly);
	}

	public static PeriodCheckPanelBuilder initForEQAFIA(MoSet moSet, MoDescriptionHandler descriptionHandler,
			MoSelectionHandler selectionHandler, MoContainer moContainer, boolean isRightReadOnly) {
		// Uses the public constructor: no period filter and no icon column.
		return new PeriodCheckPanelBuilder(moSet, descriptionHandler, selectionHandler, moContainer, isRightReadOnly);
	}

	/**
	 * CONSTRUCTORS
	 */

	private PeriodCheckPanelBuilder(MoSet moSet, MoDescriptionHandler descriptionHandler,
		MoSelectionHandler selectionHandler, ManagedObject shareGroupMo, CalculPeriodFilter calculPeriodFilter,
		boolean isRightReadOnly) {
		this.moSet = moSet;
		this.descriptionHandler = descriptionHandler;
		this.selectionHandler = selectionHandler;
		this.calculPeriodFilter = calculPeriodFilter;
		this.isRightReadOnly = isRightReadOnly;
		// Binds the container to the given group, so the selection handler plays no part in
		// checking.
		this.moContainer = new PeriodCheckMoContainer(moSet, shareGroupMo);
		this.iconConverter = new TRPeriodIconConverter();
		this.moComparableProvider = Comparators.getComparatorProvider(TFrequencyType.INSTANCE);
		// Keeps a row when the filter accepts its frequency id.
		this.moFilter = periodMo -> calculPeriodFilter.isAcceptable(periodMo.get(TFrequencyType.ID));
	}

	private PeriodCheckPanelBuilder(MoSet moSet, MoDescriptionHandler descriptionHandler,
			MoSelectionHandler selectionHandler, boolean isRightReadOnly) {
		this.moSet = moSet;
		this.descriptionHandler = descriptionHandler;
		this.selectionHandler = selectionHandler;
		// Built from the frequency rows the MoSet holds when this builder is constructed.
		this.calculPeriodFilter = CalculPeriodFilter.initialise(moSet.getAll(TFrequencyType.INSTANCE));
		this.isRightReadOnly = isRightReadOnly;
		this.moContainer = new PeriodCheckMoContainer(moSet, selectionHandler);
		this.iconConverter = new TRPeriodIconConverter();
		this.moComparableProvider = Comparators.getComparatorProvider(TFrequencyType.INSTANCE);
		// No parameter has this name here, so the lambda reads the field assigned above; that
		// assignment must stay before this line.
		this.moFilter = periodMo -> calculPeriodFilter.isAcceptable(periodMo.get(TFrequencyType.ID));
	}

	private PeriodCheckPanelBuilder(MoSet moSet, MoDescriptionHandler descriptionHandler,
			MoSelectionHandler selectionHandler, MoContainer moContainer, CalculPeriodFilter calculPeriodFilter,
			boolean isRightReadOnly) {
		this.moSet = moSet;
		this.descriptionHandler = descriptionHandler;
		this.selectionHandler = selectionHandler;
		this.calculPeriodFilter = calculPeriodFilter;
		this.isRightReadOnly = isRightReadOnly;
		// The caller's container is used as is.
		this.moContainer = moContainer;
		this.iconConverter = new TRPeriodIconConverter();
		this.moComparableProvider = Comparators.getComparatorProvider(TFrequencyType.INSTANCE);
		this.moFilter = periodMo -> calculPeriodFilter.isAcceptable(periodMo.get(TFrequencyType.ID));
	}

	public PeriodCheckPanelBuilder(MoSet moSet, MoDescriptionHandler descriptionHandler,
			MoSelectionHandler selectionHandler, MoContainer moContainer, boolean isRightReadOnly) {
		this.moSet = moSet;
		this.descriptionHandler = descriptionHandler;
		this.selectionHandler = selectionHandler;
		this.moContainer = moContainer;
		this.isRightReadOnly = isRightReadOnly;
		// These nulls mark the icon-less configuration that get checks.
		this.calculPeriodFilter = null;
		this.iconConverter = null;
		this.moComparableProvider = new PeriodComparableProvider();
		this.moFilter = new AttribFrequencyFilter();
	}

	/**
	 * TERMINAL
	 */

	public PeriodCheckPanel get() {
		// The containment column is always column 0, which the click handler and the resize below
		// rely on.
		JMoTableBuilder jMoTableBuilder = JMoTableBuilder.init(
				TFrequencyType.INSTANCE, moSet, selectionHandler,
				descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
				.addContainmentColumn("", moContainer);
		// The icon column becomes column 1. Default sorting is requested here before the period
		// column is added, whereas the icon-less path requests it after.
		if (iconConverter != null) {
			jMoTableBuilder.addIconColumn("", new TRPeriodIconConverter());
			jMoTableBuilder.setDefaultSorted();
		}

		jMoTableBuilder.addColumn(
				ATRResource.getString("period"), descriptionHandler.getStringifier(TFrequencyType.INSTANCE),
				moComparableProvider)
				.setFilter(moFilter);

		if (iconConverter == null) {
			jMoTableBuilder.setDefaultSorted();
		}

		JMoTable periodTable = jMoTableBuilder.getTable();
		// Narrows column 0 always, and column 1 only when it holds icons.
		TableUtils.resizeIconColumn(periodTable, 0);
		if (iconConverter != null) {
			TableUtils.resizeIconColumn(periodTable, 1);
		}
		periodTable.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 1) {
					int selectedRow = periodTable.getSelectedRow();
					int selectedColumn = periodTable.getSelectedColumn();
					if (selectedColumn == 0) {
						return; // ignore click on containment column
					}
					// The bounds check skips clicks when no row is selected (getSelectedRow
					// returns -1) or the row index is stale.
					if ((selectedRow >= 0)	&& (periodTable.getRowCount() > selectedRow)) {
						// The cast expects column 0 to hold the row's ManagedObject.
						ManagedObject selectedMo = (ManagedObject) periodTable
								.getValueAt(selectedRow, 0);
						// Toggles membership: a checked period is removed and an unchecked one is
						// added, so one click flips its state.
						if (moContainer.contains(selectedMo)) {
							moContainer.remove(selectedMo);
						} else {
							moContainer.add(selectedMo);
						}
						// Redraws so the check column shows the new state.
						periodTable.refresh();
					}
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				// no operation required
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				// no operation required
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				// no operation required
			}

			@Override
			public void mouseExited(MouseEvent e) {
				// no operation required
			}
		});
		return new PeriodCheckPanel(periodTable);
	}

	/**
	 * INNER CLASSES
	 */

	private static class PeriodCheckMoContainer implements MoContainer {
		/**
		 * Each constructor sets exactly one of selectionHandler and shareGroupMo and leaves the
		 * other null.
		 */
		private final MoSet moSet;
		private final MoSelectionHandler selectionHandler;
		private final ManagedObject shareGroupMo;

		private PeriodCheckMoContainer(MoSet moSet, ManagedObject shareGroupMo) {
			this.moSet = moSet;
			this.selectionHandler = null;
			this.shareGroupMo = shareGroupMo;
		}

		private PeriodCheckMoContainer(MoSet moSet, MoSelectionHandler selectionHandler) {
			this.moSet = moSet;
			this.selectionHandler = selectionHandler;
			this.shareGroupMo = null;
		}

		public boolean isDisplayed(ManagedObject mo) {
			return true;
		}

		@Override
		public boolean contains(ManagedObject periodMo) {
			// Checks by period id within the current setting group only. With no fixed or selected
			// setting group, no period shows as checked.
			ManagedObject shareGrpMo = getShareGroupMo();
			if (shareGrpMo == null)
				return false;
			// For example, with group id 5 and period id 12, the period is checked only if a compo
			// row with SETTING_GROUP_ID 5 and PERIOD_ID 12 exists. Objects.equals keeps null ids
			// from throwing.
			Object groupId = shareGrpMo.get(SettingGroupType.ID);
			Object periodId = periodMo.get(TFrequencyType.ID);
			MoList periodCompoMos = moSet.getAll(SettingPeriodCompoType.INSTANCE,
					mo -> Objects.equals(mo.get(SettingPeriodCompoType.PERIOD_ID), periodId)
							&& Objects.equals(mo.get(SettingPeriodCompoType.SETTING_GROUP_ID), groupId));
			return periodCompoMos.isNotEmpty();
		}

		@Override
		public void add(ManagedObject periodMo) {
			ManagedObject shareGrpMo = getShareGroupMo();
			if (shareGrpMo == null)
				return;
			// The new compo row's key holds the group id and the period id, the same pair that
			// contains matches on.
			moSet.create(KeyBuilder.init(SettingPeriodCompoType.INSTANCE).set(
					SettingPeriodCompoType.SETTING_GROUP_ID, shareGrpMo.get(SettingGroupType.ID))
					.set(SettingPeriodCompoType.PERIOD_ID, periodMo.get(TFrequencyType.ID)).getKey());
		}

		@Override
		public void remove(ManagedObject periodMo) {
			ManagedObject shareGrpMo = getShareGroupMo();
			if (shareGrpMo == null)
				return;
			// Deletes by the same group and period key pair that add creates.
			moSet.delete(KeyBuilder.init(SettingPeriodCompoType.INSTANCE).set(
					SettingPeriodCompoType.SETTING_GROUP_ID, shareGrpMo.get(SettingGroupType.ID))
					.set(SettingPeriodCompoType.PERIOD_ID, periodMo.get(TFrequencyType.ID)).getKey());
		}

		/**
		 * Checked state is answered only through contains; no member list is exposed.
		 */
		public List<ManagedObject> getMos() {
			return Collections.emptyList();
		}

		/**
		 * A fixed group wins. Otherwise the last selected setting group is used, and the result is
		 * null when neither exists.
		 */
		private ManagedObject getShareGroupMo() {
			if ((shareGroupMo == null) && (selectionHandler != null)) {
				return selectionHandler.getLastSelectedMo(SettingGroupType.INSTANCE);
			}
			return shareGroupMo;
		}

		/**
		 * Every row is enabled, and every row is displayed through isDisplayed.
		 */
		public boolean isEnabled(ManagedObject mo) {
			return true;
		}
	}

	/**
	 * Non-static because it reads the builder's calculPeriodFilter.
	 */
	private class TRPeriodIconConverter implements IconConverter {

		/**
		 * Returns null, meaning no icon, for periods that are acceptable beyond external
		 * performance.
		 */
		public ImageIcon toIcon(ManagedObject periodMo) {
			int periodId = periodMo.get(TFrequencyType.ID);
			if (calculPeriodFilter.isOnlyAcceptableForExternalPerf(periodId)) {

				if (!calculPeriodFilter.isClient(periodId)) {
					return PERIOD_ONLY_USED_FOR_EXTERNAL_PERF;
				} else {
					return PERIOD_ONLY_USED_FOR_EXTERNAL_PERF_CLIENT;
				}
			} else {
				return null;
			}
		}

		@Override
		public MoStringifier getStringifier() {
			// Returns text matching the two icon cases, and an empty string for the other periods.
			return (periodMo, moSet1) -> {
                int periodId = periodMo.get(TFrequencyType.ID);
                if (calculPeriodFilter.isOnlyAcceptableForExternalPerf(periodId)) {

                    if (!calculPeriodFilter.isClient(periodId)) {
                        return (ATRResource.getString("externalPerf.period"));
                    } else {
                        return (ATRResource.getString("externalPerf.period.custom"));
                    }
                } else {
                    return "";
                }
            };
		}
	}

	/**
	 * Puts the given panel into an ATRDialog with the given title, labels its OK button from
	 * resources, fixes the size at 400x400, then packs, centres and shows it.
	 */
	public static void createCustomPeriodsDialog(PeriodCheckPanel jPanel, String title) {
		ATRDialog dialog = new ATRDialog((Frame) SwingUtilities.getAncestorOfClass(Frame.class, null),	title, true,
				3);
		dialog.getBtOk().setText(ATRResource.getString("button.OK"));
	    dialog.getMainContainer().add(jPanel);
		dialog.setMinimumSize(new Dimension(400, 400));
		dialog.setPreferredSize(new Dimension(400, 400));
		dialog.pack();
		dialog.centerFrame();
		dialog.setVisible(true);
	}

}
