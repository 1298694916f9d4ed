// Stand-in for Matisse (com.zhihu.matisse), which no registry here serves: the picker screen. A grid
// of the media store's images and videos of the chosen types (newest first), where taps pick and
// unpick files up to the limit, each new pick passing the filters first; "确定" returns the picked
// files, and the camera cell (with capture on) returns the photo just taken.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MatisseActivity extends Activity {

    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";
    private static final int REQUEST_CAPTURE = 24;

    static SelectionCreator spec;

    private final List<Item> items = new ArrayList<>();
    private final List<Item> picked = new ArrayList<>();
    private RecyclerView grid;
    private TextView title;
    private Button apply;
    private File captureFile;
    private Uri captureUri;
    private int cellSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (spec == null) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        if (spec.themeId != 0) {
            setTheme(spec.themeId);
        }
        super.onCreate(savedInstanceState);
        setRequestedOrientation(spec.orientation);

        // The bar holds only the pick count and one button to return the picks, unlike Matisse's
        // own screen, which also has a preview button and an album switcher.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(themeColor(android.R.attr.colorPrimary, 0xFF263237));
        int padding = dp(8);
        bar.setPadding(padding * 2, padding, padding, padding);
        title = new TextView(this);
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        apply = new Button(this);
        apply.setText("确定");
        apply.setOnClickListener(v -> finishWith(picked));
        bar.addView(apply);
        root.addView(bar);

        int width = getResources().getDisplayMetrics().widthPixels;
        int span = spec.gridExpectedSize > 0 ? Math.max(1, width / spec.gridExpectedSize) : 3;
        cellSize = width / span;
        grid = new RecyclerView(this);
        grid.setLayoutManager(new GridLayoutManager(this, span));
        grid.setAdapter(new GridAdapter());
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        loadItems();
        updateBar();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private int themeColor(int attr, int fallback) {
        TypedValue value = new TypedValue();
        return getTheme().resolveAttribute(attr, value, true) && value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT ? value.data : fallback;
    }

    /**
     * One query on the main thread fills the whole grid, with no albums to choose among, unlike
     * Matisse, which groups media by album and loads them in the background.
     */
    private void loadItems() {
        String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.SIZE, MediaStore.Video.VideoColumns.DURATION, MediaStore.MediaColumns.DATA};
        String selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR " + MediaStore.Files.FileColumns.MEDIA_TYPE
                + "=?) AND " + MediaStore.MediaColumns.SIZE + ">0";
        String[] args = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
        try (Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"), columns,
                selection, args, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                MimeType type = MimeType.of(cursor.getString(1));
                if (type != null && spec.mimeTypes.contains(type)) {
                    items.add(new Item(cursor.getLong(0), cursor.getString(1), cursor.getLong(2),
                            cursor.getLong(3), cursor.getString(4)));
                }
            }
        } catch (SecurityException e) {
            Toast.makeText(this, "没有读取相册的权限", Toast.LENGTH_SHORT).show();
        }
    }

    private void updateBar() {
        title.setText(picked.isEmpty() ? "选择" : "已选 " + picked.size() + "/" + spec.maxSelectable);
        apply.setEnabled(!picked.isEmpty());
    }

    /**
     * A tap anywhere on a cell picks or unpicks it at once, with no preview screen, unlike
     * Matisse, where a tap on the thumbnail opens a preview and picking goes through the check
     * mark.
     */
    private void onItemClick(Item item) {
        if (picked.remove(item)) {
            grid.getAdapter().notifyDataSetChanged();
            updateBar();
            return;
        }
        if (picked.size() >= spec.maxSelectable) {
            Toast.makeText(this, "最多只能选择 " + spec.maxSelectable + " 个文件", Toast.LENGTH_SHORT).show();
            return;
        }
        for (Filter filter : spec.filters) {
            IncapableCause cause = filter.filter(this, item);
            if (cause != null) {
                Toast.makeText(this, cause.message, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        picked.add(item);
        grid.getAdapter().notifyDataSetChanged();
        updateBar();
    }

    private void finishWith(List<Item> result) {
        ArrayList<Uri> uris = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        for (Item item : result) {
            uris.add(item.uri);
            paths.add(item.path);
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, uris)
                .putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, paths));
        finish();
    }

    private void capture() {
        File dir = spec.captureStrategy.isPublic
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        try {
            if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
                throw new IOException("no folder for photos");
            }
            captureFile = File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".jpg", dir);
            captureUri = FileProvider.getUriForFile(this, spec.captureStrategy.authority, captureFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, captureUri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (IOException | RuntimeException e) {
            Toast.makeText(this, "无法拍照", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE || captureFile == null) {
            return;
        }
        if (resultCode == RESULT_OK && captureFile.length() > 0) {
            ArrayList<Uri> uris = new ArrayList<>();
            uris.add(captureUri);
            ArrayList<String> paths = new ArrayList<>();
            paths.add(captureFile.getAbsolutePath());
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, uris)
                    .putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, paths));
            finish();
        } else {
            captureFile.delete();
        }
    }

    private boolean hasCameraCell() {
        return spec.capture && spec.captureStrategy != null;
    }

    private class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return items.size() + (hasCameraCell() ? 1 : 0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FrameLayout cell = new FrameLayout(parent.getContext());
            cell.setLayoutParams(new RecyclerView.LayoutParams(cellSize, cellSize));
            cell.setPadding(2, 2, 2, 2);
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView label = new TextView(parent.getContext());
            label.setTextColor(Color.WHITE);
            cell.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            TextView badge = new TextView(parent.getContext());
            badge.setGravity(Gravity.CENTER);
            badge.setTextColor(Color.WHITE);
            badge.setBackgroundColor(0xFF03A9F4);
            cell.addView(badge, new FrameLayout.LayoutParams(dp(22), dp(22), Gravity.TOP | Gravity.END));
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewGroup cell = (ViewGroup) holder.itemView;
            ImageView image = (ImageView) cell.getChildAt(0);
            TextView label = (TextView) cell.getChildAt(1);
            TextView badge = (TextView) cell.getChildAt(2);
            if (hasCameraCell() && position == 0) {
                image.setImageDrawable(new ColorDrawable(0xFF37474F));
                label.setText("拍照");
                badge.setVisibility(View.GONE);
                cell.setOnClickListener(v -> capture());
                return;
            }
            Item item = items.get(position - (hasCameraCell() ? 1 : 0));
            ColorDrawable placeholder = new ColorDrawable(0xFF455A64);
            if (spec.imageEngine != null) {
                spec.imageEngine.loadThumbnail(MatisseActivity.this, (int) (cellSize * spec.thumbnailScale),
                        placeholder, image, item.uri);
            } else {
                image.setImageDrawable(placeholder);
            }
            label.setText(MimeType.isVideo(item.mimeType) ? "视频 " + item.duration / 1000 + "秒" : "");
            int index = picked.indexOf(item);
            badge.setVisibility(index >= 0 ? View.VISIBLE : View.GONE);
            badge.setText(spec.countable ? String.valueOf(index + 1) : "✓");
            cell.setOnClickListener(v -> onItemClick(item));
        }
    }
}
