/*
 * Keeps log jobs in first-in, first-out order up to a maximum count. Its methods take no lock, so
 * callers synchronize on the queue.
 */
package com.seltavel.vestsign.log;

import java.util.LinkedList;

public class VSLimitQueue {
	private LinkedList<VSJob> buffer = new LinkedList<VSJob>();
	private int max = -1;

	public VSLimitQueue() {
		max = 100000;
	}

	/**
	 * A max of zero or less keeps max at -1, and offer then refuses every job.
	 */
	public VSLimitQueue(int max) {
		if (max > 0) {
			this.max = max;
		}
	}

	public boolean offer(VSJob job) {
		boolean retVal = false;

		if (max > 0 && buffer.size() < max) {
			buffer.addLast(job);
			retVal = true;
		}

		return retVal;
	}

	public VSJob poll() {
		VSJob job = null;

		if (!buffer.isEmpty()) {
			job = buffer.removeFirst();
			// The job is told whether it was the last one queued, and the executer uses this to
			// decide when to close its file.
			job.setEmpty(buffer.isEmpty());
		}

		return job;
	}

	public int size() {
		return buffer.size();
	}
	
	public boolean isEmpty() {
		return buffer.isEmpty();
	}
	
	public void clear() {
		buffer.clear();
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}
}
