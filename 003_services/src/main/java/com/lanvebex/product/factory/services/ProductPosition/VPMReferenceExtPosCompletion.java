/*
 * Implements a completion procedure. It asks Position.locatePositioningArch for a map from each
 * argument to lists of string lists. It then flattens the entries for the given arguments, in
 * argument order, into one list, which it prints and returns.
 */
package com.lanvebex.product.factory.services.ProductPosition;

import com.lanvebex.i3dx.completion.procedure.CompletionJava;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

public class VPMReferenceExtPosCompletion implements CompletionJava {

	@Override
	public List<String> main(Context context, List<String> args, List<String> options) throws Exception {
		System.out.println("Start of VPMReferenceExtPosCompletion.java");


		Map<String, List<StringList>> dataPattern = Position.locatePositioningArch(context, args);
		
		List<String> result = new ArrayList<>();

		for (String arg : args) {

			// Arguments missing from the map and null inner lists are skipped, so they add
			// nothing. A duplicate argument adds its strings twice.
			List<StringList> textlist = dataPattern.get(arg);
			if (textlist != null) {
				for (StringList textStringList : textlist) {
					if (textStringList != null) {
						result.addAll(textStringList);
					}
				}
			}

		}
		System.out.println("TRC42 returned list VPMReferenceExtPosCompletion");
				System.out.println(result.toString());

		return result;
	}

}
