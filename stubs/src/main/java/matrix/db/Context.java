// Stands in for the platform's matrix.db.Context: one session on the in-memory store of com.lanvebex.platform.stub.
package matrix.db;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

import matrix.util.MatrixException;

public class Context {
	private final Deque<Runnable> undo = new ArrayDeque<>();
	private final ClientTaskList clientTasks = new ClientTaskList();
	private boolean transactionActive = false;
	private boolean connected = true;

	public boolean isTransactionActive() {
		return transactionActive;
	}

	public void start(boolean update) throws MatrixException {
		undo.clear();
		transactionActive = true;
	}

	public void commit() throws MatrixException {
		undo.clear();
		transactionActive = false;
	}

	public void abort() throws MatrixException {
		rollback();
	}

	public void shutdown() throws MatrixException {
		rollback();
		connected = false;
	}

	public void resetVault(String vault) throws MatrixException {
	}

	public boolean isConnected() {
		return connected;
	}

	public void connect() throws MatrixException {
		connected = true;
	}

	public Locale getLocale() {
		return Locale.getDefault();
	}

	public ClientTaskList getClientTasks() {
		return clientTasks;
	}

	// the stand-in sends no client messages
	public void updateClientTasks() throws MatrixException {
	}

	/** Records how to undo a change of the store, kept while a transaction is active. */
	public void onUndo(Runnable action) {
		if (transactionActive)
			undo.push(action);
	}

	private void rollback() {
		while (!undo.isEmpty())
			undo.pop().run();
		transactionActive = false;
	}
}
