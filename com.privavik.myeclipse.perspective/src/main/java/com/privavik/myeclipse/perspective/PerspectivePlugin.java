/*
 * Acts as the plugin's activator and early-startup hook, with a static field holding the instance
 * the platform creates so getDefault can reach it. When the bundle starts, decorator caches are
 * cleared and a decorator refresh is queued on the UI thread. Later, earlyStartup runs an install
 * check that can schedule a relaunch with -clean, then disables some capability activities
 * depending on the operating system and adjusts standard/pro feature exposure. The image registry
 * is filled with the icons named in PerspectiveConstants, keyed by their bundle-relative paths.
 */
package com.privavik.myeclipse.perspective;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.core.LicenseUtil;
import com.privavik.eclipse.core.MyEclipse;
import com.privavik.eclipse.core.util.PlatformUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IMutableActivityManager;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.decorators.DecoratorManager;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class PerspectivePlugin extends PrivavikPlugin implements IStartup {

    /**
     * Set by the constructor when the platform activates the bundle; getDefault returns null
     * before that.
     */
    private static PerspectivePlugin plugin;

    public PerspectivePlugin() {
        plugin = this;
    }

    public static PerspectivePlugin getDefault() {
        return plugin;
    }

    public static IWorkspace getWorkspace() {
        return ResourcesPlugin.getWorkspace();
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Caches are cleared at once, but the enablement refresh is posted with asyncExec so that
        // it runs on the display thread rather than inside start itself.
        final DecoratorManager dm = WorkbenchPlugin.getDefault().getDecoratorManager();
        dm.clearCaches();
        Display display = Display.getDefault();
        display.asyncExec(new Runnable() {
            public void run() {
                dm.updateForEnablementChange();
            }
        });
    }

    // trigger install check
    public void earlyStartup() {
        // The install check runs before anything else. Even when it schedules a relaunch, the
        // activity changes below still run in this session.
        checkMEInstall();
        try {
            startup();
            // outside windows the desktop and screen capture capabilities are disabled
            if (!PlatformUtil.isWindowsPlatform()) {
                // Each block works on a copy of the enabled activity ids: it reads them from a
                // working copy, drops the listed ids and sets the result back. For example, on
                // macOS this block and the next both run and remove all four ids; on Linux only
                // this block runs; on Windows neither does.
                String ids[] = { "com.privavik.eclipse.capability.standard.desktop",
                        "com.privavik.eclipse.capability.pro.screencapture" };
                HashSet<String> disabled = new HashSet<String>(Arrays.asList(ids));
                IWorkbenchActivitySupport support = PlatformUtil.getWorkbench().getActivitySupport();
                IMutableActivityManager activityManager = support.createWorkingCopy();
                @SuppressWarnings("unchecked")
                Set<String> enabledActivityIds = new HashSet<String>(activityManager.getEnabledActivityIds());
                enabledActivityIds.removeAll(disabled);
                // The new ids are set through the workbench's live activity support, not through
                // the working copy, so the removal takes effect in the running workbench.
                PlatformUtil.getWorkbench().getActivitySupport().setEnabledActivityIds(enabledActivityIds);
            }
            // outside windows and linux JS debugging and web 2.0 are disabled
            if (!PlatformUtil.isWindowsPlatform() && !PlatformUtil.isLinuxPlatform()) {
                String ids[] = { "com.privavik.eclipse.capability.pro.jsdebugging",
                        "com.privavik.eclipse.capability.standard.web20" };
                HashSet<String> disabled = new HashSet<String>(Arrays.asList(ids));
                IWorkbenchActivitySupport support = PlatformUtil.getWorkbench().getActivitySupport();
                IMutableActivityManager activityManager = support.createWorkingCopy();
                @SuppressWarnings("unchecked")
                Set<String> enabledActivityIds = new HashSet<String>(activityManager.getEnabledActivityIds());
                enabledActivityIds.removeAll(disabled);
                PlatformUtil.getWorkbench().getActivitySupport().setEnabledActivityIds(enabledActivityIds);
            }
            // A CoreException from any earlier step in the try block skips the rest of it,
            // including this call, and is only printed.
            LicenseUtil.adjustStdProFeatureExposure();
        } catch (CoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * If the bundle root cannot be resolved, location stays null. A new URL built on a null base
     * with a relative path then throws MalformedURLException, which is swallowed, so no icon is
     * registered. Because all eleven calls share one try, an exception on any call also skips the
     * calls after it.
     */
    protected void initializeImageRegistry(ImageRegistry reg) {
        URL location = null;
        try {
            Bundle bundle = getDefault().getBundle();
            URL url = bundle.getEntry("/");
            location = FileLocator.resolve(url);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        try {
            addImageToRegistry(reg, location, PerspectiveConstants.WEB_IMAGE);
            addImageToRegistry(reg, location, PerspectiveConstants.EAR_IMAGE);
            addImageToRegistry(reg, location, PerspectiveConstants.EJB_IMAGE);
            addImageToRegistry(reg, location, PerspectiveConstants.STRUTS_IMAGE);
            addImageToRegistry(reg, location, PerspectiveConstants.JSF_IMAGE);
            addImageToRegistry(reg, location, PerspectiveConstants.HIBERNATE_IMAGE);
            addImageToRegistry(reg, location, PerspectiveConstants.SPRING_IMAGE);
            addImageToRegistry(reg, location, PerspectiveConstants.TAPESTRY_IMAGE);
            addImageToRegistry(reg, location, PerspectiveConstants.WEBSERVICE_IMAGE);
            addImageToRegistry(reg, location, PerspectiveConstants.JPA_IMAGE);
            addImageToRegistry(reg, location, PerspectiveConstants.LOC_IMAGE);
        } catch (MalformedURLException e) {
            // ignore
        }
    }

    private static void addImageToRegistry(ImageRegistry reg, URL baseURL, String file) throws MalformedURLException {
        // Resolves the relative file against the bundle root, then stores the descriptor under the
        // relative path rather than under the full URL.
        URL url = new URL(baseURL, file);
        ImageDescriptor descr = ImageDescriptor.createFromURL(url);
        reg.put(file, descr);
    }

    private void checkMEInstall() {
        // eclipse.commands holds the launcher's arguments one per line, which is why the search
        // below looks for tokens between newlines.
        String commands = System.getProperty("eclipse.commands");
        // A launch with -clean marks the check done and stops here. The relaunch below adds
        // -clean, so the restarted session ends at this point instead of restarting again.
        if (commands.indexOf("-clean") != -1) {
            MyEclipse.setInstallCheckCompleted();
            return;
        }
        Bundle swtBundle = Platform.getBundle("org.eclipse.swt");
        Bundle[] frags = Platform.getFragments(swtBundle);
        boolean install_correct = true;
        // Scans the fragments attached to the SWT bundle. Finding the named fragment ends the
        // check with no restart, so only its absence leads on to the relaunch steps.
        for (int i = 0; frags != null && i < frags.length; i++) {
            if ("com.privavik.javascript.debug.mozilla".equals(frags[i].getSymbolicName())) {
                install_correct = false;
                break;
            }
        }
        if (!install_correct) {
            MyEclipse.setInstallCheckCompleted();
            return;
        }
        // we need to restart now
        int i = commands.indexOf("\n-vm\n");
        // Without a -vm line there is no place to insert -clean, so the check is marked done and
        // no relaunch is set up.
        if (i == -1) {
            MyEclipse.setInstallCheckCompleted();
            return;
        }
        // EXIT_RELAUNCH tells the launcher to start again with the command line in
        // eclipse.exitdata instead of exiting.
        System.setProperty("eclipse.exitcode", IApplication.EXIT_RELAUNCH.toString());
        // Inserts -clean just before the -vm entry: argument lines -os, win32, -vm, java become
        // -os, win32, -clean, -vm, java.
        commands = commands.substring(0, i) + "\n-clean" + commands.substring(i);
        String vmargs = System.getProperty("eclipse.vmargs");
        // The exit data holds one item per line: the VM path, the VM arguments, the adjusted
        // commands, then -vmargs followed by the VM arguments again.
        String exitdata = System.getProperty("eclipse.vm") + "\n" + vmargs + "\n" + commands + "\n-vmargs\n" + vmargs;
        System.setProperty("eclipse.exitdata", exitdata);
        final IWorkbench workbench = PlatformUI.getWorkbench();
        // The dialog and the restart are posted to the UI thread. setInstallCheckCompleted is not
        // called on this path.
        workbench.getDisplay().asyncExec(new Runnable() {
            public void run() {
                // Uses the shell of the first workbench window as the dialog's parent, so at least
                // one window must be open when this runs.
                Shell mainShell = workbench.getWorkbenchWindows()[0].getShell();
                MessageBox mb = new MessageBox(mainShell, SWT.APPLICATION_MODAL | SWT.OK | SWT.ICON_WORKING);
                mb.setText(Messages.PerspectivePlugin_dialog_restart_title);
                mb.setMessage(Messages.PerspectivePlugin_dialog_restart_message);
                mb.open();
                // The restart uses the exit code and exit data set above.
                PlatformUI.getWorkbench().restart();
            }
        });
    }
}
