// Stand-in for the Tencent Cloud recording file recognition SDK's request: the audio (bytes or URL)
// and options.
package com.tencent.cloud.qcloudasrsdk.filerecognize.param;

import com.tencent.cloud.qcloudasrsdk.filerecognize.common.QCloudSourceType;

public class QCloudFileRecognitionParams {
    private QCloudSourceType sourceType;
    private String url;
    private byte[] data;
    // Engine options of the cloud service; the local recognizer keeps them but has no use for them.
    private int filterModal;
    private int filterPunc;
    private int convertNumMode;
    private String hotwordId;

    public static QCloudFileRecognitionParams defaultRequestParams() {
        return new QCloudFileRecognitionParams();
    }

    /** The audio's URL, for QCloudSourceTypeUrl. */
    public void setUrl(String url) {
        this.url = url;
    }

    public void setSourceType(QCloudSourceType sourceType) {
        this.sourceType = sourceType;
    }

    /** The audio file's bytes, for QCloudSourceTypeData. */
    public void setData(byte[] data) {
        this.data = data;
    }

    public void setFilterModal(int value) {
        this.filterModal = value;
    }

    public void setFilterPunc(int value) {
        this.filterPunc = value;
    }

    public void setConvertNumMode(int value) {
        this.convertNumMode = value;
    }

    public void setHotwordId(String value) {
        this.hotwordId = value;
    }

    public QCloudSourceType getSourceType() {
        return sourceType;
    }

    public String getUrl() {
        return url;
    }

    public byte[] getData() {
        return data;
    }
}
