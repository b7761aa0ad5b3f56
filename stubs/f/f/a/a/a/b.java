// Stand-in for the cloud speech recognition SDK: where a request's audio comes from.
package f.f.a.a.a;

public enum b {
    /** The audio is downloaded from the request's URL. */
    QCloudSourceTypeUrl,
    /** The audio is the request's bytes. */
    QCloudSourceTypeData
}
