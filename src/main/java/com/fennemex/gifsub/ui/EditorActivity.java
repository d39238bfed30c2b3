/*
 * Lets the user edit the captions of one GIF and share it. onCreate builds a single working record
 * with the fixed id temp_edit_gif, either fresh from a template or copied from a saved Gif, then
 * adds one SubtitleHolder per template slot; each caption edit is written back to that record in
 * its own transaction. Sharing hashes the record and either reuses an already encoded file for
 * that hash or runs GifEncodeTask. The task's messages reach MessageHandler on the main thread,
 * which drives the progress bar and the final share. App bar scrolling shrinks and moves the GIF
 * card.
 */
package com.fennemex.gifsub.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.common.collect.Lists;
import com.fennemex.gifsub.R;
import com.fennemex.gifsub.model.Gif;
import com.fennemex.gifsub.model.SharedGif;
import com.fennemex.gifsub.model.Subtitle;
import com.fennemex.gifsub.model.Template;
import com.fennemex.gifsub.sync.ApiService;
import com.fennemex.gifsub.sync.SyncRepository;
import com.fennemex.gifsub.tasks.GifEncodeTask;
import com.fennemex.gifsub.ui.widgets.GifView;
import com.fennemex.gifsub.utils.AppSettings;
import com.fennemex.gifsub.utils.DensityUtils;
import com.fennemex.gifsub.utils.GifUtils;
import com.umeng.analytics.MobclickAgent;

import io.realm.Realm;
import io.realm.RealmList;

