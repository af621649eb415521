/*
 * Edits a list of photos one at a time before they move on to the audio step. Each path from the
 * intent is decoded and shown in a square mirrored view over a backdrop image. The user can then
 * apply a mirror mode, blur, backdrop, filter overlay, border, stickers, text, flips and
 * rotations. A bottom tool bar drives a view flipper whose pages, and the hidden fragments added
 * at setup, hold each tool's controls. The static bitmaps sourceBitmap and currentBitmap and the
 * static border and filter views are state that the tools read and replace. Saving draws the whole
 * canvas into a JPEG named by the photo's position, then loads the next photo, or after the last
 * one asks for a duration and opens AddAudioActivity.
 */
package nextgen.royalty.mirrorphotovideomaker.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;

import nextgen.royalty.mirrorphotovideomaker.R;
import unnamed.BorderAdapter;
import unnamed.TaskListener;
import unnamed.Callback;
import unnamed.BackgroundFragment;
import unnamed.FilterFragment;
import unnamed.StickerFragment;
import unnamed.TextFragment;
import unnamed.ScreenSize;
import unnamed.ImageUtils;
import unnamed.StorageUtils;
import unnamed.AdUtils;
import unnamed.DurationFormatter;
import unnamed.MirrorView;
import nextgen.royalty.mirrorphotovideomaker.widget.StickerView;
import unnamed.StickerHolder;
import unnamed.Transition;
import unnamed.BitmapTarget;
import unnamed.ImageLoader;

/**
 * Relies on BaseActivity for onClick, app, postAction, runTask and the progress calls; clicks
 * whose ids match the save, back and tool buttons are handled in onClick below.
 */
public class EditImageActivity extends BaseActivity {
    /**
     * Static, so they can be reached without an instance; both are found in initViews and nulled
     * in onDestroy.
     */
    public static ImageView borderImage, filterImage;
    Dialog durationDialog;
    ListView durationList;
    FrameLayout.LayoutParams frameParams;
    /**
     * Whenever it is non-null, rotateImage and flipImage transform it in step with sourceBitmap,
     * and the mirror view then shows it instead of sourceBitmap.
     */
    public static Bitmap secondaryBitmap;
    /**
     * Border drawables in strip order; index 0 is the no-border entry that clears the overlay
     * instead of loading a picture.
     */
    int[] borderResIds;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    private RelativeLayout canvasLayout;
    private ImageView blurImage;
    private RelativeLayout stickerLayer;
    private ImageView[] toolIcons;
    private TextView[] toolLabels;
    private LinearLayout[] toolButtons;
    private ViewFlipper editorFlipper;
    private RelativeLayout flipperContainer;
    private LinearLayout   saveButton;
    private LinearLayout backButton;
    private TextView frameCountText;
    private FrameLayout mirrorFrame;
    private MirrorView mirrorView;
    private StickerFragment emojiFragment;
    private TextFragment textFragment;
    private BackgroundFragment backgroundFragment;
    private FilterFragment filterFragment;
    private RecyclerView borderRecycler;

    private SeekBar sizeSeekBar, blurSeekBar;
    /**
     * Paths from the intent extra photo_id_list, shown in list order and saved under their list
     * index.
     */
    private ArrayList<String> photoPaths;
    /**
     * sourceBitmap is what the mirror, blur and backdrop tools work on and what rotate and flip
     * replace; currentBitmap is the freshly decoded photo, and loadImage points both at it.
     */
    public static Bitmap sourceBitmap, currentBitmap;

