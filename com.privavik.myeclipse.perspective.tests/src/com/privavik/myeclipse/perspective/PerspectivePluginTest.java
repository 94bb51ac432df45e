/*
 * Checks that the plugin bundle is active and that each public constant of PerspectiveConstants
 * whose value starts with "icons/" resolves to an image through the plugin.
 */
package com.privavik.myeclipse.perspective;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;

import org.junit.Test;
import org.osgi.framework.Bundle;

public class PerspectivePluginTest {

	@Test
	public void activationFillsTheImageRegistry() throws Exception {
		PerspectivePlugin plugin = PerspectivePlugin.getDefault();
		assertNotNull(plugin);
		assertEquals(Bundle.ACTIVE, plugin.getBundle().getState());
		for (Field field : PerspectiveConstants.class.getFields()) {
			// Passing null reads the field as static, and the cast expects every public constant
			// to hold a String.
			String value = (String) field.get(null);
			if (value.startsWith("icons/")) {
				assertNotNull(value, plugin.getImage(value));
			}
		}
	}
}
