/*
 * A Fragment base class that takes its title, subtitle, analytics id and alignment flag from an
 * OCVArgs object stored under the "args" key of its argument Bundle. It derives a hex HMAC-SHA256
 * hash from the title and subtitle. Through setCoordinatorAct it joins a CoordinatorActivity as an
 * extra lifecycle delegate, and that call must come before onDestroy, which uses the activity. The
 * key, back, new-intent and permission hooks do nothing or return false, so subclasses can
 * override them.
 */
package com.norvario.core.base;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.core.util.StringUtil;
import com.norvario.core.models.PopupObject;
import com.norvario.core.transactions.ExtraLifecycleDelegate;
import com.norvario.core.utility.OCVArgs;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

@SuppressWarnings("unused")
public class BaseFragment extends Fragment implements ExtraLifecycleDelegate {

    public boolean					usesToolbar	= true;
    public CoordinatorActivity		mAct;
    public PopupObject				popup		= null;
    /**
     * Hex HMAC-SHA256 of the subheader keyed by the header, set by setHash; stays null if
     * setArguments only ever receives a null Bundle.
     */
    public String					hash;
    protected Map<String, Serializable>	arguments;
    protected View					view;
    protected int					layoutID	= -1;
    protected String				header		= "";
    protected String				subheader	= "";
    protected boolean				leftAlign	= true;
    protected String				analyticsId	= "";

    /**
     * With a null Bundle only the superclass stores it and no field changes. Missing title,
     * subtitle or analyticsID entries become empty strings before setHash runs. A Bundle without
     * an "args" entry still runs setHash on the default empty header and subheader.
     */
    @Override
    public void setArguments(final Bundle in) {
        super.setArguments(in);
        if (in != null) {
            final OCVArgs args = (OCVArgs) in.getSerializable("args");
            if (args != null) {
                arguments = args.getArguments();
                header = (String) arguments.get("title");
                subheader = (String) arguments.get("subtitle");
                analyticsId = (String) arguments.get("analyticsID");

                if (subheader == null) {
                    subheader = "";
                }
                if (analyticsId == null) {
                    analyticsId = "";
                }
                if (header == null) {
                    header = "";
                }
                setHash();
                // leftAlign takes the "center" entry as given and defaults to true when the entry
                // is absent; a non-Boolean value there throws ClassCastException.
                leftAlign = arguments.get("center") != null ? (Boolean) arguments.get("center") : true;
            }
            else {
                setHash();
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The header's bytes, in the platform default charset, form the MAC key and the subheader's
     * bytes are signed. The 32-byte result is hex-encoded into 64 lowercase characters. An empty
     * header falls back to the canonical class name and an empty subheader to the simple class
     * name, so untitled instances of one class share a hash. Any failure is rethrown unchecked.
     */
    public void setHash() {
        try {
            String title = header;
            String url = subheader;
            if (StringUtil.isNullOrEmpty(header)) {
                title = this.getClass().getCanonicalName();
            }
            if (StringUtil.isNullOrEmpty(url)) {
                url = this.getClass().getSimpleName();			// class name
            }
            final byte[] key = title.getBytes();
            final SecretKeySpec sk = new SecretKeySpec(key, "HmacSHA256");
            final Mac mac = Mac.getInstance(sk.getAlgorithm());
            mac.init(sk);
            final byte[] hmac = mac.doFinal(url.getBytes());
            final byte[] hexBytes = new Hex().encode(hmac);
            hash = new String(hexBytes, StandardCharsets.UTF_8);
        }
        catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onNewIntent(final Intent intent) {
    }

    public CoordinatorActivity getCoordinatorAct() {
        return mAct;
    }

    /**
     * Registers this fragment as an extra lifecycle delegate on the activity and logs a debug
     * warning whenever that registration call returns true.
     */
    public void setCoordinatorAct(final CoordinatorActivity act) {
        mAct = act;
        if (mAct.addExtraLifecycleDelegate(this)) {
            Log.d("OCV - Warning", "Extra Lifecycle Delegate already added!");
        }
    }

    /**
     * Builds a plain BaseFragment wired to act, with args wrapped under the "args" key that
     * setArguments reads back.
     */
    public static BaseFragment newInstance(final CoordinatorActivity act, final OCVArgs args) {
        final BaseFragment fragment = new BaseFragment();
        fragment.setCoordinatorAct(act);
        final Bundle arg = new Bundle();
        arg.putSerializable("args", args);
        fragment.setArguments(arg);
        return fragment;
    }

    public void onFragmentPopped() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mAct is null here unless setCoordinatorAct ran earlier, and this call then throws
        // NullPointerException.
        mAct.hideKeyboard();
    }

    /**
     * The cast to T is unchecked, so a mismatched type fails with ClassCastException where the
     * result is assigned; view must already be set.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(final int id) {
        return (T) view.findViewById(id);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onPermissions(final int requestCode, final String[] permissions, final int[] grantResults) {
    }
}
