/*
 * Keeps an album of before/after photo pairs: a list where each row holds a before and an after
 * image, filled from the camera or the gallery and kept across launches in shared preferences.
 * onCreate parses the saved string into the static imageList. ImageAlbumAdapter.refresh then
 * reshapes that list so row 0 is the row being filled, saves it again and redraws. A tap stores
 * the row in selectedCellPos and the slot in isBeforeImg before addImage starts a picker.
 * onActivityResult reads both statics to choose where the decoded, downscaled and rotated bitmap
 * is saved through FileCache and which name the row gets, while saved rows open a comparison
 * screen and deletions go through removeCell or removeImage, each ending in refresh.
 */
package com.fenvarix.salonessence.imagegallery;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.fenvarix.salonessence.DynamicPermissionsActivity;
import com.fenvarix.salonessence.R;
import com.fenvarix.salonessence.webview.WebviewLoad;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;

public class ImageAlbum extends DynamicPermissionsActivity {

    /**
     * Name of the shared preferences file that savePreferences and loadPreferences use for every
     * key.
     */
    public static final String SHARED_PREF = "ImageAlbum";
    /**
     * Key under which the whole album is saved as one string.
     */
    private static final String IMAGE_SHARED_PREF = "IMAGE_SHARED_PREF";
    /**
     * Marker that getView puts in place of an empty name on row 0 so the placeholder before or
     * after icon is drawn instead of a cached file.
     */
    private static final String defaultImg = "default";
    /**
     * Separates the before name from the after name within one saved row; String.split reads it as
     * a regex, which here matches only these literal letters.
     */
    private static final String spliterImage = "SIMAGE";
    /**
     * Separates rows in the saved string, e.g. two rows are saved as "b1SIMAGEa1SDATAb2SIMAGEa2".
     */
    private static final String spliterData = "SDATA";

    /**
     * Which slot of the selected row the next add or remove acts on: true for before, false for
     * after; the click listener sets it before addImage or removeImage runs.
     */
    public static boolean isBeforeImg = true;

    /**
     * Rows shown by the list, newest first; index 0 is the row being filled. Static, so the
     * adapter, the dialog callbacks and onActivityResult all work on the same list.
     */
    public static ArrayList<ImageInfo> imageList = new ArrayList<ImageInfo>();
    /**
     * Row chosen by the last click or long press; dialog callbacks and onActivityResult read it
     * later, so it must still point at that row when they run.
     */
    public static int selectedCellPos = -1;
    private Context context;
    private ListView listView;
    private FileCache fileCache = null;
    private ImageAlbumAdapter adapter;
    /**
     * URI of the camera output file or of the picked gallery item; the gallery path of
     * getDrawableImage also reads it to look up the MediaStore orientation.
     */
    private static Uri mImageCaptureUri;

