/*
 * Swing panel for editing the condition filter and the blocking flag of whichever workflow task is
 * selected. Selecting a task loads its stored condition into the filter editor and sets the
 * checkbox from its pass-through flag, while clearing the selection resets both. Edits flow back
 * through the end functor for the filter and the checkbox listener for the flag, each writing to
 * the last selected task through the shared MoSet. Which filter menus appear depends on the
 * process template's type, chosen through a visitor when the layout is built.
 */
package com.brabetor.attrib.client.panels.workflow.process;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.panels.filter.ExpertFilterBuilderAdapter;
import com.brabetor.client.panels.filter.ExpertFilterEndFunctor;
import com.brabetor.client.panels.filter.ExpertFilterPanelBuilder;
import com.brabetor.client.totalreturn.externalperf.settings.filter.FilterChangeImpl;
import com.brabetor.client.utils.typologies.TypogenTypeManager;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.filter.MoFilterPanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.tip.AbstractBalloonTipMouseAdapter;
import com.brabetor.gui.tip.BalloonTipBuilder;
import com.brabetor.gui.tip.Time;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.metamodel.workflow.WFTaskType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.java.balloontip.BalloonTip;

/**
 * Also acts as the functor that FilterChangeImpl calls back when filter edits change.
 */
public class TaskConditionPanel extends JPanel implements FilterChangeImpl.FilterChangeFunctor {

	private final TypogenTypeManager compositeTypogenTypeManager;
	private final TypogenTypeManager ptfTypogenTypeManager;
	private final TypogenTypeManager bmkTypogenTypeManager;

	private final MoSet moSet;
	private final MoSelectionHandler selectionHandler;

	private final MoFilterPanel filterPanel;
	private final FilterChangeImpl filterChange;

	private JCheckBox isPassThroughCheckBox;

