/*
 * Base for screens: onCreate runs a fixed setup and then calls the subclass hooks, and onDestroy
 * undoes that setup. A screen that needs the network also gets a connectivity receiver, which
 * reports each change through onNetTypeChanged and lives from onCreate to onDestroy.
 */
package com.elviza.oupeng.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.online.library.net.NetUtil;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * Builds a screen in a fixed order: status bar, layout, view binding, event registration, then
 * initExtra, initData, initView, initListener and initOther.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
    protected Context context;
    private Unbinder unbinder;
    private BroadcastReceiver netReceiver;

    protected abstract int getLayoutId();

    protected abstract boolean setupStatusBar();

    protected abstract void initExtra();

    protected abstract void initData(Parcelable savedInstanceState);

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initOther();

    protected abstract boolean isNeedNetwork();

    protected abstract void onNetTypeChanged(NetUtil.NetType curType);

    protected abstract View getLoadingView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so every hook below can use context.
        context = this;
        setupStatusBar();
        setContentView(getLayoutId());
        // Binding needs the views, so it must come after setContentView.
        unbinder = ButterKnife.bind(this);
        try {
            EventBus.getDefault().register(this);
        } catch (EventBusException e) {
            // A screen without @Subscribe methods takes no events.
        }
        // The connectivity broadcast is sticky, so onNetTypeChanged also runs soon after
        // registration, with the current type.
        if (isNeedNetwork()) {
            netReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onNetTypeChanged(NetUtil.getNetType(context));
                }
            };
            registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        initExtra();
        // A Bundle is a Parcelable; it is null on a first start and holds the saved state after a
        // re-creation.
        initData(savedInstanceState);
        initView();
        initListener();
        initOther();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when isNeedNetwork returned false, so there is nothing to unregister.
        if (netReceiver != null) {
            unregisterReceiver(netReceiver);
        }
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }
}
