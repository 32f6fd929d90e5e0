/*
 * Gathers static helpers: a check-digit test for 10- or 12-digit id numbers, conversion of plate
 * strings between Latin letters and their Cyrillic look-alikes, date formatting and decimal
 * rounding, turning Android document, content and file uris into paths, names and thumbnails,
 * reading a device id, and zipping attachment photos. The uri helpers build on each other:
 * getPathFromUri sorts a uri by document authority and scheme and passes content lookups to
 * getDataColumn, while getThumbnail and getFileName query the content resolver themselves.
 * getDeviceId tries the SIM-slot telephony call first and then falls back to the nested
 * DeviceInfo. The only state shared across calls is the id pattern, the weight table and one date
 * formatter.
 */
package app.driver;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.shipping.Attachment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * This is class uses for some static methods.
 */

public final class MediaUtils
{
    /**
     * The pattern must match the whole trimmed string, so "123456789012 " passes after trimming,
     * while 11 digits or any letter fails.
     */
    private static final Pattern numberPattern = Pattern.compile("\\d{10}|\\d{12}"); // 10 or 12 digits
    /**
     * Eleven weights are enough for the longest check, which weighs 11 digits starting at index 0;
     * shorter checks start further along the table through weightShift.
     */
    private static final int[] checkWeights = new int[]{3, 7, 2, 4, 10, 3, 5, 9, 4, 6, 8}; // check digit weights
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm  dd.MM", Locale.GERMANY);

    /**
     * Weighs every digit before the check digit at length - offset, taking weights from
     * checkWeights starting at weightShift, and compares the sum mod 11 mod 10 with that digit.
     * For example, a sum of 120 gives 120 % 11 = 10, then 10 % 10 = 0, so the check digit must be
     * 0. A remainder of 10 therefore always expects the digit 0.
     */
    private static boolean verifyChecksum(String number, int offset, int weightShift) { // weighted sum mod 11 mod 10 against the check digit
        int index = 0;
        int length = number.length();
        int sum = 0;

        for (; index < length - offset; index++) {
            sum += (number.charAt(index) - '0') * checkWeights[index + weightShift];
        }

        return sum % 11 % 10 == number.charAt(length - offset) - '0';
    }

    /**
     * Trims before counting, so a target that appears only as leading or trailing whitespace is
     * not counted. A null val throws NullPointerException from trim.
     */
    public static int countChar(String val, char target)
    {
        String trimmed = val.trim();
        int curindex = 0;
        int count = 0;

        while (curindex < trimmed.length())
        {
            if (trimmed.charAt(curindex++) == target)
                count++;
        }
        return count;
    }

    public static String formatDate(Date val)
    {
        // Gives hour and minute, two spaces, then day and month with no year; for example, 3 July
        // at 14:05 becomes "14:05  03.07".
        return dateFormat.format(val);
    }



    /**
     * Upper-cases the input, passes digits through, and replaces each of the twelve Latin letters
     * that look like Cyrillic plate letters with its Cyrillic twin. For example, "a123bc" becomes
     * "А123ВС" in Cyrillic. Any other character, including a space or a hyphen, throws
     * IllegalStateException. An empty string returns empty.
     */
    public static String toCyrillicPlate(String val) throws IllegalStateException
    {
        StringBuilder builder = new StringBuilder();
        String input = val.toUpperCase();
        int length = input.length();

        for (int i = 0; i < length; i++)
        {
            char target = input.charAt(i);

            // Character.isDigit also accepts non-ASCII digits, and they are appended unchanged.
            if (!Character.isDigit(target))
            {
                switch (target)
                {
                    case 'Y':
                    {
                        target = 'У';
                        break;
                    }
                    case 'H':
                    {
                        target = 'Н';
                        break;
                    }
                    case 'P':
                    {
                        target = 'Р';
                        break;
                    }
                    case 'O':
                    {
                        target = 'О';
                        break;
                    }
                    case 'M':
                    {
                        target = 'М';
                        break;
                    }
                    case 'T':
                    {
                        target = 'Т';
                        break;
                    }
                    case 'C':
                    {
                        target = 'С';
                        break;
                    }
                    case 'B':
                    {
                        target = 'В';
                        break;
                    }
                    case 'A':
                    {
                        target = 'А';
                        break;
                    }
                    case 'E':
                    {
                        target = 'Е';
                        break;
                    }
                    case 'K':
                    {
                        target = 'К';
                        break;
                    }
                    case 'X':
                    {
                        target = 'Х';
                        break;
                    }
                    // already Cyrillic, kept as is
                    case 'А':
                    case 'В':
                    case 'Е':
                    case 'К':
                    case 'М':
                    case 'Н':
                    case 'О':
                    case 'Р':
                    case 'С':
                    case 'Т':
                    case 'У':
                    case 'Х':
                    {
                        break;
                    }
                    default:
                    {
                        throw new IllegalStateException("Unknown rus car number character '" + target + "'");
                    }
                }
            }
            builder.append(target);
        }
        return builder.toString();
    }