	TaskConditionPanel(ManagedObject processTemplateMo,
			MoAccess moAccess, MoSet moSet, MoSelectionHandler selectionHandler,
			boolean rightReadOnly) {
		this.moSet = moSet;
		this.selectionHandler = selectionHandler;
		setLayout(new BorderLayout());
		// These three managers feed both the builder menus added by the visitor and the field
		// lists returned by ExpertFilterBuilderImpl, so each object type sees the same fields in
		// both places.
		ptfTypogenTypeManager = new TypogenTypeManager(moSet, 1);
		compositeTypogenTypeManager = new TypogenTypeManager(moSet, 60);
		bmkTypogenTypeManager = new TypogenTypeManager(moSet, 2);
		// Must be built before createLayout, because the panel builder is initialised with this
		// filterChange. Overriding empty makes clearing the filter also run the end functor, so
		// the emptied condition is saved to the selected task.
		filterChange = new FilterChangeImpl(new ExpertFilterBuilderImpl(), this) {
			@Override
			public void empty() {
				super.empty();
				TaskConditionPanel.this.getEndFunctor().run();
			}
		};
		filterPanel = createLayout(processTemplateMo, moAccess, moSet, rightReadOnly);
		add(filterPanel, BorderLayout.CENTER);
		add(createPassThroughPanel(moAccess, rightReadOnly), BorderLayout.SOUTH);
		// Registered last, after both the filter panel and the checkbox exist, since the listener
		// uses both.
		this.selectionHandler.addListener(WFTaskType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject mo) {
				if (mo == null) {
					filterPanel.reset();
					filterPanel.refresh();
					isPassThroughCheckBox.setSelected(false);
				} else {
					filterChange.init(mo.get(WFTaskType.TASK_CONDITION));
					// Checked only when the stored flag is exactly Boolean.FALSE: a stored true or
					// null leaves the blocking box unchecked.
					isPassThroughCheckBox.setSelected(Boolean.FALSE.equals(mo.get(WFTaskType.IS_PASS_THROUGH)));
				}
			}
		});
	}

	private JPanel createPassThroughPanel(MoAccess moAccess, boolean rightReadOnly) {
		final JMoEditorFactory moEditorFactory = new JMoEditorFactory(moSet, selectionHandler,
				moAccess.getDescriptionHandler(), rightReadOnly);
		isPassThroughCheckBox = moEditorFactory.getJCheckBox(ATRResource.getString("workflow.conditional.task.blocking"));
		isPassThroughCheckBox.setName("WFTask.isPassThrough");
		// The checkbox shows "blocking", which is the inverse of the pass-through flag
		isPassThroughCheckBox.addActionListener(e -> {
			// Reads the selection at click time; with no task selected nothing is written.
			ManagedObject taskMo = selectionHandler.getLastSelectedMo(WFTaskType.INSTANCE);
			if (taskMo == null) {
				return;
			}
			// Writes the negation, so checking the blocking box stores IS_PASS_THROUGH as false,
			// matching how moSelected reads it back.
			moSet.update(taskMo.getKey(), WFTaskType.IS_PASS_THROUGH, !isPassThroughCheckBox.isSelected());
		});
		isPassThroughCheckBox.setEnabled(true);

		// The info icon sits right of the checkbox with a 3 pixel left inset.
		return GUIGridPanelBuilder.init()
				.add(isPassThroughCheckBox)
				.add(createInfo(), new Insets(0, 3, 0, 0))
				.getFilledPanel();
	}

	private JLabel createInfo() {
		final JLabel label = new JLabel(IconsResource.getImageIcon("server.information.icon"));
		// The adapter asks for a balloon on mouse events; it points right-above the icon and
		// closes itself after three seconds.
		label.addMouseListener(new AbstractBalloonTipMouseAdapter() {
			@Override
			protected void getBalloonTipBuilder(MouseEvent event) {
				BalloonTipBuilder.init((JComponent) event.getSource())
						.withContentComponent(new JLabel(ATRResource.getString("workflow.conditional.task.blocking.info")))
						.withOrientation(BalloonTip.Orientation.RIGHT_ABOVE)
						.setTimer(Time.SECONDS_3.time, BalloonTipBuilder.AutoCloseCallback.NULL)
						.withContentSelection()
						.buildAndAttachBalloon();
			}
		});
		return label;
	}

	private MoFilterPanel createLayout(ManagedObject processTemplateMo, MoAccess moAccess, MoSet moSet,
			boolean rightReadOnly) {
		final ExpertFilterPanelBuilder builder = ExpertFilterPanelBuilder.init(filterChange, moAccess, moSet,
				rightReadOnly);
		// The template type id decides, via the visitor, which filter menus the builder adds
		// before the panel is taken from it.
		final Integer processType = processTemplateMo.get(WFProcessTemplateType.TEMPLATE_TYPE_ID);
		TProcessTemplateTypeType.visitType(processType, new ProcessTemplateTypeVisitor(builder));
		final MoFilterPanel moFilterPanel = builder.get();
		// The filter panel is handed back disabled.
		moFilterPanel.setEnabled(false);
		return moFilterPanel;
	}

	public MoFilterPanel getFilterPanel() {
		return filterPanel;
	}

	/**
	 * Each call makes a new functor that looks up the selected task only when run, so it saves to
	 * whatever task is selected at that moment.
	 */
	public ExpertFilterEndFunctor getEndFunctor() {
		return () -> {
			ManagedObject taskMo = selectionHandler.getLastSelectedMo(WFTaskType.INSTANCE);
			if (taskMo == null) {
				return;
			}
			moSet.update(taskMo.getKey(), WFTaskType.TASK_CONDITION, filterChange.get());
		};
	}

	/**
	 * Maps each process template type to one builder menu; an undefined type adds none.
	 */
	private class ProcessTemplateTypeVisitor implements TProcessTemplateTypeType.TypeVisitor {
		private final ExpertFilterPanelBuilder builder;

		private ProcessTemplateTypeVisitor(ExpertFilterPanelBuilder builder) {
			this.builder = builder;
		}

		@Override
		public void visitUndefined() {
		}

		@Override
		public void visitReference() {
			builder.addBenchmarkMenu(bmkTypogenTypeManager, true);
		}

		@Override
		public void visitIndex() {
			builder.addIndexMenu(true);
		}

		@Override
		public void visitPortfolio() {
			builder.addPortfolioMenu(ptfTypogenTypeManager, true, false);
		}

		@Override
		public void visitGeneric() {
			builder.addGeneric();
		}

		@Override
		public void visitFirm() {
			builder.addFirm();
		}

		@Override
		public void visitComposite() {
			builder.addGipsComposite(compositeTypogenTypeManager);
		}
	}

	/**
	 * Supplies fields only for portfolio, benchmark and GIPS composite types; any other type gets
	 * an empty list.
	 */
	public class ExpertFilterBuilderImpl extends ExpertFilterBuilderAdapter {
		@Override
		public Collection<Field> getFieldsForType(ObjectType objectType) {
			if (PortfolioType.INSTANCE.equals(objectType)) {
				return ptfTypogenTypeManager.getFields();
			} else if (BenchmarkType.INSTANCE.equals(objectType)) {
				return bmkTypogenTypeManager.getFields();
			} else if (GipsCompositeType.INSTANCE.equals(objectType)) {
				return compositeTypogenTypeManager.getFields();
			} else {
				return Collections.emptyList();
			}
		}

		@Override
		protected MoFilterPanel getPanel() {
			return filterPanel;
		}
	}

}
