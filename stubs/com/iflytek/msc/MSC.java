package com.iflytek.msc;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native speech cloud library (MSC). It opens no network connection.
 * Recognition: sessions keyed by their id keep their parameters and count the audio written as
 * up-flow; the cloud's answer for a session is the file that the system property "msc.reply"
 * names, returned as the final result once the last audio is written (counted as down-flow);
 * when no reply is named, or the audio never rose above silence, the session ends with error
 * 10118 (no speech). Upload: the contact names uploaded are kept and a grammar id is returned
 * for them. Synthesis (QTTS*): see its block below.
 */
public class MSC
{
	/** The system property naming the file that holds the cloud's answer. */
	public static final String REPLY_PROPERTY = "msc.reply";

	private static final int ERROR_INVALID_HANDLE = 10108;
	private static final int ERROR_NOT_INIT = 10111;
	private static final int ERROR_NO_SPEECH = 10118;
	private static final int RESULT_NOT_READY = 2;
	private static final int RESULT_OVER = 5;
	private static final int AUDIO_LAST = 4;
	// A sample louder than this (about -30 dBFS) is heard as speech.
	private static final int SPEECH_PEAK = 1000;

	private static class Session
	{
		String params;
		int upflow;
		int downflow;
		boolean audioDone;
		boolean heard;
		boolean resultTaken;
	}

	// Init calls are counted, so a late QISRFini of an old engine leaves a newer one inited.
	private static int sInitCount;
	private static int sSessionCount;
	private static String sLoginUser;
	private static final Map<String, Session> sSessions = new HashMap<String, Session>();
	private static Session sLastSession;
	private static final List<String> sContacts = new ArrayList<String>();
	private static final StringBuilder sReceived = new StringBuilder();

	public static synchronized int QISRInit(byte[] params)
	{
		sInitCount++;
		sReceived.append("init: ").append(cString(params)).append('\n');
		return 0;
	}

	public static synchronized int QISRFini()
	{
		if (sInitCount > 0)
		{
			sInitCount--;
		}
		return 0;
	}

	public static synchronized char[] QISRSessionBegin(byte[] grammar, byte[] params, MSCSessionInfo out)
	{
		out.setQisrRecogStatus(0);
		out.setQisrRsltStatus(RESULT_NOT_READY);
		if (sInitCount == 0)
		{
			out.setQisrErrCode(ERROR_NOT_INIT);
			return null;
		}
		Session session = new Session();
		session.params = cString(params);
		String sid = "sid" + (++sSessionCount);
		sSessions.put(sid, session);
		sLastSession = session;
		sReceived.append("session ").append(sid).append(": ").append(session.params).append('\n');
		out.setQisrErrCode(0);
		return sid.toCharArray();
	}

