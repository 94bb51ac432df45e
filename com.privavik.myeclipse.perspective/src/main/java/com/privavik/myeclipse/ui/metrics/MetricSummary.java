/*
 * Tree node pairing a Java model element with a type code and, for every type except CLASS, a list
 * of child nodes; the compilation-unit constructor also records the unit's source-range length as
 * the local count.
 */
package com.privavik.myeclipse.ui.metrics;

import java.util.ArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;

public class MetricSummary {

	public static final int PRJ = 1;
	public static final int SRC_FOLDER = 2;
	public static final int PKG = 3;
	public static final int CLASS = 4;
	public static final int OTHER = 0;

	private int type = OTHER;
	private IJavaElement javaElement;
	
	private int localCount;
	private ArrayList children;
	
	
	public MetricSummary(IJavaProject project) {
		this(project,PRJ);
	}

	public MetricSummary(IPackageFragmentRoot root) {
		this(root,SRC_FOLDER);
	}

	public MetricSummary(IPackageFragment fragment) {
		this(fragment,PKG);
	}

	/**
	 * If the source range cannot be read, the error is printed and the local count stays 0.
	 */
	public MetricSummary(ICompilationUnit unit) {
		this(unit,CLASS);
		try {
			setLocalCount(unit.getSourceRange().getLength());
		} catch (JavaModelException e) {
			e.printStackTrace();
		}
	}
	
	public MetricSummary(IJavaElement javaElement, int type) {
		this.type = type;
		this.javaElement = javaElement;
		// CLASS nodes get no list, so addChild must not be called on them and getChildren returns
		// null for them.
		if(type != CLASS)
			children = new ArrayList();
	}
	
	/**
	 * False for both a missing and an empty list, so callers can iterate the children whenever
	 * this returns true.
	 */
	public boolean hasChildren() {
		if(children == null)
			return false;
		else if(children.isEmpty())
			return false;
		else
			return true;
	}
	
	public ArrayList getChildren() {
		return children;
	}
	
	public void addChild(MetricSummary child) {
		children.add(child);
	}
	
	public int getLocalCount() {
		return localCount;
	}
	
	public void setLocalCount(int localCount) {
		this.localCount = localCount;
	}
	
	public IJavaElement getJavaElement()
	{
		return javaElement;
	}
	
	public IResource getResource() {
		return getJavaElement().getResource();
	}
	
	public int getType() {
		return type;
	}
}
