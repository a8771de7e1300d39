/*
 * Base activity that swaps fragments inside the container given by getContainerId(). showFragment
 * keeps one cached instance per tag: it detaches the one now shown, then attaches the requested
 * one, creating it on first use. replaceFragment instead swaps in a fragment it is given and
 * pushes the change onto the back stack. Both commit and then run pending transactions at once, so
 * the change is in place when the call returns.
 */
package com.zalnorio.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import java.util.HashMap;

public abstract class FragmentSwitchActivity extends AppCompatActivity implements FragmentNavigator {
    /**
     * Cache keyed by the tag passed to showFragment; each tag gets one instance, which is later
     * only detached and reattached.
     */
    private HashMap<String, Fragment> fragments = new HashMap<>();
    private String currentTag;

    public void showFragment(final String tag, boolean animate) {
        final FragmentManager fm = getFragmentManager();
        final FragmentTransaction transaction = fm.beginTransaction();
        // An empty tag, or the tag already on screen, returns before anything is committed.
        if (TextUtils.isEmpty(tag) || tag.equals(currentTag)) {
            return;
        }

        // detach old
        if (!TextUtils.isEmpty(currentTag)) {
            final Fragment old = fragments.get(currentTag);
            transaction.detach(old);
        }

        // attach new
        currentTag = tag;
        Fragment newFrag = fragments.get(tag);
        if (newFrag == null) {
            // The tag doubles as the fragment's class name for Fragment.instantiate, so it must
            // name a Fragment subclass.
            newFrag = Fragment.instantiate(this, tag);
            if (animate) {
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            }

            transaction.add(getContainerId(), newFrag, tag);
            fragments.put(tag, newFrag);
        }

        transaction.attach(newFrag);
        transaction.commit();

        getFragmentManager().executePendingTransactions();
    }

    @Override
    public void replaceFragment(Fragment frag, int transitionMode) {
        // The simple class name becomes the tag, and addToBackStack lets Back bring the previous
        // fragment back.
        final String tag = frag.getClass().getSimpleName();
        final FragmentManager fm = getFragmentManager();
        final FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.replace(getContainerId(), frag, tag);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        getFragmentManager().executePendingTransactions();
    }

    abstract public int getContainerId();
}
