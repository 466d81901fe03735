/*
 * Drives the sticker adjustment panel of the image editor: while it is visible the user changes
 * the selected sticker's opacity, blur or hue with two seek bars, or smears it and steps through
 * smear history with undo and redo buttons. Showing the panel snapshots the sticker's alpha, flip,
 * paint config and matrix and makes this fragment the sticker's history listener. Radio clicks set
 * mode, which decides what onProgressChanged writes. Leaving runs either interceptBack, possibly
 * after confirmation, then commitChanges and exitEditMode, or discardEdits, which ends any smear
 * in a posted runnable before exitEditMode; the static EffectRenderer.smearEdited flag links these
 * paths.
 */
package com.belribex.magical;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belribex.artists.R;
import com.belribex.magical.edit.ImageEditActivity;
import com.belribex.magical.edit.widget.seekbar.AdjustSeekBar;
import com.xiaopo.flying.sticker.PaintConfig;
import com.xiaopo.flying.sticker.StickerView;
import android.support.v4.app.FragmentActivity;

/**
 * Acts as its own click, seek bar, back and history listener, so callbacks branch on the source
 * view or on mode.
 */
public class StickerAdjustFragment extends BaseFragment implements View.OnClickListener, BaseActivity.BackInterceptor, OnStateChangedListener, AdjustSeekBar.OnSeekBarChangeListener {

    private Button mPrevButton;
    private Button mNextButton;

    private RadioButton bAlpha;
    private RadioButton bSmear;
    private RadioButton bBlur;
    private RadioButton bHue;

    private AdjustSeekBar seekBar1;
    private AdjustSeekBar hueSeekBar;

    private StickerView stickerView;
    private StickerView mainStickerView;
    private ConfirmDialog2 confirmDialog;

    /**
     * Current tool: 0 alpha, 1 smear, 2 blur, 3 hue, set by onClick; in mode 1 onProgressChanged
     * writes nothing to the paint config.
     */
    private int mode = 0;

    /**
     * Together with the next three fields, a snapshot of the current sticker taken each time the
     * panel is shown; commitChanges writes it back when modified is true.
     */
    private int alpha = 255;
    private boolean flippedHorizontally;
    private PaintConfig paintConfig;
    /**
     * Reused across showings: onHiddenChanged copies into it with set instead of replacing the
     * object.
     */
    private Matrix matrix = new Matrix();
    /**
     * Chooses the outcome of commitChanges: true restores the snapshot, false removes the current
     * sticker.
     */
    public boolean modified;

