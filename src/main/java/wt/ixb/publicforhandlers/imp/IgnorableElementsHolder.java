/*
 * Decides whether an import conflict on an element can be ignored, based on the type of the target
 * container and the element's tag. At class load it reads ignorableAttributes.xml from the
 * codebase registry into a map from container class to a table of element tags. canIgnoreConflict
 * first resolves the container's class under a lock, then looks up the tag under a separate
 * monitor. A tag counts as ignorable only when the file lists it for that exact class. Tags not in
 * the table are cached as FALSE.
 */
package wt.ixb.publicforhandlers.imp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import wt.facade.ixb.IxbElement;
import wt.inf.container.WTContainerRef;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforapps.IxbHelper;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.util.WTException;
import wt.util.WTProperties;

public class IgnorableElementsHolder {


	/**
	 * Maps each container Class to an inner map of tag to Boolean; TRUE entries come from the file
	 * and FALSE entries are added by lookups; reads and writes after loading go through mapLock.
	 */
	private static Map mapOfMaps = null;

	private static final Object mapLock = new Object();

	/**
	 * Ensures only one thread at a time calls getContainer, separately from the map monitor, so
	 * map readers are not blocked while a container is fetched.
	 */
	private static final Lock containerQueryLock = new ReentrantLock();


	static{
		// Builds the path codebase/registry/ixb/container_filter/ignorableAttributes.xml; a
		// missing file, a bad class name or a parse error is printed and rethrown as
		// ExceptionInInitializerError, which leaves the class unusable.
		try{
			String codebase = WTProperties.getLocalProperties().getProperty("wt.codebase.location");
			StringBuffer buffer = new StringBuffer(codebase);
			buffer.append(File.separator);
			buffer.append("registry");
			buffer.append(File.separator);
			buffer.append("ixb");
			buffer.append(File.separator);
			buffer.append("container_filter");
			buffer.append(File.separator);
			buffer.append("ignorableAttributes.xml");
			mapOfMaps = initTable(new File(buffer.toString()));
		}catch(Throwable t){
			t.printStackTrace(System.err);
			throw new ExceptionInInitializerError(t);
		}
	}


	public static boolean canIgnoreConflict(Object ctx, IxbElement element, Importer importer)
	throws WTException{
		// Resolves the container reference from the element and importer, then applies the
		// class-based lookup below.
		return canIgnoreConflict(ctx, element, IxbHndHelper.getContainerRefFromImporter(element, importer) );
	}


	public static boolean canIgnoreConflict(Object ctx, IxbElement element, WTContainerRef containerRef)
	throws WTException{
		Class containerClass = null;
		// serialize the container lookup.
		containerQueryLock.lock();
		try{
			containerClass = containerRef.getContainer().getClass();
		}finally{
			containerQueryLock.unlock();
		}
		Map attributeMap = null;
		synchronized(mapLock){
			attributeMap = (Map)mapOfMaps.get(containerClass);
		}
		// A container class with no list in the file returns false and is not cached.
		if(attributeMap == null){
			return false;
		}
		Boolean attributeExists = null;
		synchronized(mapLock){
			attributeExists = (Boolean)attributeMap.get(element.getTag());
		}

		// The miss is stored as FALSE so the next call with the same tag finds it directly; the
		// remove and put store the same inner map back under its class.
		if(attributeExists == null){
			attributeExists = Boolean.FALSE;

			//put into map to be cached.
			synchronized(mapLock){
				attributeMap.put(element.getTag(), Boolean.FALSE);
				mapOfMaps.remove(containerClass);
				mapOfMaps.put(containerClass, attributeMap);
			}
		}
		return attributeExists.booleanValue();
	}

	private static Map initTable(File file)
	throws WTException{
		try{
			Enumeration listOfListLists =  IxbHelper.newIxbDocument(new FileInputStream(file), false).getRootElement().getElements("IgnoreList");
			Map listOfLists = new HashMap();
			while (listOfListLists.hasMoreElements()){
				IxbElement element = (IxbElement)listOfListLists.nextElement();
				Map innerMap = new HashMap();

				Enumeration ignoreElements = element.getElements("Ignore");
				Class containerClass = null;
				while(ignoreElements.hasMoreElements()){
					// The class is resolved only when the first Ignore child is read, so a list
					// with no Ignore children is stored as an empty map under a null key.
					if(null == containerClass){
						containerClass = generateClassKey(element);
					}
					IxbElement theIgnoreElement = (IxbElement)ignoreElements.nextElement();
					// The file's value is trimmed but lookups use getTag as is, so element=" foo "
					// matches the tag "foo" and not " foo ".
					innerMap.put(theIgnoreElement.getAttribute("element").trim(), Boolean.TRUE);
				}

				listOfLists.put(containerClass, innerMap);
			}
			return listOfLists;
		}catch(IOException ioe){
			throw new WTException(ioe);
		}
	}

	private static Class generateClassKey(IxbElement	theListElement)
	throws WTException{
		try{
			// A class name that cannot be loaded becomes a WTException, which fails the static
			// initializer.
			return Class.forName(theListElement.getAttribute("containerClass"));
		}catch(ClassNotFoundException cnfe){
			throw new WTException(cnfe);
		}
	}


	private void printTableContents()
	throws WTException{
		Iterator iter = mapOfMaps.keySet().iterator();
		System.out.println("There are " + mapOfMaps.keySet().size() + " classes registered");
		while(iter.hasNext()){
			Class containerClass = (Class)iter.next();
			// Skips the null key that initTable stores for lists with no Ignore children.
			if(containerClass == null){
				continue;
			}
			System.out.println("Processing ignore list for: " + containerClass.getName());
			Map ignoreList = (Map)mapOfMaps.get(containerClass);
			System.out.println(containerClass.getName() + " ignores the following attributes.");
			Iterator keys = ignoreList.keySet().iterator();
			while(keys.hasNext()){
				System.out.println(keys.next().toString());
			}
		}
	}

	public static void main(String[] args)
	throws WTException{
		// Running the class triggers the static load, prints every class with its tags, and then
		// exits the JVM.
		IgnorableElementsHolder me = new IgnorableElementsHolder();
		me.printTableContents();
		System.exit(0);
	}


}
