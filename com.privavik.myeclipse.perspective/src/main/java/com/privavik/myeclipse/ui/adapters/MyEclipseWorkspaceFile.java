/*
 * Supplies workbench icons for files. getBaseImage asks getDescriptor for a custom image and falls
 * back to the inherited WorkbenchFile image when it gets null. getDescriptor chooses by extension:
 * .tld files map straight to the TLD image, while .xml files go to processXMLFile. processXMLFile
 * reads the start of the file and lets each XML root-element describer registered for the path
 * decide whether it matches, then uses the matching content type id as the key into the image
 * registry. That registry is a static, lazily built table shared by all instances and filled from
 * the plugin bundle's icons/custom_decoration folder.
 */
package com.privavik.myeclipse.ui.adapters;

import com.privavik.myeclipse.perspective.PerspectivePlugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.internal.content.ContentType;
import org.eclipse.core.internal.content.ContentTypeHandler;
import org.eclipse.core.internal.content.ContentTypeManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.content.IContentDescriber;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.content.IContentTypeManager;
import org.eclipse.core.runtime.content.XMLRootElementContentDescriber;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.internal.ide.model.WorkbenchFile;
import org.osgi.framework.Bundle;

public class MyEclipseWorkspaceFile extends WorkbenchFile{

	private static final String NULL_IMAGE_KEY = "null_image";

	// file name based image decoraion
	public static final String TLD_CNTTYPE_ID = "org.eclipse.jst.jsp.core.tldsource";

	// content type based image decoration
	// built-in
	public static final String STRUTS_CONFIG_CNTTYPE_ID = "com.privavik.eclipse.struts.strutssource";
	public static final String JSF_CONFIG_CNTTYPE_ID = "com.privavik.eclipse.jsf.jsfsource";
	/**
	 * Hibernate ids come in pairs, and getImageRegistry maps both ids of a pair to the same icon,
	 * so a match by either describer gives that icon.
	 */
	public static final String HIBERNATE_CONFIG_CNTTYPE_ID1 = "org.hibernate.eclipse.mapper.content-type.cfg.xml"; 
	public static final String HIBERNATE_CONFIG_CNTTYPE_ID2 = "com.privavik.org.hibernate.eclipse.mapper.content-type.cfg.xml";
	public static final String HIBERNATE_MAPPING_CNTTYPE_ID1 = "com.privavik.org.hibernate.eclipse.mapper.content-type.hbm.xml";
	public static final String HIBERNATE_MAPPING_CNTTYPE_ID2 = "org.hibernate.eclipse.mapper.content-type.hbm.xml";
	public static final String HIBERNATE_REVENG_CNTTYPE_ID = "org.hibernate.eclipse.mapper.content-type.reveng.xml";
	
	/**
	 * Returns the standard display to be used. The method first checks, if the
	 * thread calling this method has an associated display. If so, this display
	 * is returned. Otherwise the method returns the default display.
	 */
	public static Display getStandardDisplay() {
		Display display = Display.getCurrent ();
		if (display == null) {
			display = Display.getDefault ();
		}
		return display;
	}

