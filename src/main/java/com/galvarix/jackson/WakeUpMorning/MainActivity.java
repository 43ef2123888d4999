/*
 * Shows the stored alarms in a list and lets the user open, toggle, swipe-delete or add them, plus
 * a quick-timer dialog that schedules an alarm a chosen number of minutes from now. onCreate
 * starts the ad view, builds a custom action bar, then binds a cursor from Alarms.getAlarmsCursor
 * to the list through AlarmTimeAdapter, which inflates rows with the shared mFactory inflater. Row
 * taps and the add button both open SetAlarmActivity, and only row taps pass an "alarm_id" extra.
 * Swipe dismissals delete alarms by their first cursor column and then swap in a new cursor. The
 * timer dialog keeps its running minute total in the time view's tag.
 */
package com.galvarix.jackson.WakeUpMorning;

import lorrinor.ad.sdk.Lorrinor;
import lorrinor.ad.sdk.LorrinorAdView;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

public class MainActivity extends Activity {
	private ListView mAlarmsList;
    private AlarmTimeAdapter mAlarmTimeAdapter;
    private LayoutInflater mFactory;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		Lorrinor.start(this);
		final LorrinorAdView lorrinorAdView = (LorrinorAdView) this.findViewById(R.id.acrossAdView);
		lorrinorAdView.setOnAcrossAdViewLoadErrorListener(new LorrinorAdView.OnAcrossAdViewLoadErrorListener() {
			public void OnLoadError() {
			}
		});
		lorrinorAdView.setOnAcrossAdViewListener(new LorrinorAdView.OnAcrossAdViewListener() {
			public void onStarted() {
			}

			public void onFinished() {
			}

			public void onReceivedError(int result, String message) {
			}
		});
		lorrinorAdView.start();
		
