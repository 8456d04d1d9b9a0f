/*
 * Thread that runs one Task's execute. A null task does nothing, and any Exception it throws is
 * caught and dropped, so the caller never sees it.
 */
package SelneNor;

class TaskThread extends Thread {
	private Task worker;

	public TaskThread(Task worker) {
		this.worker = worker;
	}

	@Override
	public void run() {
		try {
			if (worker != null) {
				worker.execute();
			}
		} catch (Exception ignored) {
		}
	}
}
