/*
 * Static helpers that build benchmark buttons: a refresh button that runs a given functor, a load
 * button that reloads benchmarks with their name and code from a query into a shared MoSet and
 * refreshes a linked component, and a button that opens the frame of the benchmark referenced by a
 * link field. The open button listens for changes of that field in the MoSet and enables itself
 * only for a real benchmark present in the set.
 */
package com.brabetor.client.components.benchmark;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.resources.IconsResource;

import java.awt.Insets;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Defines some utility methods related to benchmark.
 */
public class BenchmarkUtils {

	/**
	 * The reload work is left entirely to the caller's functor.
	 */
	public static JMoButton refreshBmkListButton(JMoEditorFactory editorFactory, ObjectType objectType, MoFunctor functor) {
		JMoButton loadBmkButton = editorFactory.getJMoButton(JMoButtonBuilder.initWithObjectType(objectType)
				.withIcon(IconsResource.getImageIcon("refresh.icon")) //$NON-NLS-1$
				.withActionFunctor(functor).withTooltip(ATRResource.getString("refresh.bmk")) //$NON-NLS-1$
				.withName("loadBmkButton") //$NON-NLS-1$
				.withDimensions(JComponentUtils.BUTTON_DIMENSION));
		loadBmkButton.setMargin(new Insets(0, 0, 0, 0));
		// Enabled explicitly, unlike the button from createLoadBmkButton, which does not set its
		// enabled state.
		loadBmkButton.setEnabled(true);
		return loadBmkButton;
	}

	public static JMoButton createLoadBmkButton(JMoEditorFactory editorFactory, final MoAccess moAccess, final MoSet moSet,
			ObjectType objectType, final JComponent linkedComponent) {
		JMoButton loadBmkButton = editorFactory.getJMoButton(JMoButtonBuilder.initWithObjectType(objectType)
				.withIcon(IconsResource.getImageIcon("refresh.icon")) //$NON-NLS-1$
				.withActionFunctor(mo -> {
					// Only the name and code fields are queried before the result is handed to
					// moSet.reset for the benchmark type.
					List<ManagedObject> benchMos = moAccess.startQuery(BenchmarkType.INSTANCE).select(BenchmarkType.BENCH_NAME)
							.select(BenchmarkType.BENCH_CODE).execute();
					moSet.reset(BenchmarkType.INSTANCE, benchMos);
					// A filterable combo is refreshed so it reads the new objects, and every
					// linked component then gets updateUI.
					if (linkedComponent instanceof JMoFilterableCombo) {
						((JMoFilterableCombo) linkedComponent).refresh();
					}
					linkedComponent.updateUI();
				}).withTooltip(ATRResource.getString("refresh.bmk")) //$NON-NLS-1$
				.withName("loadBmkButton") //$NON-NLS-1$
				.withDimensions(JComponentUtils.BUTTON_DIMENSION));
		loadBmkButton.setMargin(new Insets(0, 0, 0, 0));
		return loadBmkButton;
	}

	public static JButton createOpenBenchmarkFrameButton(final LinkField benchmarkField, JMoEditorFactory editorFactory,
			MoSelectionHandler selectionHandler, final MoSet moSet, MoAccess moAccess, JPanel parentPanel) {
		final JButton button = editorFactory.getJButton(JButtonBuilder.init().withName("viewBenchmarkBtn") //$NON-NLS-1$
				.withAbstractAction(getOpenBenchmarkFrameAction(benchmarkField, selectionHandler, moSet, moAccess, parentPanel))
				.withDimensions(JComponentUtils.BUTTON_DIMENSION));
		// The listener fires on updates to objects of the link field's own type and ignores every
		// other field.
		moSet.addUpdateChangeListener(benchmarkField.getObjectType(), new MoUpdateListener() {

			@Override
			public void moUpdated(ManagedObject portfolioMo, Field portfolioField, Object value) {
				if (benchmarkField.equals(portfolioField)) {
					Integer benchId = (Integer) portfolioMo.get(portfolioField);
					// For example, a null id or the all-benchmarks id disables the button, while
					// an id such as 42 enables it only when moSet holds a matching object.
					if (benchId != null && !BenchmarkType.ALL_BENCHMARKS_ID.equals(benchId)
							&& moSet.hasObjects(benchmarkField.getObjectType(), benchmarkField, benchId)) {
						button.setEnabled(true);
					} else {
						button.setEnabled(false);
					}
				}
			}

		});
		// Enabled from the start whatever the current field value is; only a later update of the
		// field can disable it.
		button.setEnabled(true);
		return button;
	}

	private static MoOpenFrameAction getOpenBenchmarkFrameAction(LinkField benchmarkField, MoSelectionHandler selectionHandler,
			MoSet moSet, MoAccess moAccess, JPanel parentPanel) {
		return OpenFrameActionCreatorRepository.getOpenFrameAction(benchmarkField, selectionHandler, moAccess, moSet, parentPanel,
				ActionPropertiesProvider.NULL);
	}

}
