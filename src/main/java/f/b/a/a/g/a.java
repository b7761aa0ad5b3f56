package f.b.a.a.g;

import android.app.Application;

/**
 * Application base of the app (App extends it).
 */
public class a extends Application {
}
