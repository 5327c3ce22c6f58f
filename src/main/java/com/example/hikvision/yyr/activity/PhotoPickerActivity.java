/*
 * myOnCreate reads the extras and restores any pending camera row, then builds the title bar and
 * grid and starts loadPhotos, which fills photos on a worker thread and hands the list over on the
 * UI thread. A tap goes either to takePhoto, which inserts a MediaStore row and starts the camera,
 * or to onPhotoClick, which edits selected. onActivityResult turns the camera row into a path via
 * pathOf, or deletes the row. returnResult is the single exit with a result, and it always sends a
 * copy of selected. PhotoAdapter shifts positions by one when the camera cell is shown.
 */
package com.example.hikvision.yyr.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hikvision.R;
import com.example.hikvision.activitys.ActivityBase;
import com.example.hikvision.manager.TitleManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Picks photos from the device's pictures (MediaStore), newest first, in a grid; with
 * is_show_camera the first cell takes a new photo instead. select_mode 1 lets several be ticked
 * (up to max_num, total_num are already chosen elsewhere) and "完成" returns them; any other mode
 * returns the first tap. The result is RESULT_OK with "picker_result", the file paths.
 */
public class PhotoPickerActivity extends ActivityBase {
    public static final String EXTRA_SHOW_CAMERA = "is_show_camera";
    public static final String EXTRA_SELECT_MODE = "select_mode";
    public static final String EXTRA_MAX_NUM = "max_num";
    public static final String EXTRA_TOTAL_NUM = "total_num";
    public static final String EXTRA_RESULT = "picker_result";
    public static final int MODE_MULTI = 1;

    /**
     * Request code that onActivityResult matches to recognise the camera's reply.
     */
    private static final int TAKE_PHOTO = 1;
    /**
     * Bundle key under which cameraUri survives recreation of the activity while the camera app is
     * in front.
     */
    private static final String STATE_CAMERA_URI = "camera_uri";

