/*
 * Runs ScheduledAction tasks on one worker thread when their deadlines arrive. schedule stamps a
 * deadline, pushes the action onto a growable ring queue and then starts or wakes the worker. The
 * worker moves queued actions into its task list, runs the most overdue ready task, sleeps until
 * the next deadline, and drops tasks that are neither ready nor held. stop clears the queue and
 * ends the loop, and on exit each remaining task is marked active.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class TaskScheduler implements Runnable {
	private RingQueue queue;
	private Thread worker;
	private Integer wakeLock;
	private ScheduledAction[] tasks = null;
	private int taskCount;
	private boolean notified = false;
	private Integer selectLock = new Integer(0);
	private boolean shutdown = false, paused = false;
	
	private TaskScheduler() {
	}
	
	public TaskScheduler(String name) {
		this(name, 20);
	}

	private TaskScheduler(String name, int hint) {
		queue = new RingQueue(20);
		wakeLock = new Integer(0);
		worker = null;
	}

	public final void stop() {
		shutdown = true;
		queue.clear();
		synchronized (wakeLock) {
			synchronized (selectLock) {
				notified = true;
			}
			wakeLock.notifyAll();
		}
	}

	public final void schedule(long delay, ScheduledAction action) {
		// Outside shutdown, an action that is not running is reset to inactive. A running action,
		// or any action after stop, that is marked active is ignored.
		if (!shutdown && !action.isHeld()) action.setActive(false);
		else if (action.isActive()) return;
		long deadline = delay + System.currentTimeMillis();
		if (shutdown) return;
		// An action already waiting in the task list keeps its place and can only move earlier:
		// pending at now+500, a call with delay 100 moves it to now+100, while a call with delay
		// 900 leaves it.
		if (action.isReady()) {
			if (deadline < action.getDeadline()) action.setDeadline(deadline);
		} else {
			action.setDeadline(deadline);
			synchronized (queue.lock) {
				int next = queue.tail + 1;
				if (next == queue.items.length) {
					next = 0;
				}
				if (next == queue.head) {
					// queue is full: unwrap it into an array twice the size
					Object[] grown = new Object[queue.items.length << 1];
					int count = 0;
					int pos = queue.head;
					while (pos != queue.tail) {
						grown[count++] = queue.items[pos++];
						if (pos == queue.items.length) {
							pos = 0;
						}
					}
					queue.items = grown;
					queue.head = 0;
					queue.tail = count;
					// A full ring holds one item fewer than its length: 20 slots hold 19 items,
					// copied to 0..18, so the action goes to 19 and tail becomes 20 of 40.
					queue.items[queue.tail++] = action;
				} else {
					queue.items[queue.tail] = action;
					queue.tail = next;
				}
			}
		}
		synchronized (wakeLock) {
			// The first schedule call creates the task list and starts the worker. Later calls set
			// notified and wake the worker from its wait.
			if (worker == null) {
				tasks = new ScheduledAction[10];
				worker = new Thread(this);
				worker.start();
			} else {
				synchronized (selectLock) {
					notified = true;
				}
				wakeLock.notifyAll();
			}
		}
		Thread.yield();
	}

	/**
	 * Picks the ready task whose deadline passed longest ago, so a task 30 ms overdue beats one 5
	 * ms overdue. Returns -1 when no ready task is due.
	 */
	private int pickOverdueTask() {
		long timestamp = System.currentTimeMillis();
		int result = -1;
		int overdue = -1;
		synchronized (selectLock) {
			notified = false;
		}
		if (taskCount == 0) {
			return -1;
		}
		for (int i = 0; i < taskCount; i++) {
			if (tasks[i].isReady()) {
				if (tasks[i].getDeadline() <= timestamp) {
					int t = (int) (timestamp - tasks[i].getDeadline());
					if (t > overdue) {
						overdue = t;
						result = i;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Moves each queued action into tasks, doubling the array when it is full, and marks each one
	 * queued. An action already in the list is not added again.
	 */
	private void drainQueue() {
		while(queue.size() > 0) {
			try {
				ScheduledAction entry = (ScheduledAction) queue.take();
				if (taskCount == tasks.length) {
					ScheduledAction[] oldTasks = tasks;
					tasks = new ScheduledAction[taskCount << 1];
					System.arraycopy(oldTasks, 0, tasks, 0, taskCount);
				}
				entry.setQueued(true);
				for (int j = 0; j < taskCount; j++) {
					if (tasks[j] == entry) {
						entry = null;
						break;
					}
				}
				if (entry != null) {
					tasks[taskCount++] = entry;
				}
			} catch (NoSuchElementException nsee) {
			}
		}
	}

	public final void run() {
		try {
			for (; !shutdown; ) {
				drainQueue();
				int t = pickOverdueTask();
				if (shutdown)
					break;
				if (t != -1) {
					ScheduledAction action = tasks[t];
					// Cleared before run, so unless run schedules the task again, the drain and
					// sweep below remove it. The hold makes a schedule call from inside run skip
					// resetting the active flag.
					action.setQueued(false);
					try {
						action.hold(this);
						action.run();
					} catch (Throwable e) {
					} finally {
						try {
							action.release();
						} catch (Throwable e) {
						}
					}
				}
				drainQueue();
				// Waits up to 5000 ms or until the nearest future deadline, with no wait if one is
				// due. Waits of 10 ms or less are skipped, and schedule or stop cut the wait
				// short, or skip it when they came after pickOverdueTask cleared notified.
				long sleep = 5000, now = System.currentTimeMillis();
				for (int j = 0; j < taskCount; j++) {
					if (tasks[j].isReady()) {
						if (tasks[j].getDeadline() > now) {
							long timeLeft = tasks[j].getDeadline() - now;
							if (timeLeft < sleep) {
								sleep = timeLeft;
							}
						} else {
							sleep = 0;
							break;
						}
					}
				}
				if (sleep > 10L)
					synchronized (wakeLock) {
						if (!notified)
							wakeLock.wait(sleep);
					}
				// Removes each task that is neither ready nor held by shifting later entries down;
				// j advances only past tasks that are kept.
				for (int j = 0; j < taskCount; ) {
					if (tasks[j].isReady()) {
						j++;
						continue;
					}
					if (!tasks[j].isHeld()) {
						for (int k = j + 1; k < taskCount; k++) {
							tasks[k - 1] = tasks[k];
						}
						taskCount--;
						tasks[taskCount] = null;
					} else {
						j++;
					}
				}
			}
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		} finally {
			// Marks each leftover task active so isReady is false for it, and nulls worker so a
			// later schedule call that gets past its checks builds a new list and thread.
			for (int i = 0; i < taskCount; i++) {
				tasks[i].setActive(true);
			}
			worker = null;
			taskCount = 0;
			tasks = null;
			queue.clear();
		}
	}
}
