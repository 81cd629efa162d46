/*
 * Fills a RecyclerView with saved images from a list of ImageModel, showing each one's name,
 * modification date, size and thumbnail. Tapping a row reads that image's pixel bytes through
 * ImagesDBHelper and starts EditorActivity with them. Tapping the row's menu icon opens a popup
 * whose rename, duplicate and delete entries lead to RenameDialog, a database copy, or a
 * confirmation dialog. The adapter keeps the very list object it was given, so deletions made here
 * also remove entries from the caller's list. The single popupWindow field is replaced each time a
 * menu opens, and the entry handlers dismiss whichever popup it holds when they are clicked.
 */
package com.bridaren.pixelartspriteeditor.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bridaren.pixelartspriteeditor.Activities.EditorActivity;
import com.bridaren.pixelartspriteeditor.Activities.MainActivity;
import com.bridaren.pixelartspriteeditor.Adapters.Models.ImageModel;
import com.bridaren.pixelartspriteeditor.Databases.ImagesDBHelper;
import com.bridaren.pixelartspriteeditor.Dialogs.RenameDialog;
import com.bridaren.pixelartspriteeditor.Globals;
import com.bridaren.pixelartspriteeditor.Image.Image;
import com.bridaren.pixelartspriteeditor.R;
import com.bridaren.pixelartspriteeditor.Views.FastImageView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ImageSelectionAdapter extends RecyclerView.Adapter<ImageSelectionAdapter.ViewHolder> {

  Context context;
  /**
   * Holds the most recent popup built by popMenu; the entry listeners read this field when
   * dismissing, not a local captured at creation.
   */
  PopupWindow popupWindow;

  public class ViewHolder extends RecyclerView.ViewHolder {
    LinearLayout mainContainer;
    TextView nameText, dateText, sizeText;
    FastImageView icon;
    ImageView menuIcon;

    /**
     * Looks up the row's views once and wires its two click targets. The position is read with
     * getAdapterPosition at click time, so a holder reused for another row acts on the row it
     * currently shows.
     */
    public ViewHolder(View itemView) {
      super(itemView);
      mainContainer = itemView.findViewById(R.id.mainContainer);
      mainContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          openImage(getAdapterPosition());
        }
      });

      icon = itemView.findViewById(R.id.iconImageView);
      icon.useFilter(false);
      icon.cropBackground(true);

      nameText = itemView.findViewById(R.id.titleTextView);
      dateText = itemView.findViewById(R.id.dateTextView);
      sizeText = itemView.findViewById(R.id.resolutionTextVIew);

      menuIcon = itemView.findViewById(R.id.removeImageImageView);
      menuIcon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          popMenu(menuIcon, getAdapterPosition());
        }
      });
    }
  }

  ArrayList<ImageModel> images;

  public ImageSelectionAdapter(Context context, ArrayList<ImageModel> images) {
    this.context = context;
    this.images = images;
  }

  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(context).inflate(R.layout.adapter_image_item, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    holder.nameText.setText(images.get(position).name);
    Locale currentLocale = getCurrentLocale(context);
    // The date field is taken as milliseconds since the epoch, as java.util.Date expects, and is
    // formatted in the long date style of the device locale.
    holder.dateText.setText(
        "Modified: " + DateFormat.getDateInstance(DateFormat.LONG, currentLocale).format(new Date(images.get(position).date)));
    holder.sizeText.setText("Size: " + images.get(position).width + " x " + images.get(position).height);
    holder.icon.setBitmap(images.get(position).thumbnail);
  }

  @Override
  public int getItemCount() {
    return images.size();
  }

  /**
   * Takes the first of the configured locales on Android N and later, where the locale list
   * exists, and falls back to the single deprecated locale field on older versions.
   */
  Locale getCurrentLocale(Context context) {
    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
      return context.getResources().getConfiguration().getLocales().get(0);
    } else {
      //noinspection deprecation
      return context.getResources().getConfiguration().locale;
    }
  }

  private void popRenameDialog(int position) {
    // RenameDialog gets the current name and the database id; this adapter's list entry is not
    // changed here.
    RenameDialog dialog = new RenameDialog(context, images.get(position).name, images.get(position).id);
    dialog.show();
  }

  /**
   * Builds and shows the options popup anchored to v. The position is fixed when the menu opens,
   * and each entry runs its action before dismissing the popup.
   */
  private void popMenu(View v, final int position) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final View popupView = inflater.inflate(R.layout.menu_image_options, null);

    final LinearLayout renameLinearLayout   = popupView.findViewById(R.id.renameLinearLayout);
    final LinearLayout duplicateLinearLayout   = popupView.findViewById(R.id.duplicateLinearLayout);
    final LinearLayout deleteLinearLayout   = popupView.findViewById(R.id.deleteLinearLayout);

    renameLinearLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popRenameDialog(position);
        popupWindow.dismiss();
      }
    });

    duplicateLinearLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        duplicateImage(position);
        popupWindow.dismiss();
      }
    });

    deleteLinearLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popConfirmationDialog(images.get(position).id, position);
        popupWindow.dismiss();
      }
    });

    // The popup is sized to wrap its content; the background together with setOutsideTouchable
    // lets a touch outside the popup close it.
    popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    popupWindow.setBackgroundDrawable(new BitmapDrawable());
    popupWindow.setOutsideTouchable(true);
    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
      @Override
      public void onDismiss() {}
    });
    float popupHeight = Globals.dpToPixel(128.0f, context);
    int screenHeight = Globals.getScreenHeight(context);
    float offset = 0.0f;
    int[] location = new int[2];
    v.getLocationOnScreen(location);
    // Flips the popup above the anchor when it would run off the bottom. With a screen 1920 px
    // high, a popupHeight of 256 px and the anchor's top at y 1700, 1700 + 256 = 1956 exceeds
    // 1920, so the popup is shown with a y offset of -256.
    if((location[1]+popupHeight) > screenHeight)
      offset = -popupHeight;
    popupWindow.showAsDropDown(v, 0, (int) offset);
  }

  /**
   * imageId is the database id; position is the list position.
   */
  private void popConfirmationDialog(final int imageId, final int position) {
    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
    dialog.setTitle("Delete image?");
    dialog.setMessage("This cannot be undone. Are you sure you want to delete it?");
    dialog.setIcon(null);
    dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // On Yes the database row is deleted first, then the list entry, and then RecyclerView is
        // told about the removal and that rows from that position onward must rebind. For example,
        // deleting position 1 of 5 leaves 4 items and rebinds rows from 1 on.
        dialog.dismiss();
        new ImagesDBHelper(context).deleteImage(imageId);
        images.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, images.size());
      }
    });
    dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // No only logs the id and closes the dialog; nothing is deleted.
        Globals.log("NO! " + imageId);
        dialog.dismiss();
      }
    });
    AlertDialog alertDialog = dialog.create();
    alertDialog.show();
  }

  private void duplicateImage(int position) {
    // Copies the clicked image. A new Image is built with the next database id, the same name and
    // size, the pixel bytes read from the database and the current time. It sits in
    // Globals.g_image around the addImage call, which is passed only the name, and is cleared
    // right afterward. The cast at the end requires the adapter's context to be a MainActivity,
    // whose view is then refreshed.
    ImagesDBHelper dbHelper = new ImagesDBHelper(context);
    ImageModel clickedImageModel = images.get(position);
    Globals.g_image = new Image(
      dbHelper.getNextID(),
      clickedImageModel.name,
      clickedImageModel.width,
      clickedImageModel.height,
      dbHelper.getImageBytes(clickedImageModel.id),
      new java.util.Date().getTime()
    );
    dbHelper.addImage(clickedImageModel.name);
    Globals.g_image = null;
    ((MainActivity) context).invalidateView();
  }

  /**
   * Starts the editor with the metadata as strings and the pixel bytes read from the database at
   * click time.
   */
  private void openImage(int position) {
    ImageModel clickedImageModel = images.get(position);
    Intent intent = new Intent(context, EditorActivity.class);
    Bundle bundle = new Bundle();
    // Each metadata value is passed as a string, and hasBytes is set to "1" alongside the pixel
    // byte array.
    bundle.putString("id",      Integer.toString(clickedImageModel.id));
    bundle.putString("width",   Integer.toString(clickedImageModel.width));
    bundle.putString("height",  Integer.toString(clickedImageModel.height));
    bundle.putString("name",    clickedImageModel.name);
    bundle.putString("date",    Long.toString(clickedImageModel.date));
    ImagesDBHelper dbHelper = new ImagesDBHelper(context);
    byte[] bytes = dbHelper.getImageBytes(clickedImageModel.id);
    bundle.putByteArray("pixelBytes", bytes);
    bundle.putString("hasBytes", "1");
    intent.putExtras(bundle);
    context.startActivity(intent);
  }
}
