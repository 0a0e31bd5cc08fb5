package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import org.junit.Test;

/** TextUtils' number parsing and the task scheduler's stop, without the MIDlet. */
public class UtilitiesTest {
	// A field that runs to the array's end, and one after a leading minus elsewhere in the text
	@Test
	public void fixedPointFieldsAtTheEndOrAfterAMinus() {
		assertEquals(12000000, TextUtils.parseFixedPoint("12".toCharArray(), (short) 2, 0, 0));
		assertEquals(-1500000, TextUtils.parseFixedPoint("-1.5".toCharArray(), (short) 4, 0, 0));
		assertEquals(34500000, TextUtils.parseFixedPoint("-1,34.5".toCharArray(), (short) 7, 3, 0));
	}

	// stop returns only after the listener that is running has returned
	@Test
	public void stopWaitsForTheRunningListener() throws Exception {
		TaskScheduler.start(7);
		CountDownLatch started = new CountDownLatch(1);
		boolean[] done = {false};
		TaskScheduler.submit(null, id -> {
			started.countDown();
			try { Thread.sleep(300); } catch (InterruptedException e) { }
			done[0] = true;
			return false;
		}, 5);
		started.await();
		assertTrue(TaskScheduler.stopAll());
		assertTrue(done[0]);
	}
}
