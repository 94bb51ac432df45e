/*
 * Checks the custom file icons supplied by two routes, the adapter MyEclipseWorkspaceFile and
 * MyEclipseUniversalDecorator, and also the suffix added by the Spring decorator. Icon checks
 * compare against the static "imageRegistry" field of the class under test, so the expected icon
 * is the one registered under the file's content-type id. Files with no match must keep the
 * platform's default file icon. Suffixes are captured through a proxy IDecoration that records
 * only addSuffix calls.
 */
package com.privavik.myeclipse.ui.decoration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ide.model.WorkbenchFile;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.junit.Test;

import com.privavik.myeclipse.perspective.Fixture;
import com.privavik.myeclipse.ui.adapters.MyEclipseWorkspaceFile;

public class IconsTest {
	/**
	 * Nature ids given to the test projects; the Spring decoration depends on which of them a
	 * project has.
	 */
	private static final String SPRING = "org.springframework.ide.eclipse.core.springnature";
	private static final String WEB = "com.privavik.eclipse.j2eedt.core.webnature";
	/**
	 * The shared file image handed to decorateImage; getting this same instance back means no icon
	 * was applied.
	 */
	private final Image base = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FILE);

	private static ImageDescriptor adapted(IFile file) {
		// Goes through Adapters.adapt, so the test uses whichever IWorkbenchAdapter the running
		// workbench picks for files.
		return Adapters.adapt(file, IWorkbenchAdapter.class).getImageDescriptor(file);
	}

	private Image decorated(IFile file) {
		// The decorator is looked up by its extension id; the cast expects a full ILabelDecorator.
		ILabelDecorator decorator = (ILabelDecorator) PlatformUI.getWorkbench().getDecoratorManager()
				.getBaseLabelProvider("com.privavik.myeclipse.perspective.decorator");
		return decorator.decorateImage(base, file);
	}

	/** The adapter gives the file the icon registered under that id. */
	private static void assertAdapted(String id, IFile file) throws Exception {
		ImageDescriptor actual = adapted(file);
		// Descriptors are compared with equals, while decorated images are compared with
		// assertSame, because the registry hands out one shared Image per key.
		assertEquals(((ImageRegistry) Fixture.field(MyEclipseWorkspaceFile.class, "imageRegistry")).getDescriptor(id), actual);
	}

	/** The decorator gives the file the icon registered under that id. */
	private void assertDecorated(String id, IFile file) throws Exception {
		Image actual = decorated(file);
		assertSame(((ImageRegistry) Fixture.field(MyEclipseUniversalDecorator.class, "imageRegistry")).get(id), actual);
	}

	private static String suffix(Object element) {
		StringBuilder suffix = new StringBuilder();
		ILightweightLabelDecorator decorator = (ILightweightLabelDecorator) PlatformUI.getWorkbench().getDecoratorManager()
				.getBaseLabelProvider("com.privavik.myeclipse.perspective.springDecorator");
		decorator.decorate(element, (IDecoration) Proxy.newProxyInstance(IconsTest.class.getClassLoader(),
				new Class<?>[] { IDecoration.class }, (proxy, method, args) -> {
					if (method.getName().equals("addSuffix")) {
						suffix.append(args[0]);
					}
					return null;
				}));
		return suffix.toString();
	}

	@Test
	public void adapterGivesCustomIcons() throws Exception {
		IProject project = Fixture.project("adapterIcons");
		IFile tld = Fixture.file(project, "tags.tld", "<taglib/>");
		IFile struts = Fixture.file(project, "struts.xml", "<?xml version=\"1.0\"?>\n<struts-config/>");
		IFile text = Fixture.file(project, "notes.txt", "notes");
		assertAdapted(MyEclipseWorkspaceFile.TLD_CNTTYPE_ID, tld);
		assertAdapted(MyEclipseWorkspaceFile.STRUTS_CONFIG_CNTTYPE_ID, struts);
		// A plain text file must get the same descriptor as the platform's WorkbenchFile gives it.
		assertEquals(new WorkbenchFile().getImageDescriptor(text), adapted(text));
	}

	@Test
	public void decoratorGivesCustomIconsAndKeepsThem() throws Exception {
		IProject project = Fixture.project("decoratorIcons");
		IFile tld = Fixture.file(project, "tags.tld", "<taglib/>");
		IFile mapping = Fixture.file(project, "a.hbm.xml", "<?xml version=\"1.0\"?>\n<hibernate-mapping/>");
		IFile text = Fixture.file(project, "notes.txt", "notes");
		assertDecorated(MyEclipseUniversalDecorator.TLD_CNTTYPE_ID, tld);
		assertDecorated(MyEclipseUniversalDecorator.HIBERNATE_MAPPING_CNTTYPE_ID2, mapping);
		// The text file gets no custom icon, so the base image passes through unchanged.
		assertSame(base, decorated(text));
		// The content is replaced with a different root element; the decorator still gives the
		// mapping icon, so the icon chosen first is kept and not worked out again from the new
		// content.
		mapping.setContents(new ByteArrayInputStream("<other/>".getBytes()), true, false, null);
		assertDecorated(MyEclipseUniversalDecorator.HIBERNATE_MAPPING_CNTTYPE_ID2, mapping);
	}

	@Test
	public void iconRules() throws Exception {
		IProject project = Fixture.project("iconRules");
		// An upper-case extension must still get the TLD icon from both the decorator and the
		// adapter.
		IFile upper = Fixture.file(project, "TAGS.TLD", "<taglib/>");
		IFile other = Fixture.file(project, "other.xml", "<?xml version=\"1.0\"?>\n<beans/>");
		// A root element with no registered icon and an empty file must both fall back to the
		// default icon.
		IFile empty = Fixture.file(project, "empty.xml", "");
		assertDecorated(MyEclipseUniversalDecorator.TLD_CNTTYPE_ID, upper);
		assertAdapted(MyEclipseWorkspaceFile.TLD_CNTTYPE_ID, upper);
		for (IFile file : new IFile[] { other, empty }) {
			assertSame(base, decorated(file));
			assertEquals(new WorkbenchFile().getImageDescriptor(file), adapted(file));
		}
	}

	@Test
	public void springDecoration() throws Exception {
		IProject spring = Fixture.project("spring", JavaCore.NATURE_ID, SPRING);
		IProject both = Fixture.project("springWeb", WEB, SPRING);
		IProject plain = Fixture.project("plain");
		String name = " [Spring]";
		assertEquals(name, suffix(spring));
		assertEquals(name, suffix(JavaCore.create(spring)));
		assertEquals(name, suffix(Fixture.file(spring, "beans.xml", "<beans/>")));
		// A project with both the web and Spring natures gets no suffix, while a Java project with
		// Spring does.
		assertEquals("", suffix(both));
		// A file in a project without the Spring nature gets no suffix.
		assertEquals("", suffix(Fixture.file(plain, "beans.xml", "<beans/>")));
	}
}
