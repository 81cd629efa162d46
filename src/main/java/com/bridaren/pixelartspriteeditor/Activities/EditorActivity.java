/*
 * Hosts the pixel editor. onCreate builds the shared image in Globals from the intent extras: an
 * import, a stored image whose fields arrive as strings, or a new 32x32 canvas. It then wires six
 * tool buttons and the ads. Tool state lives in Globals.g_currentTool and the field lastToolUsed,
 * which highlightTool, handleToolChange and selectLastTool rewrite in turn, so the eyedropper and
 * color entries can hand control back to an earlier tool. Flip, clear and rotate are queued as
 * commands in Globals.g_commandManager. Pausing saves the image to the database, and leaving by
 * back also frees it.
 */
package com.bridaren.pixelartspriteeditor.Activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.bridaren.pixelartspriteeditor.Command.PixelCommand;
import com.bridaren.pixelartspriteeditor.Command.RotateCommand;
import com.bridaren.pixelartspriteeditor.Constants;
import com.bridaren.pixelartspriteeditor.CustomObjects.FastListPixel;
import com.bridaren.pixelartspriteeditor.Databases.ImagesDBHelper;
import com.bridaren.pixelartspriteeditor.Dialogs.ColorChooserDialog;
import com.bridaren.pixelartspriteeditor.Draw.DrawController;
import com.bridaren.pixelartspriteeditor.Globals;
import com.bridaren.pixelartspriteeditor.R;
import com.bridaren.pixelartspriteeditor.Utilities.SharedPrefs;
import com.bridaren.pixelartspriteeditor.Views.EditorView;

import java.util.Date;

public class EditorActivity extends AppCompatActivity {
    //-----XML References
    Toolbar toolbar;

    /**
     * Holds the drawing color saved when the eraser entry sets g_colors[0] to 0; the pencil entry
     * writes it back. The starting value is used only if no nonzero color was ever saved before
     * erasing.
     */
    public int lastColorUsed = 0xffff8844;
    EditorView editorView;
    FrameLayout[] tools;
    FrameLayout currentColorView;
    FrameLayout bannerAdContainer;
    AdView adView;
    /**
     * Index of the tool to return to. highlightTool sets it to the tool that was active before
     * each highlight, and handleToolChange overwrites it for the pencil, eraser, preview and
     * bucket entries.
     */
    int lastToolUsed;
    boolean backPressed;
    int tempIndex;
    Menu menu;
    /**
     * Tints for the undo and redo icons, chosen in setUndoRedoAvailable by whether the command
     * manager can undo or redo.
     */
    int disabledIconColor, enabledIconColor;
    PorterDuffColorFilter menuColorFilterWhite, menuColorFilterDark;
    ColorChooserDialog colorChooserDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        // Clears the move mode that the moveImage menu entry turns on, so a reopened editor starts
        // in drawing mode.
        Globals.g_modeMoving = false;

