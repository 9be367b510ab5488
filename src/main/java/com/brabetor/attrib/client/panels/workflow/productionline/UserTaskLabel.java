/*
 * A fixed-size Swing label shows one user task of a production line. It finds the linked task
 * through the MoSet to get its text and treatment icon. It draws a status chronometer at the top
 * left, an optional user icon at the top right, and a thick frame whose colour follows line
 * selection. Hovering opens a balloon tip holding a UserTaskTipPanel, coloured by task status.
 * select and unselect change the background and notify listeners, while toString and export write
 * the task as text.
 */
package com.brabetor.attrib.client.panels.workflow.productionline;

import com.brabetor.attrib.client.panels.workflow.WorkflowUtils;
import com.brabetor.attrib.client.panels.workflow.tasklist.utils.TaskStatusIconConverter;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.client.utils.icons.TreatmentIconsRepository;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.tip.AbstractBalloonTipMouseAdapter;
import com.brabetor.gui.tip.BalloonTipBuilder;
import com.brabetor.gui.tip.Time;
import com.brabetor.interfaces.workflow.operations.tasklist.ColorTaskStatusVisitor;
import com.brabetor.interfaces.workflow.operations.tasklist.StringifierTaskStatusVisitor;
import com.brabetor.interfaces.workflow.operations.tasklist.TaskStatusAnalyzer;
import com.brabetor.interfaces.workflow.operations.tasklist.UserTaskType;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.metamodel.workflow.WFTaskType;
import com.brabetor.treatments.taskFunctor.BrabetorTaskFunctorRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.styles.BalloonTipStyle;
import net.java.balloontip.styles.ModernBalloonStyle;

class UserTaskLabel extends JLabel implements ExportFunctor {
	/**
	 * Thickness in pixels of the frame painted in paintComponent, which also sets the inset of the
	 * black inner outline.
	 */
	private static final int BORDER_SIZE = 5;
	
	private final ManagedObject userTaskMo;
	private final MoSet moSet;
	private final MoDescriptionHandler descriptionHandler;
	private final ImageIcon userIcon;
	private final ImageIcon chronometerIcon;
	private final ColorTaskStatusVisitor colorTaskStatusVisitor;
	private final UserTaskTipPanel userTaskTipPanel;
	private final Color defaultBorderColor;
	/**
	 * Background for the unselected state: white for unfinished tasks, the finished colour
	 * otherwise; setSelected(false) restores it.
	 */
	private final Color isFinishedBackgroundColor;

	/**
	 * Written by setLineSelected and read by paintComponent; a null value makes the frame use the
	 * current background.
	 */
	private Color borderColor;
	private boolean isSelected;
	
	/**
	 * getProductionLine dereferences this, so setProductionLineProvider must run before it.
	 */
	private ProductionLine.ProductionLineProvider productionLineProvider;

