/*
 * Marker annotation with no members, passed to the injection initializer.
 */
package com.brabetor.client.actions;

public @interface OpenFrameActionAgent {

}