    /**
     * The mirror of toCyrillicPlate: it upper-cases the input, maps the twelve Cyrillic plate
     * letters to Latin look-alikes, keeps digits and Latin letters, and throws
     * IllegalStateException on anything else. Running one conversion after the other gives back
     * the upper-cased input.
     */
    public static String toLatinPlate(String val) throws IllegalStateException
    {
        StringBuilder builder = new StringBuilder();
        String input = val.toUpperCase();
        int length = input.length();

        for (int i = 0; i < length; i++)
        {
            char target = input.charAt(i);

            if (!Character.isDigit(target))
            {
                switch (target)
                {
                    case 'К':
                    {
                        target = 'K';
                        break;
                    }
                    case 'М':
                    {
                        target = 'M';
                        break;
                    }
                    case 'Т':
                    {
                        target = 'T';
                        break;
                    }
                    case 'А':
                    {
                        target = 'A';
                        break;
                    }
                    case 'В':
                    {
                        target = 'B';
                        break;
                    }
                    case 'Х':
                    {
                        target = 'X';
                        break;
                    }
                    case 'Н':
                    {
                        target = 'H';
                        break;
                    }
                    case 'Р':
                    {
                        target = 'P';
                        break;
                    }
                    case 'О':
                    {
                        target = 'O';
                        break;
                    }
                    case 'У':
                    {
                        target = 'Y';
                        break;
                    }
                    case 'С':
                    {
                        target = 'C';
                        break;
                    }
                    case 'Е':
                    {
                        target = 'E';
                        break;
                    }
                    // already Latin, kept as is
                    case 'A':
                    case 'B':
                    case 'C':
                    case 'E':
                    case 'H':
                    case 'K':
                    case 'M':
                    case 'O':
                    case 'P':
                    case 'T':
                    case 'X':
                    case 'Y':
                    {
                        break;
                    }
                    default:
                    {
                        throw new IllegalStateException("Unknown eng car number character '" + target + "'");
                    }
                }
            }
            builder.append(target);
        }
        return builder.toString();

    }

    /**
     * Asks the resolver for the single "_data" column and returns the first row's value, or null
     * when the query gives no cursor or no rows. getColumnIndexOrThrow throws
     * IllegalArgumentException if the provider lacks that column. getPathFromUri calls this for
     * downloads, media and plain content uris.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs)
    {
        String column = "_data";

        String[] projection = new String[]{ column };
        Cursor cursor = null;

        try
        {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            String result;
            if (cursor != null && cursor.moveToFirst())
            {
                int column_index = cursor.getColumnIndexOrThrow(column);
                result = cursor.getString(column_index);
            }
            else
                result = null;
            return result;
        }
        finally
            {
            // The finally block closes the cursor on both the return path and the exception path.
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * On API 23 and above it asks for slot 0 and returns that id if the call succeeds with a
     * non-null value. A thrown exception or a null result, and every older API level, fall through
     * to DeviceInfo, which may itself return null.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context, TelephonyManager telManager)
    {
        String deviceId = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            try
            {
                deviceId = telManager.getDeviceId(0);
            }
            catch (Exception ex)
            {
                // ignored, falls back to DeviceInfo below
            }
            if (deviceId != null) return deviceId;
        }
        DeviceInfo info = DeviceInfo.getInstance(context);
        return info.getDeviceId();
    }

    /**
     * The phone's own device id, without a SIM slot, as the telephony service reports it. Null
     * when it has none or may not tell it.
     */
    public static final class DeviceInfo
    {
        private final Context context;

