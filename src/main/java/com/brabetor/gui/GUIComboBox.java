package com.brabetor.gui;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * Graphic component implements GUI for combo box and allows to store data model
 * in key/value manner.
 */
public class GUIComboBox extends JComboBox
{

    /**
     * Key values
     */
    private Object[] Key;

    /**
     * GUIComboBox
     */
    public GUIComboBox()
    {
        super();
        this.setRenderer(new _ComboBoxRenderer());
        this._initSize();

    }

    /**
     * GUIComboBox
     *
     * @param _items Object[]
     */
    public GUIComboBox(Object[] _items)
    {
        super(_items);
        this.setRenderer(new _ComboBoxRenderer());
        this._initSize();
    }

    @Override
    protected KeySelectionManager createDefaultKeySelectionManager()
    {
        return(new GUIKeySelectionManager());
    }

    /**
     * setSelectedKey
     *
     * @param keySelect Object
     */
    public void setSelectedKey(Object keySelect)
    {
        if(keySelect == null)
        {
            return;
        }

        if(!(this.getModel() instanceof DefaultComboBoxModel))
        {
            return;
        }

        // Starts at -1 because getKey returns null there, so the first match found starts at index
        // 0.
        int i = -1;
        DefaultComboBoxModel model = (DefaultComboBoxModel) this.getModel();

        while(i < model.getSize())
        {
            if(keySelect.equals(this.getKey(i)))
            {
                break;
            }

            i++;
        } // while

        // No matching key leaves the current selection unchanged.
        if(i >= model.getSize())
        {
            return;
        }

        this.setSelectedIndex(i);
    }

    /**
     * setDataModel
     *
     * @param objects Object[][]
     */
    public void setDataModel(Object[][] objects)
    {
        this.setModel(new DefaultComboBoxModel(objects));
    }

    /**
     * getKey
     *
     * @param row int
     * @return Object
     */
    Object getKey(int row)
    {
        // A negative row, such as no selection, yields null.
        if(row < 0)
        {
            return(null);
        }

        if(this.getModel() instanceof DefaultComboBoxModel)
        {
            return(((DefaultComboBoxModel) this.getModel()).getKeyAt(row));
        }

        // Only used for models other than DefaultComboBoxModel; their items have no key unless the
        // Key array is filled, so the key is then null.
        return(this.Key == null ? null : this.Key[row]);
    }

    /**
     * getSelectedKey
     *
     * @return Object
     */
    public Object getSelectedKey()
    {
        return(this.getKey(this.getSelectedIndex()));
    }

    /**
     * Init size of combo
     */
    private void _initSize()
    {
        this.setMinimumSize(new Dimension(80, 20));
        this.setPreferredSize(new Dimension(80, 20));
    }

    /**
     * Renderer for combo
     */
    private class _ComboBoxRenderer extends BasicComboBoxRenderer
    {

        /**
         * getListCellRendererComponent
         *
         * @param list JList
         * @param value Object
         * @param index int
         * @param isSelected boolean
         * @param cellHasFocus boolean
         * @return Component
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus)
        {
            String valueAsString = value == null ? "" : value.toString();

            if(isSelected)
            {
                this.setBackground(list.getSelectionBackground());
                this.setForeground(list.getSelectionForeground());

                // The list tooltip tracks the selected item so long texts that the 80 pixel combo
                // cuts off can still be read; index -1 is the closed combo's display.
                if(-1 < index)
                {
                    list.setToolTipText(valueAsString);
                }
            }
            else
            {
                this.setBackground(list.getBackground());
                this.setForeground(list.getForeground());
            }

            this.setFont(list.getFont());
            this.setText(valueAsString);

            return(this);
        }
    }


}
