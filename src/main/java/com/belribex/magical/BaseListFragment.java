/*
 * Abstract list screen that pairs a RecyclerView of entries with child fragments. Each ItemEntry
 * carries a BaseFragment, and selecting an entry hides the current child and shows the entry's
 * fragment through the child fragment manager. Subclasses fill items in initItems, which
 * onViewCreated calls before handing the list to the adapter. The add button calls onAddClicked
 * and then asks the host activity to hide this fragment.
 */
package com.belribex.magical;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belribex.artists.R;

import java.util.ArrayList;
import java.util.List;
import android.support.v4.app.FragmentActivity;

public abstract class BaseListFragment extends BaseFragment3 implements View.OnClickListener, ItemAdapter.ItemSelectListener {
	protected RecyclerView recyclerView;
	protected ItemAdapter adapter;
	protected List<ItemAdapter.ItemEntry> items;
	/**
	 * The child fragment now shown; it stays null until the first switch.
	 */
	protected BaseFragment currentFragment = null;
	private View addButton;

	public abstract void initItems();

	public void onAddClicked() {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		recyclerView = (RecyclerView) view.findViewById(R.id.mr);
		addButton = view.findViewById(R.id.gl);
		addButton.setOnClickListener(this);

		adapter = new ItemAdapter(getActivity()) {
			@Override
			public final ItemType[] getItemTypes() {
				return new ItemType[] { new ItemType(0, R.layout.d4) };
			}
		};
		recyclerView.setAdapter(adapter);
		adapter.attachTo(recyclerView, false);

		items = new ArrayList<ItemAdapter.ItemEntry>();
		// initItems must append entries to items here, because the list goes to the adapter right
		// afterwards.
		initItems();
		adapter.setItems(items);
		adapter.selectListener = this;
	}

	@Override
	public final void onItemSelected(ItemAdapter.ItemEntry item) {
		switchTo(item);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Becoming visible always returns to the first entry, so items must not be empty at
			// this point.
			switchTo(items.get(0));
		}
	}

	private void switchTo(ItemAdapter.ItemEntry item) {
		BaseFragment to = item.fragment;
		// Picking the entry that is already current does nothing. An entry with a null fragment
		// hides the current one and shows nothing.
		if (to != currentFragment) {
			if (currentFragment != null) {
				showOrHideFragment(getChildFragmentManager(), currentFragment, R.anim.z, R.anim.a0, false);
			}
			if (to != null) {
				showOrHideFragment(getChildFragmentManager(), to, R.anim.x, R.anim.y, true);
			}
			currentFragment = to;
			// Highlights the entry's index in the adapter, found by indexOf.
			adapter.setSelectedIndex(items.indexOf(item));
		}
	}

	@Override
	public void onClick(View v) {
		if (v == addButton) {
			// After onAddClicked the host is cast to StickerEditorHost, so this fragment must live in
			// one.
			onAddClicked();
			FragmentActivity activity = getActivity();
			if (activity != null) {
				((StickerEditorHost) activity).hideFragment(this);
			}
		}
	}

	public final BaseFragment getCurrentFragment() {
		return currentFragment;
	}
}
