/*
 * Offers the image held in Globals.g_image for saving or sharing as a PNG at 1, 4 or 8 times its
 * size. onCreate wires the toolbar, a preview scaled to fit its view once layout is done, three
 * radio buttons labelled with the output dimensions, and two buttons. Export asks the system
 * document picker for a destination and writes there from onActivityResult. Share writes a fixed
 * file in app storage and sends it through a FileProvider uri. Both writers take the scale from
 * the same radio buttons.
 */
package com.bridaren.pixelartspriteeditor.Activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bridaren.pixelartspriteeditor.Globals;
import com.bridaren.pixelartspriteeditor.R;
import com.bridaren.pixelartspriteeditor.Views.FastImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ExportShareActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult matches to route the picker's result to saveImage.
     */
    private static final int SAVE_REQUEST_RESULT = 1;

    private Toolbar toolbar;
    private FastImageView previewImageView;
    private RadioButton oneX, fourX, eightX;
    private Button exportButton, shareButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_share);
        setupToolbar();
        setupPreviewImage();
        setupResolutionOptions();
        setupExportButton();
        setupShareButton();
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(0xffffffff);
        setSupportActionBar(toolbar);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void setupPreviewImage() {
        previewImageView = findViewById(R.id.previewImageView);

        ViewTreeObserver viewTreeObserver = previewImageView.getViewTreeObserver();

        // The view's size is 0 until layout, so the preview is built in the first global layout
        // pass. The listener then removes itself so the preview is built only once.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Bitmap image;
                float maxWidth = previewImageView.getWidth();
                float maxHeight = previewImageView.getHeight();

                float widthRatio = maxWidth / Globals.g_image.width;
                float heightRatio = maxHeight / Globals.g_image.height;

                // Taking the smaller ratio makes both sides fit. A 600x400 view and a 32x16 image
                // give ratios 18.75 and 25, so the zoom is 18.75 and the preview is 600x300.
                float zoomFactor = (widthRatio < heightRatio) ? widthRatio: heightRatio;
                int newWidth = (int)(Globals.g_image.width * zoomFactor);
                int newHeight = (int)(Globals.g_image.height * zoomFactor);

                image = Bitmap.createBitmap(Globals.g_image.data, Globals.g_image.width, Globals.g_image.height, Bitmap.Config.ARGB_8888);
                // With filter set to false the scaling uses no smoothing, so each image pixel
                // stays a sharp block; the export and share writers scale the same way.
                Bitmap scaledImage = Bitmap.createScaledBitmap(image, newWidth, newHeight, false);
                previewImageView.setBitmap(scaledImage);
                previewImageView.cropBackground(true);

                previewImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void setupResolutionOptions() {
        oneX = findViewById(R.id.resolution1X);
        oneX.setChecked(true);
        // Labels show the real output size: a 32x32 image reads 32x32, 128x128 and 256x256. The 1x
        // option starts checked.
        oneX.setText(Integer.toString(Globals.g_image.width)+ "x" + Integer.toString(Globals.g_image.height));

        fourX = findViewById(R.id.resolution2X);
        fourX.setText(Integer.toString(Globals.g_image.width * 4) + "x" + Integer.toString(Globals.g_image.height * 4));

        eightX = findViewById(R.id.resolution4x);
        eightX.setText(Integer.toString(Globals.g_image.width * 8) + "x" + Integer.toString(Globals.g_image.height * 8));
    }

    private void setupExportButton() {
        exportButton = findViewById(R.id.exportButton);
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestFileToSave();
            }
        });
    }

    private void setupShareButton() {
        shareButton = findViewById(R.id.shareButton);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareImage();
            }
        });
    }

    private void requestFileToSave() {
        // The system picker creates a PNG document where the user chooses, and its uri comes back
        // through onActivityResult.
        Intent exportIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("image/png")
                .putExtra(Intent.EXTRA_TITLE, "");
        startActivityForResult(exportIntent, SAVE_REQUEST_RESULT);
    }

    private void saveImage(Uri fileUri) {
        // If the stream is null, nothing is written and no message is shown. It is closed on every
        // path.
        try (OutputStream stream = getContentResolver().openOutputStream(fileUri)) {
            if (stream != null) {
                Bitmap image = Bitmap.createBitmap(Globals.g_image.data, Globals.g_image.width, Globals.g_image.height, Bitmap.Config.ARGB_8888);
                Bitmap resizedImage = null;

                // The else branch covers the 8x button, and any state in which neither earlier
                // button is checked.
                if (oneX.isChecked()) {
                    resizedImage = Bitmap.createScaledBitmap(image, Globals.g_image.width, Globals.g_image.height, false);
                } else if (fourX.isChecked()) {
                    resizedImage = Bitmap.createScaledBitmap(image, Globals.g_image.width * 4, Globals.g_image.height * 4, false);
                } else {
                    resizedImage = Bitmap.createScaledBitmap(image, Globals.g_image.width * 8, Globals.g_image.height * 8, false);
                }
                // PNG is lossless, so the quality value 100 is ignored.
                resizedImage.compress(Bitmap.CompressFormat.PNG, 100, stream);

                stream.flush();
                stream.close();

                Toast.makeText(this, "Image successfully exported", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Globals.log("Exception saving file");
            Toast.makeText(this, "Could not export file to that location.", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareImage() {
        Uri uri = saveShareFile();
        if (uri != null) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // Grants the receiving app read access to the content uri, which it could not open
            // otherwise.
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.setType("image/png");
            startActivity(sendIntent);

        } else {
            Toast.makeText(this, "Couldn't attach image.  Try saving and then share it from Gallery", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes to a fixed file name in the app's external pictures folder, overwritten on each
     * share, and hands it on as a content uri of the app's FileProvider. Returns null on any
     * failure, which shareImage reports to the user.
     */
    private Uri saveShareFile() {
        File file = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "to-share.png");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            Bitmap image = Bitmap.createBitmap(Globals.g_image.data, Globals.g_image.width, Globals.g_image.height, Bitmap.Config.ARGB_8888);
            Bitmap resizedImage = null;

            if (oneX.isChecked()) {
                resizedImage = Bitmap.createScaledBitmap(image, Globals.g_image.width, Globals.g_image.height, false);
            } else if (fourX.isChecked()) {
                resizedImage = Bitmap.createScaledBitmap(image, Globals.g_image.width * 4, Globals.g_image.height * 4, false);
            } else {
                resizedImage = Bitmap.createScaledBitmap(image, Globals.g_image.width * 8, Globals.g_image.height * 8, false);
            }

            resizedImage.compress(Bitmap.CompressFormat.PNG, 100, stream);

            stream.flush();
            stream.close();
            // The authority must match a FileProvider declared for this package whose paths cover
            // this folder; otherwise getUriForFile throws and the catch returns null.
            return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker returns something other than RESULT_OK, and nothing is written.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SAVE_REQUEST_RESULT:
                    Uri fileUri = data.getData();
                    saveImage(fileUri);
                    break;
            }
        }
    }
}
