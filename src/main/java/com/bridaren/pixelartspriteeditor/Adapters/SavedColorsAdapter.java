/*
 * Shows saved colors as a list of colored squares backed by a ColorModel list. A tap passes that
 * color's argb value to the ISavedColorReceiver given at construction. A long press deletes the
 * color's database row through ColorsDBHelper, removes it from the same list object the caller
 * passed in, and then rebinds every row.
 */
package com.bridaren.pixelartspriteeditor.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridaren.pixelartspriteeditor.Databases.ColorModel;
import com.bridaren.pixelartspriteeditor.Databases.ColorsDBHelper;
import com.bridaren.pixelartspriteeditor.R;

import java.util.ArrayList;

public class SavedColorsAdapter extends RecyclerView.Adapter<SavedColorsAdapter.ViewHolder> {

  Context context;
  ArrayList<ColorModel> colorList;
  ISavedColorReceiver receiver;

  public class ViewHolder extends RecyclerView.ViewHolder {
    FrameLayout colorSquare;

    public ViewHolder(View itemView) {
      super(itemView);
      colorSquare = itemView.findViewById(R.id.colorSquareFrameLayout);
      colorSquare.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          receiver.onColorSelected(colorList.get(getAdapterPosition()).argb);
        }
      });
      // Returning true consumes the long press, so no tap is delivered after it. Each step reads
      // getAdapterPosition at the moment of the press.
      colorSquare.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          ColorsDBHelper dbHelper = new ColorsDBHelper(context);
          dbHelper.deleteColor(colorList.get(getAdapterPosition()).id);
          colorList.remove(getAdapterPosition());
          // This is a full rebind rather than a single removal notice, so every remaining square
          // is redrawn at its new position.
          notifyDataSetChanged();
          return true;
        }
      });
    }
  }

  public SavedColorsAdapter(Context context, ArrayList<ColorModel> colorList, ISavedColorReceiver receiver) {
    this.context = context;
    this.colorList = colorList;
    this.receiver = receiver;
  }

  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new ViewHolder(LayoutInflater.from(context)
        .inflate(R.layout.adapter_saved_color_item, parent, false));
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    holder.colorSquare.setBackgroundColor(colorList.get(position).argb);
  }

  @Override
  public int getItemCount() {
    return colorList.size();
  }
}
