/*
 * Tests activity A under Robolectric: each test builds a fresh A from a fixed set of bill extras
 * and then drives it as a user would. The tests check that the extras land in their views, the
 * storage permission request, the two-step signature flow (pick an image, then crop it), clearing
 * on back, and saving a screenshot from the share menu. `tapSign` holds the checks the signature
 * tests share, and hands back the chooser request so that each test can feed results into it.
 */
package com.example.mobill;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class ATest {

    /**
     * Every call makes a new activity, and setup() runs it through create, start and resume, so it
     * is on screen before any view is read. Extra keys do not always match view ids: "compa" shows
     * in adrsss, "subtotal" in sub and "billamount" in bmnt.
     */
    private static A start() {
        Intent bill = new Intent(RuntimeEnvironment.getApplication(), A.class)
                .putExtra("company", "Acme Traders")
                .putExtra("compa", "12 Market Road")
                .putExtra("bgstno", "27ABCDE1234F1Z5")
                .putExtra("bill1", "B-101")
                .putExtra("qty2", "4")
                .putExtra("amount1", "250")
                .putExtra("subtotal", "1000")
                .putExtra("cgst", "90")
                .putExtra("billamount", "1180");
        return Robolectric.buildActivity(A.class, bill).setup().get();
    }

    /**
     * The cast assumes the id belongs to a TextView, and toString() turns the shown CharSequence
     * into a String that assertEquals can compare.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsEachExtraInItsView() {
        A a = start();
        assertEquals("Acme Traders", text(a, R.id.acompany));
        assertEquals("12 Market Road", text(a, R.id.adrsss));
        assertEquals("27ABCDE1234F1Z5", text(a, R.id.agstno));
        assertEquals("B-101", text(a, R.id.billno));
        assertEquals("4", text(a, R.id.qty2));
        assertEquals("1000", text(a, R.id.sub));
        assertEquals("1180", text(a, R.id.bmnt));
        // No "party" extra is supplied, so an empty party field is the expected result.
        assertEquals("", text(a, R.id.party));
    }

    @Test
    public void asksForStorageOnlyWhenNotGranted() {
        // The permission is not granted at this point, so starting A should record a request with
        // code 1000.
        ShadowActivity.PermissionsRequest request = shadowOf(start()).getLastRequestedPermission();
        assertEquals(1000, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permission is granted, a second activity must ask for nothing, so its last
        // requested permission is null.
        assertNull(shadowOf(start()).getLastRequestedPermission());
    }

    /**
     * Clicking sign should start a chooser with request code 2, and the chooser wraps an
     * ACTION_PICK over external images in EXTRA_INTENT.
     */
    private static IntentForResult tapSign(A a) {
        a.findViewById(R.id.sign).performClick();
        IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(2, chooser.requestCode);
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        return chooser;
    }

    @Test
    public void pickedImageIsCroppedAndShownAsSignature() {
        A a = start();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Passing the chooser's own intent lets the shadow deliver this result to request code 2.
        shadowOf(a).receiveResult(tapSign(a).intent, Activity.RESULT_OK, new Intent().setData(picked));

        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1, crop.requestCode);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        assertEquals("image/*", crop.intent.getType());
        assertEquals(180, crop.intent.getIntExtra("outputX", 0));
        // return-data set to true means the crop hands back its bitmap in the "data" extra rather
        // than in a file.
        assertTrue(crop.intent.getBooleanExtra("return-data", false));

        ImageView mg = a.findViewById(R.id.mg);
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_CANCELED, new Intent());
        // A cancelled crop must leave the ImageView with no drawable.
        assertNull(mg.getDrawable());

        Bitmap signature = Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888);
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", signature));
        // assertSame checks that the very Bitmap returned by the crop is the one shown.
        assertSame(signature, ((BitmapDrawable) mg.getDrawable()).getBitmap());
    }

    @Test
    public void cancelledPickStartsNoCrop() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        A a = start();
        shadowOf(a).receiveResult(tapSign(a).intent, Activity.RESULT_CANCELED, null);
        // A cancel with null data must not go on to start a crop request.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void backFinishesAndClearsTotals() {
        A a = start();
        // Back must finish A and empty the amount1, sub and cgst fields, while header fields such
        // as acompany keep their text.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals("", text(a, R.id.amount1));
        assertEquals("", text(a, R.id.sub));
        assertEquals("", text(a, R.id.cgst));
        assertEquals("Acme Traders", text(a, R.id.acompany));
    }

    @Test
    public void shareStoresScreenshotInDcim() {
        A a = start();
        assertTrue(shadowOf(a).clickMenuItem(R.id.share));
        File[] files = new File(Environment.getExternalStorageDirectory(), "DCIM/Mobill").listFiles();
        assertNotNull(files);
        assertEquals(1, files.length);
        // The name must be "mobil_" followed by exactly six digits and ".png", and a length above
        // zero shows the screenshot was actually written.
        assertTrue(files[0].getName(), files[0].getName().matches("mobil_\\d{6}\\.png"));
        assertTrue(files[0].length() > 0);
    }
}