import java.io.File;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditorActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener, SubtitleHolder.SubtitleChangeListener {

    private static final String TAG = EditorActivity.class.getSimpleName();

    @BindView(R.id.appbar)
    AppBarLayout mAppBar;
    @BindView(R.id.vg_gif)
    ViewGroup mVgGif;
    @BindView(R.id.vg_gif_card)
    CardView mVgGifCard;
    @BindView(R.id.iv_gif)
    GifView mIvGif;
    @BindView(R.id.vg_subtitles)
    LinearLayout mVgSubtitles;
    @BindView(R.id.btn_share)
    Button mBtnShare;
    @BindView(R.id.prg)
    ProgressBar mProgressBar;

    /**
     * Built on the main looper so that GifEncodeTask's messages are handled on the thread that may
     * touch views.
     */
    private MessageHandler handler;
    private Realm realm;
    private Gif gif;
    private List<SubtitleHolder> subtitleHolders;
    private GifEncodeTask compressTask;

    /**
     * Resets the one editing record for a new GIF: it is created if absent, pointed at the
     * template's id, and given a fresh caption list seeded with each slot's default caption in
     * slot order. A template with three slots leaves the record with three captions, and any
     * captions from an earlier edit are dropped with the old list.
     */
    private Gif createEditGif(String templateId) {
        Template template = realm.where(Template.class)
                .equalTo(Template.FIELD_ID, templateId)
                .findFirst();

        realm.beginTransaction();
        Gif gif = realm.where(Gif.class)
                .equalTo(Gif.FIELD_ID, "temp_edit_gif")
                .findFirst();

        if (gif == null) {
            gif = realm.createObject(Gif.class, "temp_edit_gif");
        }
        gif.realmSet$template(template.realmGet$id());
        gif.realmSet$subtitles(new RealmList<String>());
        for (int i = 0; i < template.realmGet$subtitles().size(); i++) {
            gif.realmGet$subtitles().add(((Subtitle) template.realmGet$subtitles().get(i)).realmGet$caption());
        }
        realm.commitTransaction();

        return gif;
    }

    /**
     * Copies a saved Gif into the editing slot so that edits never touch the original:
     * copyFromRealm gives a detached copy, which is renamed and written back under temp_edit_gif.
     */
    private Gif copyGifForEditing(String gifId) {
        Gif gifExisted = realm.where(Gif.class)
                .equalTo(Gif.FIELD_ID, gifId)
                .findFirst();

        realm.beginTransaction();
        Gif gifEdit = realm.copyFromRealm(gifExisted);
        gifEdit.realmSet$id("temp_edit_gif");
        realm.copyToRealmOrUpdate(gifEdit);
        realm.commitTransaction();

        // Queried again because gifEdit is the detached copy; only the managed record reflects
        // what is stored and takes the writes made in onSubtitleChanged.
        gifEdit = realm.where(Gif.class)
                .equalTo(Gif.FIELD_ID, "temp_edit_gif")
                .findFirst();

        return gifEdit;
    }

    private void uploadGif(Gif gif) {

        ApiService api = SyncRepository.provideApi(this);

        Call<List<SharedGif>> call = api.uploadGif(gif);
        call.enqueue(new Callback<List<SharedGif>>() {
            // The upload result is not used
            @Override
            public void onResponse(Call<List<SharedGif>> call, Response<List<SharedGif>> response) {

            }

            @Override
            public void onFailure(Call<List<SharedGif>> call, Throwable t) {

            }
        });
    }

    /**
     * Runs once an encoded file exists under gifId, the content hash. If the setting is on, a
     * detached copy is stored under the hash with the current time, so sharing identical content
     * again goes through copyToRealmOrUpdate with the same id. Optionally, another detached copy
     * with the hash id is uploaded after the file is handed off.
     */
    private void shareGif(String gifId, String gifPath) {
        if (AppSettings.isAutoAddMine(EditorActivity.this)) {
            realm.beginTransaction();
            Gif addToMine = realm.copyFromRealm(gif);
            addToMine.realmSet$id(gifId);
            addToMine.realmSet$time(new Date());
            realm.copyToRealmOrUpdate(addToMine);
            realm.commitTransaction();
        }
        GifUtils.shareGif(EditorActivity.this, gifPath);
        if (AppSettings.isAutoAddShare(EditorActivity.this)) {
            Gif uploadGif = realm.copyFromRealm(gif);
            uploadGif.realmSet$id(gifId);
            uploadGif(uploadGif);
        }
    }

    /**
     * Maps the app bar offset (0 when expanded, negative while collapsing) to the card's
     * translation and scale, with threshold to = 100dp minus card height. Example: 100dp = 300px
     * and a 400x500px card give to = -200. At offset -100 the card moves down 50px and scales by
     * (-100+500)/500 = 0.8, with translationX (400-320)/2 = 40. At offset -300, past the
     * threshold, it moves 300-100 = 200px and the scale stops at 300/500 = 0.6, so the card is
     * 100dp tall.
     */
    private void updateGifCardLayout(int offset) {
        int gX = mVgGifCard.getWidth();
        int gY = mVgGifCard.getHeight();
        int to = DensityUtils.dpToPx(this, 100) - mVgGifCard.getHeight();

        // 当超出Appbar尺寸时，move card到Appbarlayout的Overlay上
        if (Build.VERSION.SDK_INT >= 18) {
            // Happens once, the first time the offset passes the threshold. mVgGif is pinned to
            // its current size because adding the card to the overlay takes it out of mVgGif,
            // which would otherwise shrink. getOverlay exists from API 18, hence the version
            // check.
            if (to > offset && mVgGifCard.getParent() == mVgGif) {
                ViewGroup.LayoutParams lps = mVgGif.getLayoutParams();
                lps.width = mVgGif.getWidth();
                lps.height = mVgGif.getHeight();
                mVgGif.setLayoutParams(lps);
                mAppBar.getOverlay().add(mVgGifCard);
            }
        }

        // 计算偏移
        if (offset > to)
            mVgGifCard.setTranslationY(-(offset / 2));
        else
            mVgGifCard.setTranslationY(-offset + (to / 2));

        // 计算缩放
        float scale = (float) (Math.max(to, offset) + gY) / gY;
        int offsetX = (gX - (int) (gX * scale)) / 2;
        mVgGifCard.setTranslationX(offsetX);
        mVgGifCard.setScaleX(scale);
        mVgGifCard.setScaleY(scale);

        mVgGifCard.postInvalidate();
    }

    /**
     * Locks the UI first, then encodes on an AsyncTask that reports back through handler; the task
     * gets the editing id and the hash that names the saved file.
     */
    private void startCompression(String gifId, String gifHash) {
        enterSharingState();

        compressTask = new GifEncodeTask(this, handler);
        compressTask.execute(gifId, gifHash);
    }

    /**
     * Disables the share button, greys its icons, resets the progress to 0 of 100, and makes every
     * caption read-only so the captions stay as they were when the hash was computed.
     */
    private void enterSharingState() {
        mBtnShare.setEnabled(false);
        mBtnShare.setText("生成中...");
        mBtnShare.requestLayout();
        for (Drawable drawable : mBtnShare.getCompoundDrawables()) {
            if (drawable != null)
                DrawableCompat.setTint(drawable, Color.LTGRAY);
        }
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setMax(100);
        mProgressBar.setProgress(0);

        for (SubtitleHolder holder : subtitleHolders) {
            holder.setEditable(false);
        }
    }

    private void exitSharingState() {
        mBtnShare.setEnabled(true);
        mBtnShare.setText("分享");
        mBtnShare.requestLayout();
        for (Drawable drawable : mBtnShare.getCompoundDrawables()) {
            if (drawable != null)
                DrawableCompat.setTint(drawable, Color.BLACK);
        }
        mProgressBar.setVisibility(View.INVISIBLE);

        for (SubtitleHolder holder : subtitleHolders) {
            holder.setEditable(true);
        }
    }

    /**
     * Creates one SubtitleHolder per template slot, in slot order, each given its index so its
     * edits come back to onSubtitleChanged with that position. A slot whose stored caption is null
     * or empty shows the template's default caption, though the record keeps the empty value until
     * it is edited.
     */
    private void buildSubtitleViews() {
        Template template = realm.where(Template.class)
                .equalTo(Template.FIELD_ID, gif.realmGet$template())
                .findFirst();

        String content;
        for (int i = 0; i < template.realmGet$subtitles().size(); i++) {
            Subtitle subtitle = (Subtitle) template.realmGet$subtitles().get(i);
            content = (String) gif.realmGet$subtitles().get(i);
            if (TextUtils.isEmpty(content)) {
                content = subtitle.realmGet$caption();
            }
            SubtitleHolder holder = new SubtitleHolder(this, i,
                    content, subtitle.realmGet$icon());
            holder.setListener(this);
            subtitleHolders.add(holder);

            mVgSubtitles.addView(holder.createView());
        }
    }

    /**
     * position is the index the holder was built with, so set replaces exactly that slot's caption
     * inside a transaction, as the managed record requires.
     */
    @Override
    public void onSubtitleChanged(int position, String caption) {
        realm.beginTransaction();
        gif.realmGet$subtitles().set(position, caption);
        realm.commitTransaction();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        updateGifCardLayout(verticalOffset);
    }

    /**
     * Hashes the editing record through GifUtils, so identical content maps to the same saved
     * path. An existing file is shared at once; otherwise it is encoded first and shared when the
     * task reports done.
     */
    @OnClick
    public void onClick(View view) {

        final String gifHash = GifUtils.computeHash(gif);
        String gifPath = GifUtils.getSavedGifPath(gifHash);
        File file = new File(gifPath);

        if (file.exists()) {
            // 文件存在，直接分享
            shareGif(gifHash, gifPath);
        } else {
            // 启动压缩任务，压缩完成后分享
            startCompression(gif.realmGet$id(), gifHash);
        }
    }

    /**
     * The order matters: the Realm and holder list must exist before the editing record is built,
     * and the record must exist before buildSubtitleViews and the GIF view read it. An empty
     * gif_id extra starts from template_id; otherwise the saved Gif is copied.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        ButterKnife.bind(this);

        mAppBar.addOnOffsetChangedListener(this);
        mAppBar.setTargetElevation(0);
        mAppBar.bringToFront();
        mAppBar.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        handler = new MessageHandler(Looper.getMainLooper());
        realm = Realm.getDefaultInstance();
        subtitleHolders = Lists.newArrayList();

        String gifId = getIntent().getStringExtra("gif_id");
        String templateId = getIntent().getStringExtra("template_id");

        if (TextUtils.isEmpty(gifId)) {
            gif = createEditGif(templateId);
        } else {
            gif = copyGifForEditing(gifId);
        }

        buildSubtitleViews();

        mIvGif.setGifId(gif.realmGet$id());
        mIvGif.play();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
        mIvGif.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (compressTask != null && AsyncTask.Status.RUNNING == compressTask.getStatus())
            compressTask.cancel(true);
    }

    /**
     * Receives GifEncodeTask's messages on the main thread: what 0 is progress, 3 is completion
     * with the hash in obj, 2 is failure, and 1 only leaves the sharing state.
     */
    private class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // progress: arg1 of arg2
                    mProgressBar.setMax(msg.arg2);
                    mProgressBar.setProgress(msg.arg1);
                    break;
                case 3: {
                    // done: obj carries the gif hash
                    exitSharingState();
                    String gifHash = (String) msg.obj;
                    shareGif(gifHash, GifUtils.getSavedGifPath(gifHash));
                    break;
                }
                // There is no break, so after the failure toast this falls through to case 1 and
                // the UI is unlocked in both cases.
                case 2:
                    Toast.makeText(EditorActivity.this, "压缩Gif失败", Toast.LENGTH_LONG).show();
                case 1:
                    exitSharingState();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
