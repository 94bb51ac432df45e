/*
 * Runs the garbage-collection menu action through its generated command id and inspects the modal
 * dialog it opens: the dialog's title, and text that shows "Before" and "After", each followed by
 * at least four numbers.
 */
package com.privavik.myeclipse.ui.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Test;

import com.privavik.myeclipse.perspective.Fixture;
import com.privavik.myeclipse.perspective.Messages;

public class RunGarbageCollectionTest {

	@Test
	public void menuActionShowsMemoryBeforeAndAfter() {
		IHandlerService handlers = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getService(IHandlerService.class);
		Fixture.withDialog(() -> {
			try {
				handlers.executeCommand("AUTOGEN:::com.privavik.myeclipse.perspective.actionSet/"
						+ "com.privavik.myeclipse.perspective.runGarbageCollection", null);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}, shell -> {
			assertEquals(Messages.RunGarbageCollectionActionDelegate_dialog_title, shell.getText());
			String text = Fixture.texts(shell);
			// Each group matches a digit run with separators, such as "1,024", and then anything
			// up to the next group; four such groups must follow each heading.
			assertTrue(text, text.matches("(?s).*Before.*(\\d[\\d,.]*.*){4}After.*(\\d[\\d,.]*.*){4}"));
		});
	}
}
