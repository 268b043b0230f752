package com.iflytek.vad;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the native debug audio dump. It does nothing unless the system property
 * "vadfilelog.dir" names a directory; then each session's recorded audio goes to original.pcm
 * and the audio sent to the cloud to sent.pcm there.
 */
public class VadFileLog
{
	private static OutputStream sOriginal;
	private static OutputStream sSent;

	public static synchronized void open(int sampleRate)
	{
		close();
		String dir = System.getProperty("vadfilelog.dir");
		if (dir == null)
		{
			return;
		}
		try
		{
			sOriginal = new FileOutputStream(dir + "/original.pcm");
			sSent = new FileOutputStream(dir + "/sent.pcm");
		}
		catch (IOException e)
		{
			close();
		}
	}

	public static synchronized void close()
	{
		try
		{
			if (sOriginal != null)
			{
				sOriginal.close();
			}
			if (sSent != null)
			{
				sSent.close();
			}
		}
		catch (IOException e)
		{
			// nothing to keep
		}
		sOriginal = null;
		sSent = null;
	}

	public static synchronized void writeOriginalData(byte[] data)
	{
		write(sOriginal, data);
	}

	public static synchronized void writeVadSent(byte[] data)
	{
		write(sSent, data);
	}

	private static void write(OutputStream out, byte[] data)
	{
		try
		{
			if (out != null)
			{
				out.write(data);
			}
		}
		catch (IOException e)
		{
			// a debug dump only
		}
	}
}
