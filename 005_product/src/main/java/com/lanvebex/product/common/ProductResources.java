package com.lanvebex.product.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Holds the entries of ProductAuthResources.properties, read once from the class path when this
 * class is first initialised.
 */
final public class ProductResources {
	/**
	 * Loads the product resources configuration property file.
	 */
	private ProductResources() {
		
		_log.entering(getClass().getName(), "Ctor");
		
		Properties p = new Properties();

		try (InputStream is = getClass().getClassLoader().getResourceAsStream(PRODUCT_RESOURCES_PROPERTY_FILENAME)) {
			p.load(is);
		} catch (IOException e1) {
			// On a read failure the map stays empty, so getVariable returns false for every key
			// and setVariable changes nothing.
			_log.info("ERROR - Unable to read sources property file : " + e1.getMessage());
			return;
		}

		Set<Entry<Object, Object>> entries = p.entrySet();
		for (Entry<Object, Object> e : entries) {

			String eKey = (String) e.getKey();
			String eValue = (String) e.getValue();

			_log.fine(eKey + " = " + eValue);

			if (eKey != null) {
				_variablesMap.put(eKey, eValue);
			}
		}
		
		_log.exiting(getClass().getName(), "Ctor");
	}
	
	/**
	 * @return The single instance.
	 */
	public static ProductResources getInstance() {
		return SINGLETON;
	}
	
	/**
	 * Return true if the given variable is set to "true".
	 * 
	 * @param iKey
	 * 				The variable name.
	 * @return True if the variable value is "true", false otherwise.
	 */
	public boolean getVariable(String iKey) {
		
		_log.entering(getClass().getName(), "getVariable");
		
		boolean ret = false;
		
		if ( ! _variablesMap.isEmpty() ) {
			if ( _variablesMap.containsKey(iKey) ) {
				String value = _variablesMap.get(iKey);
				// Only the exact, case-sensitive text "true" gives true; "TRUE" or "yes" give
				// false.
				ret = value.isEmpty()? false : value.equals("true");
			}
		}
		
		_log.exiting(getClass().getName(), "getSourceClass");
		
		return ret;
	}
	
	
	/**
	 * Update the value of an already known variable.
	 * 
	 * @param iKey
	 * 				The variable name.
	 * @param iValue
	 * 				The new value.
	 */
	public void setVariable(String iKey, String iValue) {
		
		_log.entering(getClass().getName(), "setVariable");
		
		// Keys absent from the file are ignored, so this can only change existing variables and
		// never add new ones.
		if ( ! _variablesMap.isEmpty() ) {
			if ( _variablesMap.containsKey(iKey) ) {
				_variablesMap.put(iKey, iValue);
			}
		}
		
		_log.exiting(getClass().getName(), "setVariable");
	}
	
	
	/**
	 * _log must stay declared above SINGLETON, because the constructor logs through it while
	 * static fields are still being initialised in source order.
	 */
	private final static Logger _log = Logger.getLogger("com.lanvebex.product.authoring");

	// Singleton
	private static ProductResources SINGLETON = new ProductResources();

	// Product Resources configuration property file
	private static final String PRODUCT_RESOURCES_PROPERTY_FILENAME = "ProductAuthResources.properties";

	private final Map<String, String> _variablesMap = new HashMap<String, String>();
	
}