	UserTaskLabel(ManagedObject userTaskMo, MoSet moSet, MoDescriptionHandler descriptionHandler,
                          ImageIcon userIcon) {
		this.userTaskMo = userTaskMo;
		this.moSet = moSet;
		this.descriptionHandler = descriptionHandler;
		this.userIcon = userIcon;
		
		borderColor = getBackground();
		defaultBorderColor = getBackground();

		// This visitor is filled with the task's status and handed to the tip panel, which shows
		// it as status text.
		StringifierTaskStatusVisitor stringifierTaskStatus = new StringifierTaskStatusVisitor();
		TaskStatusAnalyzer.analyse(userTaskMo, stringifierTaskStatus);

		// The colour visitor must be analysed before createChronometerIcon, because the icon is
		// derived from it.
		colorTaskStatusVisitor = new ColorTaskStatusVisitor();
		TaskStatusAnalyzer.analyse(userTaskMo, colorTaskStatusVisitor);

		chronometerIcon = createChronometerIcon();
		// The size overrides below ignore their argument, so the label keeps LABEL_DIMENSION
		// whatever a layout requests.
		JComponentUtils.resizeComponent(this, WorkflowUtils.LABEL_DIMENSION);
		ManagedObject taskMo = MoLinkUtils.findTargetMo(userTaskMo,  UserTaskType.TASK_ID, moSet);
		MoStringifier taskStringifier = descriptionHandler.getStringifier(WFTaskType.INSTANCE);
		setText(taskStringifier.toString(taskMo, moSet));
		
		ImageIcon treatmentIcon = getTreatmentIcon();
		// Also covers a null returned by the treatment icon lookup.
		if (treatmentIcon == null) treatmentIcon = IconRepository.EMPTY_ICON;
		setIcon(treatmentIcon);
		setOpaque(true);
		
		// An unfinished task gets black text on white and a finished one gets grey text; toString
		// later reads the grey foreground as "done".
		if (TaskStatusAnalyzer.isNotFinished(userTaskMo)) {
			isFinishedBackgroundColor = Color.WHITE;
			setForeground(Color.BLACK);
		} else {
			isFinishedBackgroundColor = WorkflowUtils.FINISHED_BACKGROUND_COLOR;
			setForeground(Color.GRAY);
		}
		setBackground(isFinishedBackgroundColor);
		// The 23-pixel left inset moves the icon and text clear of the 16-pixel chronometer
		// painted at x 0.
		setBorder(BorderFactory.createEmptyBorder(0, 23, 0, 0));
		
		userTaskTipPanel = new UserTaskTipPanel(userTaskMo, moSet, descriptionHandler,
				userIcon, treatmentIcon,
                                stringifierTaskStatus, colorTaskStatusVisitor);

		addMouseListener(new AbstractBalloonTipMouseAdapter(Time.SECONDS_1) {
			@Override
			protected void getBalloonTipBuilder(MouseEvent e) {
				// The balloon holds the tip panel's component, attaches at the label's centre and
				// allows selecting its content.
				BalloonTipBuilder.init(UserTaskLabel.this)
						.withContentComponent(userTaskTipPanel.getPanel())
						.withStyle(getBalloonTipStyle())
						.withContentSelection()
						.withAttachmentLocation(BalloonTip.AttachLocation.CENTER)
						.buildAndAttachBalloon();
			}

			public BalloonTipStyle getBalloonTipStyle() {
				Color statusColor = colorTaskStatusVisitor.getStatusColor();
				// Alpha 100 of 255 gives a translucent fill. For example, status colour (200,0,0)
				// gives fill (200,0,0,100), and the twice-darkened border is (98,0,0), since each
				// darker() step scales by 0.7.
				Color statusAlphaColor =
						new Color(statusColor.getRed(), statusColor.getGreen(), statusColor.getBlue(), 100);
				return new ModernBalloonStyle(5, 5, statusColor, statusAlphaColor, statusColor.darker().darker());
			}
		});
	}

	private ImageIcon createChronometerIcon() {
		StringifierTaskStatusVisitor stringifierTaskStatus = new StringifierTaskStatusVisitor();
		TaskStatusAnalyzer.analyse(userTaskMo, stringifierTaskStatus);

		// The result depends only on colorTaskStatusVisitor.
		return TaskStatusIconConverter.getIcon(colorTaskStatusVisitor);
	}

    @Override
    public void setMaximumSize(Dimension maximumSize) {
        super.setMaximumSize(WorkflowUtils.LABEL_DIMENSION);
    }

    @Override
    public void setMinimumSize(Dimension minimumSize) {
        super.setMinimumSize(WorkflowUtils.LABEL_DIMENSION);
    }

    @Override
    public void setPreferredSize(Dimension preferredSize) {
        super.setPreferredSize(WorkflowUtils.LABEL_DIMENSION);
    }

    /**
     * Selection shows as a SAND background; each listener receives this label when selected, or
     * null when unselected.
     */
    private void setSelected(boolean isSelected, List<UserTaskLabelSelectionHandler.Listener> listeners) {
		this.isSelected = isSelected;
		setBackground(isSelected ? WorkflowUtils.SAND : isFinishedBackgroundColor);
		for (UserTaskLabelSelectionHandler.Listener listener : listeners) {
			listener.userTaskSelected(isSelected ? UserTaskLabel.this : null);
		}
	}

	/**
	 * Finds the treatment definition and the process template's type, then the functor that
	 * matches both; with no matching functor the empty icon is used.
	 */
	private ImageIcon getTreatmentIcon() {
		ManagedObject taskMo = MoLinkUtils.findTargetMo(userTaskMo,  UserTaskType.TASK_ID, moSet);

		Integer treatmentDefId = taskMo.get(WFTaskType.TREATMENT_ID);
		Integer templateTypeId = getTemplateTypeId();
		TaskFunctor taskFunctor = BrabetorTaskFunctorRepository.getTreatmentTypeCompliant(treatmentDefId, templateTypeId);
		if (taskFunctor == null) return IconRepository.EMPTY_ICON;

		ObjectType treatmentType = taskFunctor.getTreatmentType();
		return TreatmentIconsRepository.getExecutionIcon(treatmentType);

	}

