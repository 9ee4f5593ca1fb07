// Stands in for the platform's matrix.db.ClientTask.
package matrix.db;

public class ClientTask {
	private final String taskData;

	public ClientTask(String taskData) {
		this.taskData = taskData;
	}

	public String getTaskData() {
		return taskData;
	}
}
