/*
 * Resolves a phone number to a contact name or photo through the contacts provider's phone-lookup
 * URI. Both public methods repeat the same lookup for the contact's id and display name, and the
 * photo is then opened by that id.
 */
package polis.app.callrecorder.pro.data;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.InputStream;

/**
 * Looks a phone number up in the device's contacts.
 */
public class ContactResolver {

    private final Context context;

    public ContactResolver(Context context) {
        this.context = context;
    }

    /**
     * The contact's id and display name for number, or null when no contact has it.
     */
    private String[] lookup(String number) {
        // Uri.encode keeps characters such as + or # in the number from breaking the path segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) return null;
        // When several contacts share the number, only the first row is used.
        String[] contact = cursor.moveToFirst() ? new String[]{cursor.getString(0), cursor.getString(1)} : null;
        cursor.close();
        return contact;
    }

    public String getContactName(String number) {
        String[] contact = lookup(number);
        // "unknown" covers both no matching contact and a null cursor.
        return contact == null ? "unknown" : contact[1];
    }

    public Bitmap getContactPhoto(String number) {
        String[] contact = lookup(number);
        if (contact == null) return null;
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contact[0]));
        InputStream photo = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);
        return photo == null ? null : BitmapFactory.decodeStream(photo);
    }
}
