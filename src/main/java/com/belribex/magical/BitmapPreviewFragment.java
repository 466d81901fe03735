/*
 * Shows whatever bitmap the hosting ImageEditActivity publishes. onCreateView inflates the layout
 * and registers an Observer on the activity. Each update casts the pushed object to a Bitmap and
 * sets it on the ImageView. onDestroyView unregisters the observer before the view is torn down,
 * so updates only reach a live view.
 */
package com.belribex.magical;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belribex.artists.R;
import com.belribex.magical.edit.ImageEditActivity;

import java.util.Observable;
import java.util.Observer;

/**
 * 显示处理图片的view
 */
public class BitmapPreviewFragment extends BaseFragment {
    /**
     * Public so other code can reach the preview view directly. It is only assigned in
     * onCreateView, so it is null before the view is created.
     */
    public ImageView imageView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cb, container, false);
        imageView = (ImageView) view.findViewById(R.id.ho);
        ImageEditActivity activity = (ImageEditActivity) getActivity();
        if (activity!=null){
            // The activity check skips registration when the fragment is not attached, and then no
            // updates arrive.
            activity.addObserver(bitmapObserver);
        }
        return view;
    }

    public static BitmapPreviewFragment newInstance() {
        BitmapPreviewFragment screenSizeFragment = new BitmapPreviewFragment();
        Bundle arguments = new Bundle();
        screenSizeFragment.setArguments(arguments);
        return screenSizeFragment;
    }

    @Override
    public void onDestroyView() {
        ImageEditActivity activity = (ImageEditActivity) getActivity();
        if (activity!=null){
            activity.removeObserver(bitmapObserver);
        }
        super.onDestroyView();
    }

    private Observer bitmapObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            // The observer argument must be a Bitmap, otherwise the cast throws.
            Bitmap bitmap = (Bitmap) arg;
            imageView.setImageBitmap(bitmap);
        }
    };
}
