// Stands in for the platform's CompletionJava: a procedure that completes a list of ids.
package com.lanvebex.i3dx.completion.procedure;

import java.util.List;

import matrix.db.Context;

public interface CompletionJava {
	List<String> main(Context context, List<String> args, List<String> options) throws Exception;
}
