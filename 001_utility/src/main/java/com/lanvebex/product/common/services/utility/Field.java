/*
 * Holds string key names used to read and write request and result fields, so each key is spelled
 * in one place; the class has no state or methods. Most constants equal their own names, but a few
 * do not, and those must be found by their value.
 */
package com.lanvebex.product.common.services.utility;

public class Field
{
  /**
   * The constant name differs from its value, so code reading this parameter must use navParam
   * rather than the upper-case string.
   */
  public static final String navParam      = "PARAM_KEEP_PREVIOUS_CONNECTION";
  public static final String bAllOrNothing = "bAllOrNothing";
  public static final String operations    = "operations";
  public static final String operationId   = "operationId";
  public static final String cacheId       = "cacheId";
  /**
   * position holds hasPositioningMatrix, the same parameter that the ERROR hasPositioningMatrix
   * texts refer to.
   */
  public static final String position      = "hasPositioningMatrix";
  public static final String parent        = "parent";
  public static final String children      = "children";
  public static final String child         = "child";
  public static final String target        = "target";
  public static final String source        = "source";
  public static final String isInstanceOf  = "isInstanceOf";
  public static final String instances     = "instances";
  public static final String instance      = "instance";
  /**
   * Its value differs from its name, so searching for the text productConfigurationId finds only
   * this constant and none of the places that use pcId.
   */
  public static final String pcId          = "productConfigurationId";
  public static final String mode          = "mode";
  public static final String pathArray     = "pathArray";
  public static final String order         = "order";
  public static final String after         = "after";
  public static final String before        = "before";
  public static final String hasParent     = "hasParent";
  public static final String oldName       = "oldName";
  public static final String newName       = "newName";
  public static final String   references ="references";
  public static final String   status ="status";
  public static final String   message ="message";
  public static final String   messages = "messages";
  public static final String   results = "results";
  public static final String instanceOut = "instanceOut";
  public static final String oldInstance="oldInstance";
  public static final String newInstance="newInstance";
  public static final String newReference="newReference";
  public static final String childIsInstanceOf="childIsInstanceOf";
  public static final String childInstance="childInstance";
  public static final String instanceName="instanceName";
  public static final String parentName="parentName";
  public static final String reference = "reference";
  public static final String isDeformed ="isDeformed";
  public static final String deformedFrom="deformedFrom";
  /**
   * V_Name holds a dotted key, PLMEntity.V_Name, unlike the plain single-word keys around it.
   */
  public static final String V_Name="PLMEntity.V_Name";
  public static final String revision = "revision";
  public static final String clientTaskData = "clientTaskData";
}
