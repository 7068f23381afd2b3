package com.selnotec.imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.dallevan.workbench.R;
import com.dallevan.workbench.bean.shuiyin.UrlBean.Url2Bean;
import com.dallevan.workbench.util.MLog;
import com.dallevan.workbench.view.shuiyin.PictureTagLayout;
import com.dallevan.workbench.view.shuiyin.WaterMaskUtil;
import com.hw.common.utils.toastUtils.ToastUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Image editor: shows the picture of EXTRA_IMAGE_URI, lets the user put labels on it (picked in
 * IMGLabel2Dialog; a long press takes one off again), and on done writes the labelled picture as
 * PNG to EXTRA_IMAGE_SAVE_PATH and returns RESULT_OK. The chosen labels stay in labelBeans for the
 * caller; scene is the application scene IMGLabel2Dialog asks labels for.
 */
public class IMGEditActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String EXTRA_IMAGE_URI = "IMAGE_URI";
    public static final String EXTRA_IMAGE_SAVE_PATH = "IMAGE_SAVE_PATH";
    public static final String EXTRA_IMAGE_SCENES = "EXTRA_IMAGE_SCENES";

    /**
     * Labels put on the picture in the last edit.
     */
    public static ArrayList<Url2Bean> labelBeans = new ArrayList<>();

    /**
     * Scene of the last edit, sent with every label request.
     */
    public static String scene = "";

    private PictureTagLayout pl;
    private View rl_1;
    private Bitmap source;
    private String savePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_edit);
        pl = findViewById(R.id.pl);
        rl_1 = findViewById(R.id.rl_1);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_done).setOnClickListener(this);
        findViewById(R.id.tv_label).setOnClickListener(this);

        labelBeans = new ArrayList<>();
        String scenes = getIntent().getStringExtra(EXTRA_IMAGE_SCENES);
        scene = scenes == null ? "" : scenes;
        savePath = getIntent().getStringExtra(EXTRA_IMAGE_SAVE_PATH);
        source = decode(getIntent().getStringExtra(EXTRA_IMAGE_URI));
        if (source == null || savePath == null) {
            ToastUtil.show(this, "图片无法打开");
            finish();
            return;
        }
        pl.setBackground(new BitmapDrawable(getResources(), source));
        // The picture keeps its proportions inside rl_1 once rl_1 has its size.
        rl_1.post(this::fitPicture);
        pl.setListener((childView, id) -> {
            Object tag = childView.getTag();
            for (int i = 0; i < labelBeans.size(); i++) {
                if (labelBeans.get(i).getId() != null && labelBeans.get(i).getId().equals(tag)) {
                    labelBeans.remove(i);
                    break;
                }
            }
            pl.removeId(id);
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.tv_label) {
            new IMGLabel2Dialog(this, text -> {
                labelBeans.add(text);
                pl.addItem(text.getName() == null ? "" : text.getName(), null, text.getId() == null ? "" : text.getId());
            }).show();
        } else if (id == R.id.tv_done) {
            if (save()) {
                setResult(RESULT_OK);
                finish();
            } else {
                ToastUtil.show(this, "图片保存失败");
            }
        }
    }

    private void fitPicture() {
        int w = rl_1.getWidth();
        int h = rl_1.getHeight();
        if (w <= 0 || h <= 0) return;
        ViewGroup.LayoutParams lp = pl.getLayoutParams();
        if ((float) source.getWidth() / source.getHeight() > (float) w / h) {
            lp.width = w;
            lp.height = w * source.getHeight() / source.getWidth();
        } else {
            lp.height = h;
            lp.width = h * source.getWidth() / source.getHeight();
        }
        pl.setLayoutParams(lp);
    }

    /**
     * Draws pl (picture and labels) at the picture's own width and writes it to savePath.
     */
    private boolean save() {
        if (pl.getWidth() <= 0) return false;
        Bitmap bitmap = WaterMaskUtil.INSTANCE.saveViewAsBitmap(pl, (double) source.getWidth() / pl.getWidth());
        if (bitmap == null) return false;
        try (OutputStream out = new FileOutputStream(savePath)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            MLog.INSTANCE.v("IMGEditActivity", e.getMessage());
            return false;
        }
    }

    /**
     * The picture comes as a file path or as a file:/content: uri.
     */
    private Bitmap decode(String image) {
        if (image == null || image.isEmpty()) return null;
        if (!image.startsWith("content:") && !image.startsWith("file:")) {
            return BitmapFactory.decodeFile(image);
        }
        try (InputStream in = getContentResolver().openInputStream(Uri.parse(image))) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            MLog.INSTANCE.v("IMGEditActivity", e.getMessage());
            return null;
        }
    }
}