    /**
     * For Image Capture
     */
    private static String mCurrentPhotoPath;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private final static int PICK_FROM_CAMERA = 1;
    private final static int PICK_FROM_FILE = 2;
    /**
     * Capture files are named IMG_, a yyyyMMdd_HHmmss stamp and an underscore, then the digits
     * File.createTempFile adds, then .jpg.
     */
    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";
    /**
     * Used for the album directory only below Froyo.
     */
    private static final String CAMERA_DIR = "/dcim/";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_album);

        context = this;
        fileCache = new FileCache(context);

        // Rebuild the list from the saved string: each SDATA piece is one row, its first SIMAGE
        // part the before name and its second the after name. "b1SIMAGE" splits to ["b1"] because
        // split drops trailing empty strings, so after stays "". "SIMAGEa1" splits to ["", "a1"].
        String olderData = loadPreferences(context, IMAGE_SHARED_PREF);
        if (olderData != null && olderData.length() > 0) {
            imageList = new ArrayList<ImageInfo>();
            String[] arrData = olderData.split(spliterData);
            if (arrData != null && arrData.length > 0) {
                for (String strData : arrData) {
                    String arrImage[] = strData.split(spliterImage);
                    String mBigImageName = "";
                    String mThumbImageName = "";
                    if (arrImage != null && arrImage.length > 0) {
                        mBigImageName = "";
                        mThumbImageName = "";
                        // Any parts past the second are ignored.
                        for (int i = 0; i < arrImage.length; i++) {
                            String imageName = arrImage[i];
                            if (i == 0) {
                                mBigImageName = imageName;
                            } else if (i == 1) {
                                mThumbImageName = imageName;
                            }
                        }
                    }
                    ImageInfo info = new ImageInfo(mBigImageName, mThumbImageName);
                    imageList.add(info);
                }
            }
        } else {
            // Nothing saved: start empty, and refresh below adds the placeholder row.
            imageList = new ArrayList<ImageInfo>();
        }

        listView = (ListView) findViewById(R.id.imageAlbum_lv);
        adapter = new ImageAlbumAdapter(context);
        listView.setAdapter(adapter);

        // refresh must run after loading: it puts an empty row on top when needed and writes the
        // saved string again.
        adapter.refresh();
        // The help dialog appears on every onCreate call, so it also appears when the activity is
        // recreated.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("Left column shows your before image, and the right column shows the after image.\nDelete:\nYou must long press a row to delete a before and after image.\nCompare:\nTouch a row to compare your images\nShare:\nTouch a row and click the bottom share button to email your before and after image.");
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.show();
    }

    @Override
    protected void addRequiredPermissions(LinkedHashSet<String> list) {
        // Storage and camera permissions are added to the set passed in by the base activity.
        list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        list.add(Manifest.permission.CAMERA);
    }

    public static void loadUrlInWebView(Context mContext, String title, String url) {
        // Opens WebviewLoad with the title and URL as the "title" and "url" extras.
        Intent i = new Intent(mContext, WebviewLoad.class);
        i.putExtra("title", title);
        i.putExtra("url", url);
        mContext.startActivity(i);
    }

    public static void savePreferences(Context context, String key, String value) {
        // commit writes the value synchronously before returning.
        SharedPreferences sharedPref = context.getSharedPreferences(
                SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String loadPreferences(Context context, String key) {
        // Returns "" when the key is absent or reading it throws, as when the stored value is not
        // a String, so callers only need a length check.
        String str = "";
        SharedPreferences sharedPref = context
                .getSharedPreferences(SHARED_PREF,
                        Context.MODE_PRIVATE);
        try {
            str = sharedPref.getString(key, "");
        } catch (Exception e) {
        }
        return str;
    }

    /*
     * Image matching Screeen
     */
    private void showMatchImage() {
        // Opens ImageMatch for the selected row, with the before name under the key "berfore" and
        // the after name under "after".
        ImageInfo Info = imageList.get(selectedCellPos);
        Intent i = new Intent(ImageAlbum.this, ImageMatch.class);
        i.putExtra("berfore", Info.getBefore_name());
        i.putExtra("after", Info.getAfter_name());
        startActivity(i);
    }

    private boolean isMatchImg() {
        // True only for a row other than 0 that has at least one image name; row 0 is the row
        // being edited, so taps on it never open the comparison.
        boolean yesOrNo = false;

        if (selectedCellPos != 0) {
            ImageInfo Info = imageList.get(selectedCellPos);
            if ((Info.getBefore_name() != null && Info.getBefore_name().length() > 0)
                    || (Info.getAfter_name() != null && Info.getAfter_name().length() > 0)) {
                yesOrNo = true;
            }
        }

        return yesOrNo;
    }

    /* Alert to remove */
    private void removeCell() {
        // Only saved rows can be deleted by long press; row 0 and rows without images are skipped
        // and no dialog is shown.
        if (selectedCellPos != 0 && isMatchImg()) {
            AlertDialog.Builder bld = new AlertDialog.Builder(context);
            bld.setTitle("Delete");
            bld.setMessage("Are you sure you want to remove this image?");
            bld.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // selectedCellPos is read when Yes is pressed, not when the dialog opened;
                    // both cached files are deleted, the row is dropped and refresh saves the
                    // shorter list.
                    ImageInfo imageInfo = imageList.get(selectedCellPos);
                    fileCache.deleteFile(imageInfo.getBefore_name());
                    fileCache.deleteFile(imageInfo.getAfter_name());
                    imageList.remove(selectedCellPos);
                    adapter.refresh();
                }
            });
            bld.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            bld.setCancelable(true);
            AlertDialog alert = bld.create();
            alert.setCanceledOnTouchOutside(true);
            alert.show();
        }
    }

    /* Remove Image */
    private void removeImage() {
        // Clears only the slot chosen by isBeforeImg. It deletes that cached file and sets the
        // name to "" so the placeholder icon shows. refresh may then reshape the list, e.g.
        // dropping the empty top row once row 1 has lost its after image.
        ImageInfo Info = imageList.get(selectedCellPos);
        if (isBeforeImg) {
            fileCache.deleteFile(Info.getBefore_name());
            Info.setBefore_name("");
        } else {
            fileCache.deleteFile(Info.getAfter_name());
            Info.setAfter_name("");
        }
        adapter.refresh();
    }

    private void addImage() {
        // Offers camera or gallery; both paths end in onActivityResult, which uses selectedCellPos
        // and isBeforeImg as they are at that moment.
        final String[] items = new String[]{"Take from camera",
                "Select from gallery"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.select_dialog_item, items);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Image");
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra("android.intent.extra.screenOrientation",
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    // The camera writes into a file created in advance; its path stays in
                    // mCurrentPhotoPath so the EXIF orientation can be read from it after capture.
                    // If the file cannot be created, a toast is shown and the camera is not
                    // started.
                    File file = null;
                    try {
                        file = setUpPhotoFile();
                        mCurrentPhotoPath = file.getAbsolutePath();
                    } catch (IOException e) {
                        e.printStackTrace();
                        file = null;
                        mCurrentPhotoPath = null;
                        Toast.makeText(context, "Unable to create the photo file", Toast.LENGTH_LONG).show();
                        return;
                    }
                    mImageCaptureUri = Uri.fromFile(file);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                    try {
                        intent.putExtra("return-data", true);
                        // ActivityNotFoundException, thrown when no app handles the capture
                        // intent, is only logged.
                        startActivityForResult(intent, PICK_FROM_CAMERA);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (item == 1) {
                    // The gallery result carries a content URI, which the Uri overload of
                    // getDrawableImage turns into a file path.
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_PICK);
                    startActivityForResult(
                            Intent.createChooser(intent, "Complete action using"),
                            PICK_FROM_FILE);
                }
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results return before anything changes.
        if (resultCode != Activity.RESULT_OK)
            return;
        Drawable drawble = null;
        switch (requestCode) {
            case PICK_FROM_CAMERA:
                if (resultCode != RESULT_OK) {
                    return;
                } else if (mImageCaptureUri != null) {
                    // true makes getDrawableImage read the rotation from the EXIF data of
                    // mCurrentPhotoPath.
                    drawble = getDrawableImage(this, mImageCaptureUri.toString(), true);
                }
                break;
            case PICK_FROM_FILE:
                if (resultCode == RESULT_OK) {
                    // Stored in the static so the decode can query this item's MediaStore
                    // orientation.
                    mImageCaptureUri = data.getData();
                    if (mImageCaptureUri != null) {
                        drawble = getDrawableImage(this, mImageCaptureUri);
                    }
                }
                break;
            default:
                break;
        }
        if (drawble != null) {
            // The file name is "Before_Image" or "After_Image" followed by a yyyyMMdd_HHmmss
            // stamp, so the name also records the slot.
            String nameImg = getRandomFileName();
            String filepath = null;
            if (isBeforeImg) {
                filepath = "Before_Image" + (nameImg);
            } else {
                filepath = "After_Image" + (nameImg);
            }
            // Both getDrawableImage overloads build a BitmapDrawable, so this cast holds for their
            // results.
            Bitmap photoBitmap = ((BitmapDrawable) drawble).getBitmap();

            // If the cache write fails, the row is left unchanged.
            if (!fileCache.saveImageFile(photoBitmap, filepath)) {
                Toast.makeText(this, "Unable to save the image", Toast.LENGTH_LONG).show();
                return;
            }

            // The name goes into the row picked before the picker opened; refresh may then add a
            // new empty top row, and it saves the list.
            ImageInfo Info = imageList.get(selectedCellPos);
            if (isBeforeImg) {
                Info.setBefore_name(filepath);
            } else {
                Info.setAfter_name(filepath);
            }
            adapter.refresh();
        } else {
            Toast.makeText(this, "", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Decodes the image at url in two passes, first its bounds and then its pixels with a sample
     * size, and rotates the result. isCapture chooses EXIF rotation from mCurrentPhotoPath or
     * MediaStore rotation for mImageCaptureUri, so the matching static must be set first. Any
     * exception, including a failed decode, gives null.
     */
    public static Drawable getDrawableImage(Context context, String url, boolean isCapture) {
        if (url == null || url.length() == 0) {
            return null;
        }

        try {
            URL feedUrl_ = null;
            feedUrl_ = new URL(url);
            int orientation;
            InputStream in = null;

            in = (InputStream) feedUrl_.getContent();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;

            // Get Phone Heignt
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int display_height = display.getHeight();
            int display_width = display.getWidth();

            // Calculate inSampleSize
            int heightRatio = imageHeight / display_height;
            int widthRatio = imageWidth / display_width;

            int inSampleSize = 1;

            if (heightRatio > 1 || widthRatio > 1) {
                if (heightRatio < widthRatio)
                    inSampleSize = widthRatio;
                else
                    inSampleSize = heightRatio;
            }
            BitmapFactory.Options options1 = new BitmapFactory.Options();
            options1.inSampleSize = inSampleSize;

            URL feedUrl = null;
            feedUrl = new URL(url);

            InputStream in1 = null;
            in1 = (InputStream) feedUrl.getContent();

            Bitmap mainBitmap = null;
            mainBitmap = BitmapFactory.decodeStream(in1, null, options1);
            in1.close();

            // Get the dimensions of the Bitmap
            int width = mainBitmap.getWidth();
            int height = mainBitmap.getHeight();

            // Create a matrix to manipulate the image
            Matrix matrix = new Matrix();

            if (isCapture) {
                orientation = getFileOrientation(mCurrentPhotoPath);
                matrix.postRotate(orientation);

            } else {

                int orientationMediaStore = getGalleryOrientation(context,
                        mImageCaptureUri);

                matrix.postRotate(orientationMediaStore);
            }
            // The matrix rotates the new bitmap by the computed degrees; true turns on filtering
            // while it is resampled.
            Bitmap rotatedBitmap = Bitmap.createBitmap(mainBitmap, 0, 0,
                    width, height, matrix, true);
            return new BitmapDrawable(rotatedBitmap);
        } catch (Exception e) {

        }
        return null;
    }

    private File setUpPhotoFile() throws IOException {
        // Creates the capture file and records its absolute path.
        File f = createImageFile();
        mCurrentPhotoPath = f.getAbsolutePath();
        return f;
    }

    /**
     * Returns Pictures/<app name> in public external storage, or the external root plus /dcim/<app
     * name> below Froyo, and null when storage is not mounted or the folder cannot be made. mkdirs
     * also returns false for a folder that already exists, hence the exists check.
     */
    private File getAlbumDir() {
        File storageDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getAlbumName());
            } else {
                storageDir = new File(Environment.getExternalStorageDirectory() + CAMERA_DIR + getAlbumName());
            }
            if (storageDir != null && !storageDir.mkdirs()) {
                if (!storageDir.exists()) {
                    Log.d("CameraSample", "failed to create directory");
                    return null;
                }
            }
        }
        return storageDir;
    }

    private String getAlbumName() {
        return context.getString(R.string.app_name);
    }

    private File createImageFile() throws IOException {
        // File.createTempFile adds digits between prefix and suffix to keep the name unique; a
        // null directory from getAlbumDir makes it use the default temporary directory.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
        return File.createTempFile(imageFileName, JPEG_FILE_SUFFIX,getAlbumDir());
    }

    public static Drawable getDrawableImage(Context context, Uri fileuri) {
        Drawable drawable = null;
        try {
            Activity activity = (Activity) context;
            Cursor cursor = activity.managedQuery(fileuri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    null);
            activity.startManagingCursor(cursor);
            if (cursor != null) {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // Only the first cursor row is used.
                cursor.moveToFirst();
                String path = "file://" + cursor.getString(column_index);
                drawable = getDrawableImage(context, path, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    private String getRandomFileName() {
        // Second-resolution stamp appended to cached image names.
        return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    }

    public static int getGalleryOrientation(Context context, Uri photoUri) {
        // Reads the ORIENTATION column for the URI and returns -1 when the query does not give
        // exactly one row.
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION},
                null, null, null);

        if (cursor.getCount() != 1) {
            return -1;
        }

        cursor.moveToFirst();
        return cursor.getInt(0);
    }

    public static int getFileOrientation(String filepath) {
        // Maps the EXIF orientation tag to clockwise degrees of 90, 180 or 270. Any other value,
        // including flips or a missing tag, and any read error give 0.
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(filepath);
            int orientationInt = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientationInt) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
        return orientation;
    }

    /**
     * Binds imageList to the list and keeps its shape: refresh reshapes and saves, getView draws a
     * row, and the two listeners turn taps into add, compare and delete actions.
     */
    public class ImageAlbumAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater mInflater;
        private ImageLoader beforeImgLoader;
        private ImageLoader afterImgLoader;

        public ImageAlbumAdapter(Context context) {
            this.context = context;
            mInflater = LayoutInflater.from(this.context);
        }

        public void refresh() {

            // The list is reversed so the top row comes last, its end is adjusted, and it is
            // reversed back. Trace for one complete pair A: reversed [A] is too short for the
            // first check, A has both images so an empty E is added, giving [A, E], which reverses
            // to [E, A].
            Collections.reverse(imageList);
            int size = imageList.size();
            if (size > 0) {
                // With at least two rows, the top row is dropped if the row below it lacks an
                // after image. E.g. [E, R(b,"")], reached after deleting row 1's after image,
                // becomes [R], so R returns to the top for editing.
                if (size - 2 != -1) {
                    ImageInfo secondLast = imageList.get(size - 2);
                    if (secondLast.getAfter_name() == null
                            || secondLast.getAfter_name().length() == 0) {
                        imageList.remove(size - 1); // remove
                    }
                }
                size = imageList.size();
                if (size > 0) {
                    // When the top row holds both images, a new empty row is added above it for
                    // the next pair.
                    ImageInfo last = imageList.get(size - 1);
                    if ((last.getBefore_name() != null && last.getBefore_name() .length() > 0) && (last.getAfter_name() != null && last. getAfter_name().length() > 0)) {
                        ImageInfo addImg = new ImageInfo("", "");
                        imageList.add(addImg); // add
                    }
                }
            } else {
                // An empty list gets the single placeholder row.
                ImageInfo addImg = new ImageInfo("", "");
                imageList.add(addImg); // add
            }
            Collections.reverse(imageList);

            ArrayList<ImageInfo> arrPicGallery = new ArrayList<ImageInfo>();
            // The saved string is cleared first and written only if some row has an image, so
            // empty rows are never saved and an empty album leaves "".
            savePreferences(context, IMAGE_SHARED_PREF, "");

            for (ImageInfo info : imageList) {
                if ((info.getBefore_name() != null && info.getBefore_name()
                        .length() > 0)
                        || (info.getAfter_name() != null && info.getAfter_name()
                        .length() > 0)) {
                    arrPicGallery.add(info);
                }
            }
            if (arrPicGallery.size() > 0) {
                saveStandardUserDefaults(arrPicGallery);
            }
            notifyDataSetChanged();
        }

        class ViewHolder {
            private ImageButton before_ib;
            private ImageButton after_ib;
            private ImageView before_iv;
            private ImageView after_iv;
            private LinearLayout imageAlbumCellLayout;
        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            // Each call makes a fresh row view and fresh loaders; contentView is not reused.
            beforeImgLoader = new ImageLoader(context);
            afterImgLoader = new ImageLoader(context);

            View v = mInflater.inflate(R.layout.image_album_cell, null);
            ViewHolder holder = new ViewHolder();

            holder.imageAlbumCellLayout = (LinearLayout) v
                    .findViewById(R.id.imageAlbumCellLayout);
            holder.before_ib = (ImageButton) v
                    .findViewById(R.id.before_ib);
            holder.after_ib = (ImageButton) v
                    .findViewById(R.id.after_ib);
            holder.before_iv = (ImageView) v
                    .findViewById(R.id.before_iv);
            holder.after_iv = (ImageView) v
                    .findViewById(R.id.after_iv);

            // The position is tagged on the cell layout. The listeners read it back from the
            // clicked view's grandparent, so that layout must stay the grandparent of the image
            // views.
            holder.imageAlbumCellLayout.setTag(position);
            holder.before_iv.setOnLongClickListener(onLongClickListener);
            holder.after_iv.setOnLongClickListener(onLongClickListener);
            holder.before_iv.setOnClickListener(onClickListener);
            holder.after_iv.setOnClickListener(onClickListener);

            ImageInfo info = imageList.get(position);
            String beforeImg = info.getBefore_name();
            String afterImg = info.getAfter_name();

            // Delete buttons start hidden and show only where editing is allowed: on row 0 for
            // each slot that has an image, and for row 1's after image while row 0 is still empty.
            holder.before_ib.setVisibility(View.GONE);
            holder.after_ib.setVisibility(View.GONE);

            // On row 0 an empty slot is drawn with the placeholder icon.
            if (position == 0) {
                if (beforeImg != null && beforeImg.length() != 0) {
                    holder.before_ib.setVisibility(View.VISIBLE);
                    holder.before_ib.setOnClickListener(onClickListener);
                } else {
                    beforeImg = defaultImg;
                }

                if (afterImg != null && afterImg.length() != 0) {
                    holder.after_ib.setVisibility(View.VISIBLE);
                    holder.after_ib.setOnClickListener(onClickListener);
                } else {
                    afterImg = defaultImg;
                }
            }
            // Deleting row 1's after image here lets refresh move that pair back to the top for
            // editing.
            if (position == 1) {
                ImageInfo info1 = imageList.get(0);
                if ((info1.getBefore_name() == null || info1.getBefore_name().length() == 0)
                        && (info1.getAfter_name() == null || info1.getAfter_name().length() == 0)) {
                    if (afterImg != null && afterImg.length() > 0) {
                        holder.after_ib.setVisibility(View.VISIBLE);
                        holder.after_ib.setOnClickListener(onClickListener);
                    }
                }
            }

            // The text labels follow their buttons' visibility.
            v.findViewById(R.id.before_ib_word).setVisibility(holder.before_ib.getVisibility());
            v.findViewById(R.id.after_ib_word).setVisibility(holder.after_ib.getVisibility());
            if (beforeImg.equalsIgnoreCase(defaultImg)) {
                holder.before_iv.setImageResource(R.drawable.before_icon);
            } else {
                beforeImgLoader.DisplayImage(beforeImg, null, holder.before_iv);
            }
            if (afterImg.equalsIgnoreCase(defaultImg)) {
                holder.after_iv.setImageResource(R.drawable.after_icon);
            } else {
                afterImgLoader.DisplayImage(afterImg, null, holder.after_iv);
            }
            return v;
        }

        /**
         * A long press on either image records the row and asks to delete the whole pair;
         * returning false leaves the event unconsumed.
         */
        private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                View rowView = (View) v.getParent().getParent();
                selectedCellPos = (Integer) rowView.getTag();
                if (selectedCellPos > imageList.size()) {
                    return false;
                }
                removeCell();
                return false;
            }
        };

        /**
         * On the image views it sets isBeforeImg and then either opens the comparison for a saved
         * row or starts addImage for an empty slot; on the delete buttons it clears one slot
         * through removeImage.
         */
        private View.OnClickListener onClickListener = new View.OnClickListener() {

            public void onClick(View view) {

                View rowView = (View) view.getParent().getParent();
                selectedCellPos = (Integer) rowView.getTag();

                if (selectedCellPos > imageList.size()) {
                    return;
                }

                switch (view.getId()) {
                    case R.id.before_iv:
                        isBeforeImg = true;
                        if (isMatchImg()) {
                            showMatchImage();
                        } else {
                            // An empty slot opens the picker; a filled slot that isn't a saved row
                            // does nothing.
                            ImageInfo Info = imageList.get(selectedCellPos);
                            if (Info.getBefore_name() != null
                                    && Info.getBefore_name().length() != 0) {

                            } else {
                                addImage();
                            }
                        }
                        break;
                    case R.id.after_iv:
                        isBeforeImg = false;
                        if (isMatchImg()) {
                            showMatchImage();
                        } else {
                            ImageInfo Info = imageList.get(selectedCellPos);
                            if (Info.getAfter_name() != null
                                    && Info.getAfter_name().length() != 0) {

                            } else {
                                addImage();
                            }
                        }
                        break;
                    case R.id.before_ib:
                        isBeforeImg = true;
                        removeImage();
                        break;
                    case R.id.after_ib:
                        isBeforeImg = false;
                        removeImage();
                        break;
                }
            }
        };

        /**
         * Builds the saved string: each row is its before name, SIMAGE and its after name, and
         * rows are joined by SDATA. The first row always ends in SDATA, which split drops on
         * reading: one row saves as "b1SIMAGEa1SDATA", three as
         * "b1SIMAGEa1SDATAb2SIMAGEa2SDATAb3SIMAGEa3".
         */
        private void saveStandardUserDefaults(ArrayList<ImageInfo> tempList) {
            String strData = "";
            int i = 0;
            for (ImageInfo imgInfo : tempList) {
                if (i == 0) {
                    strData = imgInfo.getBefore_name() + spliterImage + imgInfo.getAfter_name() + spliterData;
                } else if (i == tempList.size() - 1) {
                    strData = strData + imgInfo.getBefore_name() + spliterImage + imgInfo.getAfter_name();
                } else {
                    strData = strData + imgInfo.getBefore_name() + spliterImage + imgInfo.getAfter_name() + spliterData;
                }
                i++;
            }
            savePreferences(context, IMAGE_SHARED_PREF, strData);
        }

    }

}
