// Stand-in for com.yanzhenjie:fragment 1.0.1 (served by no registry): only what album 2.0.2's picker calls.
// The fragment's own Toolbar holds its options menu; its navigation button acts as Back.
package com.yanzhenjie.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

public class NoFragment extends Fragment {
    NoFragment from;
    int requestCode;
    int resultCode = Activity.RESULT_CANCELED;
    Bundle result;
    private Toolbar toolbar;

    public NoFragment fragment(Class<? extends NoFragment> clazz, Bundle args) {
        return ((CompatActivity) getActivity()).fragment(clazz, args);
    }

    public void startFragmentForResult(NoFragment fragment, int requestCode) {
        ((CompatActivity) getActivity()).start(fragment, this, requestCode);
    }

    public void onFragmentResult(int requestCode, int resultCode, Bundle result) {
    }

    public void setResult(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResult(int resultCode, Bundle result) {
        this.resultCode = resultCode;
        this.result = result;
    }

    public void finish() {
        ((CompatActivity) getActivity()).finish(this);
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
        onCreateOptionsMenu(toolbar.getMenu(), getActivity().getMenuInflater());
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
    }

    public void setTitle(CharSequence title) {
        toolbar.setTitle(title);
    }

    public void displayHomeAsUpEnabled(Drawable icon) {
        toolbar.setNavigationIcon(icon);
    }

    public void displayHomeAsUpEnabled(int icon) {
        toolbar.setNavigationIcon(icon);
    }
}
