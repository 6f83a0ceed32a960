/*
 * Runs a background thread that takes log jobs from a VSLimitQueue and appends each one to the
 * file the job names. putJob adds a job and wakes the worker. The worker keeps one PrintWriter
 * open across jobs for the same file and closes it when the job it took was the last in the queue.
 * A JVM shutdown hook writes out the jobs still queued.
 */
package com.seltavel.vestsign.log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;

public class VSJobExecuter extends Thread {

	private VSLimitQueue queue = null;

	private String fileName = null;
	private PrintWriter os = null;

	public VSJobExecuter(final VSLimitQueue queue) {
		this.queue = queue;

		// drain the remaining jobs when the JVM shuts down
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				String fName = null;
				// the worker holds the executer while it writes: wait for it, then drain
				synchronized (VSJobExecuter.this) {
					synchronized (queue) {
						for(VSJob job = queue.poll(); job != null; job = queue.poll()) {
							fName = job.getFileName();
							try {
								openFile(fName);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
							job.execute(os);
						}

					}
				}
			}
		});

	}

	@Override
	public void run() {
		String fName = null;

		try {
			while (true) {
				VSJob job = extractJob();

				if (job != null) {
					// The lock covers opening, writing and closing, so os and fileName change for
					// only one writer at a time.
					synchronized (this) {
						fName = job.getFileName();

						try {
							openFile(fName);
							job.execute(os);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							// A job whose file cannot be opened is written to standard output
							// instead.
							job.execute(new PrintWriter(System.out));
						}

						// close the file once the queue has been emptied
						if (job.getEmpty()) {
							if (os != null) {
								os.close();
								os = null;
							}
						}
					}
				}
			}
		} catch (InterruptedException ie) {
			System.out.println("InterruptedException");
			Thread.currentThread().interrupt();
		} finally {
			if (os != null) {
				os.close();
				os = null;
			}
		}

	}

	/**
	 * Points os at the file fName names, reopening it when the job names another file.
	 */
	private void openFile(String fName) throws FileNotFoundException {
		if (os == null) {
			// FileOutputStream is opened in append mode, so earlier log lines are kept.
			os = new PrintWriter(new FileOutputStream(fName, true));
			fileName = fName;
		} else {
			// File names are compared ignoring case, so "A.log" after "a.log" keeps the same
			// writer.
			if (!fileName.equalsIgnoreCase(fName)) {
				os.close();
				os = null;

				os = new PrintWriter(new FileOutputStream(fName, true));
				fileName = fName;
			}
		}
	}

	private VSJob extractJob() throws InterruptedException {
		VSJob job = null;

		synchronized (queue) {
			// The worker waits only when the queue is empty, and poll returns null if it wakes
			// with nothing queued; run skips a null job.
			if (queue.isEmpty()) {
				queue.wait();
			}
			job = queue.poll();
		}

		return job;
	}

	public void putJob(VSJob job) {
		synchronized (queue) {
			// When offer refuses a full queue, the job is dropped and only the size is printed.
			boolean isOk = queue.offer(job);
			if (isOk) {
				queue.notify();
			} else {
				System.out.println("Queue is Full. Queue size : " + queue.size());
			}
		}
	}
}
