/*
 * Lists the video topics of one category, stores their names and server URLs in a local SQLite
 * table, and plays a chosen topic from an AES-CTR encrypted copy in app storage, downloading and
 * encrypting it first when no copy exists. onCreate reads the category from the intent, looks up
 * subject and registration rows, and builds the ciphers. Online, it merges the server's topic list
 * into SubCategory_Videos_Master; offline, it uses the table as it stands. Either way it rebuilds
 * dataModels from the table and attaches a VideoAdapter. Tapping a row releases the current
 * player, logs the view, and then plays the file or starts DownloadAndEncryptFileTask, which saves
 * the file, records its path and plays it, or streams the URL when nothing was saved.
 */
package com.branelix.subjectassessment.activity.videolearning;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.branelix.subjectassessment.R;
import com.branelix.subjectassessment.activity.ChapterList;
import com.branelix.subjectassessment.activity.LicenseValidation;
import com.branelix.subjectassessment.activity.MainMenu;
import com.branelix.subjectassessment.api.ApiClient;
import com.branelix.subjectassessment.api.ApiInterface;
import com.branelix.subjectassessment.encryption.EncryptedFileDataSourceFactory;
import com.branelix.subjectassessment.model.PlayVideosModel;
import com.branelix.subjectassessment.model.VideosModel;
import com.branelix.subjectassessment.util.AppSharedPreferences;
import com.branelix.subjectassessment.util.checkConnectivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Activity for one category's videos. The player, the list and the ciphers are fields shared by
 * onCreate, the adapter's click handler and the download task.
 */
public class VideoLearningActivity extends AppCompatActivity {
    /**
     * Category_Id and Category_Name come from the "categorydetails" extra. The subject fields come
     * from Subject_Master and are sent back to ChapterList as "name~id" whenever this screen is
     * left toward it.
     */
    String Subject_Name,Subject_Id,Category_Name,Category_Id;

    /**
     * The one live player, or null when none exists. stopPlayer releases it and clears it, and
     * both playback paths assign a fresh instance.
     */
    SimpleExoPlayer player;
    /**
     * Set by the fullscreen button. The back key and the home menu item read it so that, in
     * fullscreen, they restore the portrait layout instead of leaving the screen.
     */
    boolean fullscreen =false;
    ImageView fullscreenButton;
    /**
     * Static, so it holds the URL of the last download started by any instance. doInBackground
     * writes it and onPostExecute's streaming fallback reads it.
     */
    public static String videofileURL="";

    private SimpleExoPlayerView mExoPlayerView;
    private MediaSource mVideoSource;
    /**
     * CTR mode makes AES a stream cipher, so ciphertext is exactly as long as the video and needs
     * no padding.
     */
    public static final String AES_TRANSFORMATION = "AES/CTR/NoPadding";
    public static final String AES_ALGORITHM = "AES";
    /**
     * Both ciphers are initialised in onCreate with the same key and IV. That is why a file
     * written through encryptCipher can be read back through decryptCipher by
     * EncryptedFileDataSourceFactory.
     */
    private Cipher decryptCipher;
    private Cipher encryptCipher;
    private IvParameterSpec mIvParameterSpec;
    private SecretKeySpec mSecretKeySpec;

    /**
     * Final and shared by reference with every VideoAdapter. Each rebuild clears and refills this
     * same list rather than replacing it.
     */
    private final ArrayList<PlayVideosModel> dataModels = new ArrayList<>();
    SQLiteDatabase sql;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter madapter;
    /**
     * Registration values for the selected student. The first two go to the server calls, and
     * StudentId also prefixes downloaded file names.
     */
    String KeyVal,SchoolCode,StudentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_learning);

        final AppSharedPreferences appSharedPreference = new AppSharedPreferences(this);
        // Any role other than "Sale" gets FLAG_SECURE, which blocks screenshots and screen capture
        // of the window.
        if (!appSharedPreference.getRole().equals("Sale")) {
            try {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            } catch (Exception e) {
            }
        }

        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Every later query uses this handle. Those queries sit in try blocks, so a failure
            // here turns into an empty list rather than a crash.
            sql = openOrCreateDatabase("BraneLixSubject", Context.MODE_PRIVATE, null);
        }
        catch (Exception e){
        }
        //-----------get the data from previous activity----------------
        try {
            Bundle extras = getIntent().getExtras();
            if(extras!=null)
            {
                // The extra has the form "id~name". For example, "12~Algebra" gives Category_Id
                // "12" and Category_Name "Algebra". Without extras, both stay null.
                String categorydetails = extras.getString("categorydetails");
                String[] catedetails = categorydetails.split("~");
                Category_Id = catedetails[0];
                Category_Name = catedetails[1];
            }
        }
        catch (Exception e){}

        // Permissions are requested three ways: request code 100 here and below, and code 7 in
        // RequestMultiplePermission. Only code 7 results are acted on in
        // onRequestPermissionsResult.
        if (!checkPermission()) {

            requestPermission();
        }
