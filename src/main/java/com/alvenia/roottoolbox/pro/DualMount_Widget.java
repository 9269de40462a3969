package com.alvenia.roottoolbox.pro;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;

/**
 * Provider that only wires the widget button to DualMount_Widget_Activity. It keeps no state
 * between updates.
 */
public class DualMount_Widget extends AppWidgetProvider {
     DateFormat timeFormat = new SimpleDateFormat("hh:mm:ss");

     
     
	@Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final int N = appWidgetIds.length;
 
        // Perform this loop procedure for each App Widget that belongs to this provider
        Log.i("ExampleWidget", "Updating widgets " + Arrays.toString(appWidgetIds));
        // Every id passed in gets the same layout and click intent, so an empty array updates
        // nothing.
        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];
 
            // Create an Intent to launch DualMount_Widget_Activity
            Intent intent = new Intent(context, DualMount_Widget_Activity.class);
            // Request code 0 with the same target intent means all widget instances share one
            // PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
 
             
            // Get the layout for the App Widget and attach an on-click listener
            // to the button
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.dualmount_widget_layout);
            views.setOnClickPendingIntent(R.id.Button_dual_mount, pendingIntent);
 
            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

}
