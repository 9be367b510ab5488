/*
 * A fluent builder for JButtons: the with methods record optional settings, and build applies them
 * to a new button through JButtonUtils. The built button's enabled state is also gated by a
 * read-only functor and by the action's access when the action is a CustomAbstractAction; any
 * other action, or none, counts as full access. The read-only functor starts null and the button's
 * enabled checks call it, so setReadOnlyFunctor has to be called before those checks run.
 */
package com.brabetor.gui.mo;

import com.brabetor.core.rights.Access;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.utils.JButtonUtils;
import com.brabetor.gui.mo.utils.TooltipsUtils;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolTip;

public abstract class JButtonBuilder {
	abstract void setReadOnlyFunctor(ReadOnlyFunctor readOnlyFunctor);

	abstract JButton build();

	public static JButtonBuilderAction init() {
		return new JButtonBuilderAction();
	}

	public static class JButtonBuilderAction extends JButtonBuilder {
		private String buttonName = null;
		private AbstractAction abstractAction = null;
		private ReadOnlyFunctor readOnlyFunctorOfEditorFactory = null;
		private Icon icon = null;
		private String tooltip = null;
		private Dimension buttonDimension = null;
		private ActionListener actionListener = null;
		private String label = null;

		private JButtonBuilderAction() {

		}

		public JButtonBuilderAction withName(String buttonName) {
			this.buttonName = buttonName;
			return this;
		}

		public JButtonBuilderAction withIcon(Icon icon) {
			this.icon = icon;
			return this;
		}

		public JButtonBuilderAction withTooltip(String tooltip) {
			this.tooltip = tooltip;
			return this;
		}

		public JButtonBuilderAction withAbstractAction(AbstractAction abstractAction) {
			this.abstractAction = abstractAction;
			return this;
		}

		public JButtonBuilderAction withDimensions(Dimension buttonDimension) {
			this.buttonDimension = buttonDimension;
			return this;
		}

		public JButtonBuilderAction withActionListener(ActionListener actionListener) {
			this.actionListener = actionListener;
			return this;
		}

		public JButtonBuilderAction withLabel(String label) {
			this.label = label;
			return this;
		}

		@Override
		void setReadOnlyFunctor(ReadOnlyFunctor readOnlyFunctorOfEditorFactory) {
			this.readOnlyFunctorOfEditorFactory = readOnlyFunctorOfEditorFactory;
		}

		@Override
		public JButton build() {
			Access access = getAccess();

			// setEnabled stores false whenever the builder is read-only or access is denied; for
			// example, setEnabled(true) while read-only stores false. isEnabled re-checks both
			// conditions on every call, so a later change in read-only state or access takes
			// effect without a new setEnabled call.
			JButton button = new JButton() {
				@Override
				public void setEnabled(boolean b) {
					super.setEnabled(b && !readOnlyFunctorOfEditorFactory.isReadOnly() && access.isAllowed());
				}

				@Override
				public boolean isEnabled() {
					return super.isEnabled() && !readOnlyFunctorOfEditorFactory.isReadOnly() && access.isAllowed();
				}

				@Override
				public JToolTip createToolTip() {
					JToolTip toolTip = super.createToolTip();
					// Tooltip colours follow the access, so a denied action can be shown
					// differently.
					TooltipsUtils.updateColors(toolTip, access);
					return toolTip;
				}
			};

			// The action is applied first. JButton.setAction copies the action's name, icon and
			// tooltip onto the button, so the explicit settings that follow can override them.
			JButtonUtils.setAction(button, abstractAction);
			JButtonUtils.setName(button, buttonName);
			JButtonUtils.setIcon(button, icon);
			JButtonUtils.setTooltip(button, tooltip);
			JButtonUtils.setDimensions(button, buttonDimension);

			JButtonUtils.setLabel(button, label);
			JButtonUtils.addActionListener(button, actionListener);

			return button;
		}

		private Access getAccess() {
			if (abstractAction != null && abstractAction instanceof CustomAbstractAction) {
				return ((CustomAbstractAction) abstractAction).getAccess();
			}
			return Access.FULL;
		}
	}
}
