/*
 * Context that only carries a name fixed at construction.
 */
package com.brabetor.gui.menus;

public class SimpleContext implements FrameBuilder.Context {

    private final String name;

    public SimpleContext(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
