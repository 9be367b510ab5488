package com.brabetor.client.datamgt.dates;

/**
 * Allow to control the root line built for the table column manager
 *
 */
public interface RootLine {
}
