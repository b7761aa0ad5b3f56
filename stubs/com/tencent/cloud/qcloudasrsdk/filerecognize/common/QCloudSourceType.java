// Stand-in for the Tencent Cloud recording file recognition SDK: where a request's audio comes
// from.
package com.tencent.cloud.qcloudasrsdk.filerecognize.common;

public enum QCloudSourceType {
    /** The audio is downloaded from the request's URL. */
    QCloudSourceTypeUrl,
    /** The audio is the request's bytes. */
    QCloudSourceTypeData
}