    public static StickerAdjustFragment newInstance() {
        final Bundle args = new Bundle();
        final StickerAdjustFragment fragment = new StickerAdjustFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cj, container, false);
    }

    @Override
    public final void onViewCreated(final View rootView, final Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // The cast requires the fragment to be attached to an ImageEditActivity; the second view
        // is the mask view that stays locked while the panel is visible.
        stickerView = ((ImageEditActivity) getActivity()).stickerView;
        mainStickerView = ((ImageEditActivity) getActivity()).maskStickerView;

        // seekBar1 is shared by the alpha and blur tools; mode decides which paint value it
        // drives.
        seekBar1 = (AdjustSeekBar) rootView.findViewById(R.id.ac);
        hueSeekBar = (AdjustSeekBar) rootView.findViewById(R.id.af);

        seekBar1.setOnSeekBarChangeListener(this);
        hueSeekBar.setOnSeekBarChangeListener(this);

        bAlpha = (RadioButton) rootView.findViewById(R.id.q_);
        bSmear = (RadioButton) rootView.findViewById(R.id.pv);
        bBlur = (RadioButton) rootView.findViewById(R.id.py);
        bHue = (RadioButton) rootView.findViewById(R.id.po);

        mPrevButton = (Button) rootView.findViewById(R.id.co);
        mNextButton = (Button) rootView.findViewById(R.id.c7);
        mPrevButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);

        bAlpha.setOnClickListener(this);
        bSmear.setOnClickListener(this);
        bBlur.setOnClickListener(this);
        bHue.setOnClickListener(this);

        // One action button discards through discardEdits, the other goes through interceptBack,
        // the same path the back key takes.
        rootView.findViewById(R.id.bx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                discardEdits();
            }
        });
        rootView.findViewById(R.id.bi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                interceptBack();
            }
        });
        rootView.findViewById(R.id.bt).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.qr)).setText(R.string.h_);
    }

    @Override
    public void onClick(View view) {
       // Switching to alpha reloads the bar from the sticker: alpha runs 0 to 255 and is divided
       // by 2.55, so alpha 255 shows 100 and alpha 128 shows 50 (128 / 2.55 = 50.2, truncated).
       if (view == bAlpha) {
            if (stickerView != null) {
                stickerView.setEnableSmear(false);
                if (stickerView.getCurrentSticker() != null) {
                    seekBar1.setProgress((int) (stickerView.getCurrentSticker().getPaintConfig().getAlpha() /  2.55f));
                    EffectRenderer.getInstance().applyEffects(stickerView.getCurrentSticker(), false, false);
                }
            }
            updateToolVisibility(true, false);
            mode = 0;
        } else if (view == bSmear) {
            // Entering smear sets the shared smearEdited flag, which later makes interceptBack ask
            // for confirmation; only this branch passes true as the last applyEffects argument.
            if (stickerView != null) {
                EffectRenderer.smearEdited = true;
                stickerView.setEnableSmear(true);
                if (stickerView.getCurrentSticker() != null) {
                    EffectRenderer.getInstance().applyEffects(stickerView.getCurrentSticker(), false, true);
                }
            }
            updateToolVisibility(false, false);
            mode = 1;
        } else if (view == bBlur) {
            if (stickerView != null) {
                stickerView.setEnableSmear(false);
                if (stickerView.getCurrentSticker() != null) {
                    // Blur and hue are stored as bar progress directly, without the 2.55 scaling
                    // used for alpha.
                    seekBar1.setProgress(stickerView.getCurrentSticker().getPaintConfig().getBlur());
                    EffectRenderer.getInstance().applyEffects(stickerView.getCurrentSticker(), false, false);
                }
            }
            updateToolVisibility(true, false);
            mode = 2;
        } else if (view == bHue) {
            if (stickerView != null) {
                stickerView.setEnableSmear(false);
                if (stickerView.getCurrentSticker() != null) {
                    hueSeekBar.setProgress(stickerView.getCurrentSticker().getPaintConfig().getHue());
                    EffectRenderer.getInstance().applyEffects(stickerView.getCurrentSticker(), false, false);
                }
            }
            updateToolVisibility(false, true);
            mode = 3;
        } else if (view == mNextButton) {
            // Redo advances historyIndex only when canRedo holds, then notifies the history
            // listener (this fragment once shown) so the button artwork updates; nothing is
            // redrawn when there is no step.
            if (stickerView != null && stickerView.getCurrentSticker() != null) {
                Sticker sticker = stickerView.getCurrentSticker();
                boolean invalidate = true;
                if (sticker.canRedo()) {
                    sticker.historyIndex++;
                    sticker.history.get(sticker.historyIndex);
                    if (sticker.historyListener != null) {
                        sticker.historyListener.onStateChanged(sticker.canUndo(), sticker.canRedo());
                    }
                } else {
                    invalidate = false;
                }
                if (invalidate) {
                    stickerView.invalidate();
                }
            }
        } else if (view == mPrevButton) {
            // Undo mirrors redo, stepping historyIndex back by one only when canUndo holds.
            if (stickerView != null && stickerView.getCurrentSticker() != null) {
                Sticker sticker = stickerView.getCurrentSticker();
                boolean invalidate = true;
                if (sticker.canUndo()) {
                    sticker.historyIndex--;
                    sticker.history.get(sticker.historyIndex);
                    if (sticker.historyListener != null) {
                        sticker.historyListener.onStateChanged(sticker.canUndo(), sticker.canRedo());
                    }
                } else {
                    invalidate = false;
                }
                if (invalidate) {
                    stickerView.invalidate();
                }
            }
        }
    }

    /**
     * vis1 shows the shared alpha/blur bar and vis2 the hue bar; the undo and redo buttons appear
     * only when neither is shown, which is smear mode.
     */
    private void updateToolVisibility(final boolean vis1, final boolean vis2) {
        if (vis1) {
            seekBar1.setVisibility(View.VISIBLE);
        } else {
            seekBar1.setVisibility(View.INVISIBLE);
        }
        if (vis2) {
            hueSeekBar.setVisibility(View.VISIBLE);
        } else {
            hueSeekBar.setVisibility(View.INVISIBLE);
        }
        if (vis1) {
            mNextButton.setVisibility(View.INVISIBLE);
            mPrevButton.setVisibility(View.INVISIBLE);
        } else if (vis2) {
            mNextButton.setVisibility(View.INVISIBLE);
            mPrevButton.setVisibility(View.INVISIBLE);
        } else {
            mNextButton.setVisibility(View.VISIBLE);
            mPrevButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * While visible, borders and icons show, switching to another sticker is blocked and the mask
     * view is locked; hiding reverses all three.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (stickerView != null) {
            stickerView.setShowBorderAndIcons(!hidden, !hidden);
            stickerView.setCanChangeSticker(hidden);
        }
        if (mainStickerView != null) {
            mainStickerView.setLocked(!hidden);
        }

        // Each showing restarts on the alpha tool and takes a fresh snapshot. setChecked does not
        // fire the click listener, so onClick is called directly to sync mode and bar visibility.
        if (!hidden) {
            bAlpha.setChecked(true);
            onClick(bAlpha);
            if (stickerView != null && stickerView.getCurrentSticker() != null) {
                alpha = stickerView.getCurrentSticker().getPaintConfig().getAlpha();
                seekBar1.setProgress((int) (alpha / 2.55f));
                flippedHorizontally = stickerView.getCurrentSticker().flippedHorizontally;
                // The paint config is copied so later edits to the live config do not alter the
                // snapshot.
                paintConfig = new PaintConfig(stickerView.getCurrentSticker().getPaintConfig());
                matrix.set(stickerView.getCurrentSticker().matrix);
                // Routes the sticker's undo/redo availability changes to onStateChanged.
                stickerView.getCurrentSticker().historyListener = this;
            }
        }
    }

    @Override
    public final void onProgressChanged(final AdjustSeekBar seekBar, final int progress, final boolean fromUser) {
        // Only changes reported with fromUser true write to the sticker. Alpha example: progress
        // 50 stores (int)(50 * 2.55) = (int)127.5 = 127, so a sticker at alpha 128 that is
        // reloaded as 50 and dragged back to 50 ends at 127.
        if (fromUser && stickerView != null && stickerView.getCurrentSticker() != null) {
            if (mode == 0) {
                stickerView.getCurrentSticker().getPaintConfig().setAlpha((int) (progress * 2.55f));
            } else if (mode == 2) {
                stickerView.getCurrentSticker().getPaintConfig().setBlur(progress);
            } else if (mode == 3) {
                stickerView.getCurrentSticker().getPaintConfig().setHue(progress);
            }
            EffectRenderer.getInstance().applyEffects(stickerView.getCurrentSticker(), false, false);
            stickerView.invalidate();
        }
    }

    @Override
    public final void onStartTrackingTouch() {

    }

    @Override
    public final void onStopTrackingTouch(final AdjustSeekBar seekBar) {

    }

    /**
     * Always consumes the back event. After a smear the user must confirm: the dialog is built
     * once and reused, its positive button commits and exits, and its negative button only closes
     * it, leaving the panel open.
     */
    @Override
    public final boolean interceptBack() {
        if (EffectRenderer.smearEdited) {
            if (confirmDialog == null) {
                confirmDialog = new ConfirmDialog2(getActivity());
                confirmDialog
                        .setTitleText(R.string.h1)
                        .setMessage(R.string.gz)
                        .setPositiveButton(R.string.h0, new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                confirmDialog.dismiss();
                                commitChanges();
                                exitEditMode();
                            }
                        })
                        .setNegativeButton(R.string.gy, new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                confirmDialog.dismiss();
                            }
                        });
            }
            confirmDialog.show();
        } else {
            commitChanges();
            exitEditMode();
        }
        return true;
    }

    /**
     * Deactivates the view, finishes a smear still in progress and clears the smear path before
     * choosing between restoring the snapshot and removing the sticker.
     */
    private void commitChanges() {
        if (stickerView != null && stickerView.getCurrentSticker() != null) {
            stickerView.setActive(false);
            StickerView view = stickerView;
            // End a smear that is still in progress
            if (view.smearSticker != null) {
                Sticker sticker = view.smearSticker;
                if (sticker.smearing) {
                    sticker.smearing = false;
                    sticker.onSmearEnd();
                }
            }
            if (view.smearPath != null) {
                view.smearPath.reset();
            }
            if (modified) {
                // Put back the values captured when the panel was shown
                stickerView.getCurrentSticker().getPaintConfig().setAlpha(alpha);
                // Flips only when the current flip state differs from the snapshot.
                if (flippedHorizontally != stickerView.getCurrentSticker().flippedHorizontally) {
                    stickerView.flipCurrentSticker();
                }
                // The snapshot object itself goes to the sticker; the next showing builds a new
                // copy rather than reusing it.
                stickerView.getCurrentSticker().setPaintConfig(paintConfig);
                stickerView.getCurrentSticker().setMatrix(matrix);
                EffectRenderer.getInstance().applyEffects(stickerView.getCurrentSticker(), true, false);
            } else {
                stickerView.removeSticker(stickerView.getCurrentSticker(), true, false);
            }
            stickerView.invalidate();
        }
    }

    /**
     * Freezes the view, then tears down in a posted runnable that runs on the UI thread after
     * already queued work, unfreezing before effects are reapplied. It never calls commitChanges
     * and never asks for confirmation.
     */
    public final void discardEdits() {
        if (stickerView != null) {
            stickerView.setFrozen(true);
            stickerView.post(new Runnable() {
                @Override
                public void run() {
                    StickerView view = stickerView;
                    if (view.smearSticker != null) {
                        Sticker sticker = view.smearSticker;
                        // Keep a copy of the smeared bitmap before ending the smear
                        if (sticker.smearBitmap != null && sticker.smearDirty) {
                            sticker.savedSmearBitmap = Bitmap.createBitmap(sticker.smearBitmap);
                        }
                        sticker.smearing = false;
                        sticker.onSmearEnd();
                    }
                    if (view.smearPath != null) {
                        view.smearPath.reset();
                    }
                    stickerView.setFrozen(false);

                    EffectRenderer.getInstance().applyEffects(stickerView.getCurrentSticker(), false, false);
                    // The host is notified only when it implements EditStateListener.
                    if (getActivity() instanceof BaseFragment3.EditStateListener) ((BaseFragment3.EditStateListener) getActivity()).onEditChanged();

                    exitEditMode();
                }
            });
        }
    }

    /**
     * Clears the shared smearEdited flag so the next session starts without the confirmation
     * prompt; the host null check lets a posted discard run after the fragment has lost its
     * activity.
     */
    public final void exitEditMode() {
        EffectRenderer.smearEdited = false;
        stickerView.setActive(false);
        stickerView.setEnableSmear(false);
        final FragmentActivity host = getActivity();
        if (host != null) {
            ((ImageEditActivity)host).hideFragment(this);
            ((ImageEditActivity)host).resetPanel();
        }
    }

    /**
     * Shows history availability by swapping the undo and redo background drawables; the buttons
     * stay clickable, and onClick itself checks canUndo and canRedo.
     */
    @Override
    public final void onStateChanged(boolean canUndo, boolean canRedo) {
        if (canUndo) {
            mPrevButton.setBackgroundResource(R.drawable.n0);
        } else {
            mPrevButton.setBackgroundResource(R.drawable.mz);
        }
        if (canRedo) {
            mNextButton.setBackgroundResource(R.drawable.l_);
        } else {
            mNextButton.setBackgroundResource(R.drawable.l9);
        }
    }
}
