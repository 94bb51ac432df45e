/*
 * Drives the exclude-from-validation pop-up action and the manage-validation action directly, with
 * no menu involved. A toggle updates two comma-separated project settings: "validator.Checked"
 * holds excluded paths, and "validator.Unchecked" holds exceptions inside them. Problem markers
 * vanish or return as the exclusion changes. Manage-validation must open a property dialog holding
 * just the two validation pages.
 */
package com.privavik.myeclipse.ui.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Tree;
import org.junit.Test;

import com.privavik.myeclipse.perspective.Fixture;

public class ValidationActionsTest {

	/** Toggles the selection as the pop-up menu does; answers the check state it showed. */
	private static boolean toggle(IResource... selection) {
		// selectionChanged sets the enabled and checked state from the selection, as the menu does
		// before it shows the item.
		ExcludeFromValidationActionDelegate delegate = new ExcludeFromValidationActionDelegate();
		// The anonymous subclass is required because Action is abstract; the check-box style lets
		// the delegate's checked state be read back.
		IAction action = new Action("", IAction.AS_CHECK_BOX) { };
		delegate.selectionChanged(action, new StructuredSelection(selection));
		assertTrue(action.isEnabled());
		boolean shown = action.isChecked();
		// The returned state is captured before run acts on it, so true means the selection was
		// already excluded.
		delegate.run(action);
		return shown;
	}

	private static int markers(IFile file) throws Exception {
		return file.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO).length;
	}

	private static void assertLists(IProject project, String checked, String unchecked) {
		// Splitting "" yields one empty string, and Fixture.list splits the same way, so "" on
		// both sides stands for an empty list.
		assertEquals(new HashSet<String>(Arrays.asList(checked.split(","))), Fixture.list(project, "validator.Checked"));
		assertEquals(new HashSet<String>(Arrays.asList(unchecked.split(","))), Fixture.list(project, "validator.Unchecked"));
	}

	@Test
	public void excludeThenIncludeAgain() throws Exception {
		IProject project = Fixture.project("exclude");
		// The unclosed "<a>" gives the file one problem marker whenever it is validated, so the
		// marker count shows whether validation ran.
		IFile bad = Fixture.file(project, "src/bad.xml", "<a>");
		// The first toggle shows src unchecked, excludes it, stores "src" and removes the marker.
		assertFalse(toggle(bad.getParent()));
		assertLists(project, "src", "");
		assertEquals(0, markers(bad));
		// The second toggle shows src checked, includes it again, empties both lists and
		// revalidates, so the marker returns.
		assertTrue(toggle(bad.getParent()));
		assertLists(project, "", "");
		assertEquals(1, markers(bad));
		assertFalse(toggle(bad.getParent()));
		assertEquals(0, markers(bad));
	}

	@Test
	public void listRules() throws Exception {
		IProject project = Fixture.project("exclusionRules");
		IFile a = Fixture.file(project, "src/a.xml", "<a/>");
		IFile b = Fixture.file(project, "src/b.xml", "<b/>");
		toggle(b);
		// Excluding src absorbs the earlier entry for b, which lies inside it, leaving only "src".
		toggle(a.getParent());
		assertLists(project, "src", "");
		// Toggling a file inside an excluded folder records it as an exception in Unchecked, while
		// src stays in Checked.
		toggle(a);
		assertLists(project, "src", "src/a.xml");
		// Excluding the project itself is stored as "/" and replaces every nested entry in both
		// lists.
		toggle(project);
		assertLists(project, "/", "");
		assertTrue(toggle(project));
		assertLists(project, "", "");
	}

	@Test
	public void manageValidationOpensTheTwoValidationPages() throws Exception {
		IProject project = Fixture.project("manage");
		ManageValidationActionDelegate delegate = new ManageValidationActionDelegate();
		IAction action = new Action() { };
		delegate.selectionChanged(action, new StructuredSelection(project));
		Fixture.withDialog(() -> delegate.run(action), shell -> {
			PreferenceDialog dialog = (PreferenceDialog) shell.getData();
			Tree tree = (Tree) Fixture.find(shell, Tree.class);
			assertArrayEquals(new Object[] { "com.privavik.ValidationPropertiesPage", "myeclipse.validationOverride" },
					Arrays.stream(tree.getItems()).map(item -> ((IPreferenceNode) item.getData()).getId()).sorted().toArray());
			// The dialog opens on the platform's validation page rather than on the override page.
			assertEquals("org.eclipse.wst.validation.internal.ui.ValidationPropertiesPage",
					dialog.getSelectedPage().getClass().getName());
		});
	}
}
