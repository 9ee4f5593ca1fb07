// Stands in for the platform's IPrdReferenceFactory.
package com.lanvebex.platform.model.product.itf;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public interface IPrdReferenceFactory {
	INavBusObject createProductReferenceFromType(Context context, String name, IPLMDictionaryPublicClassItf type,
			List<IPLMDictionaryPublicInterfaceItf> interfaces, Hashtable<IPLMDictionaryPublicAttributeItf, IKweValue> attributes,
			Map<String, ?> options) throws CommonWebException;
}
