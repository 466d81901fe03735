package com.belribex.magical;

public abstract class BaseFragment5 extends BaseFragment {

  @Override
  public void ᵎ() {
    super.ᵎ();
  }

  /**
   * The cast throws unless ˊ() returns a BaseActivity2.
   */
  public final void dismissLoading() {
    ((BaseActivity2) ˊ()).hideLoading();
  }
}
