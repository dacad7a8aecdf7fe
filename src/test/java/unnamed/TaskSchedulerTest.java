/*
 * Checks that TaskScheduler runs actions once their delay passes and in deadline order, runs
 * nothing after stop, and is not blocked by an action that another scheduler is still running.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TaskSchedulerTest {
	private static ScheduledAction note(final StringBuffer log, final String name) {
		return new ScheduledAction() {
			public void run() {
				synchronized (log) {
					log.append(name);
				}
			}
		};
	}

	@Test
	public void runsActionsByDeadlineAndKeepsTheEarlierOfTwo() throws Exception {
		TaskScheduler scheduler = new TaskScheduler("test");
		StringBuffer log = new StringBuffer();
		ScheduledAction early = note(log, "a");
		scheduler.schedule(300, note(log, "b"));
		// Early is due at 100 ms and b at 300 ms. Rescheduling early at 50 ms for 1000 ms must not
		// push it back, so by 250 ms only a has run, and b follows by 550 ms.
		scheduler.schedule(100, early);
		Thread.sleep(50);
		scheduler.schedule(1000, early);
		Thread.sleep(200);
		assertEquals("a", log.toString());
		Thread.sleep(300);
		assertEquals("ab", log.toString());
		scheduler.stop();
	}

	@Test
	public void queueGrowsPastItsSlotsAndStopRunsNothingMore() throws Exception {
		TaskScheduler scheduler = new TaskScheduler("test");
		StringBuffer log = new StringBuffer();
		for (int i = 0; i < 30; i++)
			scheduler.schedule(50, note(log, "x"));
		Thread.sleep(300);
		assertEquals(30, log.length());
		// y is due at 100 ms, but stop comes first, so the log stays at 30.
		scheduler.schedule(100, note(log, "y"));
		scheduler.stop();
		Thread.sleep(300);
		assertEquals(30, log.length());
	}

	@Test
	public void aTaskHeldByAnotherSchedulerHoldsUpNothingElse() throws Exception {
		TaskScheduler first = new TaskScheduler("first"), other = new TaskScheduler("other");
		final StringBuffer log = new StringBuffer();
		//its first run keeps it held by other for 1.5 s
		ScheduledAction slow = new ScheduledAction() {
			public void run() {
				if (log.length() > 0)
					return;
				log.append("s");
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
				}
			}
		};
		other.schedule(0, slow);
		Thread.sleep(100);
		// At 100 ms, slow is still inside its 1.5 s run on other. y is scheduled at 200 ms and
		// must appear by 500 ms, long before that run ends.
		first.schedule(0, slow);
		Thread.sleep(100);
		first.schedule(0, note(log, "y"));
		Thread.sleep(300);
		assertEquals("sy", log.toString());
		first.stop();
		other.stop();
	}
}
