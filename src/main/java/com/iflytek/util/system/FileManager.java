/*
 * Copies an asset to a file path in 8 KB chunks. try-with-resources closes both streams whether
 * the copy succeeds or fails.
 */
package com.iflytek.util.system;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File helpers. */
public class FileManager
{
	/** Copies an asset to dstPath; false when the asset is missing or the copy fails. */
	public static boolean copyAssetFile(Context context, String dstPath, String assetPath)
	{
		// An existing file at dstPath is overwritten, and a failure partway leaves whatever was
		// already written.
		try (InputStream in = context.getAssets().open(assetPath); OutputStream out = new FileOutputStream(dstPath))
		{
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, n);
			}
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
