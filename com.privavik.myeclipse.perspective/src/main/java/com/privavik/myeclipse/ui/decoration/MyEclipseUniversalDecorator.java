/*
 * Decorates file icons in workbench viewers and delegates lightweight decoration to a Spring bean
 * decorator. Through ILabelDecorator, decorateImage replaces the icon of .tld files, and of .xml
 * files whose root element matches a registered content type, with an image from a lazily built
 * static registry. It records the result per file path in a static table, so each file is examined
 * once. A file with no match is stored as a placeholder null image, so it can be told apart from a
 * file not yet seen. Through ILightweightLabelDecorator, decorate passes projects, files and other
 * elements to one shared BeansUILabelDecorator, gated by Spring and J2EE project checks. Text is
 * never changed and no listeners are kept.
 */
package com.privavik.myeclipse.ui.decoration;

import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;
import com.privavik.myeclipse.perspective.PerspectivePlugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import org.eclipse.core.internal.content.ContentType;
import org.eclipse.core.internal.content.ContentTypeHandler;
import org.eclipse.core.internal.content.ContentTypeManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.content.IContentDescriber;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.content.IContentTypeManager;
import org.eclipse.core.runtime.content.XMLRootElementContentDescriber;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;
import org.springframework.ide.eclipse.beans.ui.BeansUILabelDecorator;
import org.springframework.ide.eclipse.core.SpringCoreUtils;

