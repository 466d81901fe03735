/*
 * Shows the downloaded .wf templates in the poster directory as a horizontal list, newest first.
 * Only files whose name starts with a digit not below layoutNum are listed. onCreateView wires the
 * adapter and confirm button, then fills the shared wfFiles list through listWfFiles. That call
 * also marks the current template's position in the adapter. Taps and confirmations are reported
 * to the host through OnTemplateSelectListener.
 */
package com.belribex.magical;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belribex.artists.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 功能：展示模板列表
 */

public class TemplateListFragment extends BaseFragment5 {
    private static final String TAG = TemplateListFragment.class.getSimpleName();

    /**
     * Shared with the adapter and refilled in place, so the adapter keeps the same list reference.
     */
    List<String> wfFiles;

    RecyclerView recyclerView;
    ImageView confirmButton;

    private VideoAdapter adapter;

    /**
     * Set by the host; while it is null, selections and confirmations are ignored.
     */
    public OnTemplateSelectListener listener;

    int layoutNum = 0;

    public static TemplateListFragment newInstance(int layoutNum, String configUrl) {
        TemplateListFragment fragment = new TemplateListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("layoutNum", layoutNum);
        bundle.putString("wfUrl", configUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cd, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mo);
        confirmButton = (ImageView) rootView.findViewById(R.id.ie);

        wfFiles = new ArrayList<String>();
        adapter = new VideoAdapter(getActivity(), wfFiles);
        // Forwards a chosen template path to the host; null paths are dropped.
        adapter.listener = new VideoAdapter.OnItemSelectListener() {
            @Override
            public void onSelect(String path) {
                if (path != null && listener != null) {
                    listener.onFileSelected(path);
                }
            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming reports layoutNum only when at least one template is listed.
                if (listener != null) {
                    if (wfFiles != null && wfFiles.size() > 0) {
                        listener.onLayoutSelected(layoutNum);
                    }
                }
            }
        });

        Bundle bundle = getArguments();
        if (bundle != null) {
            layoutNum = bundle.getInt("layoutNum");
            String wfUrl = bundle.getString("wfUrl");
            // Runs after the adapter exists, because listWfFiles writes the adapter's
            // selectedPosition.
            List<String> list = listWfFiles(layoutNum, wfUrl);
            if (list != null && list.size() > 0) {
                if (wfFiles.size() > 0) {
                    wfFiles.clear();
                }
                wfFiles.addAll(list);
                adapter.type = layoutNum;
                adapter.notifyDataSetChanged();
            }
        }

        return rootView;
    }

    /**
     * Lists .wf files in the poster directory, newest first, keeping those whose name starts with
     * a digit of at least type. It also sets adapter.selectedPosition to the index of the file
     * matching the URL's name. Returns null when nothing qualifies.
     */
    private List<String> listWfFiles(int type, String configFileName) {
        List<String> list = null;

        String selectedWf = null;
        if (configFileName != null) {
            int i = configFileName.lastIndexOf("/");
            if (i > 0 && i < configFileName.length()) {
                // The substring keeps the leading slash, so the URL's file name joins the poster
                // directory path just as in PosterFragment.
                String fileName = configFileName.substring(i, configFileName.length());
                selectedWf = StorageDirs.getPosterDir(getActivity()).getAbsolutePath() + fileName;
            }
        }

        String filePath = StorageDirs.getPosterDir(getActivity()).getAbsolutePath();
        File file = new File(filePath);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                // Orders files by last-modified time, newest first; equal times keep no particular
                // order.
                Arrays.sort(files, new Comparator<File>() {
                    public int compare(File f1, File f2) {
                        long diff = f1.lastModified() - f2.lastModified();
                        if (diff > 0) {
                            return -1;
                        } else if (diff < 0) {
                            return 1;
                        }
                        return 0;
                    }
                });

                for (File f : files) {
                    String path = f.getPath();
                    if (path.endsWith(".wf")) { // 只支持wf文件
                        int n = path.lastIndexOf("/");
                        if (n >= 0 && n < path.length() - 2) {
                            // Reads only the first character of the file name. With type 2,
                            // "3x.wf" is kept and "1x.wf" is not. A non-digit parses to 0, so such
                            // files pass only when type is 0 or less.
                            String numStr = path.substring(n + 1, n + 2);
                            int num = 0;
                            try {
                                num = Integer.parseInt(numStr);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (num >= type) {
                                if (list == null) {
                                    list = new ArrayList<String>();
                                }
                                list.add(path);
                                if (selectedWf != null && selectedWf.equals(path)) {
                                    // The index refers to the filtered list, which is the order
                                    // the adapter shows.
                                    adapter.selectedPosition = list.size() - 1;
                                }
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Callbacks to the host: onLayoutSelected on confirm, onFileSelected when a template in the
     * list is chosen.
     */
    public interface OnTemplateSelectListener {
        void onLayoutSelected(int layoutType);

        void onFileSelected(String zipPath);
    }
}
