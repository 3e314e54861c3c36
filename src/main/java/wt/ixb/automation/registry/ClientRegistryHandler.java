package wt.ixb.automation.registry;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.log4j.Logger;

/**
 * Gathers the handler registrations of the generated _RegistryFor* classes of this package. They
 * are found on the class path (a class folder or a jar), each is created and its Entry read. The
 * entries give the handler tables IxbHandlersManager starts from: import handlers under
 * "tag--dtd", export handlers under "class--dtd--targetTag", and the attribute handlers with the
 * class they handle. An entry whose handler class is not present is left out.
 */
public class ClientRegistryHandler
{
	private static final Logger LOGGER = Logger.getLogger(ClientRegistryHandler.class.getName());
	private static final String REGISTRY_PACKAGE = ClientRegistryHandler.class.getPackage().getName();
	private static final String REGISTRY_CLASS_PREFIX = "_RegistryFor";
	private static final String KEY_SEPRTR = "--";
	/** The DTD that handlers are registered for; the same value as IxbCommonHelper.STANDARD_DTD. */
	public static final String DTD = "standardX26.dtd";

	private static List<Entry> entries = null;

	public ClientRegistryHandler()
	{
	}

	/**
	 * The entries of every _RegistryFor* class of the package, read once, in class name order.
	 */
	public static synchronized List<Entry> getEntries()
	{
		if (entries == null)
		{
			List<Entry> list = new ArrayList<Entry>();
			for (String className : findRegistryClassNames())
			{
				try
				{
					Class cl = Class.forName(className);
					if (RegistryForHandlers.class.isAssignableFrom(cl))
					{
						list.add(((RegistryForHandlers) cl.getDeclaredConstructor().newInstance()).create());
					}
				}
				catch (Throwable t)
				{
					LOGGER.debug("Registry class " + className + " not read: " + t);
				}
			}
			entries = Collections.unmodifiableList(list);
		}
		return entries;
	}

	public Hashtable<String, Class> getHashTableForImport()
	{
		Hashtable<String, Class> table = new Hashtable<String, Class>();
		for (Entry entry : getEntries())
		{
			if (!entry.isAttribute() && entry.isForImport() && entry.getTagName() != null
					&& entry.getTagName().length() > 0)
			{
				Class handler = handlerClass(entry);
				if (handler != null)
				{
					table.put(entry.getTagName() + KEY_SEPRTR + DTD, handler);
				}
			}
		}
		return table;
	}

	public Hashtable<String, Class> getHashTableForExport()
	{
		Hashtable<String, Class> table = new Hashtable<String, Class>();
		for (Entry entry : getEntries())
		{
			if (!entry.isAttribute() && entry.isForExport())
			{
				Class handler = handlerClass(entry);
				if (handler != null)
				{
					table.put(entry.getClassName() + KEY_SEPRTR + DTD + KEY_SEPRTR + entry.getTargetTag(), handler);
				}
			}
		}
		return table;
	}

	/**
	 * Attribute handler class -> name of the class whose objects it handles.
	 */
	public Hashtable<Class, String> getHashTableForAttributes()
	{
		Hashtable<Class, String> table = new Hashtable<Class, String>();
		for (Entry entry : getEntries())
		{
			if (entry.isAttribute())
			{
				Class handler = handlerClass(entry);
				if (handler != null)
				{
					table.put(handler, entry.getClassName());
				}
			}
		}
		return table;
	}

	private static Class handlerClass(Entry entry)
	{
		try
		{
			return Class.forName(entry.getHandlerName());
		}
		catch (Throwable t)
		{
			LOGGER.debug("Handler " + entry.getHandlerName() + " not present: " + t);
			return null;
		}
	}

	private static TreeSet<String> findRegistryClassNames()
	{
		TreeSet<String> names = new TreeSet<String>();
		String path = REGISTRY_PACKAGE.replace('.', '/');
		ClassLoader loader = ClientRegistryHandler.class.getClassLoader();
		try
		{
			Enumeration<URL> urls = loader.getResources(path);
			while (urls.hasMoreElements())
			{
				URL url = urls.nextElement();
				if ("file".equals(url.getProtocol()))
				{
					String[] files = new File(URLDecoder.decode(url.getPath(), "UTF-8")).list();
					for (int i = 0; files != null && i < files.length; i++)
					{
						addIfRegistryClass(names, files[i]);
					}
				}
				else
				{
					URLConnection connection = url.openConnection();
					if (connection instanceof JarURLConnection)
					{
						JarFile jar = ((JarURLConnection) connection).getJarFile();
						for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();)
						{
							String name = e.nextElement().getName();
							int slash = name.lastIndexOf('/');
							if (slash >= 0 && name.substring(0, slash).equals(path))
							{
								addIfRegistryClass(names, name.substring(slash + 1));
							}
						}
					}
				}
			}
		}
		catch (IOException e)
		{
			LOGGER.error("Handler registry classes could not be listed", e);
		}
		return names;
	}

	private static void addIfRegistryClass(TreeSet<String> names, String fileName)
	{
		if (fileName.startsWith(REGISTRY_CLASS_PREFIX) && fileName.endsWith(".class") && fileName.indexOf('$') < 0)
		{
			names.add(REGISTRY_PACKAGE + "." + fileName.substring(0, fileName.length() - ".class".length()));
		}
	}
}
