// Stand-in for QMUI arch's fragment base (called as com.qmuiteam.qmui.arch.c): N() builds the
// view, Y(view) runs once it has been created.
package com.qmuiteam.qmui.arch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class c extends Fragment {

    /** Builds this fragment's view. */
    protected abstract View N();

    /** Runs after the view from N() is created; does nothing here. */
    protected void Y(View view) {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return N();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Y(view);
    }
}
