/*
 * Reports heap use on standard output: one shared instance prints max and total heap once when
 * first created, and each startPrint/endPrint pair prints the caller's location and how much free
 * heap dropped between the two calls.
 */
package com.seltavel.vestsign.util;

import java.text.DecimalFormat;

public class MemoryPrint {
	DecimalFormat format = new DecimalFormat("###,###,###.##");

	Runtime r = Runtime.getRuntime();

	private long max = r.maxMemory();

	private long total = r.totalMemory();

	private long free = 0;

	private static MemoryPrint instance = null;

	public static synchronized MemoryPrint getInstance()
	{
		if ( instance == null )
		{
			instance = new MemoryPrint();
		}
		return instance;
	}

	private MemoryPrint()
	{
		System.out.println(" ################################### Memory Use ################################### ");
		System.out.println(" > Max:" + format.format(max));
		System.out.println(" > Total:" + format.format(total));
		System.out.println(" ################################################################################## ");
	}

	public void startPrint()
	{
		free = r.freeMemory();
	}

	public void endPrint()
	{
		// Zero means startPrint has not run since the last endPrint.
		if ( free != 0 )
		{
			StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
			System.out.println(" [" + stackTraceElements[2].getClassName() + "." + stackTraceElements[2].getMethodName()
					+ "(" + stackTraceElements[2].getLineNumber() + ")]");
			// Free 100,000 at start and 60,000 now prints 40,000; a garbage collection in between
			// can make it negative.
			System.out.println(" [increase Memory : " + format.format(free - r.freeMemory()) + " bytes ]");

			free = 0;
		}
		else
			System.out.println("must call startPrint method!!!!!");
	}
}
