/*
 * Reads a vibration on/off flag from the "appsettings" preferences once, storing "on" when absent,
 * and vibrates the device only while that cached flag equals "on".
 */
package ru.elrotia.secretar.secretaryguide.vibrate_music;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;

public class VibrateSg {
	Context _context;

	SharedPreferences preferences;
	String vibrateOnOff = "";

	public VibrateSg(Context context) {
		_context = context;

		preferences = context.getSharedPreferences("appsettings", 0);

		if (!preferences.contains("vibrate_onoff")) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("vibrate_onoff", "on");
			editor.commit();

			this.vibrateOnOff = "on";
		} else {
			this.vibrateOnOff = preferences.getString("vibrate_onoff", "");
		}
	}

	public String vibrate_onoff_get() {
		return vibrateOnOff;
	}

	public void doVibrate(long d) {

		// The flag is read only in the constructor, so later preference changes reach only new
		// instances.
		if (this.vibrateOnOff.equals("on")) {

			Vibrator v = (Vibrator) _context.getSystemService(Context.VIBRATOR_SERVICE);

			// The duration d is in milliseconds.
			v.vibrate(d);
		}

	}

}
