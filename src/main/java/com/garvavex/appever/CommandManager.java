/*
 * Runs a worker thread that takes queued command strings in order and either handles them itself
 * or passes them to MIDClient.client. While the queue is empty it polls every 20 ms. If
 * setStateman has supplied a list of times, it reports the index of the current period through
 * setState whenever that index changes. Prefixed commands hand over task data, hide the keyboard
 * or recentre the map, with view work posted to uiHandler. Any other command runs on this thread
 * and then hides the keyboard for the current view. Clearing run ends the loop.
 */
package com.garvavex.appever;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.maps.GeoPoint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

public class CommandManager extends Thread {
	
	/**
	 * The state is the number of leading entries already passed, counting up to the first time
	 * still in the future.
	 */
	Vector<Date> stateTim;
	String stateVar;
	
	/**
	 * Takes comma-separated "yyyy-MM-dd HH:mm:ss" values, and an entry that fails to parse is
	 * printed and dropped, which shifts later indices. The default zone change is process-wide and
	 * comes before the formatter is built, because SimpleDateFormat takes the default zone when it
	 * is constructed.
	 */
	public void setStateman(String stateVar, String stateTim) {
		this.stateVar = stateVar;
		this.stateTim = new Vector<Date>();
		String[] tims = stateTim.split(",");
		for (int i = 0; i < tims.length; i++) {
			String tim = tims[i];
			TimeZone tz = TimeZone.getDefault();
			long tzdiff = tz.getRawOffset();
			// outside the Australian time zones the state times are read as Sydney time
			if (tzdiff > TimeZone.getTimeZone("Australia/Sydney").getRawOffset()
					|| tzdiff < TimeZone.getTimeZone("Australia/Perth").getRawOffset()) {
				TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
			}
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				this.stateTim.add(formatter.parse(tim));
			} catch (ParseException e) {
				e.printStackTrace();
			}			
		}		
	}

	/**
	 * The state starts at -1, so the first computed state is always reported, with false as the
	 * last setState argument; later changes pass true.
	 */
	int state = -1;

	/**
	 * Wraps runCommand so it can be handed to another thread.
	 */
	class runCommandRunnable implements Runnable {
		
		public runCommandRunnable(String command) {
			this.command = command;
		}
		
		public void run() {
			MIDClient.client.runCommand(command);
		}
		
		String command;
	}
	
	/**
	 * Wraps handleData for posting elsewhere; data must be non-null because its length is read.
	 */
	class handleDataRunnable implements Runnable {
		
		public handleDataRunnable(byte[] data) {
			this.data = data;
		}
		
		public void run() {
			MIDClient.client.handleData(data, data.length);
		}
		
		byte[] data;
	}
	
	/**
	 * Fetches the InputMethodManager at construction and hides the soft keyboard for the view's
	 * window when run. A null view does nothing.
	 */
	class KeyboardHider implements Runnable {
		
		InputMethodManager imm;
		View myEditText;
		 
		public KeyboardHider(View myEditText) {
			this.myEditText = myEditText;
			imm = (InputMethodManager)MIDClient.client.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		
		@Override
		public void run() {
			if (myEditText != null)
				imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);
		}
	}	

	Vector<String> commands = new Vector<String>();

	/**
	 * Appends at the end, while run takes from index 0, so commands run first in, first out.
	 */
	public synchronized void addCommand(String command) {
		commands.add(command);
	}

    boolean run = true;

    public void run() {

        while (run) {
            Date currDate;
            String command;
            View myEditText;
            KeyboardHider hider;

            while (commands.isEmpty() && run) {
                if (stateTim != null) {
                    currDate = new Date();
                    int tmpstate;
					// With times T1 < T2, the loop gives 0 before T1, stops at 1 between them, and
					// finishes at 2 after T2.
					for (tmpstate = 0; tmpstate < stateTim.size(); tmpstate++) {
                        Date tim = stateTim.elementAt(tmpstate);
                        if (currDate.before(tim)) {
                            break;
                        }
                    }
                    int origState = state;
                    if (state != tmpstate) {
                        state = tmpstate;
                        MIDClient.client.setState(stateVar, "" + state, origState != -1);
                    }
                }

                try {
                    // An interrupt is ignored; only clearing run stops the thread.
                    sleep(20);
                } catch (InterruptedException e) {
                }
            }

            if (run && !commands.isEmpty()) {
                command = commands.remove(0);

                if (command != null) {
                    // Looks up the loader by key and passes its data only if the current view's
                    // ntv map holds loader.initTarget; otherwise the command has no effect.
                    if (command.startsWith("task:")) {
                        final String key = command.substring(5);
                        final AsyncLoader loader = MIDClient.client.asyncLoaders.get(key);

                        if (MIDClient.client.curr.ntv != null && MIDClient.client.curr.ntv.containsKey(loader.initTarget)) {
                            byte[] data = loader.data;

                            MIDClient.client.handleData(data, data.length);
                        }
                    }
                    else if (command.startsWith("hide_kb:")) {
                        // The format is "hide_kb:<editor id>,<view key>". The network indicator is
                        // hidden even when no editor matches.
                        command = command.substring(8);
                        String[] params = command.split(",");
                        UIRoot editor = MIDClient.client.editors.get(new Integer(Integer.parseInt(params[0])));
                        if (editor != null && editor.ntv != null) {
                            myEditText = (View)editor.ntv.get(params[1]);
                            hider = new KeyboardHider(myEditText);
                            MIDClient.client.uiHandler.postAtFrontOfQueue(hider);
                        }
                        MIDClient.client.hideNetworkIndicator();
                    }
                    else if (command.startsWith("map_center:")) {
                        // Both parameters go into GeoPoint as integer microdegrees. The handler
                        // zooms to 21, centres, records the time, then calls zoomToSpan(10000,
                        // 10000).
                        command = command.substring(11);
                        final String[] params = command.split(",");
                        final int latitudeSpan = MIDClient.client.mapview.getLatitudeSpan();
                        final int longitudeSpan = MIDClient.client.mapview.getLongitudeSpan();

                        // The map is moved on the UI thread, as the other UI work here is.
                        MIDClient.client.uiHandler.post(new Runnable() {
                            public void run() {
                                MIDClient.client.mapview.getController().setZoom(21);
                                MIDClient.client.mapview.getController().setCenter(new GeoPoint(Integer.parseInt(params[0]), Integer.parseInt(params[1])));
                                MIDClient.client.mapview.lastCenterTime = System.currentTimeMillis();
                                MIDClient.client.mapview.getController().zoomToSpan(10000, 10000);
                            }
                        });
                    }
                    else {
                        // The command runs synchronously here, so queued commands wait for it. The
                        // keyboard hider goes to the front of the UI queue, ahead of pending UI
                        // work.
                        MIDClient.client.runCommand(command);
                        MIDClient.client.hideNetworkIndicator();
                        // hide the keyboard

                        myEditText = MIDClient.client.curr;
                        hider = new KeyboardHider(myEditText);
                        MIDClient.client.uiHandler.postAtFrontOfQueue(hider);
                    }
                }
            }
        }
    }
}
