/*
 * Holds the per-task state a TaskScheduler reads and sets: a deadline, a queued flag, an active
 * flag, and a count of holds taken while the task runs. run is empty here, and subclasses supply
 * the work.
 */
package unnamed;

public class ScheduledAction implements Runnable {
    private long deadline;
    private boolean active = false, queued = false;
    private int holdCount = 0;

    public void run() {
    }

    public final long setDeadline(long deadline) {
        return this.deadline = deadline;
    }

    public final long getDeadline() {
        return deadline;
    }

    /**
     * Clears queued only if the task was already active. isReady needs queued true and active
     * false.
     */
    public final boolean setActive(boolean flag) {
        if (active)
            queued = false;
        return active = flag;
    }

    public final boolean isActive() {
        return active;
    }

    public final boolean setQueued(boolean flag) {
        return queued = flag;
    }

    public final boolean isReady() {
        return !active && queued;
    }

    public final void hold(TaskScheduler scheduler) {
        holdCount++;
    }

    /**
     * Never drops below zero, so an extra release is ignored.
     */
    public final void release() {
        if (holdCount > 0) holdCount--;
    }

    public final boolean isHeld() {
        return holdCount != 0;
    }

    public final void scheduleAfter(long delay) {
        deadline = delay + System.currentTimeMillis();
        queued = true;
    }
}
