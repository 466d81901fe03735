/*
 * Template-selection screen: it styles a gradient toolbar, attaches a fragment list adapter to a
 * ViewPager, and reads category id, template id, layout count, image paths and type from the
 * launching intent. initData also builds a thread pool sized from the CPU core count, capped at 4,
 * and onDestroy shuts it down. Callers can open it through start, which always sets type 1. While
 * isSelectMode is true, the back button dismisses the image-picker fragment and clears its
 * selection instead of leaving the screen.
 */
package com.belribex.magical.pins.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.flyco.tablayout.SlidingTabLayout;
import com.belribex.artists.R;
import com.belribex.magical.BaseActivity2;
import com.belribex.magical.DrawableBuilder;
import android.support.v4.app.Fragment;
import com.belribex.magical.FragmentListAdapter;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import com.belribex.magical.ImagePickerFragment;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * 选择模板页
 */
public class PosterSelectActivity extends BaseActivity2 {
    //region ---------------------------------------变量--------------------------------------------

    private static final String TAG = PosterSelectActivity.class.getSimpleName();

    //视图
    View toolbarView;
    SlidingTabLayout tabLayout;
    ViewPager contentPager;

    //数据
    private FragmentListAdapter pagerAdapter;
    private List<Fragment> pages;

    private boolean isSelectMode;
    private int screenWidth2;
    /**
     * Created in initData and shut down in onDestroy; shutdownNow interrupts running tasks and
     * drops queued ones.
     */
    private ExecutorService threadPool;//线程池
    private List<Object> pendingItems;

    private String ppcId = null;//模版分类id
    private String ppId = null;//当前模版id
    private int layoutNum = 0;//模版布局数

    private int type = 0;

    private List<String> imagePaths;

    private FragmentManager fragmentManager;
    private ImagePickerFragment selectFragment;

    ImageView backButton;
    //endregion

    public static void start(Activity activity, int layoutNum, ArrayList<String> imagePaths) {
        // Launches through this helper always carry type 1; ppc_id and pp_id are not set, so they
        // read as null in initData.
        Intent intent = new Intent(activity, PosterSelectActivity
                .class);
        intent.putExtra("layout_num", layoutNum);
        intent.putExtra("img_list", imagePaths);
        intent.putExtra("type", 1);
        activity.startActivity(intent);
        // Replaces the default open animation; it must follow startActivity to take effect for
        // this launch.
        activity.overridePendingTransition(R.anim.a1, R.anim.a4);
    }

    //region ---------------------------------------方法--------------------------------------------

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a9);
        fragmentManager = getSupportFragmentManager();
        screenWidth2 = getResources().getDisplayMetrics().widthPixels;
        initViews();
        initData();
    }

    @Override
    public final void initViews() {
        toolbarView = findViewById(R.id.gs);
        tabLayout = (SlidingTabLayout) findViewById(R.id.gr);
        contentPager = (ViewPager) findViewById(R.id.s5);
        backButton = (ImageView) findViewById(R.id.h4);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                PosterSelectActivity.this.onBackPressed();
            }
        });
        pendingItems = new ArrayList<>();

        DrawableBuilder.create()
                .gradient(GradientDrawable.Orientation.TOP_BOTTOM, "#fff7fb",
                        "#ffffff")
                .applyTo(toolbarView);

        //初始化viewpager界面
        pages = new ArrayList<>();
        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), pages);
        // Keeps up to 4 pages on each side of the current one alive, so their fragments are not
        // recreated while the user swipes between nearby tabs.
        contentPager.setOffscreenPageLimit(4);
        contentPager.setAdapter(pagerAdapter);

    }

    @Override
    public final void initData() {

        Intent intent = getIntent();
        if (intent != null) {
            ppcId = intent.getStringExtra("ppc_id");
            ppId = intent.getStringExtra("pp_id");
            // layout_num defaults to 0, and img_list and type fall back to null and 0 when absent.
            layoutNum = intent.getIntExtra("layout_num", 0);
            imagePaths = intent.getStringArrayListExtra("img_list");
            type = intent.getIntExtra("type", 0);
        }

        // 初始化线程池
        final int cpuCount = countCpuCores();
        // Worked example: 8 matching cpu entries give 4 threads, 2 give 2, and a failed scan gives
        // 1.
        final int threadCount = cpuCount > 4 ? 4 : cpuCount;

        // Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
        // past threadCount and extra tasks wait in line. Idle threads, core ones included, exit
        // after 60s.
        final ThreadPoolExecutor pool = new ThreadPoolExecutor(threadCount, threadCount, 60L,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
        threadPool = pool;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        threadPool.shutdownNow();
    }
    //endregion

    //region ---------------------------------------非重要方法--------------------------------------------

    private int countCpuCores() {
        int cores;
        try {
            // Pattern.matches needs a whole-name match on "cpu" plus exactly one digit, so cpu0 to
            // cpu9 count, while cpu10 and names like cpufreq do not.
            class CpuDirFilter implements FileFilter {
                @Override
                public final boolean accept(File pathname) {
                    return Pattern.matches("cpu[0-9]", pathname.getName());
                }
            }

            File dir = new File("/sys/devices/system/cpu/");
            // listFiles returns null when the directory can't be listed; files.length then throws,
            // and the catch falls back to 1 core.
            File[] files = dir.listFiles(new CpuDirFilter());
            new StringBuilder().append("CPU Count: ").append(files.length).toString();
            cores = files.length;
        } catch (Exception e) {
            e.printStackTrace();
            cores = 1;
        }
        return cores;
    }

    @Override
    public void onBackPressed() {
        if (isSelectMode) {
            ImagePickerFragment fragment = selectFragment;
            // Requires selectFragment to be non-null whenever isSelectMode is true. The selection
            // and preview are reset only when photos are selected.
            if (fragment.selectedPhotos != null && fragment.selectedPhotos.size() > 0) {
                fragment.clearSelection();
                fragment.previewImage.setImageResource(0);
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setTransition(8194);
            transaction.remove(selectFragment);
            transaction.commit();
            // With the flag cleared, the next back press goes to the default handling.
            isSelectMode = false;
        } else {
            super.onBackPressed();
        }
    }
    //endregion
}
