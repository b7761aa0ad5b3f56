// Stand-in for the cloud speech recognition SDK's listener: one answer per request,
// on the main thread; status 2 with the text, status 3 with the exception.
package f.f.a.a.d;

public interface c {
    void g(b recognizer, long requestId, String result, int status, Exception exception);
}
