package com.iflytek.vad;

/**
 * Stand-in for the native voice activity detector: an energy VAD over 16 kHz mono 16-bit
 * little-endian PCM, in 10 ms frames. It reports the start of speech (status 5) after 50 ms of
 * loud frames, the end of speech (status 8) after the end-point time of quiet frames, and no
 * speech (status 10) when none starts within the begin-point time. The volume level (0-30) comes
 * from each buffer's energy.
 */
public class VadChecker
{
	public static class VadData
	{
		public int startByte;
		public int endByte;
		public int status;
		public int volumeLevel;
	}

	private static final int STATUS_NONE = 0;
	private static final int STATUS_ERROR = 1;
	private static final int STATUS_START = 5;
	private static final int STATUS_END = 8;
	private static final int STATUS_NO_SPEECH = 10;

	private static final int FRAME_BYTES = 320;
	private static final int FRAME_MS = 10;
	// RMS of a speech frame, about -40 dBFS
	private static final double SPEECH_RMS = 330;
	private static final int START_FRAMES = 5;

	private static boolean sInitialized;
	private static int sBeginMs = 3000;
	private static int sEndMs = 2000;
	private static int sFrames;
	private static int sLoudRun;
	private static int sQuietRun;
	private static boolean sStarted;
	private static boolean sDone;
	private static int sStartByte;
	private static int sEndByte;

	public static synchronized boolean initialize()
	{
		sInitialized = true;
		reset();
		return true;
	}

	public static synchronized int setBeginPointParam(int ms)
	{
		sBeginMs = ms;
		return 0;
	}

	public static synchronized int setEndPointParam(int ms)
	{
		sEndMs = ms;
		return 0;
	}

	public static synchronized void uninitialize()
	{
		sInitialized = false;
	}

	public static synchronized void reset()
	{
		sFrames = 0;
		sLoudRun = 0;
		sQuietRun = 0;
		sStarted = false;
		sDone = false;
		sStartByte = 0;
		sEndByte = 0;
	}

	public static synchronized int checkVAD(byte[] pcm, int len, VadData out)
	{
		out.status = STATUS_NONE;
		if (!sInitialized || pcm == null || len % 2 != 0)
		{
			out.status = STATUS_ERROR;
			return STATUS_ERROR;
		}
		double sum = 0;
		for (int offset = 0; offset + FRAME_BYTES <= len; offset += FRAME_BYTES)
		{
			double energy = 0;
			for (int i = offset; i < offset + FRAME_BYTES; i += 2)
			{
				int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
				energy += (double) sample * sample;
			}
			sum += energy;
			frame(Math.sqrt(energy / (FRAME_BYTES / 2)) >= SPEECH_RMS, out);
		}
		double rms = Math.sqrt(sum / Math.max(1, len / 2));
		out.volumeLevel = (int) Math.max(0, Math.min(30, 20 * Math.log10(Math.max(rms, 1)) / 3));
		out.startByte = sStartByte;
		out.endByte = sEndByte;
		return 0;
	}

	private static void frame(boolean loud, VadData out)
	{
		sFrames++;
		if (sDone)
		{
			return;
		}
		sLoudRun = loud ? sLoudRun + 1 : 0;
		sQuietRun = loud ? 0 : sQuietRun + 1;
		if (!sStarted)
		{
			if (sLoudRun >= START_FRAMES)
			{
				sStarted = true;
				sStartByte = (sFrames - START_FRAMES) * FRAME_BYTES;
				out.status = STATUS_START;
			}
			else if (sFrames * FRAME_MS >= sBeginMs)
			{
				sDone = true;
				out.status = STATUS_NO_SPEECH;
			}
		}
		else if (sQuietRun * FRAME_MS >= sEndMs)
		{
			sDone = true;
			sEndByte = (sFrames - sQuietRun) * FRAME_BYTES;
			out.status = STATUS_END;
		}
	}
}
