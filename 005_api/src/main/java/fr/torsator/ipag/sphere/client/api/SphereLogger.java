package fr.torsator.ipag.sphere.client.api;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds two commons-logging logs: the main one (fr.torsator) and the development one (fr.torsator.dev).
 */
public class SphereLogger {

	/** singleton */
	private static SphereLogger instance = null;

	private static Log log = null;
	
	private static Log logDev = null;

	public static String LOGGER_MAIN = "fr.torsator";
	public static String LOGGER_DEV  = "fr.torsator.dev";

	/** 
	 * Return the singleton instance of Logger.
	 * @return the singleton instance for all present Log
	 */
	public static synchronized SphereLogger getInstance() {
		// Created on first call; init fills the static logs, so any instance obtained here has
		// both set.
		if ( instance == null ) {
			instance = new SphereLogger();
			instance.init();
		}
		return instance;
	}	

	/** 
	 * Load the main and development logger instances.
	 */
	private void init() {
		
		log = LogFactory.getLog( LOGGER_MAIN );
		logDev =  LogFactory.getLog( LOGGER_DEV );
	}

	/**
	 * Return the general client log. 
	 * @return general client log
	 */
	public Log getLog() {
		return log;
	}

	/**
	 * Return the development client log. This log is useful 
	 * to print debug output without annoyance for the user.
	 * @return development client log
	 */
	public Log getLogDev() {
		return logDev;
	}
	
	/**
	 * Return the specified log if defined (dev or general),
	 * or the general one otherwise.
	 * @param name the name of the logger 
	 * @return the matching log
	 */
	public Log getLog(String name) {
		if( LOGGER_MAIN.equals( name ) ) return log;
		if( LOGGER_DEV.equals( name ) ) return logDev;
		// Any other name, including null, falls back to the main log.
		return log;
	}
}
