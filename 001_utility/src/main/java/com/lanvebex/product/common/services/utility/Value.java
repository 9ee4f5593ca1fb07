/*
 * Holds string constants for other classes to share, such as result words, boolean text, type
 * names and attribute keys, as public static final fields with no behaviour.
 */
package com.lanvebex.product.common.services.utility;

public class Value {
    public static final String success = "success";
    public static final String failure = "failure";
    public static final String CutPaste = "CutPaste";
    public static final String value = "value";
    public static final String S_true = "true";
    public static final String S_false = "false";

    public static final String VPMReference = "VPMReference";
    public static final String VPMRepReference = "VPMRepReference";
    public static final String VPMInstance = "VPMInstance";
    public static final String VPMRepInstance = "VPMRepInstance";
    /**
     * The S_ prefix is needed because a Java identifier cannot begin with the digit in 3DShape.
     */
    public static final String S_3DShape = "3DShape";
    public static final String Drawing = "Drawing";
    /**
     * The value is qualified as type.attribute.
     */
    public static final String ExternalID = "PLMInstance.PLM_ExternalID";
    public static final String V_Name = "PLMEntity.V_Name";

    public static final String revision = "revision";

    /**
     * The field name differs from its value, DisableEC.
     */
    public static final String ECVariable = "DisableEC";

}
