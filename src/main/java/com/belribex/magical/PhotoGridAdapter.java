/*
 * Binds Photo entries into a four-column grid of square thumbnails loaded with Glide from each
 * photo's path. The cell size is computed once in the constructor from the display width and a 1
 * dp spacing, then applied to every image bound afterwards.
 */
package com.belribex.magical;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belribex.artists.R;
import com.belribex.commons.entity.Photo;

public final class PhotoGridAdapter extends BaseRecyclerAdapter{

    private int screenWidth;
    private int screenHeight;

    private Context context;
    private int itemSize;
    private int spacing;

    public PhotoGridAdapter(Context context) {
        super(context);
        this.context = context;

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        float density = this.context.getResources().getDisplayMetrics().density;
        spacing = (int) (1.0f * density + 0.5f);
        // Each of the four columns gets a quarter of the width left after two spacings. For
        // example, a 1080 px screen at density 3 gives spacing (int)(3 + 0.5) = 3 and itemSize
        // (1080 - 6) / 4 = 268.
        itemSize = (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - 2 * spacing) / 4;
    }

    @Override
    public ItemType[] getItemTypes() {
        // Both declared types use the same layout. getItemViewType always returns 1, and bindItem
        // binds either type in the same way.
        return new ItemType[]{new ItemType(0, R.layout.ej), new ItemType(1, R.layout.ej),};
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public void bindItem(int position, View view, int type, Object item) {
        final Photo photo = (Photo) item;
        switch (type) {
            case 1:
            case 0:
                ImageView fxPPAD = (ImageView) ViewHolderUtil.get(view, R.id.fx);

                ViewGroup.LayoutParams layoutParamsPPAD = fxPPAD.getLayoutParams();
                // Insets the image by two spacings on each axis; with the 268 px cell above, the
                // image is 262 px square.
                layoutParamsPPAD.width = itemSize - 2 * spacing;
                layoutParamsPPAD.height = itemSize - 2 * spacing;
                fxPPAD.setLayoutParams(layoutParamsPPAD);

                GlideApp.with(context)
                        .load(photo.getPath())
                        .transform(new RoundedCornersTransform(0, 0, 0, 0))
                        .into(fxPPAD);
                break;
        }
    }

    @Override
    public void onItemBound(View holder, int position) {

    }
}
