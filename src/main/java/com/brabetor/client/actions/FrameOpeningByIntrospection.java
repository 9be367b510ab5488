/*
 * Declares a marker annotation with no members.
 */
package com.brabetor.client.actions;

public @interface FrameOpeningByIntrospection {

}