        /**
         * A private constructor, so instances come only from getInstance.
         */
        private DeviceInfo(Context context)
        {
            this.context = context;
        }

        /**
         * Stores the application context rather than the caller's, so the instance never keeps an
         * Activity alive.
         */
        public static DeviceInfo getInstance(Context context)
        {
            return new DeviceInfo(context.getApplicationContext());
        }

        @SuppressLint({"MissingPermission", "HardwareIds"})
        public String getDeviceId()
        {
            try
            {
                // A missing telephony service gives a null here; the resulting
                // NullPointerException is caught below just like a SecurityException.
                return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            }
            catch (Exception ex)
            {
                return null;
            }
        }
    }

    /**
     * Works like getDataColumn without a selection; the MediaStore DATA constant names the same
     * "_data" column.
     */
    public static String getDataPath(Uri uri, Context context)
    {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = null;

        try
        {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            // No cursor or no row means no path.
            if (cursor == null || !cursor.moveToFirst())
                return null;
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.getString(column_index);
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Handles document uris by their authority. For external storage, a "primary:DCIM/a.jpg" id
     * becomes the external storage directory plus "/DCIM/a.jpg". For downloads, the numeric id is
     * appended to the public downloads uri. For media, an id such as "image:42" selects row 42 of
     * the image table. Other document providers, non-primary volumes and schemes other than
     * content and file return null.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getPathFromUri(Context context, Uri fileUri)
    {
        boolean isDocument = DocumentsContract.isDocumentUri(context, fileUri);

        if (isDocument)
        {
            if (isExternalStorageDocument(fileUri))
            {
                String docId = DocumentsContract.getDocumentId(fileUri);
                // An id without a colon leaves split with one element, so split[1] below throws
                // ArrayIndexOutOfBoundsException.
                String[] split = docId.split(":");
                String type = split[0];

                if ("primary".equalsIgnoreCase(type))
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            else if (isDownloadsDocument(fileUri))
            {
                String docId = DocumentsContract.getDocumentId(fileUri);
                // The downloads document id must be numeric. Otherwise Long.parseLong throws
                // NumberFormatException.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                return getDataColumn(context, contentUri, null, null);
            }
            else if (isMediaDocument(fileUri))
            {
                String docId = DocumentsContract.getDocumentId(fileUri);
                String[] split = docId.split(":");
                String type = split[0];

                Uri contentUri = null;
                if ("image".equals(type))
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                else if ("video".equals(type))
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                else if ("audio".equals(type))
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                // Other media types have no table to look in.
                if (contentUri == null)
                    return null;

                // The _ID column name is the same in the image, video and audio tables, so the
                // images constant works for all three.
                String selection = MediaStore.Images.Media._ID + "=?";
                String[] selectionArgs = new String[]{ split[1] };
                return getDataColumn(context, contentUri, selection, selectionArgs);
            }
        }
        else if ("content".equalsIgnoreCase(fileUri.getScheme()))
            return getDataColumn(context, fileUri, null, null);
        else if ("file".equalsIgnoreCase(fileUri.getScheme()))
            return fileUri.getPath();

        return null;
    }

    /**
     * Returns a small thumbnail, or a bitmap scaled to fit 256 by 256 for non-document content
     * uris and for other schemes, which are read from the uri's path.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static Bitmap getThumbnail(Uri uri, Context context)
    {
        Bitmap bitmap = null;
        if ("content".equals(uri.getScheme()))
        {
            if (DocumentsContract.isDocumentUri(context, uri))
            {
                // A media document id has the form "image:123"; the image id follows the colon.
                String docId = DocumentsContract.getDocumentId(uri);
                // If the id has no colon, lastIndexOf returns -1 and the whole id is parsed, so a
                // bare "123" also works; non-numeric text throws NumberFormatException.
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), Long.parseLong(docId.substring(docId.lastIndexOf(':') + 1)), MediaStore.Images.Thumbnails.MINI_KIND, null);
            }
            else
            {
                String path = getDataPath(uri, context);
                // OPTIONS_RECYCLE_INPUT frees the full-size decoded bitmap once the scaled copy
                // exists, so only the thumbnail stays in memory.
                bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(path), 256, 256, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }
        }
        else
            bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(uri.getPath()), 256, 256, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * A file uri gives its last path segment. A content uri gives the media TITLE column, or the
     * last path segment when the provider has no such column. An empty cursor and every other
     * scheme return null, and a uri without a scheme throws NullPointerException.
     */
    public static String getFileName(Uri uri, Context context)
    {
        String fileName = null;
        String scheme = uri.getScheme();
        if (scheme.equals("file"))
            fileName = uri.getLastPathSegment();
        else if (scheme.equals("content"))
        {
            String[] proj = {MediaStore.Images.Media.TITLE};
            Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
            // getCount() != 0 ensures moveToFirst lands on a row before the read.
            if (cursor != null && cursor.getCount() != 0)
            {
                try
                {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
                    cursor.moveToFirst();
                    fileName = cursor.getString(column_index);
                }
                catch (IllegalArgumentException e)
                {
                    fileName = uri.getLastPathSegment();
                }
            }
            if (cursor != null)
                cursor.close();
        }
        return fileName;
    }

    /**
     * These three authority checks let getPathFromUri choose how to read each document id.
     */
    private static boolean isDownloadsDocument(Uri uri)
    {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isExternalStorageDocument(Uri uri)
    {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri)
    {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * A 12-digit number has two check digits. The first 10 digits, weighed from checkWeights[1],
     * must give digit 11, and the first 11 digits, weighed from checkWeights[0], must give digit
     * 12. A 10-digit number has one check: the first 9 digits, weighed from checkWeights[2] with
     * 2, 4, 10, 3, 5, 9, 4, 6, 8, must give digit 10.
     */
    public static boolean isValidIdNumber(String val)
    {
        String number = val.trim();
        if (!numberPattern.matcher(number).matches()) return false;

        if (number.length() == 12) return verifyChecksum(number, 2, 1) && verifyChecksum(number, 1, 0);
        else return verifyChecksum(number, 1, 2);

    }

    /**
     * Going through Double.toString makes the decimal text the starting point: 2.675 becomes
     * exactly "2.675" and rounds half-up to 2.68, whereas its binary value is just under 2.675 and
     * would round to 2.67. A negative places value throws IllegalArgumentException.
     */
    public static double roundDouble(double val, int places)
    {
        if (places < 0) throw new IllegalArgumentException();
        else return new BigDecimal(Double.toString(val)).setScale(places, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Writes every attachment as an entry named by its name plus ".jpg", copying the file in
     * 2048-byte chunks. Two attachments with the same name make putNextEntry throw a ZipException
     * for a duplicate entry.
     */
    public static void zipFiles(List<Attachment> list, String zipFileLocation) throws IOException
    {
        FileOutputStream dest = new FileOutputStream(zipFileLocation);
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
        BufferedInputStream origin;
        int BUFFER = 2048;
        byte data[] = new byte[BUFFER];

        for (Attachment attachment: list)
        {
            Log.i("Compress", "Adding: " + attachment.getName());
            // Each photo is read from the file that the attachment's uri names.
            FileInputStream fi = new FileInputStream(attachment.getUri().getPath());
            origin = new BufferedInputStream(fi, BUFFER);

            ZipEntry entry = new ZipEntry(attachment.getName() + ".jpg");
            out.putNextEntry(entry);
            int count;

            while ((count = origin.read(data, 0, BUFFER)) != -1)
                out.write(data, 0, count);
            // Closing each input stream inside the loop keeps only one file open at a time.
            origin.close();
        }
        // Closing the zip stream writes the central directory; without this step the archive
        // cannot be read.
        out.close();
    }

}
