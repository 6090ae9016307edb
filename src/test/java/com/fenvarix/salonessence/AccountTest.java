package com.fenvarix.salonessence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvarix.salonessence.changepassword.ChangesPassword;
import com.fenvarix.salonessence.constants.Globals;
import com.fenvarix.salonessence.imagecrop.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void changePasswordIsBoundThroughTheDataBindingRuntimeAndRefusesUnequalPasswords() {
        Globals.savePreferences(RuntimeEnvironment.getApplication(), "reviewEmail", "ann@example.com");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ChangesPassword.class)
                .putExtra("title", "Change Password").putExtra("slc_id", "77");
        Activity screen = Robolectric.buildActivity(ChangesPassword.class, in).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ann@example.com", ((TextView) screen.findViewById(R.id.login_email)).getText().toString());
        ((EditText) screen.findViewById(R.id.old_password)).setText("old");
        ((EditText) screen.findViewById(R.id.new_password)).setText("new1");
        ((EditText) screen.findViewById(R.id.confirm_password)).setText("new2");
        screen.findViewById(R.id.save).performClick();
        assertEquals("The new passwords do not match",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void cropWritesTheCropBackToItsPathAtTheAskedAspect() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "temp_photo.jpg");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Intent in = new Intent(RuntimeEnvironment.getApplication(), CropImage.class)
                .putExtra(CropImage.IMAGE_PATH, file.getPath()).putExtra(CropImage.SCALE, true)
                .putExtra(CropImage.ASPECT_X, 3).putExtra(CropImage.ASPECT_Y, 2);
        Activity screen = Robolectric.buildActivity(CropImage.class, in).setup().get();
        screen.findViewById(R.id.save).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(file.getPath(), shadowOf(screen).getResultIntent().getStringExtra(CropImage.IMAGE_PATH));
        Bitmap crop = BitmapFactory.decodeFile(file.getPath());
        assertEquals(3 * crop.getHeight(), 2 * crop.getWidth());
    }
}
