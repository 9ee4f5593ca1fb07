/*
 * Holds fixed English message texts as public static final Strings for code that reports rejected
 * input or failed commands; the class has no state or methods, so each constant is read directly
 * by name. Constants prefixed BR_ each name one input parameter and come in Missing, Invalid or
 * Empty forms, and several name a nested path such as parent/isInstanceOf.
 */
package com.lanvebex.product.common.services.utility;

/**
 * Error messages text.
 */
public class ERROR
{
  /**
   * The first five texts name no particular parameter, so they suit failures not tied to a single
   * input field.
   */
  public static final String licence               = "You don't have the required license for this command.";
  public static final String parameters            = "Input parameters are not valid";
  public static final String EmbeddedComponent     = "Embedded Component not supported";
  public static final String Missing_parameters    = "Missing input parameters";
  public static final String operationAborted      = "Operation aborted";
  
  /**
   * Missing texts describe an absent parameter, while Invalid texts describe one that is present
   * but has an unacceptable value.
   */
  public static final String BR_Missing_bAllOrNothing      = "Missing input parameter bAllOrNothing";
  public static final String BR_Invalid_bAllOrNothing       = "Invalid input parameter bAllOrNothing";
  
  public static final String BR_Missing_operations        = "Missing input parameter operations";
  /**
   * Empty texts cover a third case, a parameter that is present but holds no entries, apart from
   * the Missing and Invalid cases.
   */
  public static final String BR_Empty_operations        = "Invalid input, parameter operations is empty";

  public static final String BR_Missing_instance       = "Missing input parameter instance";
  public static final String BR_Invalid_instance        = "Invalid input parameter instance";
  
  public static final String BR_Missing_instances       = "Missing input parameter instances";
  public static final String BR_Empty_instances       = "Invalid input, parameter instances is empty";
  
  public static final String BR_Missing_reference       = "Missing input parameter reference";
  public static final String BR_Invalid_reference        = "Invalid input parameter reference";
  
  public static final String BR_Missing_references       = "Missing input parameter references";
  public static final String BR_Empty_references       = "Invalid input, parameter references is empty";
  public static final String BR_Empty_reference        = "Invalid input, parameter reference is empty";
  /**
   * Unlike the other reference texts, this one names no parameter, so it fits any input that is
   * expected to be a reference.
   */
  public static final String BR_BAD_reference = "Input parameter is not a valid reference";

  public static final String BR_Missing_isInstanceOf        = "Missing input parameter isInstanceOf";
  
  public static final String BR_Missing_parent        = "Missing input parameter parent";
  /**
   * This text and its child counterpart report that a cacheId was replaced by a new isInstanceOf,
   * so they describe a change made to the input rather than a rejection.
   */
  public static final String BR_cacheId_parent        = "Input parameter parent/cacheId overwritten with new isInstanceOf";  
  public static final String BR_Missing_parent_isInstanceOf  ="Missing input parameter parent/isInstanceOf";
  public static final String BR_parent_NOT_reference  ="Input parameter parent/isInstanceOf is not a reference";
  public static final String BR_parent_BAD_reference  ="Input parameter parent/isInstanceOf is not a product reference";
  
  public static final String BR_Missing_child   ="Missing input parameter child";
  public static final String BR_cacheId_child        = "Input parameter child/cacheId overwritten with new isInstanceOf";
  public static final String BR_Missing_child_isInstanceOf  ="Missing input parameter child/isInstanceOf";
  public static final String BR_child_NOT_reference  ="Input parameter child/isInstanceOf is not a reference";
  public static final String BR_child_BAD_reference  ="Input parameter child/isInstanceOf is not a valid reference";
  
  
  /**
   * The target and source texts use slash paths for nested fields, matching the key strings
   * target, source, isInstanceOf and pathArray held in Field.
   */
  public static final String BR_Missing_target   ="Missing input parameter target";  
  public static final String BR_Missing_target_isInstanceOf ="Missing input parameter target/isInstanceOf";
  public static final String BR_Missing_target_pathArray ="Missing input parameter target/pathArray";
  public static final String BR_Invalid_target_pathArray ="Invalid input parameter target/pathArray";
  public static final String BR_Empty_target_pathArray       = "Invalid input, parameter target/pathArray is empty"; 
  
  public static final String BR_Missing_source   ="Missing input parameter source";
  public static final String BR_Missing_source_isInstanceOf   ="Missing input parameter source/isInstanceOf";
  public static final String BR_Invalid_source_isInstanceOf   ="Invalid input parameter source/isInstanceOf";
  public static final String BR_Invalid_source_pathArray   ="Invalid input parameter source/pathArray";
  
  /**
   * hasPositioningMatrix is the string held by Field.position, so these two texts pair with that
   * key even though the constant names differ.
   */
  public static final String BR_Missing_hasPositioningMatrix   ="Missing input parameter hasPositioningMatrix";
  public static final String BR_Invalid_hasPositioningMatrix   ="Invalid input parameter hasPositioningMatrix";
}
