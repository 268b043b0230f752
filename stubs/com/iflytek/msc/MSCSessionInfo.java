package com.iflytek.msc;

/**
 * Stand-in for the native speech cloud library's out-parameter record: the MSC stand-in fills
 * it on each call with the error code, the result/recognition/synthesis status and a parameter
 * value; the engines read it back. One instance is reused for all calls of an engine.
 */
public class MSCSessionInfo
{
	private int qisrErrCode;
	private int qisrRsltStatus;
	private int qisrRecogStatus;
	private int qmspErrCode;
	private char[] qisrParamValue;
	private int qttsErrCode;
	private int qttsSynthStatus;
	private char[] qttsParamValue;

	public int getQisrErrCode()
	{
		return qisrErrCode;
	}

	public void setQisrErrCode(int code)
	{
		qisrErrCode = code;
	}

	public int getQisrRsltStatus()
	{
		return qisrRsltStatus;
	}

	public void setQisrRsltStatus(int status)
	{
		qisrRsltStatus = status;
	}

	public int getQisrRecogStatus()
	{
		return qisrRecogStatus;
	}

	public void setQisrRecogStatus(int status)
	{
		qisrRecogStatus = status;
	}

	public int getQmspErrCode()
	{
		return qmspErrCode;
	}

	public void setQmspErrCode(int code)
	{
		qmspErrCode = code;
	}

	public char[] getQisrParamValue()
	{
		return qisrParamValue;
	}

	public void setQisrParamValue(char[] value)
	{
		qisrParamValue = value;
	}

	public int getQttsErrCode()
	{
		return qttsErrCode;
	}

	public void setQttsErrCode(int code)
	{
		qttsErrCode = code;
	}

	public int getQttsSynthStatus()
	{
		return qttsSynthStatus;
	}

	public void setQttsSynthStatus(int status)
	{
		qttsSynthStatus = status;
	}

	public char[] getQttsParamValue()
	{
		return qttsParamValue;
	}

	public void setQttsParamValue(char[] value)
	{
		qttsParamValue = value;
	}
}
