package com.privavik.myeclipse.perspective;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/** Shared test fixture: projects and files, waiting, and dialogs opened by the code under test. */
public class Fixture {

	/** A new open project with these natures, replacing one of that name. */
	public static IProject project(String name, String... natures) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists()) {
			project.delete(true, true, null);
		}
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(natures);
		project.setDescription(description, null);
		return project;
	}

	/** Creates the file, and its folders, with that content. */
	public static IFile file(IProject project, String path, String content) throws CoreException {
		IFile file = project.getFile(path);
		for (IResource parent = file.getParent(); parent instanceof IFolder && !parent.exists(); parent = file.getParent()) {
			IFolder folder = (IFolder) parent;
			while (!folder.getParent().exists()) {
				folder = (IFolder) folder.getParent();
			}
			folder.create(true, true, null);
		}
		file.create(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true, null);
		return file;
	}

	/** Runs the UI event loop until the condition holds, for at most 20 seconds. */
	public static void waitUntil(BooleanSupplier condition) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
	}

	/**
	 * Runs the action, which opens a modal dialog; the dialog is handed to the check once open,
	 * then closed.
	 */
	public static void withDialog(Runnable action, Consumer<Shell> check) {
		Display display = Display.getCurrent();
		Shell main = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		boolean[] seen = { false };
		Runnable poll = new Runnable() {
			public void run() {
				Shell shell = display.getActiveShell();
				if (shell != null && shell != main && shell.isVisible()) {
					seen[0] = true;
					try {
						check.accept(shell);
					} finally {
						shell.close();
					}
				} else {
					display.timerExec(50, this);
				}
			}
		};
		display.timerExec(50, poll);
		action.run();
		waitUntil(() -> seen[0]);
	}

	/** The settings node that the validation and statistics settings live under. */
	public static IEclipsePreferences settings(IProject project) {
		return new ProjectScope(project).getNode("com.privavik.eclipse.core");
	}

	/** A comma-separated settings value as a set. */
	public static Set<String> list(IProject project, String key) {
		return new HashSet<String>(Arrays.asList(settings(project).get(key, "").split(",")));
	}

	/** Clicks the button with that text under the control, toggling it first if it is a check box. */
	public static void click(Control root, String text) {
		Button button = (Button) find(root, control -> control instanceof Button && text.equals(((Button) control).getText()));
		assertTrue(text, button != null);
		click(button);
	}

	public static void click(Button button) {
		if ((button.getStyle() & SWT.CHECK) != 0) {
			button.setSelection(!button.getSelection());
		}
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** The first control of that class under the root. */
	public static Control find(Control root, Class<?> type) {
		return find(root, control -> type.isInstance(control));
	}

	public static Control find(Control control, Predicate<Control> test) {
		if (test.test(control)) {
			return control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Control found = find(child, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The value of a private field of the object, or a static one of the class given. */
	public static Object field(Object object, String name) throws Exception {
		Class<?> type = object instanceof Class ? (Class<?>) object : object.getClass();
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	/** Opens the properties dialog of the project on that page, without blocking. */
	public static PreferenceDialog properties(IProject project, String pageId) {
		PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), project, pageId, null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/** Waits until no job of that class is left, then runs what the jobs sent to the UI thread. */
	public static void waitForJobs(Class<?> type) {
		waitUntil(() -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(type::isInstance));
		while (Display.getCurrent().readAndDispatch()) {
			// drain
		}
	}

	/** The text of every label, link and button under the control, one per line. */
	public static String texts(Control control) {
		StringBuilder sb = new StringBuilder();
		if (control instanceof Label) {
			sb.append(((Label) control).getText()).append('\n');
		} else if (control instanceof Link) {
			sb.append(((Link) control).getText()).append('\n');
		} else if (control instanceof Button) {
			sb.append(((Button) control).getText()).append('\n');
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				sb.append(texts(child));
			}
		}
		return sb.toString();
	}
}
