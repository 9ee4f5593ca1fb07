// Stands in for the platform's MQL: the two commands the product sends, on the in-memory store.
package com.matrixone.apps.domain.util;

import com.lanvebex.platform.stub.Store;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Answers a type's derived query from Store.classes and removes a business object's interface with
 * undo; unlike platform MQL, other commands throw.
 */
public class MqlUtil {
	public static String mqlCommand(Context context, String command, String[] args) throws MatrixException {
		if (command.equals("print type $1 select $2 dump $3") && args[1].equals("derived")) {
			String parent = Store.classes.get(args[0]);
			if (parent == null)
				throw new MatrixException("Type '" + args[0] + "' does not exist");
			return parent;
		}
		if (command.equals("modify bus $1 remove interface $2")) {
			Store.Obj object = Store.objects.get(args[0]);
			if (object == null || !object.interfaces.contains(args[1]))
				throw new MatrixException("Business object '" + args[0] + "' has no interface '" + args[1] + "'");
			object.interfaces.remove(args[1]);
			context.onUndo(() -> object.interfaces.add(args[1]));
			Store.touch(context, object);
			return "";
		}
		throw new MatrixException("Command not supported: " + command);
	}
}
