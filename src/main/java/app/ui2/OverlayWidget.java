/*
 * Floating speed-camera widget drawn over other apps through the WindowManager: it shows the
 * current speed limit and warning state, an announce countdown ring, vote buttons for reporting
 * whether a camera was seen, a report button and a quick menu. Callers update it through setPoiId,
 * setSpeedDisplay, setWarningLayout and setMaxSpeedAnnounce, each of which first passes
 * checkOverlayPermission. Dragging moves the window and keeps its position per orientation in
 * AppSettings.overlayPosition, written to preferences on release; a quick second tap opens the
 * cockpit. While visible it listens for power changes so the keep-screen-on flag follows the
 * charger.
 */
package app.ui2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLngBounds;
import com.here.android.mpa.common.MapEngine;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;
import de.calrenix.poibase.custom.RoundProgress;
import de.calrenix.poibase.gui.CockpitActivity;
import de.calrenix.poibase.gui.MapPoiController;
import de.calrenix.poibase.gui.POIbaseMainActivity;
import de.calrenix.poibase.gui.ReportActivity;
import de.calrenix.poibase.services.AppSettings;
import de.calrenix.poibase.services.NotificationBroadcaseReceiver;
import de.calrenix.poibase.services.PoiwarnerService;
import de.calrenix.poibase.settings.values.connectivity.OnlineOffline;

import app.routing.AppUtils;
import app.routing.ChoiceDialogBuilder;
import app.routing.ForegroundTracker;
import app.routing.NotificationHelper;
import app.routing.RouteManager;
import app.poi.data.OfflinePoiManager;
import androidx.core.app.NavUtils;
import androidx.core.app.NotificationCompat;
import prefs.PreferencesHelper;

import java.util.ArrayList;

public final class OverlayWidget extends LinearLayout implements View.OnTouchListener {
    /**
     * Integer.MIN_VALUE means no POI assigned yet, so the first setPoiId with any real id shows
     * the vote buttons.
     */
    public int poiId = Integer.MIN_VALUE;
    /**
     * The four drag limits are measured lazily in onTouch from the button positions, and measured
     * again while a limit still holds its starting value from here.
     */
    public int leftLimit = 0;
    public int rightLimit = Integer.MAX_VALUE;
    public int topLimit = 0;
    public int bottomLimit = Integer.MAX_VALUE;
    public boolean vertical = false;
    /**
     * Time of the previous touch release, compared in onTouch to detect a double tap within 300
     * ms.
     */
    public long lastTapTime = 0;

