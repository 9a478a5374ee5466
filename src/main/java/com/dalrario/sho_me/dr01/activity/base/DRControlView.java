/*
 * Builds the bottom bar of the two screens, with one equal-width button per ButtonTypes value, and
 * owns the camera session that the static sdk and property fields share. A screen calls setCurrent
 * to mark its own button and addStatusHandler to open a session when the network is up and to hear
 * when the link is lost. deleteStatusHandler and disconnect undo these. Pressing an unselected
 * button starts that button's screen.
 */
package com.dalrario.sho_me.dr01.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalrario.sho_me.dr01.R;
import com.dalrario.sho_me.dr01.activity.DRActivityInfoView;
import com.dalrario.sho_me.dr01.activity.DRActivitySettings;
import com.dalrario.sho_me.dr01.app_core.DrStatus;
import com.icatch.sbcapp.CameraSession;

/**
 * The bar at the bottom of both screens, and the link to the camera: sdk and property are the open
 * camera session, or null.
 */
public class DRControlView extends LinearLayout {
    public enum ButtonTypes { INFO, SETTINGS }

    public interface StateHandler {
        void onChange(boolean isConnected);
    }

    /**
     * sdk and property are always set and cleared together, so both name one session or both are
     * null. Being static, the session outlives any single view.
     */
    public static CameraSession sdk;
    public static CameraSession property;

    private StateHandler handler;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only loss is reported: a broadcast while the network is still up calls nothing, and
            // onChange(true) is never sent from here.
            if (handler != null && !DrStatus.isInternetConnected(context)) {
                handler.onChange(false);
            }
        }
    };

    public DRControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (final ButtonTypes type : ButtonTypes.values()) {
            Button button = new Button(context);
            button.setText(type.name());
            button.setTextColor(getResources().getColor(R.color.colorNormalText));
            button.setBackgroundColor(Color.DKGRAY);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The current screen's button is selected, so pressing it starts nothing.
                    if (!view.isSelected()) {
                        getContext().startActivity(new Intent(getContext(),
                                type == ButtonTypes.INFO ? DRActivityInfoView.class : DRActivitySettings.class));
                    }
                }
            });
            // Children are added in ordinal order and nothing else is added, which setCurrent
            // relies on when it finds a button by its ordinal.
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setCurrent(ButtonTypes type) {
        View button = getChildAt(type.ordinal());
        button.setSelected(true);
        button.setBackgroundColor(getResources().getColor(R.color.colorRed));
    }

    public void addStatusHandler(StateHandler handler) {
        this.handler = handler;
        getContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (sdk == null && DrStatus.isInternetConnected(getContext())) {
            sdk = property = new CameraSession();
        }
        // A session is opened only when none exists and the network is up. If either condition
        // fails, the handler hears false at once, so the screen can react before any broadcast
        // arrives.
        if (sdk == null) {
            handler.onChange(false);
        }
    }

    public void deleteStatusHandler() {
        // The handler guard means the receiver is unregistered only after addStatusHandler has
        // registered it.
        if (handler != null) {
            getContext().unregisterReceiver(receiver);
            handler = null;
        }
    }

    public void disconnect() {
        if (sdk != null) {
            sdk.close();
        }
        sdk = property = null;
    }
}
