package com.torvotec.voice.helper.util.oss;

import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.torvotec.voice.helper.App;
import com.torvotec.voice.helper.R;
import com.torvotec.voice.helper.auth.UserSession;
import com.torvotec.voice.helper.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rxhttp.wrapper.param.RxHttp;

/**
 * A single instance with two OSS clients. ossShanghai handles single uploads to
 * "example-bucket-one" and signed URLs. ossHangzhou handles batch uploads to "example-bucket-two".
 */
public class OssUploader {

    private static final String TAG = "c";


    //aliyun oss shanghai
    private final OSS ossShanghai;
    private final OSS ossHangzhou;

    /**
     * Holder idiom: the instance and both clients are created on the first getInstance() call.
     * Class initialisation makes that creation happen once.
     */
    private static class InstanceHolder {
        private final static OssUploader INSTANCE = new OssUploader();
    }

    public static OssUploader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * These are filled by the constructor, so their values hold only after the first
     * getInstance().
     */
    public static String accessKeyId = "";

    public static String accessKeySecret = "";

    private OssUploader() {
        // Keys must be loaded before the provider is built, because the provider takes the values
        // at construction.
        loadKeys();
        OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret);
        ClientConfiguration conf = new ClientConfiguration();
        // Each failed request is retried up to 3 times.
        conf.setMaxErrorRetry(3);
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setHttpDnsEnable(false);
        // Checks the CRC64 of uploaded data against the value the server reports.
        conf.setCheckCRC64(true);
        // Both stores are reached at the app's server address (a setting pointing at this machine).
        ossShanghai = new OSSClient(App.getContext(), RxHttp.serverUrl(), credentialProvider, conf);
        ossHangzhou = new OSSClient(App.getContext(), RxHttp.serverUrl(), credentialProvider, conf);
    }

    private void loadKeys() {
        accessKeyId = App.getContext().getString(R.string.oss_key1);
        accessKeySecret = App.getContext().getString(R.string.oss_key2);
        // replace removes every occurrence, not just the first, so the stored resource strings
        // must keep this exact form.
        accessKeyId = accessKeyId.replace("29f", "");
        accessKeyId = accessKeyId.replace("uy7", "");
        accessKeySecret = accessKeySecret.replace("iu9", "");
        accessKeySecret = accessKeySecret.replace("Xds", "");
    }

    public String buildObjectKey() {
        // The key is the current time in milliseconds followed by the username with no separator.
        // There is no username when logged out.
        return System.currentTimeMillis() + ((UserSession.getInstance().isLoggedIn()) ? UserSession.getInstance().getUser().getUsername() : "");
    }

    public String getSignedUrl(String objectKey) {
        String testUrl = null;
        try {
            // The URL stays valid for 86400 s (24 h). Returns null on ClientException.
            testUrl = ossShanghai.presignConstrainedObjectURL("example-bucket-one", objectKey, 86400L);
        } catch (ClientException e) {
            e.printStackTrace();
            return null;
        }
        return testUrl;
    }

    public void uploadFile(String filePath, UploadCallback callback) {
        // The generated name becomes the object key and is reused for the signed URL.
        String fileName = FileUtils.generateFileName();
        PutObjectRequest putObjectRequest = new PutObjectRequest("example-bucket-one", fileName, filePath);
        ossShanghai.asyncPutObject(putObjectRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d(TAG, "onSuccess: UploadSuccess");
                String serverCallbackReturnBody = result.getServerCallbackReturnBody();
                Log.d(TAG, "onSuccess: " + serverCallbackReturnBody);
                if (callback != null) {
                    // getSignedUrl may return null, so onSuccess can receive null.
                    callback.onSuccess(getSignedUrl(fileName));
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                Log.d(TAG, "onFailure: UploadFailure");
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * The listener runs on the main thread with the object keys in input order. It gets null if
     * any file is missing or any upload fails.
     */
    public void uploadFiles(List<String> filePaths, ResultCallback<List<String>> listener) {
        new UploadImagesTask(listener).execute(filePaths);
    }

    private class UploadImagesTask extends AsyncTask<List<String>, Integer, List<String>> {

        private final ResultCallback<List<String>> listener;

        public UploadImagesTask(ResultCallback<List<String>> listener) {
            this.listener = listener;
        }

        @Override
        protected List<String> doInBackground(List<String>... lists) {
            // Only the first list is used, and it must not be null.
            List<String> filePaths = lists[0];
            List<String> objectKeys = new ArrayList<>();
            // Uploads run one at a time. An early return leaves objects already uploaded in the
            // bucket.
            for (String filePath : filePaths) {
                    if (new File(filePath).exists()) {
                        String objectKey = buildObjectKey();
                        objectKeys.add(objectKey);
                        PutObjectRequest uploadRequest = new PutObjectRequest("example-bucket-two", objectKey, filePath);
                        // Turns on the CRC64 check for this request.
                        uploadRequest.setCRC64(OSSRequest.CRC64Config.YES);
                        try {
                            ossHangzhou.putObject(uploadRequest);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    } else return null;
            }
            return objectKeys;
        }

        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onResult(result);
            }
        }
    }

}
