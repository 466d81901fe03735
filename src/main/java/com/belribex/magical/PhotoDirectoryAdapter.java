/*
 * Binds PhotoDirectory entries into a single-selection list, where each row shows the directory's
 * cover, name and photo count. Tapping a row moves the highlight to it and reports the directory
 * to an OnDirectoryClickListener. BaseRecyclerAdapter drives binding through getItemTypes,
 * getItemViewType and bindItem, and view type 0 is the only one declared and returned. The
 * highlighted row is tracked by adapter position in selectedPosition, which starts on the first
 * row.
 */
package com.belribex.magical;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belribex.artists.R;
import com.belribex.commons.entity.PhotoDirectory;

public final class PhotoDirectoryAdapter extends BaseRecyclerAdapter {

    private int screenWidth;
    private int screenHeight;

    private Context context;
    public OnDirectoryClickListener listener;

    int selectedPosition = 0;


    public PhotoDirectoryAdapter(Context context) {
        super(context);
        this.context = context;

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel. For example, 3 dp at density 1.5 gives
     * 4.5 + 0.5 = 5.0, which becomes 5.
     */
    private static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    @Override
    public ItemType[] getItemTypes() {
        return new ItemType[]{new ItemType(0, R.layout.ei),};
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void bindItem(final int position, View view, int type, Object item) {
        final PhotoDirectory directory = (PhotoDirectory) item;
        switch (type) {
            case 0:
                final View containerPDAD = ViewHolderUtil.get(view, R.id.jj);
                ImageView fxPDAD = (ImageView) ViewHolderUtil.get(view, R.id.fx);

                ViewGroup.LayoutParams layoutParamsPDAD = fxPDAD.getLayoutParams();
                // The thumbnail is a square whose side is an integer resource read as dp and
                // converted to pixels.
                layoutParamsPDAD.width = dpToPx(context, context.getResources().getInteger(R.integer.a1));
                layoutParamsPDAD.height = dpToPx(context, context.getResources().getInteger(R.integer.a1));
                fxPDAD.setLayoutParams(layoutParamsPDAD);
                // Selected state is set on every bind, so recycled rows do not keep another row's
                // highlight.
                containerPDAD.setSelected(position == selectedPosition);

                if (directory.getPhotos().size() > 0) {
                    GlideApp.with(context)
                            .load(directory.getCoverPath())
                            .transform(new RoundedCornersTransform(2, 2, 2, 2))
                            .into(fxPDAD);
                } else {
                    // Directories with no photos get their image cleared, so a recycled row does
                    // not keep showing an older cover.
                    GlideApp.with(context).clear(fxPDAD);
                }

                ((TextView) ViewHolderUtil.get(view, R.id.r0)).setText(directory.getName() + "");
                ((TextView) ViewHolderUtil.get(view, R.id.r1)).setText(String.valueOf(directory.getPhotos().size()));

                containerPDAD.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both the old and the new position are refreshed, so the highlight moves
                        // by rebinding just those two rows. The position used is the one captured
                        // at bind time.
                        notifyItemChanged(selectedPosition);
                        selectedPosition = position;
                        notifyItemChanged(selectedPosition);
                        if (listener != null) {
                            listener.onDirectorySelected(directory);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onItemBound(View holder, int position) {
    }

    public interface OnDirectoryClickListener {
        void onDirectorySelected(PhotoDirectory directory);
    }
}
