// Stands in for the platform's matrix.db.ClientTaskList.
package matrix.db;

import java.util.ArrayList;

public class ClientTaskList extends ArrayList<ClientTask> {
	private static final long serialVersionUID = 1L;
}
