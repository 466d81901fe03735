/*
 * Shows a horizontal list of downloadable fonts and applies the chosen one as the typeface of the
 * host's current sticker. Until the list is fetched, the adapter holds five null placeholders. The
 * first showing requests the list, marks entries whose cached file passes a checksum as downloaded
 * and swaps them in; later showings call refresh to highlight the sticker's current font. A tap
 * goes through selectFont, which either starts a download and calls itself again on success, or
 * highlights the row and loads the cached file as the typeface, storing the bean in the sticker's
 * tag. savedTypefaceTag and fontApplied let resetTypeface put the earlier tag back.
 */
package com.belribex.magical;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belribex.artists.R;
import com.belribex.magical.edit.entity.AbstTextBean;
import com.belribex.magical.edit.entity.CustomTextBean;
import com.belribex.magical.edit.entity.NetBean;
import com.xiaopo.flying.sticker.StickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SimpleItemAnimator;

public final class FontFragment extends BaseFragment implements BaseRecyclerAdapter.OnItemClickListener, Refreshable {
    TextStickerAdapter fontAdapter;
    RecyclerView fontList;
    List<AbstTextBean> fontBeans = new ArrayList<>();

    private final String tag = getClass().getName();
    private float density;
    private StickerView stickerView;
    /**
     * Set only in the list callback; it stops later showings from fetching again and stops
     * onViewCreated from putting placeholders back.
     */
    boolean dataLoaded;
    private boolean fontApplied;
    /**
     * Sticker tag captured on each showing and before the first font is applied;
     * resetTypeface(false) writes it back.
     */
    private Object savedTypefaceTag;
    /**
     * selectedIndex is the highlighted row, and downloadingIndex is the row whose download was
     * started last, or -1 once a downloaded row is picked.
     */
    private int selectedIndex = -1, downloadingIndex = -1;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.c3, parent, false);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        stickerView = ((StickerEditorHost) getActivity()).getStickerView();

        fontList = (RecyclerView) view.findViewById(R.id.mh);
        fontList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        fontAdapter = new TextStickerAdapter(getActivity());
        fontList.setAdapter(fontAdapter);
        if (!dataLoaded && fontAdapter != null) {
            fontBeans.clear();

            // Placeholder entries shown until the font list is loaded
            for (int i = 0; i < 5; i++) {
        		fontBeans.add(null);
        	}
        }
        fontAdapter.setItems(fontBeans);

        fontAdapter.itemClickListener = this;
        ((SimpleItemAnimator) fontList.getItemAnimator()).setSupportsChangeAnimations(false);

        density = getResources().getDisplayMetrics().density;
    }

    @Override
    public final void refresh() {
        if (fontAdapter != null && stickerView != null && fontBeans != null && fontBeans.size() > 0 && stickerView.getCurrentSticker() != null) {

            Object tag = stickerView.getCurrentSticker().tag;
        	// Matching uses the custom text id, so a sticker whose tag is not a CustomTextBean or
        	// has an empty id leaves the list unchanged.
        	if (tag != null && tag instanceof CustomTextBean) {
        		CustomTextBean currentBean = (CustomTextBean) tag;
                if (!TextUtils.isEmpty(currentBean.getTextCustomId())) {
                	final int count = fontBeans.size();
                	for (int i = 0; i < count; i++) {
                		AbstTextBean bean = fontBeans.get(i);
                        // Null placeholders are skipped, and the first bean with the same id is
                        // selected, repainted and scrolled to.
                        if (bean != null && currentBean.getTextCustomId().equals(
                        		((CustomTextBean) bean).getTextCustomId())) {
                        	bean.setSelect(true);
                            selectedIndex = i;
                            fontAdapter.notifyItemChanged(selectedIndex);
                            fontList.scrollToPosition(selectedIndex);
                            break;
                        }
                	}
                }
        	}
        }
    }

    @Override
    public final void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {

            if (stickerView != null && stickerView.getCurrentSticker() != null) {
                // Taken on every showing, so a cancel restores the tag the sticker had when the
                // panel opened even if no font is picked.
                savedTypefaceTag = stickerView.getCurrentSticker().tag;
            }

        	if (!dataLoaded) {
                if (fontAdapter != null) {
                    final FragmentActivity activity = getActivity();
                    RequestParams params = new RequestParams();
                    params.put("count", 100);
                    // Uses the class-name tag that cancelDownloads and downloadFile are also
                    // given.
                    SubscribedFilterLoader.requestSigned("https://api.example/".concat("text/getCustomText.php"), params, activity, tag, new NetBeanCallback<NetBean<List<CustomTextBean>>>() {
                        @Override
                        public void handleBean(final Response response, final NetBean result) {
                            final NetBean textBean = (NetBean) result;
                            super.handleBean(response, textBean);
                            // dataLoaded is set before the data is checked, so a payload without
                            // data is not requested again on later showings.
                            dataLoaded = true;
                            final List data;
                            if ((data = (List) textBean.getData()) != null) {
                                // Placeholders are cleared and the fetched beans go into the same
                                // list that onItemClick and refresh index.
                                fontBeans.clear();

                                fontBeans.addAll(data);

                                for (AbstTextBean bean:fontBeans) {
                                	if (bean != null) {
                                        String fileName = bean.getFileName(0);
                                        String fileMd5 = bean.getFileMd5(0);
                                        String localPath = bean.getCacheSavePath(getActivity(), 0);
                                        final String fullPath = localPath.concat("/").concat(fileName);
                                        // A bean whose first file already sits at its cache path
                                        // with a matching checksum is marked downloaded, so
                                        // tapping it applies the font without a download.
                                        if (FileVerifier.verifyFileAt(fullPath, fileMd5)) {
                                            bean.setAlreadyDown(true);
                                        }
                                	}
                                }

                                fontAdapter.setItems(fontBeans);
                            } else {
                                super.onError(response);
                            }
                        }

                        @Override
                        public void onError(final Response response) {
                            super.onError(response);
                        }
                    });
                }

            } else {
                refresh();
            }


        } else {

            // On hide, work under this tag is cancelled and every row's downloading and selected
            // flags are cleared before the list is rebound.
            SubscribedFilterLoader.cancelDownloads(tag);

            if (fontBeans != null) {
                for (AbstTextBean bean:fontBeans) {
                    if (bean != null) {
                        bean.setDownloading(false);
                        bean.setSelect(false);
                    }
                }

                if (fontAdapter != null) {
                    fontAdapter.setItems(fontBeans);
                }
            }
        }
    }

    @Override
    public final void onItemClick(View view, int position) {
        selectFont(position, true);
    }

    /**
     * Ignores null rows and rows already downloading. A row not yet downloaded starts a download,
     * and a verified file re-enters here with centerInView false, taking the downloaded branch. A
     * downloaded row is highlighted, the previous highlight is cleared, and its file is loaded
     * into the current sticker's paint.
     */
    private void selectFont(final int index, final boolean centerInView) {
        final AbstTextBean bean = fontBeans.get(index);

        if (bean != null && !bean.isDownloading()) {

            if (!bean.isAlreadyDown()) {

                bean.setDownloading(true);
                stickerView.postDelayed(new Runnable() {
                    public void run() {
                        fontAdapter.notifyItemChanged(index);
                    }
                }, 300);
                // Example: tap row 2, then row 4 before row 2 finishes; downloadingIndex is now 4,
                // so row 2's success only marks it downloaded, while row 4's success applies its
                // font.
                downloadingIndex = index;

                SubscribedFilterLoader.downloadFile(getActivity(), bean, tag, 0, new DownloadListener() {
                    @Override
                    public void onDownloadSucceeded(final File file) {
                        // A success that arrives after the fragment is detached changes nothing.
                        if (getActivity() != null && isAdded()) {

                            String fileMd5 = bean.getFileMd5(0);

                            if (FileVerifier.verifyChecksum(file, fileMd5)) {
                                bean.setDownloading(false);
                                bean.setAlreadyDown(true);
                                fontAdapter.notifyItemChanged(index);
                                // Apply the font only if it is still the last one requested
                                if (downloadingIndex == index) {
                                    selectFont(index,false);
                                }
                            }else {
                            	// A checksum mismatch is handled like a failed download, clearing
                            	// both flags so the row can be tapped again.
                            	onDownloadFailed();
                            }
                        }
                    }

                    @Override
                    public void onFileCached(final File file) {

                    }

                    @Override
                    public void onDownloadFailed() {
                        bean.setDownloading(false);
                        bean.setAlreadyDown(false);
                        fontAdapter.notifyItemChanged(index);
                    }
                });

            } else {
                // Picking a downloaded row cancels the apply-after-download of any row still in
                // flight.
                downloadingIndex = -1;
                if (centerInView) {
                    // Passes 69 dp scaled by density (207 px at density 3.0); skipped on the
                    // re-entry after a download.
                    RecyclerViewCenter.centerItemInView(fontList, index, 69.0f * density, 0);
                }

                bean.setSelect(true);
                fontAdapter.notifyItemChanged(index);

                if (selectedIndex != -1 && selectedIndex != index) {
                    AbstTextBean last = fontBeans.get(selectedIndex);
                    last.setSelect(false);

                    fontAdapter.notifyItemChanged(selectedIndex);
                }
                selectedIndex = index;

                if (bean.isAlreadyDown() && stickerView != null && stickerView.getCurrentSticker() != null) {

                    TextStickerHelper.alignmentChanged = true;

                    Sticker sticker = stickerView.getCurrentSticker();
                    // Only the first font applied since the last resetTypeface records the earlier
                    // tag, so later picks do not overwrite it with a font bean.
                    if (!fontApplied) {
                    	fontApplied = true;
                    	savedTypefaceTag = sticker.tag;
                    }
                    sticker.tag = bean;
                    String fileName = bean.getFileName(0);
                    String localPath = bean.getCacheSavePath(getActivity(), 0);

                    // Reads from the same cache path and file name that the checksum check used.
                    sticker.getPaintConfig().setTypeface(Typeface.createFromFile(localPath.concat("/").concat(fileName)));
                    stickerView.getCurrentSticker().self();
                    stickerView.invalidate();
                }
            }
        }
    }

    /**
     * Ends a font session: it clears fontApplied so the next pick records the tag afresh, and when
     * saveChanges is false it puts back the saved tag.
     */
    public final void resetTypeface(final boolean saveChanges) {
    	fontApplied = false;
    	if (!saveChanges && stickerView != null && stickerView.getCurrentSticker() != null) {
    		stickerView.getCurrentSticker().tag = savedTypefaceTag;
    	}
    }
}
