/*
 * Builds a read-only properties page that summarises one workspace project: its name, its J2EE
 * specification, which framework capabilities it has, its deployments and stored Java statistics.
 * The page is assembled in createContents, which calls the group builders in order; the metrics
 * group fills its labels from project-scope preferences as soon as they exist. Pressing Update
 * hands this page and the shared WorkingCopyManager to a MetricsCalculator and schedules it. The
 * public setters then let new counts, a new time and the running state be pushed into the labels,
 * so they may only be called after createContents has built those widgets.
 */
package com.privavik.myeclipse.ui.properties;

import com.privavik.eclipse.ast.deploy.core.ui.dialog.DeploymentLabelProvider;
import com.privavik.eclipse.ast.deploy.core.ui.dialog.DeploymentManagerDialog;
import com.privavik.eclipse.ast.deploy.core.ui.dialog.ListContentProvider;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.j2eedt.core.IJ2EEProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;
import com.privavik.eclipse.jsf.core.JSFCore;
import com.privavik.eclipse.persistence.jpa.core.JPACore;
import com.privavik.eclipse.springframework.ProjectUtilities;
import com.privavik.eclipse.ws.xfire.XFireProjectUtil;
import com.privavik.myeclipse.perspective.Messages;
import com.privavik.myeclipse.perspective.PerspectiveConstants;
import com.privavik.myeclipse.perspective.PerspectivePlugin;
import com.privavik.myeclipse.ui.metrics.MetricsCalculator;
import com.iw.plugins.spindle.core.TapestryCore;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.internal.core.JavaProject;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.preferences.WorkingCopyManager;

/**
 * Serves both as a property page and, through the empty init, as an IWorkbenchPreferencePage; all
 * state lives in the widgets created by createContents.
 */
public class InfoProjectPropertiesPage extends PropertyPage implements IWorkbenchPreferencePage  {
	
	/**
	 * The four count labels are created empty in createMetricsGroup, so they stay null until
	 * createContents has run; loadMetrics and the setters all write into them.
	 */
	private Label srcFolderCntLabel;
	private Label pkgCntLabel;
	private Label classCntLabel;
	private Label locLabel;
	/**
	 * Assigned only when the project has a J2EE nature; for other projects it stays null.
	 */
	private CheckboxTableViewer deploymentsViewer;
	private Button updateBtn;
	private Label updateTime;
	/**
	 * Created lazily by getWorkingCopyManager so that loadMetrics and the calculator share one
	 * instance and see the same preference working copies.
	 */
	private WorkingCopyManager wcManager;

	public InfoProjectPropertiesPage() {
		// The page only displays information, so the Restore Defaults and Apply buttons are
		// suppressed.
		noDefaultAndApplyButton();
	}