    /**
     * Registered in onVisibilityChanged while the widget is visible and unregistered when it is
     * hidden or detached; each power change with the charging-only setting on rebuilds the layout
     * params so FLAG_KEEP_SCREEN_ON follows whether the device is plugged in.
     */
    public final BroadcastReceiver powerReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.intent.action.ACTION_POWER_CONNECTED")) {
                if (AppSettings.screenOnOnlyWhenCharging.isFlagSet())
                    repositionWidget();
            } else if (action.equals("android.intent.action.ACTION_POWER_DISCONNECTED")) {
                if (AppSettings.screenOnOnlyWhenCharging.isFlagSet())
                    repositionWidgetDefault();
            }
        }
    };

    /**
     * Only a change of id shows the vote buttons again, so repeated updates for the same POI do
     * not bring back buttons the user already pressed.
     */
    public void setPoiId(int poiId) {
        if (poiId != this.poiId)
            setVoteButtonsVisible(true);
        this.poiId = poiId;
    }

    /**
     * Shows the idle layout with a grey background at the given alpha, which Color.argb takes in
     * the range 0 to 255, so a transparency value can be previewed.
     */
    public void setTestTransparency(int transparency) {
        if (!checkOverlayPermission())
            return;
        setWarningLayout(false);
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_nowarning);
        layout.setBackgroundColor(Color.argb(transparency, 136, 136, 136));
    }

    public OverlayWidget(PoibaseApp context, boolean vertical) {
        super(context);
        setupViews(context, vertical);
    }

    public OverlayWidget(Context context) {
        super(context);
        setupViews(context, AppSettings.overlayVertical.isFlagSet());
    }

    /**
     * Both constructors end here; the vertical flag picks the layout and is kept for the sizing in
     * setWarningLayout and the drag axis in onTouch. The window params start at the stored
     * position for the current rotation.
     */
    public void setupViews(Context context, boolean vertical) {
        this.vertical = vertical;

        checkOverlayPermission();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (vertical)
            inflater.inflate(R.layout.overlay_widget_vertical, this, true);
        else
            inflater.inflate(R.layout.overlay_widget, this, true);

        Point nextPos = AppSettings.overlayPosition.getForRotation(context);
        WindowManager.LayoutParams params = createLayoutParams(context, nextPos.x, nextPos.y);

        // Applies the idle layout and also sizes the widget frame from AppSettings.overlaySize.
        this.setWarningLayout(false);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(params);

        this.setOnTouchListener(this);


        // Both layouts must contain the vote and plus buttons, since in this method only the close
        // button and the kmh text are null-checked.
        Button button = (Button) findViewById(R.id.close_widget);
        if (button != null)
            button.setOnClickListener(new QuickMenuButtonListener(this, context));

        Button vote_cancel = (Button) findViewById(R.id.vote_cancel);
        // The report runs on its own thread to keep it off the UI thread. poiId is read at the
        // tap, so a later setPoiId does not change which id is reported.
        vote_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                setVoteButtonsVisible(false);
                final int votedId = poiId;
                new Thread() {
                    public void run() {
                        PoibaseApp.getInstance().settings.reportSpeedCamNotSeen(votedId);
                    }
                }.start();
            }
        });

        // Same pattern as the cancel vote, but reporting the camera as seen.
        Button vote_btn = (Button) findViewById(R.id.vote_btn);
        vote_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                setVoteButtonsVisible(false);
                final int votedId = poiId;
                new Thread() {
                    public void run() {
                        PoibaseApp.getInstance().settings.reportSpeedCamSeen(votedId, true);
                    }
                }.start();
            }
        });

        Button btn_plus = (Button) findViewById(R.id.plus_btn);
        btn_plus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Location location = PoiwarnerService.lastLocation;
                LatLngBounds bounds = PoiwarnerService.defaultBounds;
                // When the report screen is launched, the background service is stopped through
                // toggleService.
                if (ReportActivity.launchWithLocation(PoibaseApp.getInstance(), location, true))
                    toggleService(OverlayWidget.this);
            }
        });

        TextView txt_kmh = (TextView) findViewById(R.id.kmh);
        // Sets the unit label from the miles setting, matching the conversion done in
        // setSpeedDisplay.
        if (txt_kmh != null)
            if (AppSettings.useMiles.isFlagSet())
                txt_kmh.setText(R.string.str_mph);
            else
                txt_kmh.setText(R.string.str_kmh);
    }

    /**
     * Always stops the background service; when autostartMode is 1 it first broadcasts the on/off
     * action with SET_ON_OFF 0 to NotificationBroadcaseReceiver. The view only supplies the
     * context for that broadcast.
     */
    public static void toggleService(OverlayWidget view) {
        if (AppSettings.autostartMode == 1) {
            Intent switchServiceIntent = new Intent(PoibaseApp.getInstance().getApplicationContext(), NotificationBroadcaseReceiver.class);
            switchServiceIntent.putExtra("SET_ON_OFF", 0);
            switchServiceIntent.setAction("POIbaseAgent_onoff");
            view.getContext().sendBroadcast(switchServiceIntent);
        }
        PoibaseApp.getInstance().stopBackgroundService();
    }

    /**
     * INVISIBLE rather than GONE keeps the space of the buttons, so hiding them does not shift the
     * rest of the layout.
     */
    public void setVoteButtonsVisible(boolean waitingVote) {
        if (!checkOverlayPermission())
            return;
        Button vote_cancel = (Button) findViewById(R.id.vote_cancel);
        Button vote_btn = (Button) findViewById(R.id.vote_btn);

        if (waitingVote) {
            vote_cancel.setVisibility(View.VISIBLE);
            vote_btn.setVisibility(View.VISIBLE);
        } else {
            vote_cancel.setVisibility(View.INVISIBLE);
            vote_btn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Swaps between the warning and idle layouts, giving the shown one the configured
     * transparency, then sizes the frame relative to the shorter screen side.
     */
    public void setWarningLayout(boolean warning) {
        if (!checkOverlayPermission())
            return;
        LinearLayout layoutNoWarning = (LinearLayout) findViewById(R.id.layout_nowarning);
        LinearLayout layoutWarning = (LinearLayout) findViewById(R.id.layout_warning);
        if (warning) {
            layoutNoWarning.setVisibility(View.GONE);
            layoutWarning.setBackgroundColor(Color.argb(AppSettings.overlayTransparency, 136, 136, 136));
            layoutWarning.setVisibility(View.VISIBLE);
        } else {
            layoutNoWarning.setBackgroundColor(Color.argb(AppSettings.overlayTransparency, 136, 136, 136));
            layoutNoWarning.setVisibility(View.VISIBLE);
            layoutWarning.setVisibility(View.GONE);
        }

        WindowManager wm = (WindowManager) PoibaseApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Using the shorter side keeps the widget the same size in portrait and landscape.
        int sizepx = size.x;
        if (size.y < sizepx)
            sizepx = size.y;

        FrameLayout overlaywidget = (FrameLayout) findViewById(R.id.overlaywidget);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) overlaywidget.getLayoutParams();
        if (this.vertical) {
            // overlaySize is a percentage of the shorter side and the other side is that length
            // divided by 2.1: on a 1080 by 1920 screen with overlaySize 30 the long side is 324 px
            // and the short side round(154.29) = 154 px. Vertical layouts make the height the long
            // side.
            int expected_width = (int) Math.round((AppSettings.overlaySize / 100.0 * sizepx));
            // Only a changed size triggers new layout params and a relayout.
            if (layoutParams.height != expected_width) {
                layoutParams.height = expected_width;
                layoutParams.width = (int) Math.round((expected_width / 2.1));
                overlaywidget.setLayoutParams(layoutParams);
                overlaywidget.requestLayout();
                this.requestLayout();
            }
        } else {
            int expected_width = (int) Math.round((AppSettings.overlaySize / 100.0 * sizepx));
            if (layoutParams.width != expected_width) {
                layoutParams.width = expected_width;
                layoutParams.height = (int) Math.round((expected_width / 2.1));
                overlaywidget.setLayoutParams(layoutParams);
                overlaywidget.requestLayout();
                this.requestLayout();
            }
        }
    }

    /**
     * speed_kmh is given in km/h. With showConfirmButtons false the call only clears a visible
     * limit back to the plain tacho image; if the limit text is already hidden it does nothing.
     */
    public void setSpeedDisplay(int speed_kmh, boolean showConfirmButtons, boolean warning) {
        TextView txtView_MaxSpeed = (TextView) findViewById(R.id.maxspeed_kmh);

        if (!checkOverlayPermission())
            return;
        if (txtView_MaxSpeed == null)
            return;

        ImageView imgView_SpeedTacho = (ImageView) findViewById(R.id.image_speedtacho);
        ImageView imgView_SpeedTacho_Warning = (ImageView) findViewById(R.id.image_speedtacho_warning);

        if (showConfirmButtons == false && txtView_MaxSpeed.getVisibility() == View.VISIBLE) {
            txtView_MaxSpeed.setVisibility(View.GONE);
            imgView_SpeedTacho_Warning.setVisibility(View.GONE);
            imgView_SpeedTacho.setVisibility(View.VISIBLE);
            return;
        }

        if (showConfirmButtons) {
            // Rounds to the nearest 10: if kmToMiles(100) gives about 62.1, this yields
            // round(6.21) * 10 = 60.
            if (AppSettings.useMiles.isFlagSet()) {
                //convert to mph
                speed_kmh = (int) (Math.round(AppUtils.kmToMiles(speed_kmh) / 10.0) * 10L);
            }
            txtView_MaxSpeed.setText(Integer.toString(speed_kmh));
            // Three-digit values are narrowed to 90 percent width to fit the dial.
            if (speed_kmh > 99)
                txtView_MaxSpeed.setTextScaleX((float) 0.9);
            else
                txtView_MaxSpeed.setTextScaleX((float) 1.0);

            if (warning) {
                imgView_SpeedTacho.setVisibility(View.GONE);
                imgView_SpeedTacho_Warning.setVisibility(View.VISIBLE);
                // overlayShow 2 makes the whole widget visible only while a warning is shown.
                if (AppSettings.overlayShow == 2)
                    setVisibility(View.VISIBLE);
            } else {
                imgView_SpeedTacho_Warning.setVisibility(View.GONE);
                imgView_SpeedTacho.setVisibility(View.VISIBLE);
                if (AppSettings.overlayShow == 2)
                    setVisibility(View.INVISIBLE);
            }

            txtView_MaxSpeed.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the announced limit with a ring that empties as acoustic warnings pass; a count of
     * zero or less hides both and returns before the count is used as a divisor.
     */
    public void setMaxSpeedAnnounce(int speed_kmh, int acoustic_warning_count, int acoustic_warning_since) {
        if (!checkOverlayPermission())
            return;
        TextView txtView_maxspeed_kmh_announce = (TextView) findViewById(R.id.maxspeed_kmh_announce);
        RoundProgress roundProgress = (RoundProgress) findViewById(R.id.maxspeed_announce_progress);
        if (acoustic_warning_count <= 0) {
            roundProgress.setVisibility(View.INVISIBLE);
            txtView_maxspeed_kmh_announce.setVisibility(View.GONE);
            return;
        }

        // The text and its scale are rewritten only when the number changes.
        if (txtView_maxspeed_kmh_announce.getText().toString().compareTo(Integer.toString(speed_kmh)) != 0) {
            txtView_maxspeed_kmh_announce.setText(Integer.toString(speed_kmh));
            if (speed_kmh > 99) {
                txtView_maxspeed_kmh_announce.setTextScaleX((float) 0.9);
            } else {
                txtView_maxspeed_kmh_announce.setTextScaleX((float) 1.0);
            }
        }
        // update ProgressIndicator
        float newProgress = (float) (acoustic_warning_count - acoustic_warning_since) / (float) acoustic_warning_count;
        // Progress is the remaining share truncated to two decimals: count 3 and since 1 give 2/3
        // = 0.666, then 66 / 100 = 0.66. postInvalidate lets the ring redraw even when called off
        // the UI thread.
        roundProgress.progress = ((int) (newProgress * 100.0f)) / 100.0f;
        roundProgress.postInvalidate();
        txtView_maxspeed_kmh_announce.setVisibility(View.VISIBLE);
        roundProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Builds window params that place the widget's top-left corner at left, top in screen pixels,
     * which matches the raw coordinates computed in onTouch.
     */
    public static WindowManager.LayoutParams createLayoutParams(Context context, int left, int top) {
        int touch_opt = 0;
        // The screen is kept on unless the charging-only setting is on and the device is
        // unplugged.
        if (!AppSettings.screenOnOnlyWhenCharging.isFlagSet() || AppUtils.isPlugged(context))
            touch_opt |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

        int alertparam = WindowManager.LayoutParams.TYPE_PHONE;
        // From API 26 windows drawn over other apps must use TYPE_APPLICATION_OVERLAY; TYPE_PHONE
        // is used only below that.
        if (Build.VERSION.SDK_INT >= 26)
            alertparam = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        // Not focusable and not touch modal let keys and touches outside the widget reach the app
        // underneath; the window itself is sized by its content.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                left,
                top,
                alertparam,
                touch_opt
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSPARENT);

        params.gravity = Gravity.TOP | Gravity.LEFT;
        return params;
    }

    /**
     * Re-reads the stored position for the current rotation and rebuilds the params, which also
     * refreshes the keep-screen-on flag.
     */
    public void repositionWidget() {
        Point nextPos = AppSettings.overlayPosition.getForRotation(getContext());
        WindowManager.LayoutParams params = createLayoutParams(getContext(), nextPos.x, nextPos.y);
        WindowManager wm = (WindowManager) PoibaseApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
        try {
            wm.updateViewLayout(this, params);
        } catch (Exception e) {
            //view not attached exception
        }
    }

    /**
     * Rebuilds the params the same way as repositionWidget; the power receiver calls it on
     * disconnect and onVisibilityChanged calls it when the charging-only setting is off.
     */
    public void repositionWidgetDefault() {
        Point nextPos = AppSettings.overlayPosition.getForRotation(getContext());
        WindowManager.LayoutParams params = createLayoutParams(getContext(), nextPos.x, nextPos.y);
        WindowManager wm = (WindowManager) PoibaseApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
        try {
            wm.updateViewLayout(this, params);
        } catch (Exception e) {
            //view not attached exception
        }
    }

    /**
     * Static, so the background notification is shared by all widgets; while true, later failed
     * checks return false without notifying.
     */
    public static boolean warningShown = false;

    /**
     * Returns true when overlays are allowed. Otherwise it returns false, and on the first such
     * call made in the background it first posts a notification that leads back to the main
     * activity. The fixed id makes repeated calls replace that
     * notification rather than stack it. It is called on every touch and layout update.
     */
    public static boolean checkOverlayPermission() {
        if (!canDrawOverlays()) {
            // A call made while the app is in the foreground, or any call after the first warning,
            // returns false here without a notification.
            if (!warningShown && !ForegroundTracker.getInstance().foreground) {
                // only on first failed overlay + background call
                warningShown = true;
            } else {
                return false;
            }
            Intent intent = new Intent(PoibaseApp.getInstance(), POIbaseMainActivity.class);
            intent.putExtra("showApp", true);

            // build the intent together with the parent activities of the main activity
            PoibaseApp app = PoibaseApp.getInstance();
            ArrayList<Intent> intents = new ArrayList<>();
            ComponentName target = new ComponentName(app, POIbaseMainActivity.class);
            // insertIndex stays 0, so each parent found further up is put in front: the array ends
            // up root first, then nearer parents, then the main activity intent last.
            int insertIndex = intents.size();
            try {
                for (Intent parent = NavUtils.getParentActivityIntent(app, target); parent != null;
                        parent = NavUtils.getParentActivityIntent(app, parent.getComponent()))
                    intents.add(insertIndex, parent);
            } catch (PackageManager.NameNotFoundException e) {
                // NameNotFoundException from NavUtils is rethrown unchecked.
                throw new IllegalArgumentException(e);
            }
            intents.add(intent);
            if (intents.isEmpty())
                throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
            Intent[] intentArray = intents.toArray(new Intent[0]);
            // Only the first intent starts a fresh task, cleared and placed above home, so the
            // back stack is rebuilt from the parents.
            intentArray[0] = new Intent(intentArray[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            // FLAG_UPDATE_CURRENT replaces the extras of an earlier pending intent with request
            // code 0; FLAG_IMMUTABLE keeps the sender from changing it.
            PendingIntent pendingIntent = PendingIntent.getActivities(app, 0, intentArray,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, null);

            // API 26 and later build the notification through NotificationHelper; older versions
            // build it directly on a fixed channel id, with a tap that opens the pending intent
            // and then cancels it.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationHelper helper = NotificationHelper.getInstance();
                Notification.Builder builder = helper.buildBackgroundNotification(
                        PoibaseApp.getInstance().getString(R.string.warning_action_needed),
                        PoibaseApp.getInstance().getString(R.string.right_for_systemalert_missing),
                        pendingIntent);
                builder.setAutoCancel(true);
                helper.getNotificationManager().notify(45345345, builder.build());
            } else {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(PoibaseApp.getInstance(),
                        "de.calrenix.poibase.InfoWarning");
                builder.setSmallIcon(R.drawable.ic_launcher);
                builder.setContentTitle(PoibaseApp.getInstance().getString(R.string.warning_action_needed));
                builder.setContentText(PoibaseApp.getInstance().getString(R.string.right_for_systemalert_missing));
                builder.setAutoCancel(true);
                builder.setContentIntent(pendingIntent);
                NotificationManager manager = (NotificationManager) PoibaseApp.getInstance()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                manager.notify(45345345, builder.build());
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Before API 23 the overlay right is granted at install, so it counts as present.
     */
    public static boolean canDrawOverlays() {
        if (Build.VERSION.SDK_INT < 23)
            return true;
        else
            return Settings.canDrawOverlays(PoibaseApp.getInstance());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example after the widget was already hidden; that case is ignored.
        try {
            if (getContext() != null)
                getContext().unregisterReceiver(powerReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!checkOverlayPermission())
            return false;

        // on touch down OR move...
        if (event.getAction() == MotionEvent.ACTION_DOWN
                | event.getAction() == MotionEvent.ACTION_MOVE) {
            // touch is the offset along the drag axis; the band up to the close or cancel button's
            // far edge plus 25 px, and the same width at the other end, does not drag. A close
            // button at x 0 with width 60 in a 400 px widget gives leftLimit 85 and rightLimit
            // 315, so a touch at 50 is consumed without moving.
            int touch = 0;
            if (vertical) {
                touch = (int) (event.getY() - v.getY());
                if (topLimit == 0 || bottomLimit == Integer.MAX_VALUE) {
                    Button button = (Button) findViewById(R.id.close_widget);
                    Button vote_cancel = (Button) findViewById(R.id.vote_cancel);
                    if (button.getVisibility() == VISIBLE) {
                        topLimit = (int) (button.getY() + button.getHeight()) + 25;
                    } else if (vote_cancel.getVisibility() == VISIBLE) {
                        topLimit = (int) (vote_cancel.getY() + vote_cancel.getHeight()) + 25;
                    }
                    // With neither button visible the start limit stays 0 and the end limit
                    // becomes the full size, so measuring repeats on the next touch.
                    bottomLimit = v.getHeight() - topLimit;
                }
                if (touch < topLimit || touch > bottomLimit) {
                    // ignore touches outside of useable area
                    return true;
                }
            } else {
                touch = (int) (event.getX() - v.getX());
                if (leftLimit == 0 || rightLimit == Integer.MAX_VALUE) {
                    Button button = (Button) findViewById(R.id.close_widget);
                    Button vote_cancel = (Button) findViewById(R.id.vote_cancel);
                    if (button.getVisibility() == VISIBLE) {
                        leftLimit = (int) (button.getX() + button.getWidth()) + 25;
                    } else if (vote_cancel.getVisibility() == VISIBLE) {
                        leftLimit = (int) (vote_cancel.getX() + vote_cancel.getWidth()) + 25;
                    }
                    rightLimit = v.getWidth() - leftLimit;
                }
                if (touch < leftLimit || touch > rightLimit) {
                    // ignore touches outside of useable area
                    return true;
                }
            }
            //center of the widget
            int centerX = v.getWidth() / 2, centerY = v.getHeight() / 2;

            //coordinates of the touchpoint
            int posX = (int) event.getRawX() - centerX, posY = (int) event.getRawY() - centerY;

            //corrected coordinates
            posY = posY - (int) Math.ceil(25.0f * PoibaseApp.getInstance().getResources().getDisplayMetrics().density);

            // remember the position for the current orientation
            AppSettings.OverlayPosition position = AppSettings.overlayPosition;
            // The raw touch point minus half the widget size centers the widget under the finger,
            // lifted 25 dp more: at density 2.0 that is ceil(50.0) = 50 px. Rotations 90 and 270
            // store the point as landscape, 0 and 180 as portrait.
            Point point = new Point(posX, posY);
            int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            if (rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_180)
                position.landscapePoint = point;
            else
                position.portraitPoint = point;
            WindowManager.LayoutParams params = createLayoutParams(getContext(), posX, posY);

            WindowManager wm = (WindowManager) PoibaseApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
            // Moves the window at once; the stored points are only written to preferences on
            // release.
            wm.updateViewLayout(this, params);
            return true;
        }
        // on touch up...
        if (event.getAction() == MotionEvent.ACTION_UP) {
            SharedPreferences preferences = PreferencesHelper.getPreferences(PoibaseApp.getInstance());
            AppSettings.OverlayPosition position = AppSettings.overlayPosition;
            // All four values are written on each release, so the orientation not in use keeps its
            // last point.
            preferences.edit().putInt("key_overlaywidget_x", position.portraitPoint.x).apply();
            preferences.edit().putInt("key_overlaywidget_y", position.portraitPoint.y).apply();
            preferences.edit().putInt("key_overlaywidget_x_land", position.landscapePoint.x).apply();
            preferences.edit().putInt("key_overlaywidget_y_land", position.landscapePoint.y).apply();

            long currTime = System.currentTimeMillis();
            // Two releases within 300 ms open the cockpit; lastTapTime is updated on every
            // release, so a third quick tap opens it again.
            if ((currTime - lastTapTime) < 300)
                openCockpit();

            lastTapTime = currTime;
            return true;
        }
        // Other actions, such as cancel, are not consumed.
        return false;
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (!checkOverlayPermission())
            return;

        // Both plug states call repositionWidget; either way the params are rebuilt so the
        // keep-screen-on flag fits the current power state.
        if (AppSettings.screenOnOnlyWhenCharging.isFlagSet()) {
            if (AppUtils.isPlugged(changedView.getContext()))
                repositionWidget();
            else
                repositionWidget();
        } else {
            repositionWidgetDefault();
        }

        // While visible the map engine is resumed and the power receiver registered; when hidden
        // the engine is paused only if it still holds resources, and the receiver is removed with
        // a not-registered error ignored.
        if (visibility == VISIBLE) {
            MapEngine.getInstance().onResume();
            MapEngine.getInstance().getResourceReferenceCount();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
            filter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
            getContext().registerReceiver(powerReceiver, filter);
        } else {
            if (MapEngine.getInstance().getResourceReferenceCount() > 0) {
                MapEngine.getInstance().onPause();
            }
            try {
                if (getContext() != null)
                    getContext().unregisterReceiver(powerReceiver);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context rather
     * than an activity.
     */
    public static void openCockpit() {
        Intent dialogIntent = new Intent(PoibaseApp.getInstance(), CockpitActivity.class);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialogIntent.putExtra("showApp", true);
        PoibaseApp.getInstance().startActivity(dialogIntent);
    }

    /**
     * Opens the quick menu dialog from the close button. Item order sets the indexes handled in
     * QuickMenuClickListener: 0 close and exit, 1 back to the app, 2 the online/offline switch,
     * present only when hasDownloadedData(9) holds.
     */
    private final class QuickMenuButtonListener implements View.OnClickListener {
        private final OverlayWidget widget;
        private final Context context;

        QuickMenuButtonListener(OverlayWidget widget, Context context) {
            this.widget = widget;
            this.context = context;
        }

        public void onClick(View view) {
            AlertDialog.Builder builder = new ChoiceDialogBuilder(new ContextThemeWrapper(view.getContext(), android.R.style.Theme_Holo_Light_Dialog));
            QuickMenuItems items = new QuickMenuItems();

            if (OfflinePoiManager.hasDownloadedData(9)) {
                if (OnlineOffline.getInstance().isOfflinePois())
                    items.add(PoibaseApp.getInstance().getString(R.string.to_online_mode));
                else
                    items.add(PoibaseApp.getInstance().getString(R.string.to_offline_mode));
            }

            builder.setTitle(R.string.quickmenu)
                    .setItems(items.toArray(new String[items.size()]), new QuickMenuClickListener(this));
            Dialog dialog = builder.create();

            // The dialog has no activity window under it, so its window type is raised to an
            // overlay type: TYPE_APPLICATION_OVERLAY from API 26 and TYPE_SYSTEM_ALERT below, from
            // API 23 on only when the overlay right is granted.
            if (Build.VERSION.SDK_INT >= 26) {
                if (Settings.canDrawOverlays(PoibaseApp.getInstance()))
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else if (Build.VERSION.SDK_INT >= 23) {
                if (Settings.canDrawOverlays(PoibaseApp.getInstance()))
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            } else
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
        }

        private final class QuickMenuItems extends ArrayList<String> {
            QuickMenuItems() {
                add(PoibaseApp.getInstance().getString(R.string.close_and_exit));
                add(PoibaseApp.getInstance().getString(R.string.back_to_poibase));
            }
        }

        private final class QuickMenuClickListener implements DialogInterface.OnClickListener {
            private final QuickMenuButtonListener buttonListener;

            QuickMenuClickListener(QuickMenuButtonListener buttonListener) {
                this.buttonListener = buttonListener;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Close and exit stops the service and resets the route session with the context
                // saved in the button listener.
                if (which == 0) {
                    OverlayWidget.toggleService(buttonListener.widget);
                    RouteManager.resetSession(buttonListener.context, false, false, false, null);
                } else if (which == 1) {
                    openCockpit();
                } else if (which == 2 && OfflinePoiManager.hasDownloadedData(9)) {
                    boolean newMode = !OnlineOffline.getInstance().isOfflinePois();
                    MapPoiController.applyOnlineState(PoibaseApp.getInstance().mapHolder.getCurrentPoi(), newMode, newMode, true);
                }
            }
        }
    }
}