	private Integer getTemplateTypeId() {
		ManagedObject processTemplateMo = MoLinkUtils.findTargetMo(userTaskMo, UserTaskType.PROCESS_TEMPLATE_ID, moSet);
		return processTemplateMo.get(WFProcessTemplateType.TEMPLATE_TYPE_ID);
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		// The text and icon are painted first, then the frame and icons are drawn over them on a
		// copy of the Graphics.
		super.paintComponent(graphics);		

		Graphics2D g2d = (Graphics2D) graphics.create();

		Color previousColor = g2d.getColor();
		
		if (borderColor != null) {
			g2d.setColor(borderColor);
		} else {
			g2d.setColor(getBackground());
		}

		// Top border
		g2d.fillRect(0, 0, getWidth(), BORDER_SIZE);
		// Bottom border
		g2d.fillRect(0, getHeight() - BORDER_SIZE, getWidth(), BORDER_SIZE);
		// Left border
		g2d.fillRect(0, BORDER_SIZE, BORDER_SIZE, getHeight() - 2 * BORDER_SIZE);
		//Right border
		g2d.fillRect(getWidth() - BORDER_SIZE, BORDER_SIZE, BORDER_SIZE, getHeight() - 2 * BORDER_SIZE);
		
		g2d.setColor(Color.BLACK);
		// The outline runs along the inner edge of the band, ending on x getWidth()-BORDER_SIZE.
		g2d.drawRect(BORDER_SIZE, BORDER_SIZE, getWidth() - 2 * BORDER_SIZE, getHeight() - 2 * BORDER_SIZE);

		// Scaled to 16×16 and drawn over the top-left corner of the frame.
		g2d.drawImage(chronometerIcon.getImage(), 0, 0, 16, 16, this);
		
		if (userIcon != null) {
			// Right-aligned against the top edge.
			userIcon.paintIcon(this, g2d, getWidth() - userIcon.getIconWidth(), 0);
		}
		g2d.setColor(previousColor);
		g2d.dispose();
	}
	
	@Override
	public String toString() {
		ManagedObject taskMo = MoLinkUtils.findTargetMo(userTaskMo, UserTaskType.TASK_ID, moSet);
		MoStringifier taskStringifier = descriptionHandler.getStringifier(WFTaskType.INSTANCE);
		StringBuilder builder = new StringBuilder();
		
		builder.append(WorkflowUtils.SAND.equals(getBackground()) ? "[x]" : "")
				.append(" ").append(taskStringifier.toString(taskMo, moSet))
				.append(" (").append(DateUtils.formatTime(userTaskMo.get(UserTaskType.DUE_DATE))).append(")");

		if (chronometerIcon != null) {
			builder.append(" ")
				.append(chronometerIcon.getDescription());
		}
		
		boolean isDone = getForeground().equals(Color.GRAY);
		builder.append(isDone ? " [DONE] " : " [NOT DONE] " )
				.append("[").append(userTaskTipPanel.getStatusText()).append("]");

		if (userIcon != null) {
			builder.append(" [").append(userIcon.getDescription()).append("]");
		}
		return builder.toString();
	}

	@Override
	public String export() {
		ManagedObject taskMo = MoLinkUtils.findTargetMo(userTaskMo, UserTaskType.TASK_ID, moSet);
		MoStringifier taskStringifier = descriptionHandler.getStringifier(WFTaskType.INSTANCE);
		StringBuilder builder = new StringBuilder();
		builder.append("\t").append(taskStringifier.toString(taskMo, moSet)).append("\t");
		builder.append(userTaskTipPanel.export());
		return builder.toString();
	}

	void setProductionLineProvider(ProductionLine.ProductionLineProvider productionLineProvider) {
		this.productionLineProvider = productionLineProvider;
	}

	ProductionLine getProductionLine() {
		return productionLineProvider.getProductionLine();
	}

	public void setLineSelected(boolean selected) {
		// Only stores the colour; it shows at the next paint of the frame.
		borderColor = selected ? WorkflowUtils.SAND : defaultBorderColor;
	}

	public ManagedObject getUserTaskMo() {
		return userTaskMo;
	}

	public void unselect(List<UserTaskLabelSelectionHandler.Listener> listeners) {
		setSelected(false, listeners);
	}

	public void select(List<UserTaskLabelSelectionHandler.Listener> listeners) {
		setSelected(true, listeners);
	}

	public boolean isSelected() {
		return isSelected;
	}
}
