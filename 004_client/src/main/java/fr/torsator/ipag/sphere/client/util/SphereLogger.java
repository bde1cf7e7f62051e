/*
 * Lazily creates one SphereLogger whose init fills two static commons-logging Log fields, named by
 * LOGGER_MAIN and LOGGER_DEV.
 */
package fr.torsator.ipag.sphere.client.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SphereLogger {
	
	private static SphereLogger instance = null;
	private static Log log = null;
	private static Log logDev = null;
	/**
	 * init reads these names only on the first getInstance call, so changing them later does not
	 * change the loggers already created.
	 */
	public static String LOGGER_MAIN = "fr.torsator";
	public static String LOGGER_DEV = "fr.torsator.dev";
	
	/**
	 * @return SphereLogger singleton instance
	 */
	public static synchronized SphereLogger getInstance() {
	    if(instance == null) {
	    	instance = new SphereLogger();
			instance.init();
	    }
	    return instance;
	}

	private void init() {
		log = LogFactory.getLog(LOGGER_MAIN);
		logDev = LogFactory.getLog(LOGGER_DEV);
	}	

	public Log getLog() {
		return log;
	}

	public Log getLogDev() {
		return logDev;
	}

	public Log getLog(String name) {
		if(LOGGER_MAIN.equals(name)) {
			return log;
		}
		else if(LOGGER_DEV.equals(name)) {
			return logDev;
		}
		// Any other name, including null, falls back to the main log.
		return log;
	}
}
