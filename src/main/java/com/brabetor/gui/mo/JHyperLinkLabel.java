/*
 * A label that acts as a hyperlink for a field. When the pointer enters and both the functor and
 * the label are enabled, the label takes the functor's colour and tooltip, shows a hand cursor and
 * gets a solid underline. Otherwise it keeps a dashed underline in the functor's colour. A click,
 * under the same enabled checks, goes to the functor either as a plain link press or, when a typo
 * id was given, as a free-typo link press. The listener comes from the overridable
 * getMouseListener, which runs during construction, before a subclass's own fields are set.
 */
package com.brabetor.gui.mo;

import com.brabetor.core.metamodel.Field;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;

import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JHyperLinkLabel extends JLabel {
    private boolean activated = false;
    private final Field field;
    private final LabelHyperLinkFunctor labelHyperLinkFunctor;

/**
 * With no typo id, clicks go to processLinkPressed.
 */
public JHyperLinkLabel(Field field, String label, LabelHyperLinkFunctor labelHyperLinkFunctor) {
	this(field, label, null, labelHyperLinkFunctor);
}

    public JHyperLinkLabel(Field field, String label, @Nullable Integer typoId, LabelHyperLinkFunctor labelHyperLinkFunctor) {
        super(label);
        this.field = field;
        this.labelHyperLinkFunctor = labelHyperLinkFunctor;
        addMouseListener(getMouseListener(field, labelHyperLinkFunctor, typoId));
    }

    @NotNull
    protected MouseListener getMouseListener(Field field, LabelHyperLinkFunctor labelHyperLinkFunctor, Integer typoId) {
        return new HyperlinkMouseListener(field, labelHyperLinkFunctor, typoId);
    }

	@SuppressWarnings("Duplicates")
    @Override
	public void paint(Graphics g) {
		super.paint(g);
		if (activated) {
			// The underline sits at half the label height plus half the text height, and runs from
			// x = 0 past the icon and gap to the end of the text. For example, with a height of
			// 20, a text height of 14, a 16-pixel icon, a gap of 4 and text 50 wide, the line is
			// drawn at y = 17 from 0 to 70. This assumes the content is left-aligned.
			final Rectangle2D textBounds = this.getFontMetrics(this.getFont()).getStringBounds(this.getText(), g);
			int y = this.getHeight() / 2 + (int) (textBounds.getHeight() / 2);
			int w = (int) textBounds.getWidth();
			int x = getIcon() == null ? 0 : (getIcon().getIconWidth() + getIconTextGap());
			g.setColor(getForeground());
			g.drawLine(0, y, x + w, y);
		} else {
			final Rectangle2D textBounds = this.getFontMetrics(this.getFont()).getStringBounds(this.getText(), g);
			int y = this.getHeight() / 2 + (int) (textBounds.getHeight() / 2);
			int w = (int) textBounds.getWidth();
			int x = getIcon() == null ? 0 : (getIcon().getIconWidth() + getIconTextGap());
			g.setColor(labelHyperLinkFunctor.getForegroundColor(field));
			float[] dash1 = {3.0f};
			// A dash pattern of 3 gives 3 pixels drawn and 3 skipped, which marks the link as
			// inactive.
			BasicStroke dashed = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash1, 0.0f);
			((Graphics2D) g).setStroke(dashed);
			g.drawLine(0, y, x + w, y);
		}
	}

	public boolean isActivated() {
		return activated;
	}

    void activateHyperlink() {
		activated = true;
		// Foreground and tooltip come from the functor for this field, so the functor controls how
		// an active link looks.
		setForeground(labelHyperLinkFunctor.getForegroundColor(field));
		setToolTipText(labelHyperLinkFunctor.getTooltip(field));
		setCursor(new Cursor(Cursor.HAND_CURSOR));
	}

	void deactivateHyperlink() {
		activated = false;
		// The foreground is reset to black, not to the colour the label had before activation.
		setForeground(Color.BLACK);
		setToolTipText(null);
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	private static class HyperlinkMouseListener implements MouseListener {
		private final Field field;
		private final LabelHyperLinkFunctor labelHyperLinkFunctor;
		private final Integer typoId;

		private HyperlinkMouseListener(Field field, LabelHyperLinkFunctor labelHyperLinkFunctor, Integer typoId) {
			this.field = field;
			this.labelHyperLinkFunctor = labelHyperLinkFunctor;
			this.typoId = typoId;
		}

		@Override
		public void mouseEntered(MouseEvent ev) {
			// The cast holds because this listener is only attached by the JHyperLinkLabel
			// constructor.
			JHyperLinkLabel parent = (JHyperLinkLabel) ev.getSource();
			if (labelHyperLinkFunctor.isEnabled() && parent.isEnabled()) {
				parent.activateHyperlink();
			} else {
				// When disabled, entering still forces the inactive look, clearing any leftover
				// hand cursor or tooltip.
				parent.deactivateHyperlink();
			}
		}

		@Override
		public void mouseExited(MouseEvent ev) {
			JHyperLinkLabel parent = (JHyperLinkLabel) ev.getSource();
			parent.deactivateHyperlink();
		}

		@Override
		public void mouseClicked(MouseEvent ev) {
			JHyperLinkLabel parent = (JHyperLinkLabel) ev.getSource();
			if (labelHyperLinkFunctor.isEnabled() && parent.isEnabled()) {
				if (typoId == null) {
					labelHyperLinkFunctor.processLinkPressed(field);
				} else {
					labelHyperLinkFunctor.processFreeTypoLinkPressed(field, typoId);
				}
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
		}

		@Override
		public void mousePressed(MouseEvent e) {
		}
	}
}
