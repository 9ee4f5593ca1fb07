package com.lanvebex.product.common.services.utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

public final class ProductResources
{
  private final static Logger          _log = Logger
                                                .getLogger("com.lanvebex.product.authoring");

  private ProductResources()
  {
    _log.entering(getClass().getName(), "Ctor");
    Properties properties = new Properties();
    try (InputStream stream = getClass().getClassLoader().getResourceAsStream(
          PRODUCT_RESOURCES_PROPERTY_FILENAME))
    {
      // A missing file or read error leaves the map empty. Every getVariable call then returns
      // false and setVariable changes nothing.
      if (stream == null)
      {
        _log.info("ERROR - Unable to read sources property file : " + PRODUCT_RESOURCES_PROPERTY_FILENAME);
        return;
      }
      properties.load(stream);
    }
    catch (IOException e)
    {
      _log.info("ERROR - Unable to read sources property file : " + e.getMessage());
      return;
    }

    // Properties loaded from a stream hold only String keys and values, so these casts hold.
    for (Map.Entry entry : properties.entrySet())
    {
      String vKey = (String) entry.getKey();
      String vValue = (String) entry.getValue();
      _log.fine(vKey + " = " + vValue);
      if (vKey != null)
      {
        _variablesMap.put(vKey, vValue);
      }
    }
    _log.exiting(getClass().getName(), "Ctor");
  }

  /**
   * SINGLETON must stay declared after _log, because its constructor logs and static fields
   * initialise in textual order. The file name is a compile-time constant, so its later position
   * does not matter.
   */
  static private ProductResources SINGLETON = new ProductResources();

  /**
   * Properties file holding the product authoring variables
   */
  private static final String PRODUCT_RESOURCES_PROPERTY_FILENAME = "ProductAuthResources.properties";

  /**
   * In memory map of variable names to their values
   */
  private final Map<String, String>    _variablesMap = new HashMap<String, String>();

  /**
   * Get the singleton
   */
  public static ProductResources getInstance()
  {
    return SINGLETON;
  }

  /**
   * Tells whether a variable is defined with the value "true".
   * 
   * @param inVariable
   *          : the variable name
   * @return true if the variable is defined and set to "true", false otherwise
   */
  public boolean getVariable(String inVariable)
  {
    _log.entering(getClass().getName(), "getVariable");
    boolean outVariable = false;

    if (false == _variablesMap.isEmpty() && true == _variablesMap.containsKey(inVariable))
    {
      String str = _variablesMap.get(inVariable);
      // The match is exact and case-sensitive, so "TRUE" or " true" give false.
      if (!str.isEmpty() && "true".equals(str))
      {
        outVariable=true;
      }
    }
    _log.exiting(getClass().getName(), "getSourceClass");
    return outVariable;
  }
  
  /**
   * Updates the value of a variable, only if it is already defined.
   */
  public void setVariable(String inVariable, String aValue)
  {
    _log.entering(getClass().getName(), "setVariable");

    // Names absent from the file are silently ignored. Updates live only in memory and are never
    // written back to the file.
    if (false == _variablesMap.isEmpty() && true == _variablesMap.containsKey(inVariable))
    {
      _variablesMap.put(inVariable,aValue);
    }
    _log.exiting(getClass().getName(), "setVariable");
  }
}
