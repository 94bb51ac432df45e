/*
 * Stand-in: the web tools' Validate action. It checks each .xml file in or under the selected
 * resources that the validation helper does not report as excluded: the JDK's XML parser reads it,
 * and the file's validation markers are replaced by one problem marker per error.
 */
package org.eclipse.wst.validation.internal.ui;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.wst.sse.ui.internal.reconcile.validator.ValidationHelper;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class ValidationMenuAction implements IActionDelegate {
	/** The problem marker type of validation results, declared in the stand-ins' plugin.xml. */
	public static final String MARKER_TYPE = "org.eclipse.wst.validation.problemmarker"; //$NON-NLS-1$
	private IStructuredSelection selection = StructuredSelection.EMPTY;

	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection instanceof IStructuredSelection ? (IStructuredSelection) selection
				: StructuredSelection.EMPTY;
	}

	public void run(IAction action) {
		for (Object element : selection.toList()) {
			IResource resource = Adapters.adapt(element, IResource.class);
			try {
				if (resource != null) {
					resource.accept(r -> {
						if (r.getType() == IResource.FILE && "xml".equalsIgnoreCase(r.getFileExtension()) //$NON-NLS-1$
								&& !ValidationHelper.getInstance().isChecked(r)) {
							validate((IFile) r);
						}
						return true;
					});
				}
			} catch (CoreException e) {
				Platform.getLog(getClass()).log(e.getStatus());
			}
		}
	}

	private static void validate(IFile file) throws CoreException {
		file.deleteMarkers(MARKER_TYPE, true, IResource.DEPTH_ZERO);
		try (InputStream in = file.getContents(true)) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			SAXParser parser = factory.newSAXParser();
			parser.parse(in, new DefaultHandler() {
				public void error(SAXParseException e) throws SAXException {
					mark(file, e.getMessage(), e.getLineNumber());
				}

				public void fatalError(SAXParseException e) throws SAXException {
					mark(file, e.getMessage(), e.getLineNumber());
					throw e;
				}
			});
		} catch (SAXParseException e) {
			// already marked by the handler
		} catch (Exception e) {
			mark(file, e.getMessage(), 1);
		}
	}

	private static void mark(IFile file, String message, int line) {
		try {
			IMarker marker = file.createMarker(MARKER_TYPE);
			marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
			marker.setAttribute(IMarker.MESSAGE, message);
			marker.setAttribute(IMarker.LINE_NUMBER, Math.max(line, 1));
		} catch (CoreException e) {
			Platform.getLog(ValidationMenuAction.class).log(e.getStatus());
		}
	}
}
