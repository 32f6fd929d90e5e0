/*
 * Robolectric test of the photo flow for a skip. It opens skip 9001 from the main list, switches
 * to the photo screen and hands three picked images back as an activity result. It then deletes
 * one image by long click and fab, and sends the rest. The server's record of the sent photos and
 * the zip archive offered for sharing are checked against each other and against the files left.
 * The photo helper writes small PNG files into the app's files directory and returns file URIs, as
 * a picker result would.
 */
package ru.galvelor.drivermt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

import org.junit.Test;

import host.Device;

public class SendPhotoTest extends AppTest {

    @Test
    public void pickedPhotosAreListedDeletedAndSentForTheSkip() throws Exception {
        MainActivity main = logIn();
        RecyclerView skips = main.findViewById(R.id.rv_cars);
        // Only rows already laid out are searched. The card of the row for 9001 is clicked to open
        // that skip.
        for (int i = 0; i < skips.getChildCount(); i++) {
            if (text(skips.getChildAt(i), R.id.tv_skip_number).contains("9001")) {
                skips.getChildAt(i).findViewById(R.id.cv).performClick();
            }
        }
        Device.idle();
        // The storage permission is granted before the photo screen opens.
        shadowOf(Device.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(main).clickMenuItem(R.id.action_send_photo);
        Device.idle();
        View fab = main.findViewById(R.id.fab_main);
        // On the photo screen the fab starts the picker. The result carries three items in a
        // ClipData: the first is given to newRawUri and the other two are added after it.
        fab.performClick();
        ClipData picked = ClipData.newRawUri("", photo("a"));
        picked.addItem(new ClipData.Item(photo("b")));
        picked.addItem(new ClipData.Item(photo("c")));
        Intent result = new Intent();
        result.setClipData(picked);
        // The result answers the very activity the fab started for a result.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        Device.idle();
        RecyclerView photos = main.findViewById(R.id.rv_images);
        assertEquals(3, photos.getChildCount());
        // The second row's thumbnail must hold a decoded bitmap.
        assertNotNull(((BitmapDrawable) ((ImageView) photos.getChildAt(1).findViewById(R.id.iv_thumbnail)).getDrawable()).getBitmap());

        // The long click selects the first photo, "a", and the fab then deletes it, leaving "b"
        // and "c" in that order.
        photos.getChildAt(0).performLongClick();
        fab.performClick();
        Device.idle();
        assertEquals(2, photos.getChildCount());
        assertEquals("b", text(photos.getChildAt(0), R.id.tv_title));

        // The toolbar's right button sends the photos. The server stores one record naming the
        // skip and the archive, and the app starts a chooser that shares that archive.
        main.findViewById(R.id.ib_toolbar_right).performClick();
        Device.await(() -> server.store().getAsJsonArray("photos").size() == 1);
        JsonObject sent = server.store().getAsJsonArray("photos").get(0).getAsJsonObject();
        assertEquals("9001", sent.get("skipId").getAsString());
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/zip", share.getType());
        Uri archive = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared file's name must match the archive name the server got.
        assertEquals(sent.get("archiveName").getAsString(), archive.getLastPathSegment());
        try (ZipInputStream zip = new ZipInputStream(main.getContentResolver().openInputStream(archive))) {
            // Each photo is stored as its file name plus ".jpg". The entry's bytes equal the file
            // written by photo(), so the image is copied unchanged.
            assertEquals("b.jpg", zip.getNextEntry().getName());
            assertArrayEquals(Files.readAllBytes(new File(Device.app().getFilesDir(), "b").toPath()), zip.readAllBytes());
            assertEquals("c.jpg", zip.getNextEntry().getName());
            // The deleted photo "a" is not in the archive, which holds only two entries.
            assertNull(zip.getNextEntry());
        }
    }

    /** A small image file of the phone's, as a picker hands it back. */
    private static Uri photo(String name) throws Exception {
        File file = new File(Device.app().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 PNG is enough to give the list a thumbnail bitmap.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
