/*
 * Supplies byte ranges of the synthesizer resource file on request, either from the app assets or
 * from a file under the given directory. The source is fixed at construction: if the asset opens,
 * reads go to the asset stream, otherwise they go to the file. The file is opened lazily and kept
 * open. close releases whichever stream is open.
 */
package com.iflytek.business.speech.tts.impl;

import android.content.Context;

import com.iflytek.util.log.Logging;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class TtsResource {
	
	private static final String TAG = "SPEECH_TtsResManager";
	
	private Context mContext;

	private InputStream mAssetInputStream;
	
	private RandomAccessFile mAccessFile;
	
	private String mResFilePath;
	private boolean mReadAssetFlag = false;
	
	private final static String RESOURCE_FILE = "Resource.mp3";
	
	public TtsResource(Context context, String resFilePath) {
		this.mContext = context;
		this.mResFilePath = resFilePath;
		// Ensures a trailing separator so the file name can be appended directly, so "/data/tts"
		// becomes "/data/tts/".
		this.mResFilePath = this.mResFilePath.endsWith(File.separator) ? this.mResFilePath : this.mResFilePath + File.separator;
		if (this.mAssetInputStream == null) {
			try {
				this.mAssetInputStream = this.mContext.getResources().getAssets().open(RESOURCE_FILE);
				this.mReadAssetFlag = true;
			} catch(IOException e) {
				e.printStackTrace();
				// If the asset fails to open, all reads go to the file under mResFilePath.
				this.mReadAssetFlag = false;
			}
		}
	}

	public TtsResource(Context ctx, boolean isDefault, String resFilePath) {
		this.mContext = ctx;
		
		this.mResFilePath = resFilePath;
		this.mResFilePath = this.mResFilePath.endsWith(File.separator) ? this.mResFilePath : this.mResFilePath + File.separator;

		// With isDefault false, the assets are not opened and reads go to the file.
		if (isDefault && this.mAssetInputStream == null) {
			try {
				this.mAssetInputStream = this.mContext.getResources().getAssets().open(RESOURCE_FILE);
				this.mReadAssetFlag = true;
			} catch(IOException e) {
				e.printStackTrace();
				this.mReadAssetFlag = false;
			}
		}
	}

	
	private byte[] readResFromAsset(int fileOffset, int length) {
		byte[] buff = new byte[length];
		try {
			if(this.mAssetInputStream == null) {
				this.mAssetInputStream = this.mContext.getResources().getAssets().open(RESOURCE_FILE);
			}
			// Calling reset before skip makes fileOffset count from the stream's reset position
			// rather than from where the last read ended.
			this.mAssetInputStream.reset();
			this.mAssetInputStream.skip(fileOffset);
			// A short read leaves the tail of buff as zeros. The buffer of the requested length is
			// returned even after an IOException.
			this.mAssetInputStream.read(buff, 0, buff.length);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buff;
	}
	
	public byte[] readResource(int fileOffset, int length) {
		byte[] buff = null;
		
		// The source is fixed by mReadAssetFlag at construction.
		if (this.mReadAssetFlag) {
			buff = this.readResFromAsset(fileOffset, length);
			
		} else {
			buff = this.readResFromData(fileOffset, length, this.mResFilePath);
			
		}
		
		return buff;
	}
	
	private byte[] readResFromData(int fileOffset, int length, String destDir) {
		byte[] buff = new byte[length];
		if(destDir == null) {
			Logging.d(TAG, "destDir is null");
			
		} else {
			try {
					if(this.mAccessFile == null) {
						// The file is opened once and reused, so each later read only seeks. It
						// stays open until close.
						this.mAccessFile = new RandomAccessFile(destDir + RESOURCE_FILE, "r");
					}
					this.mAccessFile.seek(fileOffset);
					this.mAccessFile.read(buff, 0, length);
				} catch(Exception e) {
					e.printStackTrace();
			}
		}
		return buff;
	}
	
	public void close() {
		try {
			if (this.mAssetInputStream != null) {
				this.mAssetInputStream.close();
			}
			if (this.mAccessFile != null) {
				this.mAccessFile.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Nulling both fields lets a later read reopen its source.
		this.mAssetInputStream = null;
		this.mAccessFile = null;
	}
}
