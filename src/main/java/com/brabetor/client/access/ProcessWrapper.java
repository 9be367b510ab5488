/*
 * Launches server-side treatments from an XML definition for a user.
 */
package com.brabetor.client.access;

public interface ProcessWrapper
{
    long launchTreatments(String xml, int userId) throws Exception;
}