    private boolean showCamera;
    private int selectMode;
    private int maxNum;
    /**
     * Only shown in the counts of the button and the toast; the limit itself is checked against
     * maxNum alone. With totalNum 2 and maxNum 3 the button reads 完成(2/5), and a fourth tick is
     * refused.
     */
    private int totalNum;
    /**
     * Picture paths, newest first; the list is replaced as a whole on the UI thread once loading
     * ends.
     */
    private final ArrayList<String> photos = new ArrayList<String>();
    /**
     * Paths in the order they were ticked, which is also their order in the result.
     */
    private final ArrayList<String> selected = new ArrayList<String>();
    private PhotoAdapter adapter;
    private TextView doneBtn;
    private TextView emptyText;
    /** The MediaStore row the camera writes into, while a photo is being taken. */
    private Uri cameraUri;
    private DisplayImageOptions options;

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screens_photo_picker);
        // Restored before anything else because onActivityResult can arrive in a recreated
        // activity, where the field would otherwise be null and the photo lost.
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable(STATE_CAMERA_URI);
        }
        showCamera = getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false);
        // A missing extra means multi-select mode, with room for one photo by default.
        selectMode = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
        maxNum = getIntent().getIntExtra(EXTRA_MAX_NUM, 1);
        totalNum = getIntent().getIntExtra(EXTRA_TOTAL_NUM, 0);
        // RGB_565 halves the memory per pixel compared with ARGB_8888, which matters for a grid of
        // many thumbnails.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.placeholder_image)
                .showImageOnFail(R.drawable.placeholder_image)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        titleManager = new TitleManager(this, TitleManager.NavType.normal, null, null);
        titleManager.setText("选择图片");
        doneBtn = titleManager.RightTextBtn;
        // Single mode needs no button, since it returns on the first tap.
        if (selectMode == MODE_MULTI) {
            doneBtn.setVisibility(View.VISIBLE);
            doneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnResult();
                }
            });
            // Sets the label once up front so the counts show before any tick.
            updateDoneBtn();
        }
        emptyText = (TextView) findViewById(R.id.photo_picker_empty);
        GridView grid = (GridView) findViewById(R.id.photo_picker_grid);
        adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With the camera cell, position 0 is the camera, and every other position is
                // mapped back into photos by getItem.
                if (showCamera && position == 0) {
                    takePhoto();
                } else {
                    onPhotoClick(adapter.getItem(position));
                }
            }
        });
        // Called after the adapter is attached so the UI-thread callback has something to notify;
        // until then the grid shows at most the camera cell.
        loadPhotos();
    }

    /**
     * Reads the paths of the device's pictures on a worker thread.
     */
    private void loadPhotos() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Collected in a local list and only copied into photos on the UI thread, so the
                // worker never touches the adapter's data.
                final ArrayList<String> found = new ArrayList<String>();
                Cursor cursor = null;
                try {
                    // Asks only for the file path column, sorted by DATE_ADDED descending so the
                    // newest pictures come first.
                    cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media.DATA}, null, null,
                            MediaStore.Images.Media.DATE_ADDED + " DESC");
                    while (cursor != null && cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        // Rows without a path are skipped, so the grid count may be lower than the
                        // row count.
                        if (path != null) {
                            found.add(path);
                        }
                    }
                } catch (Exception e) {
                    // No permission to read the pictures: the grid stays empty.
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        photos.clear();
                        photos.addAll(found);
                        adapter.notifyDataSetChanged();
                        // The empty text depends only on photos, so it can show even while the
                        // camera cell is present.
                        emptyText.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }).start();
    }

    private void onPhotoClick(String path) {
        // Single mode replaces any selection with this photo and finishes at once.
        if (selectMode != MODE_MULTI) {
            selected.clear();
            selected.add(path);
            returnResult();
            return;
        }
        // Unticking is always allowed; the limit applies only to new ticks. With maxNum 3 and
        // three ticked, tapping a fourth shows the toast and leaves selected unchanged.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxNum) {
            Toast.makeText(this, "最多只能选择" + (totalNum + maxNum) + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(path);
        }
        updateDoneBtn();
        // Redraws the grid so the check marks follow selected.
        adapter.notifyDataSetChanged();
    }

    private void updateDoneBtn() {
        // Both numbers include totalNum, the photos chosen before this screen.
        doneBtn.setText("完成(" + (totalNum + selected.size()) + "/" + (totalNum + maxNum) + ")");
    }

    /**
     * Lets the camera app write a new picture into a fresh MediaStore row.
     */
    private void takePhoto() {
        // The new photo will be added to selected, so in multi mode it counts against the same
        // limit as a tick.
        if (selectMode == MODE_MULTI && selected.size() >= maxNum) {
            Toast.makeText(this, "最多只能选择" + (totalNum + maxNum) + "张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // Creates an empty image row; its Uri is passed as EXTRA_OUTPUT so the camera writes
            // the picture there. A null or failed insert ends with the toast below.
            cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
            cameraUri = null;
        }
        if (cameraUri == null) {
            Toast.makeText(this, "无法保存照片", Toast.LENGTH_SHORT).show();
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, TAKE_PHOTO);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_CAMERA_URI, cameraUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes and replies that arrive with no pending row.
        if (requestCode != TAKE_PHOTO || cameraUri == null) {
            return;
        }
        Uri uri = cameraUri;
        // Cleared before use so the row is handled only once.
        cameraUri = null;
        String path = null;
        if (resultCode == RESULT_OK) {
            // Only a confirmed capture is looked up; a cancel leaves path null and the row is
            // deleted.
            path = pathOf(uri);
        }
        if (path == null) {
            // Nothing was taken: drop the empty row.
            try {
                getContentResolver().delete(uri, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // The photo joins whatever is already ticked and the picker finishes right away, so taking
        // a photo also returns earlier ticks in multi mode.
        selected.add(path);
        returnResult();
    }

    /**
     * Reads the file path of a single MediaStore row; returns null when the query fails, returns
     * no cursor or finds no row.
     */
    private String pathOf(Uri uri) {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private void returnResult() {
        Intent intent = new Intent();
        // A copy is sent so the result does not share the activity's list.
        intent.putStringArrayListExtra(EXTRA_RESULT, new ArrayList<String>(selected));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Adapter over photos; when showCamera is set every photo sits one position later than its
     * index in photos.
     */
    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra cell for the camera when it is shown.
            return photos.size() + (showCamera ? 1 : 0);
        }

        @Override
        public String getItem(int position) {
            // Must not be called for the camera cell, since position 0 would map to index -1.
            return photos.get(showCamera ? position - 1 : position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled cells and inflates only when none is given.
            if (convertView == null) {
                convertView = LayoutInflater.from(PhotoPickerActivity.this)
                        .inflate(R.layout.screens_photo_picker_item, parent, false);
            }
            ImageView photo = (ImageView) convertView.findViewById(R.id.photo_picker_item_img);
            ImageView check = (ImageView) convertView.findViewById(R.id.photo_picker_item_check);
            if (showCamera && position == 0) {
                // Cancels any load still pending for this recycled view, so a late photo cannot
                // replace the camera icon.
                ImageLoader.getInstance().cancelDisplayTask(photo);
                photo.setImageResource(R.drawable.screens_photo_picker_camera);
                check.setVisibility(View.GONE);
            } else {
                String path = getItem(position);
                ImageLoader.getInstance().displayImage("file://" + path, photo, options);
                // Check marks appear only in multi mode, ticked when the path is in selected.
                if (selectMode == MODE_MULTI) {
                    check.setVisibility(View.VISIBLE);
                    check.setImageResource(selected.contains(path)
                            ? R.drawable.screens_photo_picker_checked : R.drawable.screens_photo_picker_unchecked);
                } else {
                    check.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }
}
