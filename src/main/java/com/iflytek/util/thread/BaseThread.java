/*
 * Gives subclasses a loop flag. start sets running before the thread begins, so a loop testing it
 * cannot see false on its first pass. run clears it in a finally block, even when threadProc
 * throws. stop clears the flag and interrupts the thread to break any sleep or wait, then
 * optionally joins.
 */
package com.iflytek.util.thread;

/**
 * A worker thread whose loop runs while {@code running} is true. running is true once start()
 * returns and false once threadProc() returns.
 */
public abstract class BaseThread extends Thread
{
	protected volatile boolean running = false;

	protected abstract void threadProc();

	@Override
	public synchronized void start()
	{
		running = true;
		super.start();
	}

	@Override
	public void run()
	{
		try
		{
			threadProc();
		}
		finally
		{
			running = false;
		}
	}

	public boolean isRunning()
	{
		return running;
	}

	/**
	 * Ends the loop and interrupts the thread; waits for it at most timeoutMs when that is above 0
	 * and the caller is another thread.
	 */
	public void stop(int timeoutMs)
	{
		running = false;
		interrupt();
		if (timeoutMs > 0 && Thread.currentThread() != this)
		{
			try
			{
				join(timeoutMs);
			}
			catch (InterruptedException e)
			{
				// Restores the caller's interrupt flag, which the interrupted join cleared.
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Sleeps the calling thread; an interrupt ends the sleep early. */
	public void sleep(int ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			// An interrupt only wakes the thread; the loop checks running.
		}
	}
}
