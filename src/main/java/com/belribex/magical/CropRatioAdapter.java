/*
 * Shows the shared crop-ratio presets in the list and links them to the crop image in both
 * directions. A tap on an item resets the crop or sets its aspect ratio. When the crop image
 * reports its aspect terms, the adapter marks the preset with exactly that pair as selected and
 * redraws the list. The constructor registers itself as the image's scale listener and as its own
 * item-click listener.
 */
package com.belribex.magical;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belribex.artists.R;
import com.belribex.magical.edit.widget.RotateCropImage;
import com.belribex.magical.edit.widget.scaleruler.RotateAngleRuler;

import java.util.List;
import java.util.Locale;

public final class CropRatioAdapter extends BaseRecyclerAdapter implements BaseRecyclerAdapter.OnItemClickListener, RotateCropImage.OnCropScaleChangeListener {
    private Context context;
    private RotateCropImage cropImage;
    private RotateAngleRuler angleRuler;

    public CropRatioAdapter(Context context, RotateCropImage cropImage, RotateAngleRuler angleRuler) {
        super(context);
        this.context = context;
        this.cropImage = cropImage;
        this.angleRuler = angleRuler;
        cropImage.setOnCropScaleChangeListener(this);
        itemClickListener = this;
    }

    @Override public final ItemType[] getItemTypes() {
        return new ItemType[] { new ItemType(0, R.layout.cr) };
    }

    @Override public final int getItemViewType(int position) {
        return 0;
    }

    @Override public final void bindItem(int position, View view, int type, Object o) {
        CropRatio ratio = (CropRatio) o;
        view.setSelected(ratio.selected);
        ((ImageView) ViewHolderUtil.get(view, R.id.i8)).setImageDrawable(ratio.icon);
        TextView title = (TextView) ViewHolderUtil.get(view, R.id.qg);
        // -1:-1 is the reset entry and gets its own label. Any other pair with a zero term is
        // labelled as free, and every other pair shows as "w:h", for example "16:9".
        if (ratio.ratioWidth == -1 && ratio.ratioHeight == -1) {
            title.setText(R.string.c8);
        } else if (ratio.ratioWidth == 0 || ratio.ratioHeight == 0) {
            title.setText(R.string.c7);
        } else {
            title.setText(String.format(Locale.getDefault(),"%d:%d", ratio.ratioWidth, ratio.ratioHeight));
        }

    }

    @Override public final void onItemClick(View view, int position) {
        CropRatio ratio = (CropRatio) getItem(position);

        // Reset also puts the ruler back to 0 degrees, since resetting the crop alone would leave
        // the ruler showing the old angle.
        if (ratio.ratioWidth == -1 && ratio.ratioHeight == -1) {
            cropImage.resetCrop();
            angleRuler.setCurrentScale(0f);
        } else if (ratio.ratioWidth == 0 || ratio.ratioHeight == 0) {
            cropImage.setCropAspectRatio(0f, 0f);
        } else {
            cropImage.setCropAspectRatio(ratio.ratioWidth, ratio.ratioHeight);
        }
    }

    @Override public final void onItemLongClick(View view, int position) {

    }

    /**
     * A match needs the same terms exactly, so a reported 8:5 would not select 16:10. Each preset
     * pair is different, so at most one stays selected. The whole list is rebound because any
     * item's state may have changed.
     */
    @Override public final void onCropScaleChanged(int scaleX, int scaleY) {
        List<CropRatio> list = items;
        for (CropRatio ratio: list) {
            if (ratio.ratioWidth == scaleX && ratio.ratioHeight == scaleY) {
                if (!ratio.selected) {
                    ratio.selected = true;
                }
            } else {
                ratio.selected = false;
            }
        }
        notifyDataSetChanged();
    }
}