//---------------Runtime Permission----------------------------
        if (CheckingPermissionIsEnabledOrNot()) {

        } else {

            //Calling method to enable permission.
            RequestMultiplePermission();

        }

        try {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.INTERNET)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.INTERNET},
                        100);
            }

            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        100);
            }
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        100);
            }
        }
        catch (Exception e){}

        try {
            // Only the first matching Subject_Master row is read. Its id and name are used solely
            // to build the ChapterList extra on the way back.
            Cursor cur = sql.rawQuery("select Subject_Id,Subject_Name from Subject_Master where Category_Id=?", new String[]{String.valueOf(Category_Id)});

            if (cur.moveToFirst()) {
                Subject_Id = String.valueOf(cur.getInt(0));
                Subject_Name = cur.getString(1);
            }
            cur.close();
        }
        catch (Exception e){}
//---------------Get Registration Details------------------
        try
        {
            String sqlText = "SELECT KeyVal,SchoolCode,Student_Id FROM Registration_Details where Student_Id=?";
            // Looks the row up by the student id in the shared preferences. If no row matches,
            // KeyVal, SchoolCode and StudentId stay null.
            Cursor rss =sql.rawQuery(sqlText, new String[]{String.valueOf(appSharedPreference.getSelectedStudentId())});

            if(rss.moveToFirst()) {
                KeyVal = rss.getString(0);
                SchoolCode = rss.getString(1);
                StudentId = String.valueOf(rss.getInt(2));
            }
            rss.close();
        }
        catch (Exception e){}

        try {
            Toolbar toolbar = findViewById(R.id.my_toolbar);
            setSupportActionBar(toolbar);
            // Sits inside the try, so a null Category_Name stops the toolbar setup here and skips
            // the navigation listener below.
            getSupportActionBar().setTitle(Category_Name.toUpperCase());
            toolbar.setTitleTextColor(Color.WHITE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbar.getOverflowIcon().setTint(getResources().getColor(R.color.white));
            }

            // Leaves by finishing and opening ChapterList explicitly, not by returning to the back
            // stack. The zero transitions suppress the animations on both sides.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(0, 0);
                    Intent in = new Intent(getApplicationContext(), ChapterList.class);
                    in.putExtra("subjectdetails", Subject_Name + "~" + Subject_Id);
                    startActivity(in);
                    overridePendingTransition(0, 0);
                }
            });
        }
        catch (Exception e){}

        mExoPlayerView = findViewById(R.id.videoView);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mExoPlayerView.getLayoutParams();
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        final float scale = getApplicationContext().getResources().getDisplayMetrics().density;
        // Converts 200 dp to pixels. A density of 2.0 gives 400 px for the portrait player height,
        // and the fullscreen branch uses 400 dp the same way.
        int pixels = (int) (200 * scale);
        params.height = pixels;
        mExoPlayerView.setLayoutParams(params);
        recyclerView = findViewById(R.id.rv_video_item_list);

        try {
            // The fullscreen icon lives inside the player view's controller layout, so it is found
            // through mExoPlayerView rather than the activity.
            fullscreenButton = mExoPlayerView.findViewById(R.id.exo_fullscreen_icon);
            fullscreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving fullscreen shows the system bars and action bar, returns to portrait
                    // at 200 dp and shows the topic list. Entering hides the bars, forces
                    // landscape at 400 dp and hides the list.
                    if (fullscreen) {
                        fullscreenButton.setImageDrawable(ContextCompat.getDrawable(VideoLearningActivity.this, R.drawable.ic_fullscreen_open));
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        if (getSupportActionBar() != null) {
                            getSupportActionBar().show();
                        }
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mExoPlayerView.getLayoutParams();
                        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
                        final float scale = getApplicationContext().getResources().getDisplayMetrics().density;
                        int pixels = (int) (200 * scale);
                        params.height = pixels;
                        mExoPlayerView.setLayoutParams(params);
                        LinearLayout topicLayout = findViewById(R.id.topicLayout);
                        topicLayout.setVisibility(View.VISIBLE);
                        fullscreen = false;
                    } else {
                        fullscreenButton.setImageDrawable(ContextCompat.getDrawable(VideoLearningActivity.this, R.drawable.ic_fullscreen_close));
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        if (getSupportActionBar() != null) {
                            getSupportActionBar().hide();
                        }
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mExoPlayerView.getLayoutParams();
                        DisplayMetrics metrics = new DisplayMetrics();
                        VideoLearningActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
                        final float scale = getApplicationContext().getResources().getDisplayMetrics().density;
                        int pixels = (int) (400 * scale);
                        params.height = pixels;
                        mExoPlayerView.setLayoutParams(params);
                        mExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                        LinearLayout topicLayout = findViewById(R.id.topicLayout);
                        topicLayout.setVisibility(View.GONE);
                        fullscreen = true;
                    }
                }
            });
        }catch (Exception e)
        {}

        //-----Start Secure Video Playback---------
        try {
            // SecretKeySpec uses these strings' raw bytes as the key, so their byte length must be
            // 16, 24 or 32. The IV must be exactly 16 bytes, the AES block size.
            final String hexKey ="YOUR_AES_KEY_16B";
            final String hexiv = "YOUR_AES_IV_16BY";
            final byte[] raw = hexKey.getBytes();
            final byte[] rawIV = hexiv.getBytes();
             mSecretKeySpec = new SecretKeySpec(raw, AES_ALGORITHM);
             mIvParameterSpec = new IvParameterSpec(rawIV);
            // If any step fails, the exception is swallowed and the ciphers stay null. Downloads
            // and local playback then fail inside their own try blocks.
            decryptCipher = Cipher.getInstance(AES_TRANSFORMATION);
            decryptCipher.init(Cipher.DECRYPT_MODE, mSecretKeySpec, mIvParameterSpec);
            encryptCipher = Cipher.getInstance(AES_TRANSFORMATION);
            encryptCipher.init(Cipher.ENCRYPT_MODE, mSecretKeySpec, mIvParameterSpec);
        }catch (Exception e){}

        checkConnectivity chkcon = new checkConnectivity();
        // The result picks the path: fetch and merge from the server, or list only what the local
        // table already holds.
        boolean chk_status = chkcon.check(getApplicationContext());
        try {
            if (chk_status == true) {
                ApiInterface apiService = ApiClient.getClient(VideoLearningActivity.this).create(ApiInterface.class);
                // Sends the category with the registration key, school code and selected student
                // id. The response is a list with one entry per topic.
                Call<List<VideosModel>> call = apiService.GetSubCategoryVideoURL(String.valueOf(Category_Id), KeyVal, SchoolCode, appSharedPreference.getSelectedStudentId());
                // The dialog cannot be cancelled. Both callbacks dismiss it, so it stays up until
                // the call either answers or fails.
                final ProgressDialog pd = new ProgressDialog(VideoLearningActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
                pd.setCancelable(false);
                pd.setMessage("Please wait...");
                pd.show();
                call.enqueue(new Callback<List<VideosModel>>() {

                    @Override
                    public void onResponse(@NonNull Call<List<VideosModel>> call, @NonNull Response<List<VideosModel>> response) {

                        try {
                            if (response.isSuccessful()) {

                                dataModels.clear();
                                for (int i = 0; i < response.body().size(); i++) {

                                    // An entry with status "2" sends the user to LicenseValidation
                                    // and finishes this screen. That entry is not stored, but the
                                    // loop goes on with the rest.
                                    if (response.body().get(i).getStatus().equals("2")) {
                                        finish();
                                        overridePendingTransition(0, 0);
                                        startActivity(new Intent(getApplicationContext(), LicenseValidation.class));
                                        overridePendingTransition(0, 0);
                                    } else {

                                        // Upsert keyed on (Cate_Id, SubCate_Id). New rows get an
                                        // empty LocalFileName, meaning no local copy yet. Updates
                                        // change only the name and URL, so earlier downloads
                                        // survive a refresh.
                                        Cursor existingVideo = sql.rawQuery("select SubCategory_Name,LocalFileName from SubCategory_Videos_Master where Cate_Id=? and SubCate_Id=?",
                                                new String[]{String.valueOf(Category_Id), String.valueOf(response.body().get(i).getSubCateId())});
                                        int mapCount = existingVideo.getCount();
                                        existingVideo.close();
                                        if (mapCount == 0) {
                                            sql.execSQL("insert into SubCategory_Videos_Master(Cate_Id,SubCate_Id,SubCategory_Name,ServerFileName,LocalFileName) values(?,?,?,?,?)",
                                                    new Object[]{String.valueOf(Category_Id), String.valueOf(response.body().get(i).getSubCateId()), response.body().get(i).getSubCategoryName(), response.body().get(i).getVideoURL(), ""});
                                        } else {
                                            sql.execSQL("update SubCategory_Videos_Master set SubCategory_Name=?,ServerFileName=? where Cate_Id=? and SubCate_Id=?",
                                                    new Object[]{response.body().get(i).getSubCategoryName(), response.body().get(i).getVideoURL(), String.valueOf(Category_Id), String.valueOf(response.body().get(i).getSubCateId())});
                                        }
                                    }
                                }
                            }
                        }
                        catch (Exception e){}

                        // Runs for any response, successful or not, so the list always reflects
                        // the table after the merge. Column order matches PlayVideosModel's
                        // constructor: name, local path, server URL, topic id.
                        dataModels.clear();
                        Cursor rs = sql.rawQuery("select SubCategory_Name,LocalFileName,ServerFileName,SubCate_Id from SubCategory_Videos_Master where Cate_Id=?", new String[]{String.valueOf(Category_Id)});
                        if (rs.moveToFirst()) {
                            do {
                                dataModels.add(new PlayVideosModel(rs.getString(0), rs.getString(1), rs.getString(2),rs.getString(3)));
                            } while (rs.moveToNext());
                        }
                        rs.close();
                        // A new adapter is built over the same dataModels list. populateList then
                        // gives the RecyclerView its layout manager.
                        madapter = new VideoAdapter(VideoLearningActivity.this, dataModels);
                        recyclerView.setAdapter(madapter);
                        populateList();
                        madapter.notifyDataSetChanged();
                        pd.dismiss();

                        // An empty table after the merge means the server had no topics for this
                        // category. OK returns to ChapterList.
                        if (dataModels.size() == 0) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(VideoLearningActivity.this);
                            builder.setTitle("WARNING");
                            builder.setMessage("Videos will be available very soon. Thanks.");
                            builder.setCancelable(false);
                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                            builder.setPositiveButton("OK", (dialog, which) -> {

                                dialog.dismiss();
                                finish();
                                overridePendingTransition(0, 0);
                                Intent in = new Intent(getApplicationContext(), ChapterList.class);
                                in.putExtra("subjectdetails", Subject_Name + "~" + Subject_Id);
                                startActivity(in);
                                overridePendingTransition(0, 0);
                            });
                            builder.create();
                            builder.show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<VideosModel>> call, @NonNull Throwable t) {
                        // This path does not read the table, so no topics are listed after a
                        // transport failure until the screen is refreshed.
                        pd.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(VideoLearningActivity.this);
                        builder.setTitle("Failed");
                        builder.setMessage("Sorry!! Unable to download. Please try again later!!");
                        builder.setCancelable(false);
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.setPositiveButton("OK", (dialog, which) -> {

                            dialog.dismiss();
                        });
                        builder.create();
                        builder.show();
                    }
                });
            } else {

                // Offline path: the list shows only rows saved by earlier online visits, including
                // any local file paths already recorded.
                dataModels.clear();
                Cursor rs = sql.rawQuery("select SubCategory_Name,LocalFileName,ServerFileName,SubCate_Id from SubCategory_Videos_Master where Cate_Id=?", new String[]{String.valueOf(Category_Id)});
                if (rs.moveToFirst()) {
                    do {
                        dataModels.add(new PlayVideosModel(rs.getString(0), rs.getString(1), rs.getString(2), rs.getString(3)));
                    } while (rs.moveToNext());
                }
                rs.close();

                madapter = new VideoAdapter(VideoLearningActivity.this, dataModels);
                recyclerView.setAdapter(madapter);
                populateList();
                madapter.notifyDataSetChanged();

                // With no cached rows and no connection there is nothing to play, so the dialog's
                // OK returns to ChapterList.
                if (dataModels.size() == 0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(VideoLearningActivity.this);
                    builder.setTitle("WARNING");
                    builder.setMessage("Please enable your internet connection!!");
                    builder.setCancelable(false);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setPositiveButton("OK", (dialog, which) -> {

                        dialog.dismiss();
                        finish();
                        overridePendingTransition(0, 0);
                        Intent in = new Intent(getApplicationContext(), ChapterList.class);
                        in.putExtra("subjectdetails", Subject_Name + "~" + Subject_Id);
                        startActivity(in);
                        overridePendingTransition(0, 0);
                    });
                    builder.create();
                    builder.show();
                }
            }
        }
        catch (Exception e){}

    }

    /**
     * Binds each PlayVideosModel to a topic row. The click handler decides between local playback
     * and download using the model's local path.
     */
    public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.MyViewHolder> {

        private final ArrayList<PlayVideosModel> videoList;
        final Activity context;

        public VideoAdapter(Activity context, ArrayList<PlayVideosModel> data) {
            this.context = context;
            this.videoList = data;
        }

        @NonNull
        @Override
        public VideoAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_video_topic, parent, false);
            return new MyViewHolder(view);
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public final TextView textView;

            public MyViewHolder(View itemView) {
                super(itemView);

                textView = itemView.findViewById(R.id.tvtopic_name);
            }
        }


        @Override
        public void onBindViewHolder(@NonNull final VideoAdapter.MyViewHolder holder, final int position) {
            // Reads from the shared list, which holds what the table contained at the last
            // rebuild.
            final PlayVideosModel video = videoList.get(position);
            holder.textView.setText(video.getSubCategoryName());

            holder.textView.setOnClickListener(view -> {

                try
                {
                    // Releases any current player first, so at most one player exists when a new
                    // one is created below or in onPostExecute.
                    stopPlayer();
                }
                catch (Exception ignored){}

                // Logs the view before playback starts. insertVideoLogs sends it only when online
                // and ignores the outcome.
                insertVideoLogs(video.getSubCateId());

                // The empty LocalFileName stored for new rows has length 0 and fails this test, so
                // those topics go straight to download.
                if (video.getLocalPathURL().length() > 5) {

                    File checkvideofile = new File(video.getLocalPathURL());
                    // A path recorded in the table whose file has since been deleted is downloaded
                    // again when a connection is available.
                    if (checkvideofile.exists()) {

                        // Each playback builds its own adaptive track selector and load control,
                        // with the bandwidth meter shared with the data source factory.
                        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
                        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
                        LoadControl loadControl = new DefaultLoadControl();
                        player = ExoPlayerFactory.newSimpleInstance(VideoLearningActivity.this, trackSelector, loadControl);
                        mExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);

                        // The factory is given the same cipher, key and IV used for encryption, so
                        // the stored file is decrypted as it is read.
                        EncryptedFileDataSourceFactory dataSourceFactory = new EncryptedFileDataSourceFactory(
                                decryptCipher,
                                mSecretKeySpec,
                                mIvParameterSpec,
                                bandwidthMeter);

                        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                        try {

                            Uri vidUri = Uri.fromFile(new File(video.getLocalPathURL()));
                            mVideoSource = new ExtractorMediaSource(vidUri, dataSourceFactory, extractorsFactory, null, null);
                            mExoPlayerView.setPlayer(player);
                            player.prepare(mVideoSource);
                            player.setPlayWhenReady(true);
                            // The resize mode is FIXED_HEIGHT while the source is built, then FILL
                            // once playback is prepared.
                            mExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                        } catch (Exception ignored) {
                        }
                    } else {
                        checkConnectivity chkcon = new checkConnectivity();
                        boolean chk_status = chkcon.check(getApplicationContext());
                        if (chk_status == true) {
                            // Argument 0 is the topic id, used for the file name and the table
                            // update. Argument 1 is the server URL to download.
                            new DownloadAndEncryptFileTask().execute(video.getSubCateId(), video.getServerURL());
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(VideoLearningActivity.this);
                            builder.setTitle("WARNING");
                            builder.setMessage("Please enable your internet connection!!");
                            builder.setCancelable(false);
                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                            builder.setPositiveButton("OK", (dialog, which) -> {

                                dialog.dismiss();
                            });
                            builder.create();
                            builder.show();
                        }
                    }
                } else {
                    checkConnectivity chkcon = new checkConnectivity();
                    boolean chk_status = chkcon.check(getApplicationContext());
                    if (chk_status == true) {
                        new DownloadAndEncryptFileTask().execute(video.getSubCateId(), video.getServerURL());
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(VideoLearningActivity.this);
                        builder.setTitle("WARNING");
                        builder.setMessage("Please enable your internet connection!!");
                        builder.setCancelable(false);
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.setPositiveButton("OK", (dialog, which) -> {

                            dialog.dismiss();
                        });
                        builder.create();
                        builder.show();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return videoList.size();
        }

    }

    /**
     * Downloads a topic's video on a background thread, encrypting it as it writes. It returns the
     * saved path or "X" to onPostExecute on the main thread.
     */
    public class DownloadAndEncryptFileTask extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        private PowerManager.WakeLock mWakeLock;

        /**
         * Receives the percentage string from doInBackground, e.g. "37", and shows it as "Download
         * 37 %".
         */
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            pd.setMessage("Download " + progress[0]+" %");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running for the download if the screen turns off.
            // It is acquired without a timeout and released in onPostExecute.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();

            pd = new ProgressDialog(VideoLearningActivity.this,ProgressDialog.THEME_HOLO_LIGHT);
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.setMessage("Please wait...");
            pd.show();

        }

        @Override
        protected String doInBackground(String... f_url) {

            // "X" means nothing was saved. onPostExecute then streams the video, so any failure
            // below ends up on that branch.
            String localfilename="X";
            int count;
            try {

                videofileURL=f_url[1];
                // App-specific external storage directory, created if absent. Downloaded files are
                // kept here.
                File cacheDir = getExternalFilesDir("BraneLixSubjectApp");
                if (!cacheDir.exists()) {
                    cacheDir.mkdir();
                }

                long freeSpace=cacheDir.getFreeSpace();
                long mb = 1024*1024;
                long megs = freeSpace / mb;
                // At least 500 MB must be free. With 400 MB free, nothing is downloaded, "X" is
                // returned and the video is streamed instead.
                if(megs>=500) {
                    // Named "<StudentId>_<topic id>.mp4", e.g. "15_42.mp4". The ".mp4" suffix is
                    // what onPostExecute checks to choose local playback.
                    final File encryptedFile = new File(cacheDir, StudentId + "_" + f_url[0] + ".mp4");

                    // Only spaces are escaped, turning "a b.mp4" into "a%20b.mp4". Other
                    // characters pass to URL unchanged.
                    URL url = new URL(f_url[1].replaceAll(" ", "%20"));
                    HttpURLConnection conection = (HttpURLConnection) url.openConnection();
                    conection.connect();

                    InputStream input = conection.getInputStream();
                    FileOutputStream output = new FileOutputStream(encryptedFile);
                    // Every byte goes through encryptCipher before reaching disk, so only
                    // ciphertext is written to the file.
                    CipherOutputStream cout = new CipherOutputStream(output, encryptCipher);

                    // The length is -1 when the server sends none. Progress is then never
                    // published and the dialog keeps its indeterminate message.
                    int lenghtOfFile = conection.getContentLength();

                    byte data[] = new byte[1024 * 1024];
                    long total = 0;
                    while ((count = input.read(data)) != -1) {

                        total += count;
                        if (lenghtOfFile > 0)
                            publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                        cout.write(data, 0, count);
                    }
                    input.close();
                    // Closing the cipher stream calls doFinal on encryptCipher, which resets it to
                    // its initial IV, and also closes the file stream.
                    cout.close();
                    conection.disconnect();


                    // Records the path by SubCate_Id alone, across all categories. On the next
                    // tap, the row's path passes the length and exists checks and plays directly.
                    sql.execSQL("update SubCategory_Videos_Master set LocalFileName=? where SubCate_Id=?",
                            new Object[]{encryptedFile.toString(), String.valueOf(f_url[0])});

                    localfilename=encryptedFile.toString();
                }
            } catch (Exception e) {
            }
            return localfilename;
        }


        @Override
        protected void onPostExecute(String Path) {
            // Released and dismissed before anything else, so neither is left held if the rebuild
            // or playback below throws.
            mWakeLock.release();
            pd.dismiss();

            try {
                // Rebuilds from the table so the downloaded row's model carries its new
                // LocalFileName for later taps.
                dataModels.clear();
                Cursor rs = sql.rawQuery("select SubCategory_Name,LocalFileName,ServerFileName,SubCate_Id from SubCategory_Videos_Master where Cate_Id=?", new String[]{String.valueOf(Category_Id)});
                if (rs.moveToFirst()) {
                    do {
                        dataModels.add(new PlayVideosModel(rs.getString(0), rs.getString(1), rs.getString(2), rs.getString(3)));
                    } while (rs.moveToNext());
                }
                rs.close();
                madapter = new VideoAdapter(VideoLearningActivity.this, dataModels);
                recyclerView.setAdapter(madapter);
                populateList();
                madapter.notifyDataSetChanged();
            }
            catch (Exception e){}

            // A path containing ".mp4" means the download finished and the file was recorded. It
            // plays through the decrypting source exactly as a tap on a downloaded row does.
            if (Path.contains(".mp4")) {

                DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
                DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
                LoadControl loadControl = new DefaultLoadControl();
                player = ExoPlayerFactory.newSimpleInstance(VideoLearningActivity.this, trackSelector, loadControl);
                mExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);

                EncryptedFileDataSourceFactory dataSourceFactory = new EncryptedFileDataSourceFactory(
                        decryptCipher,
                        mSecretKeySpec,
                        mIvParameterSpec,
                        bandwidthMeter);

                ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                try {

                    Uri vidUri = Uri.fromFile(new File(Path));
                    mVideoSource = new ExtractorMediaSource(vidUri, dataSourceFactory, extractorsFactory, null, null);
                    mExoPlayerView.setPlayer(player);
                    player.prepare(mVideoSource);
                    player.setPlayWhenReady(true);
                } catch (Exception ignored) {
                }
            } else if (Path.equals("X")) {

                // Download failed or not enough space: stream the video from the server instead
                try {
                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
                    DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

                    // Plays videofileURL directly through a plain HTTP data source, with no
                    // decryption and nothing saved to disk.
                    player = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), trackSelector);
                    Uri mp4VideoUri = Uri.parse(videofileURL);
                    DataSource.Factory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
                    ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                    MediaSource videoSource = new ExtractorMediaSource(mp4VideoUri, dataSourceFactory, extractorsFactory, null, null);
                    mExoPlayerView.setPlayer(player);
                    player.prepare(videoSource);
                    player.setPlayWhenReady(true);
                } catch (Exception ignored) {
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player so its decoders and threads do not outlive the activity.
        stopPlayer();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the slide-right transition when back reaches the default handling.
        overridePendingTransition(R.animator.trans_right_in, R.animator.trans_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back and Home stop playback. In fullscreen, they only restore the portrait layout and
        // return false without passing the key to super.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            stopPlayer();
            if (fullscreen) {
                fullscreenButton.setImageDrawable(ContextCompat.getDrawable(VideoLearningActivity.this, R.drawable.ic_fullscreen_open));
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().show();
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mExoPlayerView.getLayoutParams();
                params.width = FrameLayout.LayoutParams.MATCH_PARENT;
                final float scale = getApplicationContext().getResources().getDisplayMetrics().density;
                int pixels = (int) (200 * scale);
                params.height = pixels;
                mExoPlayerView.setLayoutParams(params);
                LinearLayout topicLayout = findViewById(R.id.topicLayout);
                topicLayout.setVisibility(View.VISIBLE);
                fullscreen = false;
                return false;
            }else {
                // Outside fullscreen, the screen is finished and replaced with ChapterList,
                // carrying the same subject extra as the toolbar's navigation.
                finish();
                overridePendingTransition(0, 0);
                Intent in = new Intent(getApplicationContext(), ChapterList.class);
                in.putExtra("subjectdetails", Subject_Name + "~" + Subject_Id);
                startActivity(in);
                overridePendingTransition(0, 0);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.commonmenu, menu);
        // Assumes commonmenu has at least two items, and tints the second item's icon white.
        Drawable drawable = menu.getItem(1).getIcon();
        if(drawable != null) {
            // mutate gives this menu its own drawable state, so the colour filter does not change
            // the icon where the same resource is used elsewhere.
            drawable.mutate();
            drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Refresh restarts this activity with the "id~name" extra rebuilt from the fields, which
        // reruns the fetch and merge in onCreate.
        if(id==R.id.refresh) {

            stopPlayer();
            finish();
            overridePendingTransition(0, 0);
            Intent in = new Intent(getApplicationContext(), VideoLearningActivity.class);
            in.putExtra("categorydetails", Category_Id + "~" + Category_Name);
            startActivity(in);
            overridePendingTransition(0, 0);
        }
        // Home behaves like the back key: it first leaves fullscreen if active, and otherwise
        // finishes and opens MainMenu.
        if(id==R.id.btnhome) {

            stopPlayer();
            if (fullscreen) {
                fullscreenButton.setImageDrawable(ContextCompat.getDrawable(VideoLearningActivity.this, R.drawable.ic_fullscreen_open));
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().show();
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mExoPlayerView.getLayoutParams();
                params.width = FrameLayout.LayoutParams.MATCH_PARENT;
                final float scale = getApplicationContext().getResources().getDisplayMetrics().density;
                int pixels = (int) (200 * scale);
                params.height = pixels;
                mExoPlayerView.setLayoutParams(params);
                LinearLayout topicLayout = findViewById(R.id.topicLayout);
                topicLayout.setVisibility(View.VISIBLE);
                fullscreen = false;
                return false;
            }
            else {
                finish();
                overridePendingTransition(0, 0);
                startActivity(new Intent(getApplicationContext(), MainMenu.class));
                overridePendingTransition(0, 0);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called after each adapter swap. It installs a fresh vertical LinearLayoutManager and caches
     * up to 20 off-screen rows.
     */
    public void populateList() {

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(VideoLearningActivity.this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }

    /**
     * Detaches the view before releasing the player and then clears the field, so calling it again
     * or with no player does nothing.
     */
    private void stopPlayer() {
        if (player != null) {
            mExoPlayerView.setPlayer(null);
            player.release();
            player = null;
        }
    }

    /**
     * Checks only write access to external storage.
     */
    public boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * For read and write separately, shows the explanatory toast if the system says a rationale is
     * due. Otherwise, on API 23 and later, it requests the permission with code 100.
     */
    public void requestPermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {

            Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, 100);
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, READ_EXTERNAL_STORAGE)) {

            Toast.makeText(this, "Read External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{READ_EXTERNAL_STORAGE}, 100);
        }
    }

    /**
     * The order read, write, internet matters: onRequestPermissionsResult checks results 0, 1 and
     * 2 in that order for code 7.
     */
    private void RequestMultiplePermission() {

        // Creating String Array with Permissions.
        ActivityCompat.requestPermissions(VideoLearningActivity.this, new String[]
                {

                        READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, INTERNET
                }, 7);

    }
    /**
     * True only if all three permissions requested under code 7 are granted.
     */
    public boolean CheckingPermissionIsEnabledOrNot() {

        int ReadPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), READ_EXTERNAL_STORAGE);
        int InternetPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), INTERNET);
        int WritePermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        return ReadPermissionResult == PackageManager.PERMISSION_GRANTED &&
                InternetPermissionResult == PackageManager.PERMISSION_GRANTED &&
                WritePermissionResult == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only code 7 is handled. The three results are read in the order
        // RequestMultiplePermission listed them, and all must be granted for the success toast.
        if (requestCode == 7 && grantResults.length > 0) {

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[2] == PackageManager.PERMISSION_GRANTED) {

                Toast.makeText(getApplicationContext(), "Permission Granted", Toast.LENGTH_LONG).show();

            } else {

                Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends one view record per tap, only when online. Category_Id and SubCate_Id must be numeric
     * strings for Integer.parseInt, and both callbacks ignore the result.
     */
    private void insertVideoLogs(String SubCate_Id) {
        checkConnectivity chkcon = new checkConnectivity();
        boolean chk_status = chkcon.check(getApplicationContext());
        if (chk_status == true) {
            ApiInterface apiService = ApiClient.getClient(VideoLearningActivity.this).create(ApiInterface.class);
            Call<ResponseBody> call = apiService.Insert_Video_Logs_By_StudentId_From_LearningApp(SchoolCode, Integer.parseInt(Category_Id),Integer.parseInt(SubCate_Id), StudentId);
            call.enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                }

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {

                }
            });
        }
    }

}
