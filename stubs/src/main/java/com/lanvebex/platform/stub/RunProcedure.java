// Stands in for the platform's call of the two procedures of the product.
package com.lanvebex.platform.stub;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.product.ericsson.VPMReferenceCREATE_EngItem_Product;
import com.lanvebex.product.factory.services.ProductPosition.VPMReferenceExtPosCompletion;

import matrix.db.Context;

public class RunProcedure {
	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.out.println("usage: RunProcedure <model.json> completion <referenceId>...");
			System.out.println("       RunProcedure <model.json> create-eng-item <true|false> <Class.Attr=value>...");
			System.exit(2);
		}
		Store.load(Path.of(args[0]));
		List<String> rest = Arrays.asList(args).subList(2, args.length);
		try {
			if (args[1].equals("completion")) {
				for (String id : new VPMReferenceExtPosCompletion().main(new Context(), rest, List.of()))
					System.out.println(id);
			} else if (args[1].equals("create-eng-item")) {
				Map<String, String> attributes = new LinkedHashMap<>();
				for (String pair : rest.subList(1, rest.size()))
					attributes.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
				System.out.println(VPMReferenceCREATE_EngItem_Product.create_ERI_AssembledHW_OR_ERI_NonAssembledHW(new Context(), attributes,
						Boolean.parseBoolean(rest.get(0))));
			} else {
				System.out.println("unknown procedure " + args[1]);
				System.exit(2);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			System.exit(1);
		}
	}
}