	public static synchronized int QISRAudioWrite(char[] sid, byte[] data, int len, int status, MSCSessionInfo out)
	{
		Session session = session(sid);
		if (session == null || session.audioDone)
		{
			out.setQisrErrCode(ERROR_INVALID_HANDLE);
			return ERROR_INVALID_HANDLE;
		}
		session.upflow += len;
		for (int i = 0; i + 1 < len && !session.heard; i += 2)
		{
			session.heard = Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8))) > SPEECH_PEAK;
		}
		session.audioDone = status == AUDIO_LAST;
		// Nothing is recognised before the end of the audio, so only then is a poll asked for.
		out.setQisrRecogStatus(session.audioDone ? 0 : 1);
		out.setQisrErrCode(0);
		return 0;
	}

	public static synchronized byte[] QISRGetResult(char[] sid, MSCSessionInfo out)
	{
		Session session = session(sid);
		if (session == null)
		{
			out.setQisrErrCode(ERROR_INVALID_HANDLE);
			return null;
		}
		out.setQisrErrCode(0);
		if (!session.audioDone || session.resultTaken)
		{
			out.setQisrRsltStatus(RESULT_NOT_READY);
			return null;
		}
		byte[] reply = session.heard ? reply() : null;
		if (reply == null)
		{
			out.setQisrErrCode(ERROR_NO_SPEECH);
			return null;
		}
		session.resultTaken = true;
		session.downflow += reply.length;
		out.setQisrRsltStatus(RESULT_OVER);
		return reply;
	}

	public static synchronized int QISRSessionEnd(char[] sid, byte[] reason)
	{
		Session session = session(sid);
		if (session != null)
		{
			sSessions.remove(new String(sid));
			sReceived.append("session end: ").append(cString(reason)).append(", up ").append(session.upflow)
					.append(" bytes, down ").append(session.downflow).append(" bytes\n");
		}
		return 0;
	}

	public static synchronized int QISRGetParam(char[] sid, byte[] name, MSCSessionInfo out)
	{
		Session session = sid == null ? sLastSession : session(sid);
		String key = cString(name);
		if (session == null || !(key.equals("upflow") || key.equals("downflow")))
		{
			out.setQisrErrCode(ERROR_INVALID_HANDLE);
			return ERROR_INVALID_HANDLE;
		}
		// Like the native call, the digits go into the start of the caller's buffer, NULs after them.
		char[] value = String.valueOf(key.equals("upflow") ? session.upflow : session.downflow).toCharArray();
		char[] buffer = out.getQisrParamValue();
		if (buffer != null && buffer.length >= value.length)
		{
			System.arraycopy(value, 0, buffer, 0, value.length);
		}
		else
		{
			out.setQisrParamValue(value);
		}
		out.setQisrErrCode(0);
		return 0;
	}

	public static synchronized int QMSPLogin(byte[] user, byte[] passwd, byte[] params)
	{
		if (sInitCount == 0)
		{
			return ERROR_NOT_INIT;
		}
		sLoginUser = cString(user);
		sReceived.append("login: ").append(sLoginUser).append(", ").append(cString(params)).append('\n');
		return 0;
	}

	public static synchronized int QMSPLogOut()
	{
		sLoginUser = null;
		return 0;
	}

	public static synchronized byte[] QMSPUploadData(byte[] name, byte[] data, int len, byte[] params, MSCSessionInfo out)
	{
		if (sLoginUser == null)
		{
			out.setQmspErrCode(ERROR_NOT_INIT);
			return null;
		}
		String text = cString(Arrays.copyOf(data, len));
		sContacts.clear();
		for (String line : text.split("\n"))
		{
			if (line.length() > 0)
			{
				sContacts.add(line);
			}
		}
		String grammarId = cString(name) + "_" + Integer.toHexString(sContacts.hashCode());
		sReceived.append("upload ").append(cString(name)).append(" (").append(cString(params)).append("): ")
				.append(sContacts).append(" -> ").append(grammarId).append('\n');
		out.setQmspErrCode(0);
		return grammarId.getBytes(StandardCharsets.UTF_8);
	}

	public static synchronized byte[] QMSPSearch(byte[] params, byte[] query, MSCSessionInfo out)
	{
		sReceived.append("search: ").append(cString(query)).append(", ").append(cString(params)).append('\n');
		byte[] reply = sLoginUser == null ? null : reply();
		out.setQmspErrCode(sLoginUser == null ? ERROR_NOT_INIT : reply == null ? ERROR_NO_SPEECH : 0);
		return reply;
	}

	// ---- Cloud TTS (QTTS*), used by TtsMscEngine. A session speaks its GB2312 text as PCM at the
	// rate of its "auf" (one short tone per character, silence for spaces and punctuation, the
	// pitch from its "vcn" voice name), one character per QTTSAudioGet, "ced" rising by the text
	// bytes consumed; status 2 comes with the last chunk. Up/down-flow count since QTTSInit.

	private static final int TTS_SYNTH_DONE = 2;

	private static class TtsSession
	{
		int rate = 16000;
		int pitch = 200;
		String text;
		int index;
		int ced;
	}

	private static boolean sTtsInit;
	private static int sTtsUpflow;
	private static int sTtsDownflow;
	private static final Map<String, TtsSession> sTtsSessions = new HashMap<String, TtsSession>();

	public static synchronized int QTTSInit(byte[] params)
	{
		sTtsInit = true;
		sTtsUpflow = 0;
		sTtsDownflow = 0;
		return 0;
	}

	public static synchronized int QTTSFini()
	{
		sTtsInit = false;
		sTtsSessions.clear();
		return 0;
	}

	public static synchronized char[] QTTSSessionBegin(byte[] params, MSCSessionInfo out)
	{
		if (!sTtsInit)
		{
			out.setQttsErrCode(ERROR_NOT_INIT);
			return null;
		}
		TtsSession session = new TtsSession();
		for (String param : cString(params).split(","))
		{
			if (param.startsWith("auf=") && param.contains("rate="))
			{
				session.rate = Integer.parseInt(param.substring(param.indexOf("rate=") + 5));
			}
			else if (param.startsWith("vcn="))
			{
				session.pitch = 160 + Math.abs(param.hashCode()) % 120;
			}
		}
		String sid = "tts" + (++sSessionCount);
		sTtsSessions.put(sid, session);
		out.setQttsErrCode(0);
		return sid.toCharArray();
	}

	public static synchronized int QTTSTextPut(char[] sid, byte[] text)
	{
		TtsSession session = sid == null ? null : sTtsSessions.get(new String(sid));
		if (session == null)
		{
			return ERROR_INVALID_HANDLE;
		}
		session.text = new String(text, Charset.forName("GB2312"));
		sTtsUpflow += text.length;
		return 0;
	}

	public static synchronized byte[] QTTSAudioGet(char[] sid, MSCSessionInfo out)
	{
		TtsSession session = sid == null ? null : sTtsSessions.get(new String(sid));
		if (session == null || session.text == null)
		{
			out.setQttsErrCode(ERROR_INVALID_HANDLE);
			return null;
		}
		out.setQttsErrCode(0);
		if (session.index >= session.text.length())
		{
			out.setQttsSynthStatus(TTS_SYNTH_DONE);
			return null;
		}
		char c = session.text.charAt(session.index++);
		session.ced += String.valueOf(c).getBytes(Charset.forName("GB2312")).length;
		out.setQttsSynthStatus(session.index < session.text.length() ? 1 : TTS_SYNTH_DONE);
		int samples = session.rate * 12 / 100;
		byte[] pcm = new byte[samples * 2];
		if (Character.isLetterOrDigit(c))
		{
			double freq = session.pitch * Math.pow(2, (c % 12) / 12.0);
			double fade = session.rate / 200.0;
			for (int n = 0; n < samples; n++)
			{
				double amp = 8000 * Math.min(1.0, Math.min(n, samples - n) / fade);
				short sample = (short) (amp * Math.sin(2 * Math.PI * freq * n / session.rate));
				pcm[2 * n] = (byte) sample;
				pcm[2 * n + 1] = (byte) (sample >> 8);
			}
		}
		sTtsDownflow += pcm.length;
		return pcm;
	}

	public static synchronized char[] QTTSAudioInfo(char[] sid)
	{
		TtsSession session = sid == null ? null : sTtsSessions.get(new String(sid));
		return session == null ? null : ("ced=" + session.ced).toCharArray();
	}

	public static synchronized int QTTSSessionEnd(char[] sid, byte[] hints)
	{
		return sid != null && sTtsSessions.remove(new String(sid)) != null ? 0 : ERROR_INVALID_HANDLE;
	}

	public static synchronized int QTTSGetParam(char[] sid, byte[] name, MSCSessionInfo out)
	{
		String key = cString(name);
		if (!sTtsInit || !(key.equals("upflow") || key.equals("downflow")))
		{
			return ERROR_INVALID_HANDLE;
		}
		out.setQttsParamValue(String.valueOf(key.equals("upflow") ? sTtsUpflow : sTtsDownflow).toCharArray());
		return 0;
	}

	/** What the cloud has been sent so far, one call a line (for the host's report). */
	public static synchronized String received()
	{
		return sReceived.toString();
	}

	private static Session session(char[] sid)
	{
		return sid == null ? null : sSessions.get(new String(sid));
	}

	private static String cString(byte[] bytes)
	{
		if (bytes == null)
		{
			return "";
		}
		String s = new String(bytes, StandardCharsets.UTF_8);
		int end = s.indexOf('\0');
		return end < 0 ? s : s.substring(0, end);
	}

	private static byte[] reply()
	{
		String path = System.getProperty(REPLY_PROPERTY);
		if (path == null || path.length() == 0)
		{
			return null;
		}
		try
		{
			return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).trim()
					.getBytes(StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
