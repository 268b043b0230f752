/*
 * Static helpers with no shared state: copying an asset or a file to disk, listing installed
 * application labels, serializing a DOM element to text, trimming an address to its street part,
 * and parsing numbers with a zero fallback. The I/O, XML and number helpers print the stack trace
 * and report failure through their return value (false, null or zero) instead of passing the
 * exception on.
 */
package com.miui.voicerecognizer.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

public class Util
{
    /**
     * Reads the asset at path + filename and writes dstPath + filename, joining the strings
     * directly, so each prefix needs its own trailing separator. For example, path "data/",
     * dstPath "out/" and filename "a.bin" read "data/a.bin" and write "out/a.bin". Returns true
     * only after the whole copy finishes. FileNotFoundException and any other IOException both
     * give false.
     */
    public static boolean copyAssetsFile(Context context, String path, String filename, String dstPath)
    {
        boolean bResult;
        try
        {
            FileOutputStream fosTo;
            InputStream ofrom;
            int length;
            File file = new File(dstPath + filename);
            File parentFile = file.getParentFile();
            // Missing parent directories are created and made readable and traversable by every
            // user, not just the owner.
            if (!parentFile.isDirectory())
            {
                parentFile.mkdirs();
                parentFile.setReadable(true, false);
                parentFile.setExecutable(true, false);
            }
            fosTo = new FileOutputStream(dstPath + filename);
            byte[] bt = new byte[1024];
            ofrom = context.getAssets().open(path + filename);
            // read returns how many bytes it filled, and only that many are written, so a short
            // final chunk is not padded to 1024. A return of -1 ends the loop.
            while ((length = ofrom.read(bt)) != -1)
            {
                fosTo.write(bt, 0, length);
            }
            fosTo.flush();
            ofrom.close();
            fosTo.close();
            // The finished file is made readable by every user.
            file.setReadable(true, false);
            bResult = true;
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            bResult = false;
        }
        catch (IOException e2)
        {
            e2.printStackTrace();
            bResult = false;
        }
        return bResult;
    }

    /**
     * Returns the trimmed display label of each installed application, in the order the package
     * manager lists them. Blank labels are skipped. Duplicate labels are all kept, so the list can
     * be longer than the number of distinct names.
     */
    public static ArrayList<String> readPackages(Context context)
    {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> infos = pm.getInstalledApplications(0);
        Iterator<ApplicationInfo> iterator = infos.iterator();
        ArrayList<String> r = new ArrayList<String>();
        while (iterator.hasNext())
        {
            ApplicationInfo info = iterator.next();
            String app = pm.getApplicationLabel(info).toString().trim();
            if ((app != null) && (!app.trim().equals("")))
            {
                r.add(app);
            }
        }
        return r;
    }

    /**
     * Serializes the element and its subtree through an identity transformer with indentation on,
     * and returns null if the transform fails.
     */
    public static String xmlToString(Element element)
    {
        String xmlStr = null;
        try
        {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty("indent", "yes");
            StreamResult streamResult = new StreamResult(new StringWriter());
            DOMSource domSource = new DOMSource(element);
            transformer.transform(domSource, streamResult);
            xmlStr = streamResult.getWriter().toString();
        }
        catch (TransformerException e)
        {
            e.printStackTrace();
        }
        return xmlStr;
    }

    /**
     * Keeps the address up to the latest position where any listed suffix ends, and returns null
     * for null. With no match, pos becomes the last index, so the whole address comes back: a
     * 10-character address gives substring(0, 10).
     */
    public static String filterStreet(String address)
    {
        String streetName;
        if (address == null)
        {
            streetName = null;
        }
        else
        {
            String[] filters = {"路", "街", "大道", "巷", "胡同"};
            int pos = 0;
            for (String filter : filters)
            {
                int p = address.lastIndexOf(filter);
                if (p != -1)
                {
                    // Moves p from the suffix's first character to its last. A two-character
                    // suffix found at index 3 ends at 4, so the kept text includes the whole
                    // suffix.
                    p += filter.length() - 1;
                    if (p > pos)
                    {
                        pos = p;
                    }
                }
            }
            // A pos of 0 doubles as the no-match marker, so a one-character suffix found only at
            // index 0 also keeps the whole address. An empty address gives pos -1 and substring(0,
            // 0), which is an empty string.
            if (pos == 0)
            {
                pos = address.length() - 1;
            }
            streetName = address.substring(0, pos + 1);
        }
        return streetName;
    }

    /**
     * Copies src to dist and never deletes src. Missing parent directories of dist are created
     * readable and traversable by every user, writable by the owner only. Returns false on any I/O
     * error.
     */
    public static boolean copy(String src, String dist)
    {
        boolean bResult;
        File fileSrc = new File(src);
        File fileDist = new File(dist);
        File fileDistParent = fileDist.getParentFile();
        if (!fileDistParent.isDirectory())
        {
            fileDistParent.mkdirs();
            fileDistParent.setReadable(true, false);
            fileDistParent.setWritable(true);
            fileDistParent.setExecutable(true, false);
        }
        try{
            FileOutputStream fosTo = new FileOutputStream(dist);
            // Same chunked loop as copyAssetsFile: only the bytes each read returns are written.
            byte[] bt = new byte[1024];
            InputStream ifrom = new FileInputStream(fileSrc);
            int length;
            while ((length = ifrom.read(bt)) != -1)
            {
                fosTo.write(bt, 0, length);
            }
            fosTo.flush();
            ifrom.close();
            fosTo.close();
            bResult = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            bResult = false;
        } catch (IOException e2) {
            e2.printStackTrace();
            bResult = false;
        }
        return bResult;
    }

    /**
     * Unparsable text or null yields 0.0, so a failure looks the same as a real zero: "abc" and
     * "0" both return 0.0.
     */
    public static double stringToDouble(String doubleStr)
    {
        double d = 0.0;
        try
        {
            d = Double.parseDouble(doubleStr);
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        catch (NullPointerException e2)
        {
            e2.printStackTrace();
        }
        return d;
    }

    /**
     * Float version of stringToDouble, with the same 0.0f fallback for bad or null input.
     */
    public static float stringToFloat(String floatStr)
    {
        float f = 0.0f;
        try
        {
            f = Float.parseFloat(floatStr);
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        catch (NullPointerException e2)
        {
            e2.printStackTrace();
        }
        return f;
    }
}
