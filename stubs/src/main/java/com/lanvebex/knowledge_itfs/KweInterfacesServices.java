// Stands in for the platform's KweInterfacesServices.
package com.lanvebex.knowledge_itfs;

public class KweInterfacesServices {
	public static IKweValueFactory getKweValueFactory() {
		return (context, value) -> () -> value;
	}
}
