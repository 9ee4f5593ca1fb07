package com.lanvebex.product.ericsson;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.knowledge_itfs.IKweValueFactory;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.product.itf.IPrdReferenceFactory;
import com.lanvebex.platform.model.product.services.ProductBrowseProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.LicenseUtil;
import matrix.util.MatrixException;

/**
 * Creates ERI hardware product references from a flat map of "Base.Attribute" keys to string
 * values.
 */
public class VPMReferenceCREATE_EngItem_Product {

	// --------------------------------------------
	public VPMReferenceCREATE_EngItem_Product() {
	}

	// --------------------------------------------
	public static String create_ERI_AssembledHW_OR_ERI_NonAssembledHW(Context context, Map<String,String> mAllAttributesValues, boolean isAssembledHW)
	throws Exception {

		// ----------------------------------------------------------------
		// Only users that have one of the required product licenses can create this object
		// ----------------------------------------------------------------
		if (!_isLicensedForProduct(context)) {
			String messageError = "You do not have required license to perform this action, please contact administrator.";

			// This is thrown before any dictionary or factory access, so unlicensed callers cause
			// no lookups.
			throw new MatrixException(messageError);
		}

		IPLMDictionaryPublicItf myPLMDictionary = (new IPLMDictionaryPublicFactory()).getDictionary();
		IPrdReferenceFactory anEngineeringItemFactory = ProductBrowseProvider.getReferenceFactory() ;

		// -- Classes to retrive attributes
		Map<String,IPLMDictionaryPublicClassItf> aClassCacheMap = new HashMap<String,IPLMDictionaryPublicClassItf>();
		// -- Interfaces to retrive attributes
		Map<String,IPLMDictionaryPublicInterfaceItf> anInterfaceCacheMap = new HashMap<String,IPLMDictionaryPublicInterfaceItf>();

		IKweValueFactory aKweFactory = KweInterfacesServices.getKweValueFactory();

		// -- final typeName
		String typeNameStr ;
		// -- final Attributes
		Hashtable aStringAttributesHT = new Hashtable();
		// -- Added an CBDAssembly or a CBDBoard interface
		List<IPLMDictionaryPublicInterfaceItf> listInterfaces = new ArrayList<IPLMDictionaryPublicInterfaceItf>();

		// ----------------------------------------------------------------
		// To reach a given instance A, you need to reach a certain interface IA 
		// If your goal is to call a method on the instance A, you need to specify the Interface IA that 
		// gives access to the method
		// If your goal is to set an attribute on the instance A, you need to specify the Interface IA that 
		// gives access to this attribute
		// ----------------------------------------------------------------
		String attributeName = "";
		// The flag picks both the type and its extra interface: true gives ERI_AssembledHW with
		// CBDAssembly, false gives ERI_NonAssembledHW with CBDBoard.
		try {
			if (isAssembledHW) {
				typeNameStr = "ERI_AssembledHW";
				IPLMDictionaryPublicInterfaceItf interfaceAssembly = myPLMDictionary.getInterface(context, "CBDAssembly");
				// If the interface is not found, the object is still created, only without it.
				if (interfaceAssembly != null) listInterfaces.add(interfaceAssembly);
			} else {
				typeNameStr = "ERI_NonAssembledHW";
				IPLMDictionaryPublicInterfaceItf interfaceAssembly = myPLMDictionary.getInterface(context, "CBDBoard");
				if (interfaceAssembly != null) listInterfaces.add(interfaceAssembly);
			}
		} catch (Exception e2) {
			System.out.println("EPI ERROR in createEngItems() while getting interface CBDAssembly or CBDBoard : " + e2.getMessage());
			e2.printStackTrace();
			throw e2;
		}

		// ----------------------------------------------------------
		// For each attributes
		// ----------------------------------------------------------
		Iterator<String> iterator = mAllAttributesValues.keySet().iterator();
		String attFullName;
		String attValue;
		String fullRad;
		while (iterator.hasNext()) {
			attFullName = iterator.next();
			attValue = mAllAttributesValues.get(attFullName);

			try {

				// ---------------------------------
				// No specification attributes
				// ---------------------------------
				if ("type".equals(attFullName) || "dsxcad.extension".equals(attFullName) ) {
					continue;
				}

				// ---------------------------------
				// Get base class or interface name 
				// ---------------------------------
				// Note : Attribute keys are specified in the following format :
				// <FullName> = <BaseClassName>.<AttributeName>
				int posDot = attFullName.indexOf(".");
				// The key splits at the first dot only: "ERI_AssembledHW.V_Name" gives base
				// "ERI_AssembledHW" and attribute "V_Name", while "A.B.C" gives base "A" and
				// attribute "B.C".
				if (posDot > -1) {
					fullRad = attFullName.substring(posDot + 1);
					attributeName = fullRad ;
					String baseName = attFullName.substring(0, posDot);
					IPLMDictionaryPublicInterfaceItf interfaceDico = null;
					IPLMDictionaryPublicClassItf classDico = null;
					IPLMDictionaryPublicAttributeItf attributeDico = null;
					classDico = aClassCacheMap.get(baseName);
					interfaceDico = anInterfaceCacheMap.get(baseName);

					// Class or interfaces are not yet cached
					if (classDico == null && interfaceDico == null) {
						// get class first
						classDico = myPLMDictionary.getClass(context,baseName);
						// Classes are tried before interfaces, so a name known as both resolves as
						// a class. Each base name hits the dictionary once per call and is served
						// from the caches afterwards.
						if (classDico != null) {
							// store
							aClassCacheMap.put(baseName, classDico);
						} else {
							// get interface
							interfaceDico = myPLMDictionary.getInterface(context,baseName);
							if (interfaceDico != null) {
								// store
								anInterfaceCacheMap.put(baseName, interfaceDico);
							} else {
								String msg = "Could not find a class or interface for base '" + baseName + "' of attribute " + attFullName;
								throw new Exception(msg);
							}
						}
					}

					// ----------------------------------------------------------
					// Get attribute
					// ----------------------------------------------------------
					if (classDico != null) {
						attributeDico = classDico.getAttribute(context, fullRad);
					} else {
						attributeDico = interfaceDico.getAttribute(context, fullRad);
					}

					// Store attribute value
					aStringAttributesHT.put(attributeDico, aKweFactory.createString(context,attValue));
				} else {
					// No dot separating the base name from the attribute name
					throw new Exception("Attribute not provided with its full name : " + attFullName);
				}

			} catch (Exception e1) {
				// The key and value are logged and the error rethrown, so one bad attribute stops
				// the whole call before any object is created.
				System.out.println("EPI ERROR in createEngItems() while processing attFullName=" + attFullName + "  attValue= " + attValue + " : " + e1.getMessage());
				e1.printStackTrace();
				throw e1;
			}
		}
		// ----------------------------------------------------------------
		// Create the product reference of the target type
		// ----------------------------------------------------------------
		IPLMDictionaryPublicClassItf classDico = aClassCacheMap.get(typeNameStr);
		// The target type may already be cached when an attribute key used it as its base name.
		if (classDico == null) {
			classDico = myPLMDictionary.getClass(context,typeNameStr);
			aClassCacheMap.put(typeNameStr, classDico);
		}
		INavBusObject anEngObject = anEngineeringItemFactory.createProductReferenceFromType(context,null, classDico, listInterfaces, aStringAttributesHT, null) ;
		// The cast relies on the created object also being IOxIdentifiable; its physical id is the
		// method's result.
		Oxid anOxid = ((IOxIdentifiable) anEngObject).getOxid();

		System.out.println("CREATED : " + anEngObject);

		// ------------------------------------------
		// Returns the physical id of the created object
		// ------------------------------------------
		return anOxid.getPhysicalid();

	}
	// --------------------------------------------
	private static boolean _isLicensedForProduct(Context context) throws Exception
	{
		String productsOr[] = new String[] { "ENOPSTR_AP", "ENXENG_AP" };
		try
		{
			String[] resultOfCheckOr = LicenseUtil.validateProducts(context,
					productsOr);
			// Results are read by position, so index 0 and 1 match the order of productsOr;
			// holding either license is enough.
			boolean existAtLeastOne = resultOfCheckOr[0].equals("true")
					|| resultOfCheckOr[1].equals("true");

			return existAtLeastOne;
		} catch (Exception e) {

			// Any failure during the check counts as unlicensed, so the caller reports the license
			// error instead of the cause.
			return false;
		}
	}

}
