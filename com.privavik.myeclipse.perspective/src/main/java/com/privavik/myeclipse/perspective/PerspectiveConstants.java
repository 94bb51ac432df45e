/*
 * Gathers shared string constants: bundle-relative icon paths, which PerspectivePlugin also uses
 * as the keys of its image registry, plus keys for project metadata and for the validation
 * override preferences.
 */
package com.privavik.myeclipse.perspective;

public class PerspectiveConstants {
    /**
     * Paths are relative to the plugin's bundle root. PerspectivePlugin resolves them against that
     * root and registers each descriptor under the same string, so an image lookup must use these
     * exact values.
     */
    public static final String WEB_IMAGE = "icons/web_project.gif";
    public static final String EAR_IMAGE = "icons/ear_project.gif";
    public static final String EJB_IMAGE = "icons/ejb_project.gif";
    public static final String STRUTS_IMAGE = "icons/custom_decoration/struts.gif";
    public static final String JSF_IMAGE = "icons/custom_decoration/jsf.gif";
    public static final String HIBERNATE_IMAGE = "icons/custom_decoration/hibernate_small_icon.gif";
    public static final String SPRING_IMAGE = "icons/spring_obj.gif";
    public static final String TAPESTRY_IMAGE = "icons/tapestry.gif";
    public static final String WEBSERVICE_IMAGE = "icons/wseditor.gif";
    public static final String JPA_IMAGE = "icons/jpa.gif";
    public static final String LOC_IMAGE = "icons/loc.gif";
    // meta data keys
    public static final String N_SRC = "srcCnt";
    public static final String N_PKG = "pkgCnt";
    public static final String N_CLS = "clsCnt";
    public static final String N_LOC = "locCnt";
    public static final String S_TIME = "sTime";
    /**
     * Preference keys in the project-scope node used by ExcludeFromValidationActionDelegate; each
     * one stores a comma-separated list of project-relative paths, with the project root written
     * as a slash.
     */
    public static final String VAL_CHECKED = "validator.Checked";
    public static final String VAL_UNCHECKED = "validator.Unchecked";
    public static final String VAL_REVALIDATE = "validator.Revalidate";
}
