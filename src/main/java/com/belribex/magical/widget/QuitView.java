/*
 * A confirm panel inflated from a layout, with its title, message, confirm text and cancel text
 * read from styled attributes. Its top and bottom layers hide together through paired
 * out-animations. The idle flags block clicks while those animations run. The confirm button
 * either calls the ConfirmCallback or, in button mode 1, hides the panel just as cancel does. The
 * in-animations are public fields that nothing here starts; their end listeners set containerShown
 * and viewShown to false, while the ends of the out-animations set them to true.
 */
package com.belribex.magical.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.belribex.artists.R;
import com.belribex.magical.DrawableBuilder;

public class QuitView extends ConstraintLayout implements View.OnClickListener {

  public ConstraintLayout topLayer;
  public View bottomLayer;
  private Context context;
  private ConfirmCallback callBack;

  private TextView titleView;
  private TextView messageView;
  private Button confirmButton;
  private TextView cancelView;
  private ConstraintLayout cancelLayout;

  private String title;
  private String message;
  private String cancelText;
  private String confirmText;
  private int buttonMode;

  private Animation bottomOutAnim;
  private Animation topOutAnim;
  public Animation topInAnim;
  public Animation bottomInAnim;

  public QuitView(final Context context) {
    this(context, null);
    this.context = context;
  }

  public QuitView(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
    this.context = context;
  }

  public QuitView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;

    // Inflating with this view as root attaches the layout's children to it, so every view found
    // below lives inside this panel.
    final View view = LayoutInflater.from(context).inflate(R.layout.dp, this);
    bottomLayer = view.findViewById(R.id.s0);
    topLayer = view.findViewById(R.id.d4);

    titleView = view.findViewById(R.id.lm);
    messageView = view.findViewById(R.id.ll);
    confirmButton = view.findViewById(R.id.bn);
    cancelView = view.findViewById(R.id.bi);
    cancelLayout = view.findViewById(R.id.d5);

    // Gives the confirm button a solid rounded background built in code.
    DrawableBuilder.create().setColor("#FFC44C")
      .setCornerRadius(context, 3.0F)
      .into(confirmButton);

    // Attributes are read by index in the QuitView styleable; defStyleAttr supplies theme
    // defaults, and the array must be recycled once it has been read.
    final TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.QuitView, defStyleAttr, 0);
    title = array.getString(3);
    message = array.getString(1);
    confirmText = array.getString(2);
    cancelText = array.getString(0);
    // Defaults to 0, where confirm calls the callback; 1 makes confirm dismiss the panel, and any
    // other value makes it do nothing.
    buttonMode = array.getInt(4, 0);
    array.recycle();

    titleView.setText(title);
    messageView.setText(message);
    confirmButton.setText(confirmText);
    cancelView.setText(cancelText);

    // With no cancel text, the whole cancel area leaves the layout and only confirm remains.
    if (cancelText == null) {
      cancelLayout.setVisibility(GONE);
    }

    confirmButton.setOnClickListener(this);
    cancelView.setOnClickListener(this);

    topInAnim = AnimationUtils.loadAnimation(context, R.anim.v);
    topInAnim.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public final void onAnimationStart(final Animation animation) {
      }

      @Override
      public final void onAnimationEnd(final Animation animation) {
        containerShown = false;
      }

      @Override
      public final void onAnimationRepeat(final Animation animation) {
      }
    });
    topOutAnim = AnimationUtils.loadAnimation(context, R.anim.w);
    topOutAnim.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public final void onAnimationStart(final Animation animation) {
        // Marks the top layer busy so that clicks are ignored until the animation ends.
        containerIdle = false;
      }

      @Override
      public final void onAnimationEnd(final Animation animation) {
        // Clears the finished animation, then hides the layer while keeping its layout space.
        topLayer.clearAnimation();
        topLayer.setVisibility(INVISIBLE);
        containerIdle = true;
        containerShown = true;
      }

      @Override
      public final void onAnimationRepeat(final Animation animation) {
      }
    });
    bottomInAnim = AnimationUtils.loadAnimation(context, R.anim.r);
    bottomOutAnim = AnimationUtils.loadAnimation(context, R.anim.t);
    bottomInAnim.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public final void onAnimationStart(final Animation animation) {
      }

      @Override
      public final void onAnimationEnd(final Animation animation) {
        viewShown = false;
      }

      @Override
      public final void onAnimationRepeat(final Animation animation) {
      }
    });
    bottomOutAnim.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public final void onAnimationStart(final Animation animation) {
        viewIdle = false;
      }

      @Override
      public final void onAnimationEnd(final Animation animation) {
        bottomLayer.clearAnimation();
        bottomLayer.setVisibility(INVISIBLE);
        viewIdle = true;
        viewShown = true;
      }

      @Override
      public final void onAnimationRepeat(final Animation animation) {
      }
    });
  }

  /**
   * Each idle flag is false only while its out-animation runs, and both gate the click handlers.
   */
  private boolean containerIdle = true;
  public boolean containerShown = true;

  private boolean viewIdle = true;
  public boolean viewShown = true;

  @Override
  public void onClick(final View view) {
    switch (view.getId()) {
      case R.id.bn:
        if (buttonMode == 0) {
          if (callBack != null) {
            callBack.onConfirm();
          }
        } else if (buttonMode == 1) {
            // Both layers must be visible and neither out-animation may be running, so a double
            // tap cannot restart the animation halfway through.
            if (topLayer.getVisibility() == VISIBLE && containerIdle && bottomLayer.getVisibility() == VISIBLE && viewIdle) {
              topLayer.startAnimation(topOutAnim);
              bottomLayer.startAnimation(bottomOutAnim);
            }
        }
        break;
      case R.id.bi:
        // Cancel always dismisses, under the same guard as confirm in mode 1.
        if (topLayer.getVisibility() == VISIBLE && containerIdle && bottomLayer.getVisibility() == VISIBLE && viewIdle) {
          topLayer.startAnimation(topOutAnim);
          bottomLayer.startAnimation(bottomOutAnim);
        }
        break;
      default:
        break;
    }

  }

  /**
   * Used only when buttonMode is 0; if none is set, confirm does nothing.
   */
  public void setCallBack(final ConfirmCallback callBack) {
    this.callBack = callBack;
  }

  public interface ConfirmCallback {

    void onConfirm();
  }
}
