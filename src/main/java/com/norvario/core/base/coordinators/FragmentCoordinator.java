package com.norvario.core.base.coordinators;

import android.app.Dialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.transactions.Delegate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * The activity's screen stack. Each fragment is shown in R.id.fragment_layout and recorded on the
 * fragment manager's back stack under its own name, so popping the coordinator's stack pops the
 * manager's in step; while the activity's state is saved, the manager's pop waits until the activity
 * resumes.
 */
public class FragmentCoordinator {

    /**
     * Opens a manifest feature; implemented by the manifest's action runner.
     */
    public interface ActionRunner {
        void runFeature(Serializable data, FeatureObject featureObject, Dialog currentDialog);
    }

    private static FragmentCoordinator instance;

    private final CoordinatorActivity mAct;
    private final Stack<Fragment> fragStack = new Stack<>();
    private final Map<Fragment, List<Delegate>> poppedListeners = new HashMap<>();
    private FragmentManager childFragmentManager;
    /**
     * Manager pops asked for while the activity's state was saved; they run when it resumes.
     */
    private final List<String> pendingPops = new ArrayList<>();

    /**
     * Runs once, on the next pop, and is then cleared.
     */
    public Delegate onFragmentPopped;
    public ActionRunner actionRunner;

    public FragmentCoordinator(CoordinatorActivity mAct) {
        this.mAct = mAct;
        instance = this;
    }

    public static FragmentCoordinator getInstance() {
        return instance;
    }

    public Stack<Fragment> getFragStack() {
        return fragStack;
    }

    public FragmentManager getManager() {
        return mAct.getSupportFragmentManager();
    }

    /**
     * Records the child fragment manager of the fragment whose view is being created.
     */
    public void setChildFragmentManager(FragmentManager childFragmentManager) {
        this.childFragmentManager = childFragmentManager;
    }

    public FragmentManager getChildFragmentManager() {
        return childFragmentManager;
    }

    /**
     * Pushes the fragment and shows it in place of the current one. A null fragment is ignored.
     */
    public void newFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        // The replace below shows this fragment, so pops still waiting for the resume are dropped.
        pendingPops.clear();
        fragStack.push(fragment);
        String name = nameOf(fragment);
        getManager().beginTransaction()
                .replace(R.id.fragment_layout, fragment, name)
                .addToBackStack(name)
                .commitAllowingStateLoss();
    }

    /**
     * Back navigation: the top fragment is popped, and on the last fragment the activity finishes.
     * Fragments are not asked here: a fragment that handles back itself sets
     * ManifestActivity.silenceBack, and its confirmation then pops it through this method.
     */
    public void popBackStack() {
        if (fragStack.isEmpty()) {
            mAct.finish();
            return;
        }
        Fragment top = fragStack.peek();
        if (fragStack.size() == 1) {
            mAct.finish();
            return;
        }
        pop(top);
    }

    /**
     * Pops the given fragment, with any fragment above it. The bottom fragment stays, and a
     * fragment that is not on the stack is ignored.
     */
    public void popBackStack(Fragment fragment) {
        if (fragStack.indexOf(fragment) > 0) {
            pop(fragment);
        }
    }

    /**
     * Pops the top fragment, even the last one, without asking it and without finishing.
     */
    public void popBackStackNoClose() {
        if (!fragStack.isEmpty()) {
            pop(fragStack.peek());
        }
    }

    /**
     * Runs onPopped after the given fragment has been popped.
     */
    public void addOnFragmentPoppedListener(Delegate onPopped, Fragment fragment) {
        if (onPopped == null || fragment == null) {
            return;
        }
        List<Delegate> listeners = poppedListeners.get(fragment);
        if (listeners == null) {
            listeners = new ArrayList<>();
            poppedListeners.put(fragment, listeners);
        }
        listeners.add(onPopped);
    }

    private void pop(Fragment fragment) {
        int index = fragStack.indexOf(fragment);
        if (index < 0) {
            return;
        }
        List<Fragment> removed = new ArrayList<>();
        while (fragStack.size() > index) {
            removed.add(fragStack.pop());
        }
        FragmentManager manager = getManager();
        if (manager.isStateSaved()) {
            deferPop(nameOf(fragment));
        } else {
            manager.popBackStack(nameOf(fragment), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        for (Fragment popped : removed) {
            if (popped instanceof BaseFragment) {
                ((BaseFragment) popped).onFragmentPopped();
            }
            List<Delegate> listeners = poppedListeners.remove(popped);
            if (listeners != null) {
                for (Delegate listener : listeners) {
                    listener.execute();
                }
            }
        }
        Delegate once = onFragmentPopped;
        onFragmentPopped = null;
        if (once != null) {
            once.execute();
        }
    }

    /**
     * The manager cannot pop once the activity's state is saved, so the pop waits until the
     * activity resumes.
     */
    private void deferPop(String name) {
        if (pendingPops.isEmpty()) {
            mAct.getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event != Lifecycle.Event.ON_RESUME) {
                        return;
                    }
                    source.getLifecycle().removeObserver(this);
                    for (String pending : pendingPops) {
                        getManager().popBackStack(pending, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    pendingPops.clear();
                }
            });
        }
        pendingPops.add(name);
    }

    private static String nameOf(Fragment fragment) {
        return fragment.getClass().getName() + "@" + System.identityHashCode(fragment);
    }
}
