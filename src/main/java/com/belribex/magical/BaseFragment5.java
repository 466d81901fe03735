package com.belribex.magical;

public abstract class BaseFragment5 extends BaseFragment {

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  /**
   * The cast throws unless getActivity() returns a BaseActivity2.
   */
  public final void dismissLoading() {
    ((BaseActivity2) getActivity()).hideLoading();
  }
}
