/*
 * Creates the client application object by looking up a fixed implementation class by name and
 * calling its constructor that takes String[], passing the command-line arguments. The result is
 * returned as a plain Object. Any lookup or constructor failure is logged and rethrown as an
 * InstantiationException.
 */
package fr.torsator.ipag.sphere.client;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is reponsible to load the running SphereClient application
 * 
 */
public class SphereAppFactory{
	
	private static final Logger LOG = LoggerFactory.getLogger(SphereAppFactory.class);
	
	private static final String SPHEREAPP_CLASS_NAME =  "fr.torsator.ipag.sphere.client.impl.SphereAppImpl";
	
	public static Object instantiate(String[] args) throws InstantiationException{
		// Wrapping args in an Object[] makes newInstance pass the whole array as the one
		// constructor argument instead of spreading its elements as separate arguments.
		Object[] arguments = {args};
		Object sphereApp=null;
		try {
			Class<?> dataControllerClass = Class.forName(SPHEREAPP_CLASS_NAME);
			Constructor<?> constructor = dataControllerClass.getConstructor(String[].class);
			sphereApp = constructor.newInstance(arguments);
			
		} catch (ClassNotFoundException  | IllegalAccessException | IllegalArgumentException
				| InstantiationException | NoSuchMethodException | SecurityException | InvocationTargetException ex) {
			// The rethrown exception carries only the failure's class name and message, for
			// example "ClassNotFoundException: " followed by the class name, and not the original
			// exception as its cause.
			String msg = ex.getClass().getSimpleName() + ": " + ex.getMessage();
			LOG.error(msg);
			throw new InstantiationException(msg);
		}
		return sphereApp;
	}
}
