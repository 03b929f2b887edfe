/*
 * Checks a local job queue that lets one job run at a time. While task a blocks on a latch, tasks
 * for b, c and b again are queued. The second b is merged with the first, so only two tasks wait.
 * After the latch is released and the queue is destroyed, the tasks that ran are expected in the
 * order a, c, b.
 */
package com.ca.arcflash.webservice.jobqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ca.arcflash.webservice.scheduler.BaseJob;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class LocalJobQueueTest {

	/**
	 * Only the node UUID is set; the task records it when it runs, and isJobWaiting looks jobs up
	 * by it.
	 */
	static class NodeJob extends BaseJob {
		NodeJob(String node) {
			nodeUUID = node;
		}

		@Override
		protected long getDefaultJobType() {
			return 0;
		}
	}

	static class Queue extends LocalJobQueue<NodeJob> {
		Queue() {
			super(1, "test");
		}
	}

	static class Task extends LocalJobQueueTask<NodeJob> {
		final CountDownLatch release;
		final List<String> ran;

		Task(String node, CountDownLatch release, List<String> ran) {
			super(new NodeJob(node));
			this.release = release;
			this.ran = ran;
		}

		/**
		 * Records the node, then blocks on the latch for at most 5 seconds, so a latch that is
		 * never released cannot hang the test. The interrupt flag is set again so the pool still
		 * sees the interrupt.
		 */
		@Override
		protected void runJob() {
			ran.add(job.getNodeUUID());
			try {
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	@Test
	public void limitMergesDuplicatesAndRunsTheNewestFirst() throws Exception {
		Queue queue = new Queue();
		List<String> ran = new CopyOnWriteArrayList<String>();
		// first holds task a until it is counted down; rest starts at 0, so the b and c tasks
		// return at once.
		CountDownLatch first = new CountDownLatch(1), rest = new CountDownLatch(0);
		queue.addJobToWaitingQueue(new Task("a", first, ran));
		// Polls up to 50 times 20 ms, one second in all, until task a has started.
		for (int i = 0; i < 50 && ran.isEmpty(); i++)
			Thread.sleep(20);
		assertEquals(1, queue.validateRunningCount());

		queue.addJobToWaitingQueue(new Task("b", rest, ran));
		// The 5 ms pause keeps the add times of b and c apart.
		Thread.sleep(5);
		queue.addJobToWaitingQueue(new Task("c", rest, ran));
		queue.addJobToWaitingQueue(new Task("b", rest, ran));
		// Three adds but two waiting entries, because the repeated b is merged.
		assertEquals(2, queue.getQueuesForReadOnly().size());
		assertTrue(queue.isJobWaiting("b"));

		first.countDown();
		queue.destroy();
		// The list holds all three nodes once the pool terminates, so the waiting tasks still run
		// after destroy.
		assertTrue(queue.poolExcutor.awaitTermination(5, TimeUnit.SECONDS));
		assertEquals(List.of("a", "c", "b"), ran);
		assertEquals(0, queue.validateRunningCount());
	}
}
