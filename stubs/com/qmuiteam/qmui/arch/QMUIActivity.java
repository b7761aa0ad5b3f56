// Stand-in for QMUI arch's activity base: the back key goes through doOnBackPressed(), which
// subclasses may override.
package com.qmuiteam.qmui.arch;

import androidx.appcompat.app.AppCompatActivity;

public class QMUIActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        doOnBackPressed();
    }

    /** What the back key does; by default the usual back handling (finish). */
    protected void doOnBackPressed() {
        super.onBackPressed();
    }
}