	/**
	 * Shared by all instances and built on the first call to getImageRegistry.
	 */
	private static ImageRegistry imageRegistry;
	private static ImageRegistry getImageRegistry() {
		if (imageRegistry == null) {
			// Tied to the display, so the images it creates are released when that display is
			// disposed.
			imageRegistry = new ImageRegistry(getStandardDisplay());
			URL platform_url = null;
			try {
				Bundle bundle = PerspectivePlugin.getDefault().getBundle();
				// Resolves the bundle root to a URL that the relative icon paths are appended to;
				// on IOException it stays null, and the relative URLs below then fail with
				// MalformedURLException.
				platform_url = FileLocator.resolve(bundle.getEntry("/"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			ImageDescriptor idesc = null;
			// One try covers every entry, so a MalformedURLException stops registration at that
			// point and later keys stay absent; an absent key gives null from getDescriptor, which
			// makes getBaseImage fall back to the default icon.
			try {
				idesc = ImageDescriptor.createFromURL(new URL(platform_url,
						"icons/custom_decoration/null.gif"));
				imageRegistry.put(NULL_IMAGE_KEY, idesc);
				//tld decorator
				idesc = ImageDescriptor.createFromURL(new URL(platform_url,
						"icons/custom_decoration/tld_file.gif"));
				imageRegistry.put(TLD_CNTTYPE_ID, idesc);
				
				//Struts decorator
				idesc = ImageDescriptor.createFromURL(new URL(platform_url,
						"icons/custom_decoration/struts.gif"));
				imageRegistry.put(STRUTS_CONFIG_CNTTYPE_ID, idesc);
				
				//JSF decorator
				idesc = ImageDescriptor.createFromURL(new URL(platform_url,
						"icons/custom_decoration/jsf.gif"));
				imageRegistry.put(JSF_CONFIG_CNTTYPE_ID, idesc);
	
				// hibernate configuration decorator
				idesc = ImageDescriptor.createFromURL(new URL(platform_url,
						"icons/custom_decoration/hibernate_small_icon.gif"));
				// ** external **
				imageRegistry.put(HIBERNATE_CONFIG_CNTTYPE_ID1, idesc);
				// ** internal **
				imageRegistry.put(HIBERNATE_CONFIG_CNTTYPE_ID2, idesc);
				
				// hibernate mapping  decorator
				idesc = ImageDescriptor.createFromURL(new URL(platform_url,
						"icons/custom_decoration/bean_rdbmapping_obj.gif"));
				// ** internal **
				imageRegistry.put(HIBERNATE_MAPPING_CNTTYPE_ID1, idesc);
				// ** external **
				imageRegistry.put(HIBERNATE_MAPPING_CNTTYPE_ID2, idesc);
			}
			catch (MalformedURLException ex) {
			}
		}
		return imageRegistry;
	}

	/**
	 * A null from getDescriptor means no custom icon applies, e.g. readme.txt, or an XML file
	 * whose root element matches no registered describer, and super then supplies the normal file
	 * icon.
	 */
	protected ImageDescriptor getBaseImage(IResource resource) {
		ImageDescriptor idescFinal = null;
		ImageDescriptor idesc = getDescriptor(resource);
		if (idesc != null) {
			idescFinal = idesc;
		}
		else {
			idescFinal = super.getBaseImage(resource);
		}
		return idescFinal;
	}
	
	private ImageDescriptor getDescriptor(Object adaptableObject)
	{
		ImageDescriptor idesc = null;
		// Only files get custom icons; folders and projects get null and keep the default.
		if(adaptableObject instanceof IFile)
		{
			IFile file = (IFile)adaptableObject;
			// The extension comes without the dot, e.g. web.xml gives xml, and the
			// case-insensitive checks also accept WEB.XML; a name with no extension gives null,
			// which both checks reject.
			String fileExtension = file.getFileExtension();
				if ("xml".equalsIgnoreCase(fileExtension))
				{
					return processXMLFile(file);
				}
				else if ("tld".equalsIgnoreCase(fileExtension))
				{
					idesc = getImageRegistry().getDescriptor(TLD_CNTTYPE_ID);
				}
		}
		return idesc;
	}

	private ImageDescriptor processXMLFile(IFile file) {
		String fullPath = file.getFullPath().toPortableString();
		IContentTypeManager contentTypeManager = ContentTypeManager.getInstance();
		// Candidates are found by path name alone; the file's contents are read only when a
		// candidate has a root-element describer.
		IContentType[] ctypeArr = contentTypeManager.findContentTypesFor(fullPath);
		if (ctypeArr == null || ctypeArr.length == 0) return null;
			
		try {
			String content = null;
			for (int i=0; i<ctypeArr.length; i++) {
				// The cast to the internal ContentTypeHandler and getTarget reach the underlying
				// ContentType so its describer can be called directly; an element of another class
				// throws ClassCastException, which the catch below turns into null.
				ContentTypeHandler cth = (ContentTypeHandler)ctypeArr[i];
				ContentType ctype = cth.getTarget();
				IContentDescriber cd = ctype.getDescriber();
				if (cd instanceof XMLRootElementContentDescriber) {
					// The prefix is read at most once per call and reused, since every
					// root-element describer inspects the same text.
					if (content == null) {
						content = computeFileContentPrefix(file);
						if (content == null || content.length()==0) {
							// bail out
							return null;
						}
					}
					// Each candidate gets a fresh reader because describe consumes the one it is
					// given.
					StringReader input = new StringReader(content);
					XMLRootElementContentDescriber xmlRootElem = (XMLRootElementContentDescriber)cd;
					// A null description asks only for a verdict; the first candidate reported
					// VALID decides, in the order the content type manager returned them.
					if (xmlRootElem.describe(input, null) == IContentDescriber.VALID) {
						String id = ctype.getId();
						// Returns null when that id has no registered image, without trying later
						// candidates.
						return getImageRegistry().getDescriptor(id);
					}
				}
			}
		}
		catch(Exception ex) {
			// Any failure, describer I/O included, is printed and treated as no match.
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads at most 1024 characters with a single read call in the platform default charset; the
	 * describers see only this prefix, so a root element beyond it goes unseen.
	 */
	private String computeFileContentPrefix(IFile myFile) {
		String contentPrefix=null;
    	InputStream cfis = null;
    	InputStreamReader isr = null;
		try {
			cfis = myFile.getContents();
			isr = new InputStreamReader(cfis);
			char cbuf[] = new char[1024];
			// For an empty file read returns -1, copyValueOf then throws, and the catch leaves the
			// result null.
			int rsz = isr.read(cbuf);
			contentPrefix = String.copyValueOf(cbuf, 0, rsz);
		} catch (Exception cfe) {
    		// just skip this one
		}finally{
			if(cfis != null)
			{
				try {
					cfis.close();
				} catch (IOException e) {
				}
			}
		}
    	// null on any failure; processXMLFile treats null and empty alike as no match.
    	return contentPrefix;
	}
}
