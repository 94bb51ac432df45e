/*
 * Stand-in: Spring's beans decorator. A Spring project and the resources in one get a text
 * suffix naming Spring.
 */
package org.springframework.ide.eclipse.beans.ui;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.ide.ResourceUtil;
import org.springframework.ide.eclipse.core.SpringCoreUtils;

public class BeansUILabelDecorator extends LabelProvider implements ILightweightLabelDecorator {
	public static final String SUFFIX = " [Spring]"; //$NON-NLS-1$

	public void decorate(Object element, IDecoration decoration) {
		IResource resource = ResourceUtil.getResource(element);
		if (resource != null && SpringCoreUtils.isSpringProject(resource.getProject())) {
			decoration.addSuffix(SUFFIX);
		}
	}
}
