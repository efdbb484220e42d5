/*
 * Keeps the given intro pages in order as a fixed-size list backed by the passed array.
 */
package com.norvario.core.dialog.intro;

import com.norvario.core.base.CoordinatorActivity;

import java.util.Arrays;
import java.util.List;

public class IntroDialog {
    final List<Intro> intros;

    public IntroDialog(CoordinatorActivity mAct, Intro... intros) {
        this.intros = Arrays.asList(intros);
    }
}
