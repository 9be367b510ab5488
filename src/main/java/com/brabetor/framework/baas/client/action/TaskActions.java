/*
 * Callbacks the action classes forward to: view methods switch the shown list, and new methods
 * open creation frames.
 */
package com.brabetor.framework.baas.client.action;

public interface TaskActions {

    void viewEntityGroup();

    void viewEntities();

    void viewProfiles();

    void viewEntitiesData();

    void viewUsers();

    void newEntity();

    void newProfiles();

    void newUser();

}
