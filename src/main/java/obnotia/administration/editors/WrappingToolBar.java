/*
 * Tool bar whose preferred size fits components wrapped onto several rows: it reports the layout's
 * preferred width and a height measured from the laid-out components.
 */
package obnotia.administration.editors;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JToolBar;

class WrappingToolBar extends JToolBar {
    
    private final HTMLEditor editor;
    
    WrappingToolBar(HTMLEditor editor){
        this.editor = editor;        
    }
    
    // height follows the bottom of the last component so wrapped rows stay visible
    public Dimension getPreferredSize () {
        if (getComponentCount() <= 0)
            return super.getPreferredSize();
        
        if (getLayout() != null) {
            // Laying out first makes the last component's position current before its bottom is
            // read; the height never drops below the minimum size.
            doLayout();
            Component comp = getComponent(getComponentCount()-1);
            int height = comp.getLocation().y + comp.getHeight();
            if (height < getMinimumSize().height)
                height = getMinimumSize().height;
            
            return new Dimension(getLayout().preferredLayoutSize(this).width,
                    height);
        }
        
        else
            return super.getPreferredSize();
    }

}
