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
		scheduler.schedule(100, note(log, "y"));
		scheduler.stop();
		Thread.sleep(300);
		assertEquals(30, log.length());
	}
}
