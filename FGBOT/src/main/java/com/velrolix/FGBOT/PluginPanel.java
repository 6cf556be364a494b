/*
 * Declares an empty tabbed pane type with no behavior of its own.
 */
package com.velrolix.FGBOT;

import javax.swing.JTabbedPane;

public class PluginPanel extends JTabbedPane {}