        disabledIconColor = getResources().getColor(R.color.colorPrimaryDark, null);
        enabledIconColor = getResources().getColor(R.color.colorWhite, null);
        menuColorFilterWhite = new PorterDuffColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY);
        menuColorFilterDark = new PorterDuffColorFilter(0xff88ff44, PorterDuff.Mode.MULTIPLY);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(0xffffffff);
        setSupportActionBar(toolbar);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        editorView = findViewById(R.id.editorView);

        boolean imageNewlyLoaded = false;
        Intent intent = getIntent();
        // Extras decide the source. An isImport other than "0" lets Globals load the image itself.
        // Otherwise every field arrives as a string and is parsed, so a missing or non-numeric id,
        // width, height, date or hasBytes throws NumberFormatException here.
        if (intent.getExtras() != null) {
            String isImport = intent.getExtras().getString("isImport");

            if (isImport != null && isImport.compareTo("0") != 0) {
                imageNewlyLoaded = true;
                Globals.initializeGlobals(this);
            }//handle import
            else {
                int imageId = Integer.parseInt(intent.getExtras().getString("id"));
                int imageWidth = Integer.parseInt(intent.getExtras().getString("width"));
                int imageHeight = Integer.parseInt(intent.getExtras().getString("height"));
                String imageName = intent.getExtras().getString("name");
                long imageDate = Long.parseLong(intent.getExtras().getString("date"));

                int hasBytes = Integer.parseInt(intent.getExtras().getString("hasBytes"));
                byte[] pixelBytes = null;
                // Pixel bytes are read only when hasBytes is exactly 1; any other value passes
                // null on to initializeGlobals.
                if (hasBytes == 1)
                    pixelBytes = intent.getByteArrayExtra("pixelBytes");

                // An image already held in Globals, such as one kept across a pause, keeps its
                // zoom and position; only a null g_image leads to fitToScreen below.
                if (Globals.g_image == null)
                    imageNewlyLoaded = true;
                Globals.initializeGlobals(imageWidth, imageHeight, imageId, imageName, imageDate, pixelBytes, this);
            }//regular import, size passed as args
        } else {
            imageNewlyLoaded = true;
            Globals.initializeGlobals(32, 32, this);
        }//creating new image

        tools = new FrameLayout[6];
        tools[0] = findViewById(R.id.pencilBackgroundFrameLayout);
        tools[1] = findViewById(R.id.eyeDropperBackgroundFrameLayout);
        tools[2] = findViewById(R.id.colorToolBackgroundFrameLayout);
        tools[3] = findViewById(R.id.eraserBackgroundFrameLayout);
        tools[4] = findViewById(R.id.eyeBackgroundFrameLayout);
        tools[5] = findViewById(R.id.paintBucketBackgroundFrameLayout);

        // Sets tool 0 before highlighting so that highlightTool also records 0 as lastToolUsed.
        Globals.g_currentTool = 0;
        highlightTool(0);

        // The loop index is copied into a final local because each anonymous listener must capture
        // a fixed value. Each listener highlights first, so handleToolChange sees lastToolUsed
        // already set to the tool active before the tap.
        for (tempIndex = 0; tempIndex < tools.length; tempIndex++) {
            final int toolIndex = tempIndex;
            tools[tempIndex].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    highlightTool(toolIndex);
                    handleToolChange(toolIndex);
                }
            });
        }//OnClickListeners for various drawing tools

        currentColorView = findViewById(R.id.currentColorView);
        onColorChanged();

        editorView = findViewById(R.id.editorView);
        if (imageNewlyLoaded) {
            editorView.fitToScreen();
        }//image newly loaded, fit it to the screen
        editorView.invalidate();

        setupBannerAd();
        setupInterstitial();
    }

    /**
     * Applies a tool tap after highlightTool has run. Trace for entry 1 tapped while tool 5 is
     * active: highlightTool(1) leaves lastToolUsed 5 and current 1. Case 1 sets current to 5, and
     * its second highlightTool(1) records 5 again and sets current back to 1. So lastToolUsed
     * stays 5 for selectLastTool to return to.
     */
    private void handleToolChange(int toolIndex) {
        switch (toolIndex) {
            case 0:
                Globals.g_currentTool = 0;
                Globals.g_previewMode = false;
                // Returning from the eraser restores the color saved when the eraser was picked.
                // highlightTool has already recorded the eraser as tool 0, so its color 0 tells.
                if (Globals.g_colors[0] == 0)
                    Globals.g_colors[0] = lastColorUsed;
                lastToolUsed = 0;
                editorView.invalidate();
                onColorChanged();
                break;
            case 1:
                Globals.g_previewMode = false;
                Globals.g_currentTool = lastToolUsed;
                highlightTool(1);
                onColorChanged();
                break;
            // The color entry is not a drawing tool. g_currentTool goes back to the tool active
            // before the tap while the dialog is open, but the highlight stays on entry 2.
            case 2:
                Globals.g_previewMode = false;
                colorChooserDialog = new ColorChooserDialog(this, Globals.g_colors[0]);
                colorChooserDialog.show();
                Globals.g_currentTool = lastToolUsed;
                break;
            case 3:
                // The eraser is the pencil drawing color 0. The real color is saved first so the
                // pencil can restore it; a second eraser tap keeps the saved one.
                lastToolUsed = 3;
                Globals.g_currentTool = 0;
                Globals.g_previewMode = false;
                if (Globals.g_colors[0] != 0)
                    lastColorUsed = Globals.g_colors[0];
                Globals.g_colors[0] = 0;
                onColorChanged();
                break;
            // Preview mode refits the image to the screen each time this entry is chosen, whatever
            // zoom was in use.
            case 4:
                lastToolUsed = 4;
                Globals.g_currentTool = 4;
                Globals.g_previewMode = true;
                editorView.fitToScreen();
                editorView.invalidate();
                break;
            case 5:
                lastToolUsed = 5;
                Globals.g_currentTool = 5;
                Globals.g_previewMode = false;
                editorView.invalidate();
                break;
        }//Set current tool to what was clicked
    }

    public void invalidateEditorView() {
        editorView.invalidate();
    }

    /**
     * Leaves the menu untouched until onCreateOptionsMenu has stored it; that method calls here
     * once, so the icons catch up with the command manager then. Each icon is mutated before
     * tinting, so the color applies to this item's drawable and not to state shared with other
     * drawables from the same resource.
     */
    public void setUndoRedoAvailable(boolean undo, boolean redo) {
        if (menu != null) {
            MenuItem item = menu.findItem(R.id.undo);
            item.setVisible(true);
            if (undo) {
                Drawable icon = item.getIcon();
                if (icon != null) {
                    Drawable wrapper = DrawableCompat.wrap(icon);
                    icon.mutate();
                    DrawableCompat.setTint(wrapper, enabledIconColor);
                    item.setIcon(icon);
                }
            } else {
                Drawable icon = item.getIcon();
                if (icon != null) {
                    Drawable wrapper = DrawableCompat.wrap(icon);
                    icon.mutate();
                    DrawableCompat.setTint(wrapper, disabledIconColor);
                    item.setIcon(icon);
                }
            }

            item = menu.findItem(R.id.redo);
            item.setVisible(true);
            if (redo) {
                Drawable icon = item.getIcon();
                if (icon != null) {
                    Drawable wrapper = DrawableCompat.wrap(icon);
                    icon.mutate();
                    DrawableCompat.setTint(wrapper, enabledIconColor);
                    item.setIcon(icon);
                }
            } else {
                Drawable icon = item.getIcon();
                if (icon != null) {
                    Drawable wrapper = DrawableCompat.wrap(icon);
                    icon.mutate();
                    DrawableCompat.setTint(wrapper, disabledIconColor);
                    item.setIcon(icon);
                }
            }
        } else
            Globals.log("MENU NULL");

        toolbar.invalidate();
    }

    public void onColorChanged() {
        currentColorView.setBackgroundColor(Globals.g_colors[0]);
    }

    /**
     * Highlights without running handleToolChange, so none of its per-tool work (preview mode,
     * eraser color, refit) happens. Only the highlight, g_currentTool and lastToolUsed change.
     */
    public void selectTool(int toolIndex) {
        Globals.log("SELECT TOOL " + Integer.toString(toolIndex));
        onColorChanged();
        highlightTool(toolIndex);
    }

    /**
     * Replays lastToolUsed as if it were tapped. Setting g_currentTool first makes highlightTool
     * record that same tool as lastToolUsed. Example: with lastToolUsed 3, the eraser case leaves
     * g_currentTool 0 with g_colors[0] set to 0, and lastToolUsed stays 3.
     */
    public void selectLastTool() {
        onColorChanged();
        Globals.g_currentTool = lastToolUsed;
        highlightTool(lastToolUsed);
        handleToolChange(lastToolUsed);
    }

    public void setLastToolUsed(int tool) {
        lastToolUsed = tool;
    }

    /**
     * Each call shifts the tool history by one: the tool current before the call becomes
     * lastToolUsed. toolIndex must be 0 to 5, or the array access throws.
     */
    private void highlightTool(int toolIndex) {
        for (int i = 0; i < tools.length; i++)
            tools[i].setBackgroundColor(0xFF000000);
        tools[toolIndex].setBackgroundColor(0xffaaaaaa);

        lastToolUsed = Globals.g_currentTool;
        Globals.g_currentTool = toolIndex;
    }

    /**
     * Mirrors rows top to bottom as one undoable command. For height 32, row 0 takes its values
     * from row 31 and row 31 from row 0. Every value is read from g_image.data before the command
     * reaches the manager, so the lower rows still read the original upper rows. Each push carries
     * the mirrored value third and the pixel's present value fourth.
     */
    private void flipVertically() {
        int x, y, posLeft, posRight;
        FastListPixel commandPixels = new FastListPixel();

        for (y = 0; y < Globals.g_image.height; y++) {
            posLeft = y * Globals.g_image.width;
            posRight = (Globals.g_image.height - 1 - y) * Globals.g_image.width;
            for (x = 0; x < Globals.g_image.width; x++)
                commandPixels.push((short) x, (short) y, Globals.g_image.data[x + posRight], Globals.g_image.data[x + posLeft]);
        }

        // commandID++ gives this command the current id and advances the shared counter for the
        // next command.
        PixelCommand pixelCommand = new PixelCommand(commandPixels, DrawController.commandID++);
        Globals.g_commandManager.addNewCommand(pixelCommand);

        setUndoRedoAvailable(Globals.g_commandManager.undoAvailable(), Globals.g_commandManager.redoAvailable());
        editorView.invalidate();
    }

    /**
     * Mirrors columns within each row as one command. For width 16, x 0 takes the pixel at x 15
     * and x 15 the pixel at x 0. The list is built entirely from unmodified data, as in
     * flipVertically.
     */
    private void flipHorizontally() {
        int x, y;
        FastListPixel commandPixels = new FastListPixel();

        for (y = 0; y < Globals.g_image.height; y++) {
            int lineOffset = y * Globals.g_image.width;
            for (x = 0; x < Globals.g_image.width; x++) {
                commandPixels.push(
                        (short) x,
                        (short) y,
                        Globals.g_image.data[lineOffset + (Globals.g_image.width - 1 - x)],
                        Globals.g_image.data[lineOffset + x]
                        );
            }
        }

        Globals.g_commandManager.addNewCommand(new PixelCommand(commandPixels, DrawController.commandID++));

        setUndoRedoAvailable(Globals.g_commandManager.undoAvailable(), Globals.g_commandManager.redoAvailable());
        editorView.invalidate();
    }

    /**
     * Stores the image in the database and sets its date to now. The image is freed only when
     * leaving by back, so a pause keeps it for resume.
     */
    private void exitEditor(boolean freeImageOnExit) {
        if (Globals.g_image != null) {
            ImagesDBHelper dbHelper = new ImagesDBHelper(this);
            dbHelper.addImage(Globals.g_image.name);
            dbHelper.updateImageDate(Globals.g_image.id);
            if (freeImageOnExit)
                Globals.g_image = null;
        }
    }

    /**
     * Nothing is loaded or shown when g_showAds is false. When it is true, the banner shows only
     * if more than Constants.THIRTY_SECONDS has passed since the time stored under
     * lastBannerClick2. That time is rewritten whenever the banner is shown, so the interval
     * counts from the last showing.
     */
    private void setupBannerAd() {
        bannerAdContainer = findViewById(R.id.bannerAdContainer);
        if (Globals.g_showAds) {
            adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdOpened() {
                    // Opening the ad hides the banner. It returns only on a later onCreate or
                    // onResume once the interval has passed.
                    showBannerAd(false);
                }

                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdClicked() {
                }
            });

            SharedPrefs sp = new SharedPrefs(this);
            long lastBannerClick = sp.getLong("lastBannerClick2");
            long currentTime = new Date().getTime();
            if (currentTime - lastBannerClick > Constants.THIRTY_SECONDS) {
                sp.writeLong("lastBannerClick2", currentTime);
                showBannerAd(true);
            } else
                showBannerAd(false);
        }//there are ads
    }

    private void showBannerAd(boolean shouldShow) {
        if (shouldShow)
            bannerAdContainer.setVisibility(View.VISIBLE);
        else {
            bannerAdContainer.clearAnimation();
            bannerAdContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The interstitial lives in Globals, so it is built and given its listener once, shared by all
     * editor instances, while every onCreate still requests a fresh load. Closing or clicking an
     * ad requests the next one so it can be ready when onResume shows it.
     */
    private void setupInterstitial() {
        if (Globals.g_interstitialAd == null) {
            Globals.g_interstitialAd = new InterstitialAd(getApplicationContext());
            Globals.g_interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

            Globals.g_interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdClosed() {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    Globals.g_interstitialAd.loadAd(adRequest);
                }

                @Override
                public void onAdClicked() {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    Globals.g_interstitialAd.loadAd(adRequest);
                }
            });
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        Globals.g_interstitialAd.loadAd(adRequest);
    }

    //-----MENU EVENTS -----------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity. The onPause that follows finds g_image
        // already null, so exitEditor does not save a second time.
        super.onBackPressed();
        backPressed = true;
        exitEditor(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editor, menu);
        // Kept so that setUndoRedoAvailable can reach the undo and redo items.
        this.menu = menu;
        setUndoRedoAvailable(Globals.g_commandManager.undoAvailable(), Globals.g_commandManager.redoAvailable());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int x, y;
        Intent intent;

        switch (item.getItemId()) {
            case R.id.settings:
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.clearImage:
                // Records, for every pixel, 0 and its present value in a list sized to the pixel
                // count, so the clear can be undone. A 32x32 image gives 1024 entries.
                FastListPixel commandPixels = new FastListPixel(Globals.g_image.data.length);
                for (y = 0; y < Globals.g_image.height; y++)
                    for (x = 0; x < Globals.g_image.width; x++)
                        commandPixels.push((short) x, (short) y, 0, Globals.g_image.data[y * Globals.g_image.width + x]);
                PixelCommand pc = new PixelCommand(commandPixels, DrawController.commandID++);
                Globals.g_commandManager.addNewCommand(pc);
                editorView.invalidate();
                break;
            case R.id.flipVertically:
                flipVertically();
                break;
            case R.id.flipHorizontally:
                flipHorizontally();
                break;
            case R.id.rotateImage:
                Globals.g_commandManager.addNewCommand(new RotateCommand(DrawController.commandID++));
                break;
            case R.id.exportShare:
                intent = new Intent(this, ExportShareActivity.class);
                // Marks that an interstitial may be shown when onResume runs on return from the
                // export screen.
                Globals.g_showInterstitial = true;
                startActivity(intent);
                break;
            case R.id.moveImage:
                Globals.g_modeMoving = true;
                break;
            case R.id.undo:
                Globals.g_commandManager.undo();
                editorView.invalidate();
                setUndoRedoAvailable(Globals.g_commandManager.undoAvailable(), Globals.g_commandManager.redoAvailable());
                break;
            case R.id.redo:
                Globals.g_commandManager.redo();
                editorView.invalidate();
                setUndoRedoAvailable(Globals.g_commandManager.undoAvailable(), Globals.g_commandManager.redoAvailable());
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }

        // Every item, including ids not handled above, is reported as consumed.
        return true;
    }

    //----- MISC EVENTS --------------------------------------------------------------------------

    @Override
    protected void onResume() {
        super.onResume();
        // Settings may have changed in SettingsActivity, opened from the menu, so each resume
        // reloads the pixelPerfect flag and the view's settings. A stored 1 turns the flag on; any
        // other value turns it off.
        SharedPrefs sp = new SharedPrefs(this);
        if (sp.getInt("pixelPerfect") == 1)
            Globals.g_pixelPerfect = true;
        else
            Globals.g_pixelPerfect = false;

        editorView.loadSettings();
        editorView.invalidate();

        if (Globals.g_showAds) {
            if (Globals.g_mobileAdsInitialized) {
                // An interstitial needs ads on, the ad SDK initialized, a pending request from
                // export and the interval passed. The flag is cleared and the time stored before
                // isLoaded is checked, so an ad that is not yet loaded is not tried again until
                // the next export.
                if (Globals.g_showInterstitial) {
                    long lastInterstitial = sp.getLong("lastInterstitial");
                    long currentTime = new Date().getTime();
                    if (currentTime - lastInterstitial > Constants.THIRTY_SECONDS) {
                        Globals.g_showInterstitial = false;
                        sp.writeLong("lastInterstitial", currentTime);
                        if (Globals.g_interstitialAd.isLoaded()) {
                            Globals.g_interstitialAd.show();
                        } else {
                            Globals.log("The interstitial wasn't loaded yet.");
                        }
                    }//Only Show Interstitial every 30 seconds
                }
            }

            // The same 30 s rule as setupBannerAd.
            long lastBannerClick = sp.getLong("lastBannerClick2");
            long currentTime = new Date().getTime();
            // Unlike setupBannerAd, this branch only shows the banner. When the interval has not
            // passed, the current visibility is left as it is.
            if (currentTime - lastBannerClick > Constants.THIRTY_SECONDS) {
                sp.writeLong("lastBannerClick2", currentTime);
                showBannerAd(true);
            }
        }//ads are on
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves without freeing g_image, so resuming, or returning from settings or export, finds
        // the same image.
        exitEditor(false);
    }
}
