// Stand-in for com.yanzhenjie:fragment 1.0.1 (served by no registry): only what album 2.0.2's picker calls.
// Keeps a stack of NoFragments in fragmentLayoutId(); the top one is shown, the others hidden.
package com.yanzhenjie.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class CompatActivity extends AppCompatActivity {
    private final List<NoFragment> stack = new ArrayList<>();

    protected abstract int fragmentLayoutId();

    public NoFragment fragment(Class<? extends NoFragment> clazz, Bundle args) {
        return (NoFragment) Fragment.instantiate(this, clazz.getName(), args);
    }

    public void startFragment(NoFragment fragment) {
        start(fragment, null, 0);
    }

    void start(NoFragment fragment, NoFragment from, int requestCode) {
        fragment.from = from;
        fragment.requestCode = requestCode;
        android.support.v4.app.FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        if (!stack.isEmpty()) t.hide(stack.get(stack.size() - 1));
        t.add(fragmentLayoutId(), fragment).commit();
        stack.add(fragment);
    }

    void finish(NoFragment fragment) {
        if (stack.size() < 2) {
            finish();
            return;
        }
        stack.remove(fragment);
        getSupportFragmentManager().beginTransaction().remove(fragment).show(stack.get(stack.size() - 1)).commit();
        if (fragment.from != null) fragment.from.onFragmentResult(fragment.requestCode, fragment.resultCode, fragment.result);
    }

    /** Closes the top fragment; false when only the first is left. */
    public boolean onBackStackFragment() {
        if (stack.size() < 2) return false;
        finish(stack.get(stack.size() - 1));
        return true;
    }
}
