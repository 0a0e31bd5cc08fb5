package unnamed;

public final class TaskScheduler extends Thread
// TaskScheduler class
{ private static TaskScheduler instance;
  private static int nextId = 0;
  
  private Object lock;
  private TimerQueue queue;
  private boolean running = true;

  /**
   * Returns null and schedules nothing while no scheduler thread exists.
   */
  public static final TimerTask submit (TimerTask timer, Widget listener, int delay)
	// submit method
	// can be called by any thread
	// adds listener to queue
  { if (instance == null) return null;
    // A missing timer gets a fresh negative id (-1, -2, ...), distinct from any nonnegative id
    // given to createTask.
    if (timer == null) timer = new TimerTask (--nextId);
    timer.listener = listener;
    // The delay is raised to at least 5; for example, 3 becomes 5.
    timer.delay = delay < 5 ? 5 : delay;
    instance.queue.schedule (timer, true);
    return timer;
  }

  public static final TimerTask createTask (int id, Widget listener, int delay)
	// createTask method
	// can be called by any thread
	// adds listener to queue
  { TimerTask timer = null;
		if (instance != null)
		{ timer = new TimerTask (id);
    	timer.listener = listener;
    	timer.delay = delay < 5 ? 5 : delay;
    	instance.queue.schedule (timer, true);
    }
    return timer;
  }

  public static final void cancel (TimerTask timer)
	// cancel method
	// can be called by any thread
	// removes timer from queue
  { if (instance != null && timer != null && timer.next != null)
    { instance.queue.unlink (timer, true);
      timer.scheduled = false;
    }
  }
  
  /**
   * The priority argument is unused; the thread always runs at priority 7, and later calls do
   * nothing while an instance exists.
   */
  public static final void start (int priority)
  // start method
	// activates scheduler thread as necessary
  { if (instance == null)
    { instance = new TaskScheduler ();
      instance.setPriority (7);
      instance.start ();
    }
  }

  public static final boolean stopAll()
  // stopAll method
  // deactivates scheduler thread
  { boolean result = false;
    if (instance != null && instance.isAlive ())
    { result = true;
      instance.running = false;
      TimerQueue queue = instance.queue;
      // Clearing head and notifying wakes the run loop; the caller then waits until the thread
      // has left its loop and ended, notifying again in case it began waiting for a task after
      // the first notify. The scheduler thread itself does not wait for its own end.
      synchronized (queue.lock)
      { queue.head = null;
        queue.lock.notifyAll ();
        TaskScheduler owner = queue.owner;
        while (owner.isAlive () && owner != Thread.currentThread ())
        { try { queue.lock.wait(100); }
          catch (Exception x) { }
          queue.lock.notifyAll ();
        }
      }
      instance = null;
    }
    return result;
  }

  private TaskScheduler()
	// TaskScheduler constructor
	{ this.lock = new Object();
    this.queue = new TimerQueue (this, this.lock);
    this.running = true;
  }

  public final void run()
  // run method
  { TimerTask timer;
    while (this.running)
    { try
      { long currentTime = System.currentTimeMillis();
       if ((timer = this.queue.waitForNext (currentTime)) != null)
        { long elapsedTime = timer.fireTime - currentTime;
          // A timer fires only when it is due within 1 ms; returning true from the listener
          // schedules it again.
          if (elapsedTime <= 1 && this.running)
          { this.queue.unlink (timer, false);
            if (timer.listener.onTimer (timer.id)) this.queue.schedule (timer, false);
            else timer.scheduled = false;
          }
        }
      }
      catch (Throwable x) // stabilize
      {
      }
    }
    // Releases a stop() call waiting on this lock.
    synchronized (this.lock) { this.lock.notifyAll(); }
  }
}
