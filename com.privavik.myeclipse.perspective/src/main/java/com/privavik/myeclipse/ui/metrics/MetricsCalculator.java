/*
 * Background Eclipse job that measures one Java project in two passes: the computeMetrics
 * overloads build a MetricSummary tree of source roots, packages and compilation units, then a
 * depth-first walk lets incStatistics add up source folders, named packages, units, characters and
 * lines. run resets the counters, runs both passes in that order, pushes the totals to the info
 * page on the display thread and stores them, with one shared timestamp, in project-scoped
 * preferences. run dereferences infoPage and wcManager, so both must be non-null when the job
 * runs.
 */
package com.privavik.myeclipse.ui.metrics;

import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.myeclipse.perspective.Messages;
import com.privavik.myeclipse.perspective.PerspectiveConstants;
import com.privavik.myeclipse.perspective.PerspectivePlugin;
import com.privavik.myeclipse.ui.properties.InfoProjectPropertiesPage;

import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;

import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.preferences.WorkingCopyManager;
import org.osgi.service.prefs.BackingStoreException;

public class MetricsCalculator extends Job
{
  /**
   * Full date and full time style in the default locale; DateFormat instances are not thread-safe,
   * so every use goes through the synchronized getDateString.
   */
  private static final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL);
  private IJavaProject javaProject;
  private MetricSummary projectMetricSummary;
  /**
   * Running totals filled by incStatistics; run zeroes them first, so the getters report only the
   * latest run.
   */
  private int srcFolderCnt;
  private int pkgCnt;
  private int classCnt;
  private int locCnt;
  private int charCnt;
  /**
   * Set to the JLS3 language level; each createAST call needs a fresh setSource before it.
   */
  private ASTParser parser;
  private InfoProjectPropertiesPage infoPage;
  private WorkingCopyManager wcManager;

  /**
   * Looks up the project named StatisticTest and schedules a job for it; schedule returns before
   * the job runs, so the returned calculator's counts may not be filled yet.
   */
  public static MetricsCalculator runTest()
  {
    IJavaProject javaProject = JavaMetaUtils.getJavaProject("StatisticTest");
    MetricsCalculator mc = new MetricsCalculator(javaProject, null, null);
    mc.schedule();
    System.out.println("done");

    return mc;
  }

  public MetricsCalculator(IJavaProject javaProject, InfoProjectPropertiesPage infoPage, WorkingCopyManager wcManager)
  {
    super(Messages.MetricsCalculator_taskname_calcuatingMetrics);
    setUser(true);
    this.javaProject = javaProject;
    // One parser is reused for every file.
    this.parser = ASTParser.newParser(AST.JLS3);
    this.infoPage = infoPage;
    this.wcManager = wcManager;
  }

  protected IStatus run(IProgressMonitor monitor)
  {
    monitor.beginTask(Messages.MetricsCalculator_taskname_metricCalculation, 2);

    // notify info page that a measurement run has started
    SWTUtil.invokeOnDisplayThread(new Runnable()
    {
      public void run()
      {
        infoPage.setMetricsRunning(true);
      }
    });

    // Reset before traversal so a rescheduled job does not add to the previous run's totals.
    this.srcFolderCnt = 0;
    this.pkgCnt = 0;
    this.classCnt = 0;
    this.locCnt = 0;
    this.charCnt = 0;

    monitor.setTaskName(Messages.MetricsCalculator_taskname_traversingProjectTree);
    this.projectMetricSummary = computeMetrics(this.javaProject);

    monitor.setTaskName(Messages.MetricsCalculator_taskname_computingMetrics);
    iterateMetricSummaryTree(this.projectMetricSummary);

    // One Date feeds both the page and the stored preferences, so both show the same update time.
    final Date updateDate = new Date();
    Control control = infoPage.getControl();
    // The page is only updated while its control exists and is not disposed; the preferences are
    // saved either way.
    if (control != null && !control.isDisposed())
    {
      SWTUtil.invokeOnDisplayThread(new Runnable()
      {
        public void run()
        {
          infoPage.setSrcFolderCount(getSourceFolderCount());
          infoPage.setPkgCount(getPackageCount());
          infoPage.setClassCount(getClassCount());
          infoPage.setLocCount(getLinesOfCodeCount());
          infoPage.setUpdateTime(getDateString(updateDate));
          infoPage.setMetricsRunning(false);
        }
      });
    }
    
    saveProjectProperties(updateDate);

    monitor.done();

    return StatusInfo.OK_STATUS;
  }

  /**
   * Writes the counts as decimal strings, for example 12 becomes "12", plus the formatted time,
   * into the project-scope node through the working copy manager, then flushes to persist them. A
   * null working copy saves nothing, a flush failure is only logged, and the character total is
   * not stored.
   */
  private void saveProjectProperties(Date date) {
    ProjectScope ps = new ProjectScope(javaProject.getProject());
    IEclipsePreferences node = ps.getNode("com.privavik.eclipse.core"); //$NON-NLS-1$
    node = wcManager.getWorkingCopy( node );
    if(node != null) {
      node.put(PerspectiveConstants.N_SRC,""+this.srcFolderCnt);
      node.put(PerspectiveConstants.N_PKG,""+this.pkgCnt);
      node.put(PerspectiveConstants.N_CLS,""+this.classCnt);
      node.put(PerspectiveConstants.N_LOC,""+this.locCnt);
      node.put(PerspectiveConstants.S_TIME,getDateString(date));
      
      try {
        node.flush();
      } catch (BackingStoreException e) {
        PerspectivePlugin.getDefault().log("Could not save project metrics", e);
      }
    }
  }

  private static synchronized String getDateString(Date date)
  {
    return dateFormat.format(date);
  }

  public int getSourceFolderCount()
  {
    return this.srcFolderCnt;
  }

  public int getPackageCount()
  {
    return this.pkgCnt;
  }

  public int getClassCount()
  {
    return this.classCnt;
  }

  public int getLinesOfCodeCount()
  {
    return this.locCnt;
  }

  public int getTotalCharsCount()
  {
    return this.charCnt;
  }

  // ################# Implementation ############################

  void iterateMetricSummaryTree(MetricSummary metricSummary)
  {
    // Pre-order and depth first: a node is counted before its children, and hasChildren stops the
    // recursion at leaves and empty nodes.
    incStatistics(metricSummary);
    if (!metricSummary.hasChildren()) return;
    Iterator iterator = metricSummary.getChildren().iterator();
    while (iterator.hasNext())
    {
      MetricSummary child = (MetricSummary)iterator.next();
      iterateMetricSummaryTree(child);
    }
  }

  void incStatistics(MetricSummary ms)
  {
    switch (ms.getType())
    {
    // Project nodes add nothing.
    case MetricSummary.SRC_FOLDER:
      this.srcFolderCnt += 1;
      break;
    case MetricSummary.PKG:
      String pkgName = ((IPackageFragment)ms.getJavaElement()).getElementName();
      if (!Util.isNullOrEmpty(pkgName))
        this.pkgCnt += 1;
      break;
    case MetricSummary.CLASS:
      // Counted before parsing, so a unit whose parse fails still adds to the class total but not
      // to the characters or lines.
      this.classCnt += 1;
      try
      {
        ICompilationUnit cu = (ICompilationUnit)ms.getJavaElement();
        this.parser.setSource(cu);
        ASTNode node = this.parser.createAST(null);
        if (node instanceof CompilationUnit)
        {
          CompilationUnit compilationUnit = (CompilationUnit)node;

          int charCntFile = compilationUnit.getLength();
          this.charCnt += charCntFile;

          int locCntFile = compilationUnit.getLineNumber(charCntFile - 1);
          this.locCnt += locCntFile;
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Only source roots become children; a JavaModelException, including one thrown deep inside a
   * root, ends the loop, drops that root and any later ones, and still returns the project node
   * with the roots gathered so far.
   */
  MetricSummary computeMetrics(IJavaProject project)
  {
    MetricSummary mp = new MetricSummary(project);
    try
    {
      IPackageFragmentRoot[] fragmentRoots = project.getPackageFragmentRoots();
      for (int i = 0; i < fragmentRoots.length; i++)
      {
        MetricSummary ms = null;
        IPackageFragmentRoot fragmentRoot = fragmentRoots[i];
        // Jar and other binary roots are left out.
        if (fragmentRoot.getKind() == IPackageFragmentRoot.K_SOURCE)
        {
          ms = computeMetrics(fragmentRoot);
          mp.addChild(ms);
        }
      }
    }
    catch (JavaModelException e)
    {
      e.printStackTrace();
    }
    return mp;
  }

  /**
   * Builds a SRC_FOLDER node whose children are the root's package fragments and compilation
   * units; model errors propagate to the project-level catch.
   */
  MetricSummary computeMetrics(IPackageFragmentRoot p)
    throws JavaModelException
  {
    MetricSummary mp = new MetricSummary(p);
    IJavaElement[] children = p.getChildren();
    for (int i = 0; i < children.length; i++)
    {
      MetricSummary childSummary = null;
      IJavaElement child = children[i];
      // Any other element type adds no child.
      switch (child.getElementType())
      {
      case IJavaElement.PACKAGE_FRAGMENT:
        childSummary = computeMetrics((IPackageFragment)child);
        break;
      case IJavaElement.COMPILATION_UNIT:
        childSummary = computeMetrics((ICompilationUnit)child);
        break;
      }
      if (childSummary != null) {
        mp.addChild(childSummary);
      }
    }
    return mp;
  }

  /**
   * Same shape as the root overload but with a PKG node; a child that is neither a package
   * fragment nor a compilation unit is skipped.
   */
  MetricSummary computeMetrics(IPackageFragment p)
    throws JavaModelException
  {
    MetricSummary mp = new MetricSummary(p);
    IJavaElement[] children = p.getChildren();
    for (int i = 0; i < children.length; i++)
    {
      MetricSummary childSummary = null;
      IJavaElement child = children[i];
      switch (child.getElementType())
      {
      case IJavaElement.PACKAGE_FRAGMENT:
        childSummary = computeMetrics((IPackageFragment)child);
        break;
      case IJavaElement.COMPILATION_UNIT:
        childSummary = computeMetrics((ICompilationUnit)child);
        break;
      }
      if (childSummary != null) {
        mp.addChild(childSummary);
      }
    }
    return mp;
  }

  /**
   * Leaf node; its constructor stores the unit's source-range length as the local count.
   */
  MetricSummary computeMetrics(ICompilationUnit c)
    throws JavaModelException
  {
    return new MetricSummary(c);
  }

}