		ActionBar ab = getActionBar();
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayShowCustomEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setCustomView(R.layout.actionbar);
		// The title and settings views live inside the custom view, so setCustomView must run
		// before these lookups.
		TextView title = (TextView) ab.getCustomView().findViewById(R.id.title);
		title.setText(R.string.app_name);
		ImageButton settings = (ImageButton) ab.getCustomView().findViewById(R.id.settings);
		settings.setVisibility(View.VISIBLE);
		settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, SettingsActivity.class));
			}
		});
		
		// Assigned before the adapter is created because newView inflates every row through
		// mFactory.
		mFactory = LayoutInflater.from(this);
		
		Cursor cursor = Alarms.getAlarmsCursor(getContentResolver());
		mAlarmTimeAdapter = new AlarmTimeAdapter(this, cursor, true);
		
		mAlarmsList = (ListView)findViewById(R.id.alarms_list);
		mAlarmsList.setAdapter(mAlarmTimeAdapter);
		mAlarmsList.setVerticalScrollBarEnabled(true);
		
		mAlarmsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                Intent intent = new Intent(MainActivity.this, SetAlarmActivity.class);
                // The id is the adapter's row id, which CursorAdapter reads from the cursor's
                // "_id" column; it is narrowed to int for the extra.
                intent.putExtra("alarm_id", (int) id);
                startActivity(intent);
            }
        });
		
		SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(mAlarmsList, new SwipeDismissListViewTouchListener.DismissCallbacks() {
            @Override
            public boolean canDismiss(int position) {
                // Every row may be swiped away; there is no per-position exception.
                return true;
            }

            @Override
            public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                for (int position : reverseSortedPositions) {
                    // CursorAdapter.getItem moves the adapter's own cursor to that position and
                    // returns it, so column 0 is read from the dismissed row.
                    Cursor c = (Cursor) mAlarmTimeAdapter.getItem(position);
            		final int id = c.getInt(0);
		            Alarms.deleteAlarm(MainActivity.this, id);
                }
		
		// A fresh cursor replaces the old one, which is closed, so the deleted rows disappear from the list.
		Cursor cursor = Alarms.getAlarmsCursor(getContentResolver());
                mAlarmTimeAdapter.changeCursor(cursor);
            }
        });
        mAlarmsList.setOnTouchListener(touchListener);
        mAlarmsList.setOnScrollListener(touchListener.makeScrollListener());
		
		// adding alarm
		Button add_alarm = (Button)findViewById(R.id.add_alarm);
		add_alarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No "alarm_id" extra is sent here, which is what separates adding an alarm from
				// editing one.
				startActivity(new Intent(MainActivity.this, SetAlarmActivity.class));
			}
		});
		
		Button add_timer = (Button) findViewById(R.id.add_timer);
        add_timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Final so the cancel and OK listeners, attached after show, can dismiss this
                // dialog.
                final Dialog dialog;
                LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                View view = inflater.inflate(R.layout.add_timer, null);
                
                final TextView timeView = (TextView) view.findViewById(R.id.time);
                timeView.setText("+" + "00:00");
                // The tag holds the running total in minutes as an Integer, and the text is always
                // rebuilt from it; both start at zero.
                timeView.setTag(0);
                
                Button minute1_fab = (Button) view.findViewById(R.id.minute1);
                minute1_fab.setText(R.string.minute);
                minute1_fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setTimeView(timeView, 1);
                    }
                });
                
                Button minute5_fab = (Button) view.findViewById(R.id.minute5);
                // The minutes string is a format whose placeholder takes the count, e.g. 5 gives
                // the five-minute label.
                minute5_fab.setText(String.format(getString(R.string.minutes), String.valueOf(5)));
                minute5_fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setTimeView(timeView, 5);
                    }
                });
                
                Button minute10_fab = (Button) view.findViewById(R.id.minute10);
                minute10_fab.setText(String.format(getString(R.string.minutes), String.valueOf(10)));
                minute10_fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setTimeView(timeView, 10);
                    }
                });
                
                Button minute30_fab = (Button) view.findViewById(R.id.minute30);
                minute30_fab.setText(String.format(getString(R.string.minutes), String.valueOf(30)));
                minute30_fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setTimeView(timeView, 30);
                    }
                });
                
                Button minute60_fab = (Button) view.findViewById(R.id.minute60);
                minute60_fab.setText(String.format(getString(R.string.minutes), String.valueOf(60)));
                minute60_fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setTimeView(timeView, 60);
                    }
                });
                
                Button reset_fab = (Button) view.findViewById(R.id.reset);
                reset_fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Text and tag are reset together so later additions start again from
                        // zero.
                        timeView.setText("+" + "00:00");
                        timeView.setTag(0);
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setCancelable(true)
                        .setView(view);
                dialog = builder.create();
                dialog.show();
                
                Button cancel_fab = (Button) view.findViewById(R.id.cancel);
                cancel_fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                
                Button ok_fab = (Button) view.findViewById(R.id.ok);
                ok_fab.setOnClickListener(new View.OnClickListener() {
                    @Override
					public void onClick(View v) {
                        // A total of zero means no button was pressed, so OK does nothing and the
                        // dialog stays open.
                        int delta = (int) timeView.getTag();
                        if (delta > 0) {
                            Calendar c = Calendar.getInstance();
                            c.setTimeInMillis(System.currentTimeMillis());
                            int hour = c.get(Calendar.HOUR_OF_DAY);
                            int minutes = c.get(Calendar.MINUTE);
                            // Example: at 14:50 with a total of 75, totalMinutes is 890 + 75 =
                            // 965, giving hour 16 and minutes 5.
                            int totalMinutes = hour * 60 + minutes + delta;
                            hour = totalMinutes / 60;
                            minutes = totalMinutes % 60;

                            // A new alarm row is inserted first; the second path segment of the
                            // returned URI is its numeric id.
                            Uri uri = Alarms.addAlarm(getContentResolver());
                            String id = uri.getPathSegments().get(1);
        					int column_id = Integer.parseInt(id);
        
        					// The new row is read back so its days, label, offmode and appstarter
        					// values pass through to setAlarm unchanged.
        					Alarm alarm = Alarms.getAlarm(getContentResolver(), column_id);

        					// The alert is the first bundled sound, as an android.resource URI
        					// built from the package name and raw resource id, the same form
        					// RingtonePickerPreference matches against.
        					Uri defaultRingtoneUri = Uri.parse("android.resource://" + getPackageName() + "/" + RingtonePickerPreference.DEFAULT_ALARMS[0]);
        					String alert = defaultRingtoneUri.toString();
                            // The returned date is handed to the toast, which reports when the
                            // alarm will ring.
                            long date = Alarms.setAlarm(MainActivity.this, column_id, true, hour, minutes, alarm.daysOfWeek, true, alarm.label, alert, alarm.offmode, alarm.appstarter);
                            SetAlarmActivity.popAlarmSetToast(MainActivity.this, date);

                            dialog.dismiss();
                        }
					}
                });
			}
            
            private void setTimeView(TextView timeView, int delta) {
                int currentDelta = (int) timeView.getTag();
                currentDelta += delta;
                // Example: pressing 5 then 60 leaves a total of 65, shown as "+01:05".
                timeView.setText(String.format(Locale.getDefault(), "+%02d:%02d", currentDelta / 60, currentDelta % 60));
                timeView.setTag(currentDelta);
            }
		});
	}
	
	/**
	 * newView inflates a row layout, and bindView fills that row from whatever cursor row is
	 * current, so recycled views get every field set again.
	 */
	private class AlarmTimeAdapter extends CursorAdapter {
        public AlarmTimeAdapter(Context context, Cursor cursor, boolean autoRequery) {
            super(context, cursor, autoRequery);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View ret = mFactory.inflate(R.layout.alarm_time, parent, false);
            DigitalClock digitalClock = (DigitalClock) ret.findViewById(R.id.digitalClock);
            // The row clock is marked not live; bindView sets its time with updateTime.
            digitalClock.setLive(false);
            return ret;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Final so the slide listener below acts on this row's alarm, not on the cursor, which
            // moves as other rows bind.
            final Alarm alarm = new Alarm(cursor);
            SlideSwitch onButton = (SlideSwitch) view.findViewById(R.id.alarmButton);
            onButton.setOn(alarm.enabled);
            onButton.setOnSlideListener(new SlideSwitch.OnSlideListener() {

				@Override
				public void onChanged(boolean on) {
					// The new enabled state is stored, and a toast is shown only when switching
					// on.
					Alarms.enableAlarm(MainActivity.this, alarm.id, on);
                    if (on) {
                        SetAlarmActivity.popAlarmSetToast(MainActivity.this, alarm.hour, alarm.minutes, alarm.daysOfWeek);
                    }
				}
            });

            DigitalClock digitalClock = (DigitalClock) view.findViewById(R.id.digitalClock);
            // Only hour and minute are replaced, so the other fields keep the current date and
            // time.
            final Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, alarm.hour);
            c.set(Calendar.MINUTE, alarm.minutes);
            digitalClock.updateTime(c);

            TextView daysOfWeekView = (TextView) digitalClock.findViewById(R.id.daysOfWeek);
            String daysOfWeekStr = alarm.daysOfWeek.toString(MainActivity.this, false);
            // A null or empty days string hides the view with GONE, so no stray ", " appears.
            if (daysOfWeekStr != null && daysOfWeekStr.length() != 0) {
                daysOfWeekView.setText(", " + daysOfWeekStr);
                daysOfWeekView.setVisibility(View.VISIBLE);
            } else {
                daysOfWeekView.setVisibility(View.GONE);
            }

            TextView labelView = (TextView) digitalClock.findViewById(R.id.label);
            labelView.setText(alarm.getLabelOrDefault(MainActivity.this));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any toast still tracked by ToastMaster as the activity goes away.
        ToastMaster.cancelToast();
    }
}
