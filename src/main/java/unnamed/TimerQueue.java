/*
 * Keeps timer tasks in a circular, doubly linked list sorted by fireTime, with head as the
 * earliest task and all link changes made under the shared lock. schedule inserts a task, unlink
 * removes one, and waitForNext blocks a consumer until the head task is due or the lock is
 * notified.
 */
package unnamed;

final class TimerQueue
{

    Object lock;
    final TaskScheduler owner;
    TimerTask head;

    TimerQueue(TaskScheduler owner, Object internalLock)
    {
        this.owner = owner;
        head = null;
        lock = internalLock;
    }

    /**
     * A task that is already linked is removed first, then fireTime is set to now plus delay. The
     * task goes before the first task with a strictly later time, so tasks with equal times stay
     * in arrival order. Example: in a queue of 100 and 200, 150 goes before 200, 50 becomes the
     * new head, and 300 wraps around to the tail. The return value is the head's fireTime.
     */
    final long schedule(TimerTask task, boolean wakeConsumer)
    {
        if(task == null)
            return 0L;
        if(task.next != null)
            unlink(task, false);
        task.fireTime = System.currentTimeMillis() + task.delay;
        long nextOkTime;
        synchronized(lock)
        {
            if(head == null)
            {
                task.next = task;
                task.prev = task;
                head = task;
            } else
            {
                TimerTask current = head;
                int skip = 0;
                do
                {
                    if(task.fireTime < current.fireTime || (++skip <= 0 || (current = current.next) == head))
                        break;
                } while(true);
                task.next = current;
                task.prev = current.prev;
                current.prev.next = task;
                current.prev = task;
                if(skip == 0)
                    head = task;
            }
            task.queued = true;
            nextOkTime = head.fireTime;
            if(wakeConsumer)
                lock.notifyAll();
        }
        return nextOkTime;
    }

    /**
     * A task with a null link counts as not queued and only has its links cleared. Removing the
     * only task empties the queue, and removing the head moves head to the next task.
     */
    final void unlink(TimerTask task, boolean wakeConsumer)
    {
        synchronized(lock)
        {
            if(task.next == null || task.prev == null)
            {
                task.prev = null;
                task.next = null;
                return;
            }
            if(head == task)
                if(head == task.next)
                    head = null;
                else
                    head = task.next;
            task.prev.next = task.next;
            task.next.prev = task.prev;
            task.prev = null;
            task.next = null;
            if(wakeConsumer)
                lock.notifyAll();
        }
    }

    /**
     * Waits without a time limit on an empty queue, or until the head's fireTime. The head is
     * returned after the lock is released, and it may be null or not yet due after a notify or an
     * interrupt, which is swallowed.
     */
    final TimerTask waitForNext(long currentTime)
    {
        synchronized(lock)
        {
            try
            {
                if(head == null)
                    lock.wait();
                else
                {
                    long timeLeft;
                    if((timeLeft = head.fireTime - currentTime) > 0L)
                        lock.wait(timeLeft);
                }
            }
            catch(InterruptedException interruptedexception) { }
        }
        return head;
    }
}
