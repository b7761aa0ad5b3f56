// Stand-in for the cloud speech recognition SDK's request: the audio (bytes or URL) and options.
package f.f.a.a.b;

import f.f.a.a.a.b;

public class c {
    private b sourceType;
    private String url;
    private byte[] data;
    // Engine options of the cloud service; the local recognizer keeps them but has no use for them.
    private int optionQ;
    private int optionR;
    private int optionN;
    private String optionS;

    public static c x() {
        return new c();
    }

    /** The audio's URL, for QCloudSourceTypeUrl. */
    public void V(String url) {
        this.url = url;
    }

    public void U(b sourceType) {
        this.sourceType = sourceType;
    }

    /** The audio file's bytes, for QCloudSourceTypeData. */
    public void O(byte[] data) {
        this.data = data;
    }

    public void Q(int value) {
        this.optionQ = value;
    }

    public void R(int value) {
        this.optionR = value;
    }

    public void N(int value) {
        this.optionN = value;
    }

    public void S(String value) {
        this.optionS = value;
    }

    public b getSourceType() {
        return sourceType;
    }

    public String getUrl() {
        return url;
    }

    public byte[] getData() {
        return data;
    }
}
