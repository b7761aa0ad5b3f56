// Stand-in for the Tencent Cloud recording file recognition SDK's listener: one answer per request,
// on the main thread; status 2 with the text, status 3 with the exception.
package com.tencent.cloud.qcloudasrsdk.filerecognize;

public interface QCloudFileRecognizerListener {
    void recognizeResult(QCloudFileRecognizer recognizer, long requestId, String result, int status, Exception exception);
}
