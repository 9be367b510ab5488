/*
 * Draws the annotation text as a boxed, multi-line note near the top-right of the data area,
 * ignoring the x and y the base annotation holds. draw() sets a 10-point font, splits the text on
 * newlines and measures the widest line. It then fills a lightened yellow box with a dashed black
 * border and draws each line one line-height below the previous one. The original composite is
 * restored at the end.
 */
package com.brabetor.gui.mo.chart;

import com.brabetor.gui.mo.utils.ColorUtils;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;

public class XYTopRightTextAnnotation extends XYTextAnnotation {

    public XYTopRightTextAnnotation(String text) {
        // The 0,0 position is never used, because draw() places the text itself.
        super(text, 0, 0);
    }


    public void draw(Graphics2D g2, XYPlot plot, Rectangle2D dataArea, ValueAxis domainAxis, ValueAxis rangeAxis, int rendererIndex, PlotRenderingInfo info) {
        Composite originalComposite = g2.getComposite();
        g2.setComposite(AlphaComposite.getInstance(
                AlphaComposite.SRC_OVER, 1.0f));

        Font font = getFont();
        font = font.deriveFont(10f);
        // Storing the derived font on the annotation keeps it at 10 points for later draws.
        setFont(font);

        g2.setFont(font);
        g2.setPaint(getPaint());

        FontMetrics fontMetrics = g2.getFontMetrics();
        String text = getText();
        // The maximum ascent plus descent gives a line spacing that fits every glyph of the font.
        int lineHeight = fontMetrics.getMaxAscent() + fontMetrics.getMaxDescent();
        int maxWidth = 0;
        ArrayList<String> elements = new ArrayList<String>();
        // StringTokenizer skips empty tokens, so a blank line takes no space in the box.
        StringTokenizer tokenizer = new StringTokenizer(text, "\n");
        while(tokenizer.hasMoreElements()) {
            String tmp = (String) tokenizer.nextElement();
            elements.add(tmp);
            int width = fontMetrics.stringWidth(tmp);
            maxWidth = Math.max(maxWidth, width);
        }


        // Right-aligns the block 20 px inside the data area; for example, a data area ending at
        // x=600 with a widest line of 100 px starts the text at x=480.
        float x = (float) dataArea.getMaxX() - maxWidth -20;
        // The first baseline sits at a fixed y of 30 in drawing coordinates, whatever the plot's
        // range.
        float y = (float) 30;

        Color yellowColor = ColorUtils.lighter(Color.yellow);
        float dash[] = { 2f };
        BasicStroke dashed = new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f);
        // The dashed stroke applies to the border drawn by drawRect below.
        g2.setStroke(dashed);


        g2.setPaint(yellowColor);
        // The box starts 5 px left of the text and 10 px above the first baseline, is 10 px wider
        // than the widest line, and is one line height tall per line.
        g2.fillRect((int)(x -5), (int)(y-10), 10 + maxWidth, lineHeight*elements.size());
        g2.setPaint(Color.BLACK);
        g2.drawRect((int)(x -5), (int)(y-10), 10 + maxWidth, lineHeight*elements.size());

        // lines starting with "!" are drawn in bold, without the marker
        for(int i= 0;i<elements.size(); i++) {
            String s = elements.get(i);
            if(s.startsWith("!")) {
                Font derivedFont = g2.getFont();
                derivedFont = derivedFont.deriveFont(Font.BOLD);
                g2.setFont(derivedFont);
                s = s.substring(1);
            }
            g2.drawString(s, x, y + lineHeight*i);
            // Resets to the regular 10-point font, so bold applies only to the line that asked for
            // it.
            g2.setFont(font);
        }
        g2.setComposite(originalComposite);
    }
}