	//Required by IWorkbenchPreferencePage
	public void init(IWorkbench workbench) {
	}


	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent,SWT.NONE);
		// Two columns: most content is a caption and value pair, while each group spans both
		// columns via horizontalSpan = 2.
		composite.setLayout(new GridLayout(2,false));
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label titleLabel = new Label(composite,SWT.NONE);
		titleLabel.setText(Messages.InfoProjectPropertiesPage_label_project);
		titleLabel = new Label(composite,SWT.NONE);
		titleLabel.setText(getProjectName());
		// The J2EE project is looked up by name; a null result means no specification row is
		// added.
		IJ2EEProject j2eeProject = J2EECore.getDefault().getJ2EEProject(getProject().getName());
		if (j2eeProject != null){
			titleLabel = new Label(composite,SWT.NONE);
			titleLabel.setText(Messages.InfoProjectPropertiesPage_label_j2ee_specification);
			titleLabel = new Label(composite,SWT.NONE);
			// Only the exact string "5.0" selects the JEE wording; any other value, such as "1.4",
			// is formatted with the J2EE message, and both show the raw spec value.
			if (j2eeProject.getJ2EESpec().equals("5.0")){ //$NON-NLS-1$
				titleLabel.setText(MessageFormat.format(Messages.InfoProjectPropertiesPage_message_jee_spec, new Object[]{j2eeProject.getJ2EESpec()}));
			} else {
				titleLabel.setText(MessageFormat.format(Messages.InfoProjectPropertiesPage_message_j2ee_spec, new Object[]{j2eeProject.getJ2EESpec()}));
			}
		}

		createCapabilitiesGroup(composite);
		// The deployment group is built only for projects with the J2EE nature, which is what
		// leaves deploymentsViewer null for all other projects.
		if (J2EEProjectUtil.hasJ2EENature(getProject())){
			createDeploymentGroup(composite);
		}
		// The metrics group is built last, and building it also loads the stored metrics into its
		// labels.
		createMetricsGroup(composite);
		return parent;
	}

	/**
	 * The group has three equal-width cells, one per composite below; inside each, a two-column
	 * grid puts an icon beside its name, one capability per line (3, 4 and 3 entries).
	 */
	private void createCapabilitiesGroup(Composite parent) {
		Group capabilitiesGroup = new Group(parent,SWT.NONE);
		capabilitiesGroup.setText(Messages.InfoProjectPropertiesPage_group_installedCapabilities);
		GridData layoutData = new GridData(GridData.FILL_BOTH);
		layoutData.horizontalSpan = 2;
		capabilitiesGroup.setLayoutData(layoutData);
		capabilitiesGroup.setLayout(new GridLayout(3,true));
		IProject prj = getProject();

		Composite row1 = new Composite(capabilitiesGroup,SWT.NONE);
		row1.setLayout(new GridLayout(2,false));
		addCapability(row1,Messages.InfoProjectPropertiesPage_label_web,PerspectivePlugin.getDefault().getImage(PerspectiveConstants.WEB_IMAGE),J2EEProjectUtil.hasWebNature(prj));
		addCapability(row1,Messages.InfoProjectPropertiesPage_label_ear,PerspectivePlugin.getDefault().getImage(PerspectiveConstants.EAR_IMAGE),J2EEProjectUtil.hasEARNature(prj));
		addCapability(row1,Messages.InfoProjectPropertiesPage_label_ejb,PerspectivePlugin.getDefault().getImage(PerspectiveConstants.EJB_IMAGE),J2EEProjectUtil.hasEJBNature(prj));

		Composite row2 = new Composite(capabilitiesGroup,SWT.NONE);
		row2.setLayout(new GridLayout(2,false));
		addCapability(row2,Messages.InfoProjectPropertiesPage_label_hibernate,PerspectivePlugin.getDefault().getImage(PerspectiveConstants.HIBERNATE_IMAGE),HibernateCore.isHibernateProject(prj));
		addCapability(row2,Messages.InfoProjectPropertiesPage_label_spring,PerspectivePlugin.getDefault().getImage(PerspectiveConstants.SPRING_IMAGE),ProjectUtilities.isSpringProject(prj));
		addCapability(row2,Messages.InfoProjectPropertiesPage_label_tapestry,PerspectivePlugin.getDefault().getImage(PerspectiveConstants.TAPESTRY_IMAGE),TapestryCore.hasTapestryNature(prj));
		addCapability(row2,Messages.InfoProjectPropertiesPage_label_jpa,PerspectivePlugin.getDefault().getImage(PerspectiveConstants.JPA_IMAGE),JPACore.isJPAProject(prj));

		Composite row3 = new Composite(capabilitiesGroup,SWT.NONE);
		row3.setLayout(new GridLayout(2,false));
		addCapability(row3,Messages.InfoProjectPropertiesPage_label_struts,PerspectivePlugin.getDefault().getImage(PerspectiveConstants.STRUTS_IMAGE),ProjectEclipseUtils.hasEasyStrutsNature(prj));
		addCapability(row3,Messages.InfoProjectPropertiesPage_label_jsf,PerspectivePlugin.getDefault().getImage(PerspectiveConstants.JSF_IMAGE),JSFCore.hasJSFNature(prj));
		addCapability(row3,Messages.InfoProjectPropertiesPage_label_webServices,PerspectivePlugin.getDefault().getImage(PerspectiveConstants.WEBSERVICE_IMAGE),XFireProjectUtil.isXFireProject(prj));
	}

	/**
	 * Every capability is always shown; when hasValue is false both labels are disabled, so
	 * missing capabilities appear greyed rather than hidden.
	 */
	private void addCapability(Composite parent, String name, Image image,boolean hasValue){
		Label iconLabel = new Label(parent,SWT.NONE);
		iconLabel.setImage(image);
		Label nameLabel = new Label(parent,SWT.NONE);
		nameLabel.setText(name);
		iconLabel.setEnabled(hasValue);
		nameLabel.setEnabled(hasValue);
	}

	private void createDeploymentGroup(Composite parent){
		Group deploymentGroup = new Group(parent,SWT.NONE);
		deploymentGroup.setText(Messages.InfoProjectPropertiesPage_group_deploymentOverview);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		deploymentGroup.setLayoutData(gd);
		GridLayout layout = new GridLayout(1,false);
		deploymentGroup.setLayout(layout);
		// FULL_SELECTION highlights the whole row; grabExcessVerticalSpace is false so the table
		// does not take all the spare height from the metrics group below.
		Table table = new Table(deploymentGroup,SWT.FULL_SELECTION|SWT.BORDER);
		gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = false;
		table.setLayoutData(gd);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayout(new TableLayout());

		// The first column has an empty header and a narrow width of 20 because it only holds the
		// check box that CheckboxTableViewer draws in column zero.
		TableColumn enabledColumn = new TableColumn(table,SWT.NONE);
		enabledColumn.setText(""); //$NON-NLS-1$
		enabledColumn.setWidth(20);
		TableColumn nameColumn = new TableColumn(table,SWT.NONE);
		nameColumn.setText(Messages.InfoProjectPropertiesPage_column_server);
		nameColumn.setWidth(105);
		TableColumn typeColumn = new TableColumn(table,SWT.NONE);
		typeColumn.setText(Messages.InfoProjectPropertiesPage_column_type);
		typeColumn.setWidth(60);
		TableColumn locationColumn = new TableColumn(table,SWT.NONE);
		locationColumn.setText(Messages.InfoProjectPropertiesPage_columnLocation);
		locationColumn.setWidth(180);

		deploymentsViewer = new CheckboxTableViewer(table);
		deploymentsViewer.setLabelProvider(new DeploymentLabelProvider(false));
		// The content provider starts from an empty list; the real rows arrive through setInput
		// below.
		deploymentsViewer.setContentProvider(new ListContentProvider(deploymentsViewer,Collections.emptyList()));
		ArrayList deployments = new ArrayList();
		// The deployments list is passed in as an output argument and filled by the static call
		// before it becomes the viewer input.
		DeploymentManagerDialog.getDeploymentsForProject(J2EECore.getDefault().getJ2EEProject(getProjectName()), deployments);
		deploymentsViewer.setInput(deployments);
	}

	/**
	 * Left cell: a three-column grid of icon, caption and value label for each statistic; right
	 * cell: the last-update text above the Update button.
	 */
	private void createMetricsGroup(Composite parent){
		Group metricsGroup = new Group(parent,SWT.NONE);
		metricsGroup.setText(Messages.InfoProjectPropertiesPage_group_javaStatistics);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		metricsGroup.setLayoutData(gd);
		GridLayout grLayout = new GridLayout(2,false);
		grLayout.horizontalSpacing = 20;
		metricsGroup.setLayout(grLayout);
		//counts
		Composite countsComposite = new Composite(metricsGroup,SWT.NONE);
		countsComposite.setLayout(new GridLayout(3,false));

		Label label = new Label(countsComposite,SWT.NONE);
		label.setImage(JavaUI.getSharedImages().getImage("org.eclipse.jdt.ui.packagefolder_obj.gif")); //$NON-NLS-1$
		label = new Label(countsComposite,SWT.NONE);
		label.setText(Messages.InfoProjectPropertiesPage_label_sourceFolders);
		srcFolderCntLabel = new Label(countsComposite,SWT.NONE);

		label = new Label(countsComposite,SWT.NONE);
		label.setImage(JavaUI.getSharedImages().getImage("org.eclipse.jdt.ui.package_obj.gif")); //$NON-NLS-1$
		label = new Label(countsComposite,SWT.NONE);
		label.setText(Messages.InfoProjectPropertiesPage_label_packages);
		pkgCntLabel = new Label(countsComposite,SWT.NONE);

		label = new Label(countsComposite,SWT.NONE);
		label.setImage(JavaUI.getSharedImages().getImage("org.eclipse.jdt.ui.class_obj.gif")); //$NON-NLS-1$
		label = new Label(countsComposite,SWT.NONE);
		label.setText(Messages.InfoProjectPropertiesPage_label_classesAndInterfaces);
		classCntLabel = new Label(countsComposite,SWT.NONE);

		label = new Label(countsComposite,SWT.NONE);
		label.setImage(PerspectivePlugin.getDefault().getImage(PerspectiveConstants.LOC_IMAGE));
		label = new Label(countsComposite,SWT.NONE);
		label.setText(Messages.InfoProjectPropertiesPage_label_linesOfCode);
		locLabel = new Label(countsComposite,SWT.NONE);

		Composite updateComposite = new Composite(metricsGroup,SWT.NONE);
		updateComposite.setLayout(new GridLayout(1,false));
		gd = new GridData(GridData.FILL_BOTH);
		gd.verticalAlignment = GridData.FILL;
		updateComposite.setLayoutData(gd);
		updateTime = new Label(updateComposite,SWT.NONE);
		updateBtn = new Button(updateComposite,SWT.PUSH);
		updateBtn.setText(Messages.InfoProjectPropertiesPage_button_update);
		gd = new GridData();
		gd.horizontalSpan = 3;
		updateBtn.setLayoutData(gd);
		// Both default selection and normal selection start a metrics computation.
		updateBtn.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				computeMetrics();
			}
		});
		// Must run after the four value labels and updateTime exist, because loadMetrics writes
		// straight into them.
		loadMetrics();
	}
	/**
	 * Unwraps the internal JDT JavaProject to its IProject; any other element is cast directly, so
	 * an element that is not an IProject throws ClassCastException.
	 */
	private IProject getProject() {
		IAdaptable adaptable = getElement();
		if(adaptable instanceof JavaProject){
			adaptable = ((JavaProject)adaptable).getProject();
		}
		return (IProject) adaptable;
	}
	/**
	 * Same unwrapping as getProject, but a non-project element yields an empty string instead of
	 * an exception.
	 */
	private String getProjectName(){
		IAdaptable adaptable = getElement();
		if(adaptable instanceof JavaProject){
			adaptable = ((JavaProject)adaptable).getProject();
		}
		if (adaptable instanceof IProject){
			return ((IProject) adaptable).getName();
		}
		return ""; //$NON-NLS-1$
	}
	private void loadMetrics(){
		// Metrics are read from the project-scope node "com.privavik.eclipse.core" through the
		// shared working copy manager. That same manager is handed to MetricsCalculator.
		IEclipsePreferences projectNode = new ProjectScope(getProject()).getNode("com.privavik.eclipse.core"); //$NON-NLS-1$
		IEclipsePreferences preferences = getWorkingCopyManager().getWorkingCopy(projectNode);
		// With no working copy, the method returns early and leaves every value label and
		// updateTime blank.
		if (preferences == null){
			return;
		}
		// A missing or empty time selects the "unavailable" text; otherwise the stored time string
		// is placed into the last-updated message.
		String sTime = preferences.get(PerspectiveConstants.S_TIME, ""); //$NON-NLS-1$
		if (Util.isNullOrEmpty(sTime)){
			updateTime.setText(Messages.InfoProjectPropertiesPage_label_lastUpdateUnavailable);
		} else{
			updateTime.setText(MessageFormat.format(Messages.InfoProjectPropertiesPage_label_date_lastUpdated, new Object[]{sTime}));
		}
		// Counts are stored as strings and shown verbatim; any missing key falls back to the
		// localized zero label.
		String srcFolderCnt = preferences.get(PerspectiveConstants.N_SRC, Messages.InfoProjectPropertiesPage_label_zero);
		srcFolderCntLabel.setText(srcFolderCnt);

		String pkgCnt = preferences.get(PerspectiveConstants.N_PKG, Messages.InfoProjectPropertiesPage_label_zero);
		pkgCntLabel.setText(pkgCnt);

		String classCnt = preferences.get(PerspectiveConstants.N_CLS, Messages.InfoProjectPropertiesPage_label_zero);
		classCntLabel.setText(classCnt);

		String locCnt = preferences.get(PerspectiveConstants.N_LOC, Messages.InfoProjectPropertiesPage_label_zero);
		locLabel.setText(locCnt);
	}
	/**
	 * Lazy creation keeps one manager per page instance, shared with every MetricsCalculator
	 * started from this page.
	 */
	private WorkingCopyManager getWorkingCopyManager() {
		if (wcManager == null){
			wcManager = new WorkingCopyManager();
		}
		return wcManager;
	}
	/**
	 * Accepts either an IProject, converted through JavaMetaUtils, or an IJavaProject used as is;
	 * for a null element, another element type or a failed conversion nothing is scheduled.
	 */
	protected void computeMetrics() {
		IJavaProject javaProject = null;
		IAdaptable element = getElement();
		if (element == null){
			return;
		}
		if (element instanceof IProject){
			javaProject = JavaMetaUtils.getJavaProject((IProject)element);
		} else if (element instanceof IJavaProject){
			javaProject = (IJavaProject)element;
		}
		if (javaProject != null){
			MetricsCalculator calculator = new MetricsCalculator(javaProject,this,getWorkingCopyManager());
			// The calculator is scheduled rather than run inline, so this method returns at once,
			// and the page is passed in so results can reach the setters below.
			calculator.schedule();
		}
	}
	/**
	 * Each setter renders the int as a decimal string, so 1234 appears as "1234"; as with any SWT
	 * widget, these must be called on the UI thread.
	 */
	public void setSrcFolderCount(int count){
		srcFolderCntLabel.setText(String.valueOf(count));
	}
	public void setPkgCount(int count){
		pkgCntLabel.setText(String.valueOf(count));
	}
	public void setClassCount(int count){
		classCntLabel.setText(String.valueOf(count));
	}
	public void setLocCount(int count){
		locLabel.setText(String.valueOf(count));
	}
	/**
	 * Uses the same last-updated message as loadMetrics, so a freshly computed time looks like a
	 * stored one.
	 */
	public void setUpdateTime(String time){
		updateTime.setText(MessageFormat.format(Messages.InfoProjectPropertiesPage_label_date_lastUpdated, new Object[]{time}));
	}
	/**
	 * While running, the button reads "updating" and is disabled; when finished, it returns to the
	 * update label and is enabled again.
	 */
	public void setMetricsRunning(boolean running){
		updateBtn.setText(running?Messages.InfoProjectPropertiesPage_button_updating:Messages.InfoProjectPropertiesPage_button_update);
		updateBtn.setEnabled(!running);
		if (!running){
			// The grandparent is the metrics group; layout(true, true) flushes cached sizes
			// throughout it, so count labels whose text grew, for example from "0" to "15230", are
			// measured again.
			Composite parent = updateBtn.getParent().getParent();
			parent.layout(true, true);
		}else{
			// While running, only the button's own composite is laid out again to fit its longer
			// label.
			updateBtn.getParent().layout();
		}
	}
}
