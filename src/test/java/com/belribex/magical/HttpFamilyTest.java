/*
 * Exercises the HTTP client family against the test server held in server: a signed POST through
 * SubscribedFilterLoader.requestSigned, whose filter list then supplies one filter file to
 * download, and two refusals, a rejected signature and an absent file, that must reach the error
 * callbacks. Each request completes asynchronously, so every callback stores its result in an
 * AtomicReference and the test polls it through waitFor with notNull before asserting. Callbacks
 * also record whether they ran on the main looper's thread, because results are expected to be
 * delivered there.
 */
package com.belribex.magical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.belribex.magical.edit.entity.AbstractDownloadStatus;
import com.belribex.magical.edit.entity.NetBean;
import com.belribex.magical.edit.fragment.filter.entity.FilterCategory;
import com.belribex.magical.edit.fragment.filter.entity.FilterItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The HTTP client family against the servers' stand-in named by the server setting: a signed POST
 * and a download as SubscribedFilterLoader sends them, and the server's refusals reaching onError.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpFamilyTest extends ShellTestSupport {

    @Test
    public void signedPostListsFiltersOnMainThreadAndTheirFileDownloadsWithListedMd5() throws Exception {
        // Filled by the callback; waitFor polls until it holds a value, so a callback that never
        // fires fails the wait instead of the later assertions.
        final AtomicReference<List<FilterCategory>> list = new AtomicReference<>();
        final AtomicReference<Boolean> onMain = new AtomicReference<>();
        SubscribedFilterLoader.requestSigned("https://api.example/".concat("filter/getFilter.php"), null, app(), "test",
                new NetBeanCallback<NetBean<List<FilterCategory>>>() {
                    @Override
                    public void handleData(NetBean<List<FilterCategory>> data) {
                        onMain.set(isMainThread());
                        list.set(data.getData());
                    }
                });
        waitFor("the filter list", notNull(list));
        assertTrue(onMain.get());
        assertEquals(2, list.get().size());
        // request returns the parameters the server recorded for that endpoint path; appId in them
        // must match AppStrings.titleText.
        Map<String, String> posted = request(server, "filter/getFilter.php");
        assertNotNull(posted);
        assertEquals(AppStrings.titleText, posted.get("appId"));

        // The first filter of the first listed category supplies both the URL to fetch and the md5
        // that the downloaded bytes must hash to.
        final FilterItem item = list.get().get(0).getFilterList().get(0);
        final File dir = new File("target/http-family-test");
        final File file = new File(dir, "downloaded.wf");
        // Removes any file left by an earlier run, so the md5 check can only pass on bytes this
        // download wrote.
        file.delete();
        AbstractDownloadStatus status = new FileStatus(item.getUrl(), dir, file.getName());
        final AtomicReference<Boolean> succeededOnMain = new AtomicReference<>();
        SubscribedFilterLoader.downloadFile(app(), status, "test", 0, new Listener() {
            @Override
            public void onDownloadSucceeded(File done) {
                // Stores true only when the success callback runs on the main thread and reports
                // the same dir/name file that FileStatus describes.
                succeededOnMain.set(isMainThread() && file.equals(done));
            }
        });
        waitFor("the download", notNull(succeededOnMain));
        assertTrue(succeededOnMain.get());
        assertEquals(item.getMd5(), AppUtils.md5Hex(Files.readAllBytes(file.toPath())));
        assertEquals(AbstractDownloadStatus.FINISH, status.getDownLoadStatus());
        assertEquals(1f, status.getProgress(), 0f);
    }

    @Test
    public void badSignatureAndMissingFileReachOnError() throws Exception {
        // Parameters with a fixed ts and a fixed sign; the assertion below requires the server to
        // answer them with code 403 in the response body.
        RequestParams params = new RequestParams();
        params.put("appId", AppStrings.titleText);
        params.put("ts", "1700000000");
        params.put("sign", "0123456789abcdef0123456789abcdef");
        final AtomicReference<Integer> code = new AtomicReference<>();
        HttpClient.post("https://api.example/bg/getBg.php").tag("test").params(params)
                .execute(new NetBeanCallback<NetBean<Object>>() {
                    @Override
                    public void handleData(NetBean<Object> data) {
                        // Zero marks a wrongly accepted request, so that case fails on the 403
                        // assertion instead of timing out.
                        code.set(0);
                    }

                    @Override
                    public void onError(Response<NetBean<Object>> response) {
                        code.set(response.body.getCode());
                    }
                });
        waitFor("the refusal", notNull(code));
        assertEquals(403, (int) code.get());

        File dir = new File("target/http-family-test");
        // Points at a file path the server does not serve, so the download has to end in
        // onDownloadFailed.
        AbstractDownloadStatus status = new FileStatus(server.getBaseUrl() + "/files/filter/none.wf", dir, "missing.wf");
        final AtomicReference<Boolean> failed = new AtomicReference<>();
        SubscribedFilterLoader.downloadFile(app(), status, "test", 0, new Listener() {
            @Override
            public void onDownloadFailed() {
                failed.set(isMainThread());
            }
        });
        waitFor("the failed download", notNull(failed));
        assertTrue(failed.get());
        assertEquals(AbstractDownloadStatus.ERROR, status.getDownLoadStatus());
        // A failed download must leave no partial missing.wf behind.
        assertFalse(new File(dir, "missing.wf").exists());
    }

    /**
     * True when called on the thread that owns the main Looper.
     */
    private static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Wraps a reference as the condition waitFor polls; it turns true once a callback has stored
     * anything, including false or 0.
     */
    private static Callable<Boolean> notNull(final AtomicReference<?> value) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return value.get() != null;
            }
        };
    }

    /**
     * A download item whose file goes to dir/name.
     */
    private static final class FileStatus extends AbstractDownloadStatus {
        /**
         * getDownLoadPath returns url, getCacheSavePath returns dir and getFileName returns name
         * whatever type or from is passed; the tests read the finished file back from dir/name.
         */
        private final String url;
        private final File dir;
        private final String name;

        FileStatus(String url, File dir, String name) {
            this.url = url;
            this.dir = dir;
            this.name = name;
        }

        @Override
        public String getDownLoadPath(int type) {
            return url;
        }

        @Override
        public String getSavePath(int from) {
            return null;
        }

        @Override
        public String getCacheSavePath(Context context, int from) {
            return dir.getPath();
        }

        @Override
        public String getFileName(int from) {
            return name;
        }

        @Override
        public String getFileMd5(int from) {
            return null;
        }
    }

    /**
     * Empty onFileCached, onDownloadSucceeded and onDownloadFailed, so each test overrides only
     * the callback it waits for.
     */
    private abstract static class Listener implements DownloadListener {
        @Override
        public void onFileCached(File file) {
        }

        @Override
        public void onDownloadSucceeded(File file) {
        }

        @Override
        public void onDownloadFailed() {
        }
    }
}