    private boolean saved = false;
    private String currentPath = "", previousPath = "", outputPath = "";
    /**
     * Mirror mode picked in the style list; loadImage passes it to showBitmapView, so later photos
     * keep the same mode.
     */
    private int modeIndex = 0;
    /**
     * Raised by every showCurrentPhoto call; going back never lowers it.
     */
    int shownPhotoCount=0;
    /**
     * Index of the next photo to show, so while a photo is on screen it equals that photo's index
     * plus one, which is also the 1-based number in the frame counter.
     */
    private int photoIndex = 0;
    private LinearLayout styleListLayout;
    /**
     * Row of the style list now highlighted; it starts as mode 0's row.
     */
    private View selectedMirrorItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);
        // Ads are set up first; initViews must run before setupAll, because setupAll loads the
        // first photo into the views found there.
        setupBannerAd();
        setupInterstitialAd();
        initViews();
        setupAll();
    }



    @Override
    public void initViews() {
        saveButton = findViewById(R.id.llSave);
        saveButton.setOnClickListener(this);
        frameCountText = findViewById(R.id.tv_frame_count);
        backButton = findViewById(R.id.llBackMain);
        backButton.setOnClickListener(this);
        flipperContainer = findViewById(R.id.flipper);
        mirrorFrame = findViewById(R.id.frameLayoutMirror);
        canvasLayout = findViewById(R.id.rlMainALl);
        // The canvas that saveImage draws into a file is sized to the stored screen dimensions.
        canvasLayout.getLayoutParams().width = ScreenSize.width;
        canvasLayout.getLayoutParams().height = ScreenSize.height;
        borderImage = findViewById(R.id.mBorderImage);
        filterImage = findViewById(R.id.mFlterImage);
        stickerLayer = findViewById(R.id.rlMain);
        editorFlipper = findViewById(R.id.view_flipper_editor);
        // Child 7 is the page shown when no tool page is open; resetEditor and the editor, flip
        // and rotate buttons return to it.
        editorFlipper.setDisplayedChild(7);
        styleListLayout = findViewById(R.id.llListStyle);
        borderRecycler = findViewById(R.id.recyclerView_Border);
        blurImage = findViewById(R.id.ivBackgroundBlur);
        sizeSeekBar = findViewById(R.id.sb_size);
        blurSeekBar = findViewById(R.id.sb_blur);

    }



    /**
     * Shown after the last photo is saved; picking a row stores the per-photo duration and moves
     * on to AddAudioActivity.
     */
    private void showDurationDialog() {
        durationDialog = new Dialog(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_time, null);
        durationDialog.setContentView(dialogView);
        durationDialog.setTitle("Set Time Duration");
        durationDialog.setCancelable(true);

        durationList = dialogView.findViewById(R.id.lstView);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, durationOptions);
        durationList.setAdapter(adapter);

        durationDialog.show();

        durationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows start at 2 seconds, so the duration is the row position plus 2: the third
                // row, position 2, gives 4.
                selectedDuration = position + 2;

                Intent audioIntent = new Intent(EditImageActivity.this, AddAudioActivity.class);
                startActivity(audioIntent);
                // The interstitial is requested after the audio screen is started and appears only
                // if one has already loaded.
                showInterstitialAd();
                durationDialog.cancel();
            }
        });
    }

    /**
     * Row labels for the duration dialog; their order must match the position + 2 rule in its
     * click handler.
     */
    String[] durationOptions = {"2 Seconds", "3 Seconds", "4 Seconds", "5 Seonds"};
    /**
     * Order matters: the first photo is loaded before the mirror list, whose previews are drawn
     * from sourceBitmap, and each tool fragment is added hidden so its tool can show it later.
     */
    private void setupAll() {
        loadIntentPhotos();
        setupMirrorList(90);
        setupBlurSeekBar();
        setupBackgroundFragment();
        setupFilterFragment();
        setupBorderList();
        setupEmojiFragment();
        setupTextFragment();
    }
    /**
     * Seconds chosen in the duration dialog, starting at 2; being static, it outlives this
     * activity.
     */
    public static  int selectedDuration=2;

    /**
     * Closes any tool page and clears every highlight, since -1 selects no button.
     */
    public void resetEditor() {
        editorFlipper.setDisplayedChild(7);
        updateToolSelection(-1);
    }

    /**
     * Lazily finds three parallel arrays of ten tool views, all in one order: mirror, blur,
     * filter, editor, background, border, emoji, text, flip, rotate. Every button is reset to
     * black normal text on the footer color. Then the button at selectedIndex, if it is 0 or more,
     * gets the main color, a light background and bold text. This index is not the flipper page
     * index; onClick maps each button to both.
     */
    private void updateToolSelection(int selectedIndex) {
        if (this.toolIcons == null) {
            this.toolIcons = new ImageView[10];
            this.toolIcons[0] = findViewById(R.id.iv_mirror1);
            this.toolIcons[1] = findViewById(R.id.iv_blur1);
            this.toolIcons[2] = findViewById(R.id.iv_filter1);
            this.toolIcons[3] = findViewById(R.id.iv_editor1);
            this.toolIcons[4] = findViewById(R.id.iv_background1);
            this.toolIcons[5] = findViewById(R.id.iv_border1);
            this.toolIcons[6] = findViewById(R.id.iv_emoji1);
            this.toolIcons[7] = findViewById(R.id.iv_addtext1);
            this.toolIcons[8] = findViewById(R.id.iv_flip1);
            this.toolIcons[9] = findViewById(R.id.iv_rotate1);
        }
        if (this.toolLabels == null) {
            this.toolLabels = new TextView[10];
            this.toolLabels[0] = findViewById(R.id.iv_mirror2);
            this.toolLabels[1] = findViewById(R.id.iv_blur2);
            this.toolLabels[2] = findViewById(R.id.iv_filter2);
            this.toolLabels[3] = findViewById(R.id.iv_editor2);
            this.toolLabels[4] = findViewById(R.id.iv_background2);
            this.toolLabels[5] = findViewById(R.id.iv_border2);
            this.toolLabels[6] = findViewById(R.id.iv_emoji2);
            this.toolLabels[7] = findViewById(R.id.iv_addtext2);
            this.toolLabels[8] = findViewById(R.id.iv_flip2);
            this.toolLabels[9] = findViewById(R.id.iv_rotate2);
        }
        if (this.toolButtons == null) {
            this.toolButtons = new LinearLayout[10];
            this.toolButtons[0] = findViewById(R.id.iv_mirror);
            this.toolButtons[1] = findViewById(R.id.iv_blur);
            this.toolButtons[2] = findViewById(R.id.iv_filter);
            this.toolButtons[3] = findViewById(R.id.iv_editor);
            this.toolButtons[4] = findViewById(R.id.iv_background);
            this.toolButtons[5] = findViewById(R.id.iv_border);
            this.toolButtons[6] = findViewById(R.id.iv_emoji);
            this.toolButtons[7] = findViewById(R.id.iv_addtext);
            this.toolButtons[8] = findViewById(R.id.iv_flip);
            this.toolButtons[9] = findViewById(R.id.iv_rotate);
        }
        // The loop length comes from toolIcons, so the three arrays must keep the same size.
        for (int i = 0; i < this.toolIcons.length; i++) {
            this.toolIcons[i].setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black));
            this.toolButtons[i].setBackgroundResource(R.color.footer);
            this.toolLabels[i].setTextColor(getResources().getColor(R.color.black));
            this.toolLabels[i].setTypeface(null, Typeface.NORMAL);
        }
        if (selectedIndex >= 0) {
            this.toolIcons[selectedIndex].setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.main));
            this.toolButtons[selectedIndex].setBackgroundResource(R.color.white_light);
            this.toolLabels[selectedIndex].setTextColor(getResources().getColor(R.color.main));
            this.toolLabels[selectedIndex].setTypeface(null, Typeface.BOLD);
        }
    }





    /**
     * A missing intent, a missing extra or a failed cast, whose exception is caught, leaves
     * photoPaths null and ends the activity; otherwise the first photo is shown.
     */
    private void loadIntentPhotos() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                photoPaths = (ArrayList<String>) intent.getSerializableExtra("photo_id_list");
            } catch (Exception e) { }
            if (photoPaths != null) {
                showCurrentPhoto();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }


    /**
     * Loads photoPaths at photoIndex and then advances photoIndex, so the counter reads the shown
     * photo's 1-based number: with three paths, the first call loads index 0 and shows 1/3.
     * Callers keep photoIndex below the list size; saveImage calls this only when photoIndex is
     * not yet equal to it.
     */
    private void showCurrentPhoto() {
        // Border, filter, blur and stickers are cleared so nothing from the previous photo carries
        // over to the next one.
        stickerLayer.removeAllViews();
        borderImage.setImageResource(R.drawable.ic_blank);
        filterImage.setImageResource(R.drawable.ic_blank);
        blurSeekBar.setProgress(0);
        currentPath = photoPaths.get(photoIndex);
        ImageUtils.getFileSizeMb(currentPath);
        if (currentPath != null)
            loadImage(currentPath);
        shownPhotoCount++;
        photoIndex++;
        frameCountText.setText(photoIndex + "/" + photoPaths.size());
    }

    /**
     * Steps back one photo by lowering photoIndex and loading the entry before it. While the third
     * photo shows, photoIndex is 3; it drops to 2, index 1 (the second photo) is loaded, and the
     * counter reads 2/3. Unlike showCurrentPhoto, border, filter, blur and stickers are left as
     * they are. onBackPressed calls this only when photoIndex is not 1.
     */
    private void goToPreviousPhoto() {
        photoIndex--;
        if (photoIndex != 0)
            previousPath = photoPaths.get(photoIndex - 1);
        else {
            finish();
            Intent back = new Intent(EditImageActivity.this, MainActivity.class);
            startActivity(back);
        }

        if (previousPath != null)
            loadImage(previousPath);
        frameCountText.setText(photoIndex + "/" + photoPaths.size());
    }

    /**
     * Decodes the path into currentBitmap, hands it to app, makes it the new sourceBitmap,
     * rebuilds the mirror view with the current mode and shows the unblurred photo as the
     * backdrop. If the decode gives null, only a toast appears and the previous bitmaps stay in
     * place.
     */
    private void loadImage(String path) {
        currentBitmap = ImageUtils.decodeScaledBitmap(path, ScreenSize.height);
        if (currentBitmap == null) {
            Toast.makeText(this, "Images error", Toast.LENGTH_SHORT).show();
        } else {
            app.setBitmap(currentBitmap);
            // The frame starts as a square 200 pixels narrower than the screen, which matches the
            // size bar's starting progress set below.
            frameParams = new FrameLayout.LayoutParams(ScreenSize.width - 200, ScreenSize.width - 200);
            frameParams.leftMargin = 0;
            frameParams.topMargin = 0;
            // Centered, so the square frame stays in the middle as it is resized.
            frameParams.gravity = Gravity.CENTER;
            mirrorFrame.setLayoutParams(frameParams);
            sourceBitmap = currentBitmap;
            showBitmapView(sourceBitmap, modeIndex);
            blurImage.setImageBitmap(sourceBitmap);
            // The bar runs from 0 to the screen width. The listener set below replaces any
            // listener from an earlier photo and writes into the same frameParams object that is
            // now on mirrorFrame.
            sizeSeekBar.setMax(ScreenSize.width);
            sizeSeekBar.setProgress(ScreenSize.width - 200);
            sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    int size = progress;
                    // keep the frame size even
                    if (progress % 2 != 0)
                        size += 1;
                    // With progress 501 the side becomes 502 + 2 = 504 pixels; progress 500 gives
                    // 502.
                    frameParams.height = size + 2;
                    frameParams.width = size + 2;
                    mirrorFrame.setLayoutParams(frameParams);
                    mirrorFrame.invalidate();
                }
            });
        }
    }




    /**
     * Builds a screen-width square MirrorView for the bitmap in the given mirror mode and puts it
     * in mirrorFrame in place of the last photo's.
     */
    public void showBitmapView(Bitmap bitmap, int mode) {
        // Every call builds a fresh view and stores it here, so mirrorView is the view that the
        // mode, rotate and flip tools change.
        this.mirrorView = new MirrorView(this, ScreenSize.width, ScreenSize.width, bitmap, mode);
        this.mirrorView.setIsClick(false);
        this.mirrorView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.mirrorFrame.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        // The previous photo's view is removed first, so the frame holds a single mirror view.
        this.mirrorFrame.removeAllViews();
        this.mirrorFrame.addView(this.mirrorView, layoutParams);
        // The view has only just been added; the posted runnable runs once it is attached, and
        // only then is refresh called.
        this.mirrorView.post(new Runnable() {
            @Override
            public void run() {
                mirrorView.refresh();
            }
        });
    }




    /**
     * Builds the 9 mirror-mode thumbnails, modes 0 to 8, each cellSize pixels square with a preview
     * of cellSize - 10 centered in it. With cellSize 90 the preview is 80 pixels.
     */
    private void setupMirrorList(int cellSize) {
        // Thumbnail k renders mode k, so a row's position is its mode index.
        for (int k = 0; k < 9; k++) {
            final View item = View.inflate(this, R.layout.adapter_mirror, null);
            RelativeLayout iconLayout = item.findViewById(R.id.mainicon);
            ImageView iconImg = item.findViewById(R.id.imgBg);
            iconImg.getLayoutParams().width = cellSize;
            iconImg.getLayoutParams().height = cellSize;
            RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            previewParams.height = cellSize - 10;
            previewParams.width = cellSize - 10;
            previewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            // Previews draw the sourceBitmap present when the list is built, which is the first
            // photo's; they are not rebuilt for later photos.
            final MirrorView preview = new MirrorView(this, cellSize, cellSize, sourceBitmap, k);
            // Consuming every touch keeps the preview itself inert; taps are taken by the overlay
            // view added on top of it.
            preview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            preview.setIsClick(false);
            preview.setClickable(false);
            iconLayout.addView(preview);
            preview.setLayoutParams(previewParams);
            // Added after the preview, this transparent cell-sized view is drawn above it and
            // receives the taps.
            final View view = new View(this);
            iconLayout.addView(view);
            view.getLayoutParams().height = cellSize;
            view.getLayoutParams().width = cellSize;
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setClickable(true);
            // Row 0 starts highlighted to match the initial modeIndex of 0.
            if (k == 0) {
                this.selectedMirrorItem = item;
                this.selectedMirrorItem.findViewById(R.id.imgBg).setBackgroundColor(getResources().getColor(R.color.main));
            }
            final int position = k;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select();
                }

                // Tapping the row already highlighted does nothing. Otherwise the old row's tint
                // is cleared and the new row is tinted. The mode change is then passed to
                // postAction; its callback stores the mode in modeIndex for later photos and
                // redraws the current mirror view. While sourceBitmap is null, only the highlight
                // moves.
                private void select() {
                    if (selectedMirrorItem == null) {
                        selectedMirrorItem = item;
                    } else if (selectedMirrorItem == item) {
                        return;
                    }
                    selectedMirrorItem.findViewById(R.id.imgBg).setBackgroundColor(Color.TRANSPARENT);
                    selectedMirrorItem = item;
                    selectedMirrorItem.findViewById(R.id.imgBg).setBackgroundColor(getResources().getColor(R.color.main));
                    if (sourceBitmap != null) {
                        postAction(new Callback() {
                            @Override
                            public void onReady() {
                                modeIndex = position;
                                mirrorView.setCurrentModeIndex(position);
                                mirrorView.invalidate();
                            }
                        });
                    }
                }
            });
            this.styleListLayout.addView(item);
        }
        this.styleListLayout.invalidate();
    }

    /**
     * The blur is applied to the backdrop image live as the bar moves.
     */
    private void setupBlurSeekBar() {
        this.blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // At 0 the plain sourceBitmap is shown, because ScriptIntrinsicBlur accepts only
                // radii above 0 and up to 25; any other progress is passed straight through as the
                // radius.
                if (seekBar.getProgress() == 0) {
                    blurImage.setImageBitmap(sourceBitmap);
                } else {
                    // Each change blurs from sourceBitmap again, so blurs do not stack, and any
                    // rotate or flip already applied is kept.
                    Bitmap blurImg = blurBitmap(EditImageActivity.this, sourceBitmap, seekBar.getProgress());
                    blurImage.setImageBitmap(blurImg);
                    blurImage.invalidate();
                }
            }
        });
    }

    /**
     * Returns a new bitmap that is the input blurred with the given radius using RenderScript. The
     * input bitmap is not changed.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int radius) {
        Bitmap result;
        try {
            // The copy is ARGB_8888, the four-bytes-per-pixel layout that the U8_4 element below
            // describes.
            bitmap = copyBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // A RenderScript context is created per call and destroyed before returning, so every bar
        // movement pays its setup cost.
        RenderScript renderScript = RenderScript.create(context);
        ScriptIntrinsicBlur blurScript = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        }
        // The allocations wrap the two bitmaps; forEach writes the blurred pixels into the output
        // allocation, and copyTo brings them back into the returned bitmap.
        Allocation inputAllocation = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation outputAllocation = Allocation.createFromBitmap(renderScript, output);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            blurScript.setRadius(radius);
            blurScript.setInput(inputAllocation);
            blurScript.forEach(outputAllocation);
            result = output;
        } else {
            result = output;
        }
        outputAllocation.copyTo(result);
        renderScript.destroy();
        return result;
    }

    /**
     * Copies pixel by pixel into a new ARGB_8888 bitmap of the same size, whatever the source's
     * config. It needs one int per pixel, so a 1080 by 1920 photo takes a temporary array of about
     * 8 MB.
     */
    private static Bitmap copyBitmap(Bitmap bitmap) {
        int[] pixels = new int[(bitmap.getWidth() * bitmap.getHeight())];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        Bitmap copy = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        copy.setPixels(pixels, 0, copy.getWidth(), 0, 0, copy.getWidth(), copy.getHeight());
        return copy;
    }





    private void setupBorderList() {
        this.borderResIds = new int[]{
                R.drawable.ic_none,
                R.drawable.border_1,
                R.drawable.border_2,
                R.drawable.border_27,
                R.drawable.border_28,
                R.drawable.border_3,
                R.drawable.border_9,
                R.drawable.border_15,
                R.drawable.border_21,
                R.drawable.border_29,
                R.drawable.border_4,
                R.drawable.border_10,
                R.drawable.border_16,
                R.drawable.border_22,
                R.drawable.border_30,
                R.drawable.border_5,
                R.drawable.border_11,
                R.drawable.border_17,
                R.drawable.border_23,
                R.drawable.border_31,
                R.drawable.border_6,
                R.drawable.border_12,
                R.drawable.border_18,
                R.drawable.border_24,
                R.drawable.border_32,
                R.drawable.border_7,
                R.drawable.border_13,
                R.drawable.border_19,
                R.drawable.border_25,
                R.drawable.border_33,
                R.drawable.border_8,
                R.drawable.border_14,
                R.drawable.border_20,
                R.drawable.border_26,
                R.drawable.border_34};

        // The border strip scrolls horizontally, and the adapter receives the main color together
        // with the drawable list.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(OrientationHelper.HORIZONTAL);
        int borderSelectedCircleColor=getResources().getColor(R.color.main);
        borderRecycler.setLayoutManager(manager);
        BorderAdapter adapter = new BorderAdapter(this.borderResIds, new BorderAdapter.OnBorderSelectedListener() {
            @Override
            public void onPositionClicked(int position) {
                // Position 0 clears the overlay to transparent. Any other position loads its
                // drawable as a bitmap asynchronously and shows it when ready; a failed load
                // leaves the old border on screen.
                if (position > 0) {
                    ImageLoader.with(EditImageActivity.this).load(borderResIds[position]).asBitmap().into(new BitmapTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(Exception exception, Drawable errorDrawable) {
                        }

                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            borderImage.setImageBitmap(bitmap);
                        }


                    });
                } else if (position == 0) {
                    borderImage.setImageResource(android.R.color.transparent);
                }
            }
        }, 0, borderSelectedCircleColor, false, true);
        borderRecycler.setAdapter(adapter);
        borderRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Each tool fragment is added once, hidden, under a tag; its show method finds it again by
     * that tag, so the two strings must match.
     */
    public void setupBackgroundFragment() {
        backgroundFragment = new BackgroundFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame_background, backgroundFragment, "background");
        transaction.hide(this.backgroundFragment);
        transaction.commit();
    }

    /**
     * Acts only while the fragment reports that it is hidden; clicking again while it shows does
     * nothing.
     */
    public void showBackgroundFragment() {
        if (!backgroundFragment.isShown()) {
            backgroundFragment = (BackgroundFragment) getSupportFragmentManager().findFragmentByTag("background");
            backgroundFragment.show();
            return;
        }
    }

    public void setupFilterFragment() {
        filterFragment = new FilterFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame_filter, filterFragment, "Filter");
        transaction.hide(this.filterFragment);
        transaction.commit();
    }

    public void showFilterFragment() {
        if (!filterFragment.isShown()) {
            filterFragment = (FilterFragment) getSupportFragmentManager().findFragmentByTag("Filter");
            filterFragment.show();
            return;
        }
    }

    /**
     * Same hidden-add pattern as the background fragment, tagged Emoji, which showEmojiFragment
     * looks up.
     */
    public void setupEmojiFragment() {
        emojiFragment = new StickerFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame_emoji, emojiFragment, "Emoji");
        transaction.hide(this.emojiFragment);
        transaction.commit();
    }

    public void showEmojiFragment() {
        if (!emojiFragment.isShowing()) {
            emojiFragment = (StickerFragment) getSupportFragmentManager().findFragmentByTag("Emoji");
            emojiFragment.show();
            return;
        }
    }

    public void setupTextFragment() {
        textFragment = new TextFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame_text, textFragment, "Text");
        transaction.hide(this.textFragment);
        transaction.commit();
    }

    public void showTextFragment() {
        if (!textFragment.isShowing()) {
            textFragment = (TextFragment) getSupportFragmentManager().findFragmentByTag("Text");
            textFragment.show();
            return;
        }
    }



    /**
     * The sticker whose edit handles are showing; each new selection turns the previous one's
     * editing off.
     */
    private StickerView activeSticker;

    /**
     * Adds an image sticker that fills the sticker layer and makes it the active one, so its
     * handles show right away.
     */
    public void addSticker(int resId) {
        final StickerView sticker = new StickerView(this);
        try {
            sticker.setImageResource(resId);
            sticker.setOperationListener(new StickerView.OperationListener() {
                @Override
                public void onRemove() {
                    stickerLayer.removeView(sticker);
                }

                @Override
                public void onSelected(StickerView stickerView) {
                    // activeSticker is not null here: setActiveSticker ran when this sticker was
                    // added, and no shown code clears it.
                    activeSticker.setInEdit(false);
                    activeSticker = stickerView;
                    activeSticker.setInEdit(true);
                }

                @Override
                public void onMoved(StickerView stickerView) {

                }
            });
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            stickerLayer.addView(sticker, layoutParams);
            setActiveSticker(sticker);
            return;
        } catch (Exception ex) {
        }
    }

    /**
     * Turns editing off on the old active sticker, if there is one, and on for the new one.
     */
    private void setActiveSticker(StickerView stickerView) {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        activeSticker = stickerView;
        activeSticker.setInEdit(true);
    }

    /**
     * Turns the text field into a sticker: an empty field is ignored, otherwise the field is drawn
     * as it looks now into a bitmap of its current size.
     */
    public void addTextSticker(final EditText text) {
        if (text.getText().toString().length() != 0) {
            // Background, cursor, error and selection are cleared first, so that only the text
            // ends up in the bitmap.
            text.setBackgroundColor(Color.TRANSPARENT);
            text.setCursorVisible(false);
            text.setSelectAllOnFocus(false);
            text.setError(null);
            text.setSelected(false);
            text.clearComposingText();
            // The field must already be laid out; a width or height of zero would make
            // createBitmap throw.
            Bitmap textBitmap = Bitmap.createBitmap(text.getWidth(), text.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(textBitmap);
            // Laying the field out at 0,0 makes draw paint from the bitmap's origin rather than
            // from the field's place on screen.
            text.layout(0, 0, text.getWidth(), text.getHeight());
            text.draw(canvas);
            final StickerView sticker = new StickerView(this, false);
            sticker.setContent(ImageUtils.withAlpha(textBitmap, 1), DurationFormatter.from(this));
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            stickerLayer.addView(sticker, layoutParams);
            // Pairs the sticker with its source bitmap; the listener below reaches the sticker
            // through this holder.
            final StickerHolder contained = new StickerHolder(sticker, textBitmap);
            setActiveSticker(sticker);
            sticker.setOperationListener(new StickerView.OperationListener() {
                @Override
                public void onRemove() {
                    stickerLayer.removeView(contained.sticker);
                }

                @Override
                public void onSelected(StickerView stickerView) {
                    activeSticker.setInEdit(false);
                    activeSticker = stickerView;
                    activeSticker.setInEdit(true);
                }

                @Override
                public void onMoved(StickerView stickerView) {
                    // Removing and re-adding the sticker puts it at the end of the layer's
                    // children, so it is drawn above the other stickers.
                    stickerLayer.removeView(contained.sticker);
                    stickerLayer.addView(stickerView, layoutParams);
                }
            });
        }
    }




    /**
     * -1 restores the photo itself as the backdrop; any other id is loaded asynchronously and
     * replaces the backdrop, while the blur bar keeps its position.
     */
    public void setBackgroundImage(int resId) {
        if (resId == -1) {
            blurImage.setImageBitmap(sourceBitmap);
        } else {
            ImageLoader.with(this).load(resId).asBitmap().into(new BitmapTarget<Bitmap>() {
                @Override
                public void onLoadFailed(Exception exception, Drawable errorDrawable) {
                }

                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    blurImage.setImageBitmap(bitmap);
                }

            });
        }
    }

    /**
     * Lays the chosen image over the photo at 40 percent opacity; a failed load leaves the
     * previous overlay in place.
     */
    public void setFilterImage(int resId) {
        ImageLoader.with(this).load(resId).asBitmap().into(new BitmapTarget<Bitmap>() {
            @Override
            public void onLoadFailed(Exception exception, Drawable res) {
            }

            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                filterImage.setImageBitmap(bitmap);
                filterImage.setAlpha(0.4f);
            }
        });
    }

    /**
     * Makes the tool area visible for every click. For a tool button it then highlights the button
     * and flips to that tool's page; the two indexes differ, for example text is button 7 but page
     * 6. Editor, flip and rotate all use page 7, and flip and rotate also change the image at
     * once.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        flipperContainer.setVisibility(View.VISIBLE);
        switch (id) {
            case R.id.iv_addtext:
                updateToolSelection(7);
                editorFlipper.setDisplayedChild(6);
                showTextFragment();
                return;
            case R.id.iv_background:
                updateToolSelection(4);
                editorFlipper.setDisplayedChild(3);
                showBackgroundFragment();
                return;
            case R.id.iv_blur:
                updateToolSelection(1);
                editorFlipper.setDisplayedChild(1);
                return;
            case R.id.iv_border:
                updateToolSelection(5);
                editorFlipper.setDisplayedChild(4);
                return;
            case R.id.iv_editor:
                updateToolSelection(3);
                editorFlipper.setDisplayedChild(7);
                return;
            case R.id.iv_emoji:
                updateToolSelection(6);
                editorFlipper.setDisplayedChild(5);
                showEmojiFragment();
                return;
            case R.id.iv_filter:
                updateToolSelection(2);
                editorFlipper.setDisplayedChild(2);
                showFilterFragment();
                return;
            case R.id.iv_flip:
                updateToolSelection(8);
                editorFlipper.setDisplayedChild(7);
                flipImage();
                return;
            case R.id.iv_mirror:
                updateToolSelection(0);
                editorFlipper.setDisplayedChild(0);
                return;
            case R.id.iv_rotate:
                updateToolSelection(9);
                editorFlipper.setDisplayedChild(7);
                rotateImage();
                return;
            // Back goes through onBackPressed, so it steps to the previous photo unless the first
            // photo is showing.
            case R.id.llBackMain:
                onBackPressed();
                return;
            case R.id.llSave:
                saveImage();
                return;
            default:
                return;
        }
    }





    /**
     * Reapplies the mode after setBitmap, so the view redraws the new bitmap in the chosen mode.
     */
    private void applyModeIndex(final int newIndex) {
        mirrorView.setCurrentModeIndex(newIndex);
        mirrorView.invalidate();
    }



    /**
     * Rotates by 90 degrees and shows the result. With secondaryBitmap null, only sourceBitmap
     * turns and is shown, and nothing happens if sourceBitmap is null as well. Otherwise both turn
     * together so they stay aligned, and the view shows secondaryBitmap. Since sourceBitmap is
     * replaced, later blurs and a -1 backdrop use the rotated image.
     */
    private void rotateImage() {
        if (secondaryBitmap == null) {
            if (sourceBitmap != null) {
                sourceBitmap = ImageUtils.rotateBitmap(sourceBitmap, 90.0F);
                mirrorView.setBitmap(sourceBitmap);
                applyModeIndex(modeIndex);
            }
        } else {
            sourceBitmap = ImageUtils.rotateBitmap(sourceBitmap, 90.0F);
            secondaryBitmap = ImageUtils.rotateBitmap(secondaryBitmap, 90.0F);
            mirrorView.setBitmap(secondaryBitmap);
            applyModeIndex(modeIndex);
        }
    }


    /**
     * Same pattern as rotateImage, with a horizontal flip in place of the turn.
     */
    private void flipImage() {
        if (secondaryBitmap == null) {
            if (sourceBitmap != null) {
                sourceBitmap = ImageUtils.flipHorizontal(sourceBitmap);
                mirrorView.setBitmap(sourceBitmap);
                applyModeIndex(modeIndex);
            }
        } else {
            sourceBitmap = ImageUtils.flipHorizontal(sourceBitmap);
            secondaryBitmap = ImageUtils.flipHorizontal(secondaryBitmap);
            mirrorView.setBitmap(secondaryBitmap);
            applyModeIndex(modeIndex);
        }
    }




    /**
     * Saves the photo on screen under the input directory as its list index, photoIndex - 1, plus
     * .jpg: the second photo of three is saved as 1.jpg.
     */
    private void saveImage()
    {
        showProgress();
        // The button stays disabled until the task's onFinished runs, so one photo cannot start two
        // saves.
        saveButton.setEnabled(false);
        outputPath = StorageUtils.getInputDir() + "/" + (photoIndex - 1) + ".jpg";
        // The active sticker leaves edit mode so its handles are not drawn into the file.
        if (activeSticker != null)
            activeSticker.setInEdit(false);
        runTask(new TaskListener() {
            // The canvas is drawn in onStart, which runs first, so the file holds this photo's
            // state before the next photo replaces it in onFinished.
            @Override
            public void onFinished(boolean result) {
                saved = true;
                hideProgress();
                saveButton.setEnabled(true);
                // photoIndex equal to the list size means the last photo has just been saved, so
                // the duration dialog comes next instead of another photo.
                if (photoIndex == photoPaths.size())
                    showDurationDialog();
                else {
                    showCurrentPhoto();
                }
            }

            @Override
            public void onStart() {
                // Width comes from the sticker layer and height from the canvas; canvasLayout then
                // draws itself and its children into the bitmap.
                Bitmap bitmap = Bitmap.createBitmap(stickerLayer.getWidth(), canvasLayout.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvasLayout.draw(canvas);
                // The returned path replaces outputPath, and the bitmap is recycled once it has
                // been written, since nothing else holds it.
                outputPath = ImageUtils.saveBitmapAsJpeg(outputPath, bitmap);
                bitmap.recycle();


            }
        });
    }

    /**
     * On the first photo photoIndex is 1, so the screen closes and MainActivity starts; otherwise
     * the previous photo is loaded.
     */
    @Override
    public void onBackPressed() {
        if (photoIndex == 1) {
            finish();
            Intent backFirst = new Intent(EditImageActivity.this, MainActivity.class);
            startActivity(backFirst);
        } else {
            goToPreviousPhoto();
        }
    }


    /**
     * The banner is built and loaded only when AdUtils.canShowAds allows it; otherwise its layout
     * is hidden. Load errors are only logged.
     */
    private void setupBannerAd() {
        final LinearLayout bannerLayout = findViewById(R.id.bannerLayout);
        if (AdUtils.canShowAds(this)) {
            bannerLayout.setVisibility(View.VISIBLE);
            bannerAd = new AdView(getApplicationContext(),
                    getResources().getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);
            LinearLayout bannerContainer = findViewById(R.id.banner_container);
            bannerContainer.addView(bannerAd);

            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e("Banner Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });

            bannerAd.loadAd();
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows nothing unless an interstitial has finished loading.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }


    /**
     * Created and loaded straight away in onCreate; every dismissal starts loading the next ad, so
     * a later showInterstitialAd call can find one ready.
     */
    private void setupInterstitialAd() {
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.interstitial_fb));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                interstitialAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Interstitial Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }


        });

        interstitialAd.loadAd();
    }


    /**
     * Both ad views are destroyed before super.onDestroy so they do not outlive the activity, and
     * the static views and bitmaps are let go.
     */
    @Override
    protected void onDestroy() {
        if (bannerAd != null)
            bannerAd.destroy();

        if (interstitialAd != null)
            interstitialAd.destroy();

        borderImage = filterImage = null;
        secondaryBitmap = sourceBitmap = currentBitmap = null;

        super.onDestroy();
    }







}