public class MyEclipseUniversalDecorator 
implements ILabelDecorator, ILightweightLabelDecorator{
	
	private static final String NULL_IMAGE_KEY = "null_image";

	// file name based image decoraion
	public static final String TLD_CNTTYPE_ID = "org.eclipse.jst.jsp.core.tldsource";

	// content type based image decoration
	// built-in
	public static final String STRUTS_CONFIG_CNTTYPE_ID = "com.privavik.eclipse.struts.strutssource";
	public static final String JSF_CONFIG_CNTTYPE_ID = "com.privavik.eclipse.jsf.jsfsource";
	public static final String HIBERNATE_CONFIG_CNTTYPE_ID1 = "org.hibernate.eclipse.mapper.content-type.cfg.xml"; 
	public static final String HIBERNATE_CONFIG_CNTTYPE_ID2 = "com.privavik.org.hibernate.eclipse.mapper.content-type.cfg.xml";
	public static final String HIBERNATE_MAPPING_CNTTYPE_ID1 = "com.privavik.org.hibernate.eclipse.mapper.content-type.hbm.xml";
	public static final String HIBERNATE_MAPPING_CNTTYPE_ID2 = "org.hibernate.eclipse.mapper.content-type.hbm.xml";
	public static final String HIBERNATE_REVENG_CNTTYPE_ID = "org.hibernate.eclipse.mapper.content-type.reveng.xml";
	
	// spring bean config file
	public static final String SPRING_BEAN_CNTTYPE_ID = "com.privavik.org.springframework.ide.eclipse.beans.ui.editor.beansConfig";

	/**
	 * One instance serves every decorator object; it is created on first use.
	 */
	private static BeansUILabelDecorator springBeanDecorator;
	private static BeansUILabelDecorator getSpringBeanDecorator()
	{
		if(springBeanDecorator == null)
		{
			springBeanDecorator = new BeansUILabelDecorator(); 
		}
		return springBeanDecorator;
	}

	private static ImageRegistry imageRegistry;
	private static ImageRegistry getImageRegistry() {
		if (imageRegistry == null) {
			// The no-argument constructor binds to the current thread's display, so the first call
			// has to come from the UI thread.
			imageRegistry = new ImageRegistry();
			URL platform_url = null;
			try {
				Bundle bundle = PerspectivePlugin.getDefault().getBundle();
				// On IOException the URL stays null, and every relative URL below then throws
				// MalformedURLException.
				platform_url = FileLocator.resolve(bundle.getEntry("/"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			ImageDescriptor idesc = null;
			// One try covers every entry, so a MalformedURLException leaves the remaining keys
			// unregistered, and lookups for them return null.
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
	 * Listeners are neither stored nor notified, so viewers are never told that a decoration
	 * changed.
	 */
	public void addListener(ILabelProviderListener listener) 
	{
		
	}

	/**
	 * Nothing is released here; the registry, its images and the cache are static and outlive each
	 * decorator.
	 */
	public void dispose() {
		
	}

	/**
	 * No property change is reported as making a label stale.
	 */
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
		
	}

	/**
	 * Returning the incoming image leaves the icon as it is. E.g. the first call for
	 * /p/WEB-INF/struts-config.xml runs processXMLFile, caches the Struts image under that path
	 * and returns it, and later calls return it from the cache; /p/readme.txt gets the placeholder
	 * cached and its original icon back.
	 */
	public Image decorateImage(Image image, Object adaptableObject) {
		
		Image imageFinal = null;
		if(adaptableObject instanceof IFile)
		{
			IFile file = (IFile)adaptableObject;
			// The workspace path string is the cache key, so a file later recreated at the same
			// path reuses the stored result.
			String fullPath = file.getFullPath().toString();
			String fileExtension = file.getFileExtension();
			
			imageFinal = getCachedImage(fullPath);
			if(imageFinal != null){ //check cache first
				// A cached placeholder means the file was already examined and matched nothing.
				if (isNullImage(imageFinal)) {
					return image;
				} else {
					return imageFinal;
				}
			}
			
			if ("xml".equalsIgnoreCase(fileExtension))
			{
				imageFinal = processXMLFile(file);
			}
			else if ("tld".equalsIgnoreCase(fileExtension))
			{
				imageFinal = getImageRegistry().get(TLD_CNTTYPE_ID);
			}
			
			if(imageFinal != null)
			{
				//cache the result
				cacheFile2ImageInfo(fullPath, imageFinal);
				return imageFinal;
			}else { // cache the null image as a placeholder for the file to avoid further processing
				// Storing the placeholder instead of nothing lets the cache check above return
				// early for files already known to have no custom icon.
				cacheFile2ImageInfo(fullPath, getNullImage());
			}
		}
		return image;
	}
	
	public String decorateText(String text, Object element) {
		return text;
	}
	
	/**
	 * Unlike an early return, the loop goes on when a valid content type has no registered image,
	 * so a later candidate can still supply one; it stops at the first non-null image.
	 */
	protected Image processXMLFile(IFile file) {
		Image imageFinal = null;
		String fullPath = file.getFullPath().toPortableString();
		IContentTypeManager contentTypeManager = ContentTypeManager.getInstance();
		IContentType[] ctypeArr = contentTypeManager.findContentTypesFor(fullPath);
		if (ctypeArr == null || ctypeArr.length == 0) 
			return null;
			
		try {
			String content = null;
			for (int i=0; i<ctypeArr.length && imageFinal == null; i++) {
				// Reaches the internal ContentType to call its describer directly; a candidate of
				// another class throws ClassCastException, which the catch turns into a null
				// result.
				ContentTypeHandler cth = (ContentTypeHandler)ctypeArr[i];
				ContentType ctype = cth.getTarget();
				IContentDescriber cd = ctype.getDescriber();
				if (cd instanceof XMLRootElementContentDescriber) {
					if (content == null) {
						content = computeFileContentPrefix(file);
						// The prefix is read only while imageFinal is still null, so this bail-out
						// always returns null.
						if (content == null || content.length()==0) {
							// bail out
							return imageFinal;
						}
					}
					// A new reader each time because describe consumes its input.
					StringReader input = new StringReader(content);
					XMLRootElementContentDescriber xmlRootElem = (XMLRootElementContentDescriber)cd;
					if (xmlRootElem.describe(input, null) == IContentDescriber.VALID) {
						String id = ctype.getId();
						// The registry creates the Image on first request and returns that same
						// object afterwards; a missing id gives null, and the loop continues.
						imageFinal = getImageRegistry().get(id);
					}
				}
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return imageFinal;
	}

	/**
	 * At most 1024 characters from a single read in the default charset; an empty file makes
	 * copyValueOf throw on -1, and the result stays null.
	 */
	private String computeFileContentPrefix(IFile myFile) {
		String contentPrefix=null;
    	InputStream cfis = null;
    	InputStreamReader isr = null;
		try {
			cfis = myFile.getContents();
			isr = new InputStreamReader(cfis);
			char cbuf[] = new char[1024];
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
    	return contentPrefix;
	}
	
	/**
	 * Maps workspace path strings to the chosen image or the placeholder for all instances;
	 * entries are only ever added, so a file keeps its first result while the class is loaded.
	 * Single gets and puts are synchronized by Hashtable.
	 */
	private static Hashtable file2ImageCache = new Hashtable(1024);
	private void cacheFile2ImageInfo(String fullPath, Image image) {
		file2ImageCache.put(fullPath, image);
	}
	
	private Image getCachedImage(String fullPath) {
		return (Image)file2ImageCache.get(fullPath);
	}
	
	private boolean isNullImage(Image image) {
		// Identity comparison works because the registry returns the same Image object for a key
		// on every call.
		if (image!=null && image==getNullImage()) return true;
		return false;
	}
	
	private Image getNullImage(){
		return getImageRegistry().get(NULL_IMAGE_KEY);
		
	}

	/**
	 * Projects, plain or Java, are delegated only when they are Spring projects without the J2EE
	 * nature; files only when their project is a Spring project; any other element is delegated
	 * with no check here.
	 */
	public void decorate(Object element, IDecoration decoration) {
		if(element instanceof IProject || element instanceof IJavaProject)
		{
			// A Java project is reduced to its IProject for the nature checks, but the original
			// element is what gets passed on.
			IProject project = element instanceof IProject ?
								(IProject)element : ((IJavaProject)element).getProject();
			if (!J2EEProjectUtil.hasJ2EENature(project) && SpringCoreUtils.isSpringProject(project)) {
				getSpringBeanDecorator().decorate(element, decoration);
			}
		}else if(element instanceof IFile)
		{
			if(SpringCoreUtils.isSpringProject(((IFile)element).getProject()))
				getSpringBeanDecorator().decorate(element, decoration);
		}else{
			getSpringBeanDecorator().decorate(element, decoration);
		}
	}

}
