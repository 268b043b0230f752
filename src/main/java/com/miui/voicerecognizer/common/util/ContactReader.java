/*
 * Lists contact display names by querying the contacts provider for that one column, dropping null
 * or empty names and keeping duplicates in the order the cursor gives them.
 */
package com.miui.voicerecognizer.common.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

/** Reads the names of the phone's contacts. */
public class ContactReader
{
    private final Context mContext;

    public ContactReader(Context context)
    {
        mContext = context;
    }

    /** The non-empty display names; an empty list when there is no contacts provider. */
    public ArrayList<String> readContactNames()
    {
        ArrayList<String> names = new ArrayList<String>();
        Cursor cursor = null;
        try
        {
            // No selection and no sort order: every contact, in the provider's default order.
            cursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    new String[] { ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
            // The query can return null, which ends the loop at once and yields an empty list.
            while (cursor != null && cursor.moveToNext())
            {
                String name = cursor.getString(0);
                if (name != null && name.length() > 0)
                {
                    names.add(name);
                }
            }
        }
        catch (SecurityException e)
        {
            // no READ_CONTACTS: no names
        }
        finally
        {
            // Runs after success, after the caught permission error and before any other exception
            // propagates, so the cursor is closed in every case.
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return names;
    }
}
