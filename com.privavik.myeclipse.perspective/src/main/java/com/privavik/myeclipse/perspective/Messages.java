/*
 * Holds localized UI strings as public static fields that Eclipse's NLS mechanism fills when the
 * class is first loaded, by matching each field name to a key in this package's messages
 * properties bundle. Other classes read the fields directly, such as the restart dialog text in
 * PerspectivePlugin and the memory report pattern in RunGarbageCollectionActionDelegate, so no
 * lookup call is needed where a string is used.
 */
package com.privavik.myeclipse.perspective;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle; NLS resolves it on the classpath as messages.properties
	 * in this package, and also checks locale-suffixed variants of that file when they exist.
	 */
	private static final String BUNDLE_NAME = "com.privavik.myeclipse.perspective.messages"; //$NON-NLS-1$
	/**
	 * Each field name must match a bundle key exactly. A field with no matching key gets a
	 * missing-message placeholder from NLS rather than staying null, so renaming a field without
	 * renaming its key shows that placeholder in the UI.
	 */
	public static String InfoProjectPropertiesPage_button_update;
	public static String InfoProjectPropertiesPage_button_updating;
	public static String InfoProjectPropertiesPage_column_server;
	public static String InfoProjectPropertiesPage_column_type;
	public static String InfoProjectPropertiesPage_columnLocation;
	public static String InfoProjectPropertiesPage_group_deploymentOverview;
	public static String InfoProjectPropertiesPage_group_installedCapabilities;
	public static String InfoProjectPropertiesPage_group_javaStatistics;
	public static String InfoProjectPropertiesPage_label_classesAndInterfaces;
	public static String InfoProjectPropertiesPage_label_date_lastUpdated;
	public static String InfoProjectPropertiesPage_label_ear;
	public static String InfoProjectPropertiesPage_label_ejb;
	public static String InfoProjectPropertiesPage_label_hibernate;
	public static String InfoProjectPropertiesPage_label_j2ee_specification;
	public static String InfoProjectPropertiesPage_label_jpa;
	public static String InfoProjectPropertiesPage_label_jsf;
	public static String InfoProjectPropertiesPage_label_lastUpdateUnavailable;
	public static String InfoProjectPropertiesPage_label_linesOfCode;
	public static String InfoProjectPropertiesPage_label_packages;
	public static String InfoProjectPropertiesPage_label_project;
	public static String InfoProjectPropertiesPage_label_sourceFolders;
	public static String InfoProjectPropertiesPage_label_spring;
	public static String InfoProjectPropertiesPage_label_struts;
	public static String InfoProjectPropertiesPage_label_tapestry;
	public static String InfoProjectPropertiesPage_label_web;
	public static String InfoProjectPropertiesPage_label_webServices;
	public static String InfoProjectPropertiesPage_label_zero;
	public static String InfoProjectPropertiesPage_message_j2ee_spec;
	public static String InfoProjectPropertiesPage_message_jee_spec;
	public static String MetricsCalculator_taskname_calcuatingMetrics;
	public static String MetricsCalculator_taskname_computingMetrics;
	public static String MetricsCalculator_taskname_metricCalculation;
	public static String MetricsCalculator_taskname_traversingProjectTree;
	public static String OpenMyEclipseHomeActionDelegate_home_url;
	public static String OpenMyEclipseSupportActionDelegate_home_url;
	public static String PerspectivePlugin_dialog_restart_message;
	public static String PerspectivePlugin_dialog_restart_title;
	public static String RunGarbageCollectionActionDelegate_dialog_title;
	/**
	 * A MessageFormat pattern taking eight arguments, which RunGarbageCollectionActionDelegate
	 * fills with the maximum, allocated, used and free megabytes before collection, followed by
	 * the same four after it.
	 */
	public static String RunGarbageCollectionActionDelegate_memoryUsage_maxAllowed_allocated_used_available_afterAllowed_afterAllocated_afterUsed_afterAvailable_dialog_message;
	public static String ValidationOverridePropertiesPage_error_wtp_conflict;
	public static String ValidationOverridePropertiesPage_label_select_resources_to_exclude;
	public static String ValidationOverridePropertiesPage_revalidate_project_on_modification;
	static {
		// load message values from bundle file
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	/**
	 * Private, so the class only holds static fields and is never instantiated.
	 */
	private Messages() {
	}
}
