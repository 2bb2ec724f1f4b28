/*
 * Opens a chat for a phone number in one of the apps named by Messengers. The activity passed to
 * the constructor is used for package lookup, for starting the intent and for error messages. For
 * each app the code first checks that the package has a launch intent. If it does, it sends an
 * ACTION_VIEW intent with an app-specific URI, limited to that package. If not, the
 * err_toopen_messenger string is passed to UIElementWorker.toast instead.
 */
package ru.elrotia.secretar.secretaryguide.help_classes;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

public class MessengersWorker
{
    private Activity _activity;

    public MessengersWorker(final Activity activity)
    {
        this._activity = activity;
    }

    public void openForPhone(final Messengers messenger, final String phoneText)
    {
        if (messenger == null)
        {
            // A null messenger is logged as a warning and nothing is opened.
            DLog.l(LogTypes.WARN, this.getClass().getSimpleName(), "openForPhone", "1", "messenger == null", null);
            return;
        }

        switch (messenger)
        {
            case TELEGRAM:
                // getLaunchIntentForPackage returns null when the package isn't installed or has
                // no launcher activity; that is how a missing app is detected.
                if (_activity.getPackageManager().getLaunchIntentForPackage("org.telegram.messenger") != null)
                {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // phoneText is appended without encoding, so it must already be in the form
                    // the link expects; only the Viber branch passes it through Uri.encode.
                    i.setData(Uri.parse("https://t.me/" + phoneText));
                    // setPackage sends the intent only to that app, so the link isn't handed to a
                    // browser or offered in a chooser.
                    i.setPackage("org.telegram.messenger");
                    _activity.startActivity(i);
                }
                else
                {
                    UIElementWorker w = new UIElementWorker(_activity);
                    w.toast(_activity.getResources().getString(R.string.err_toopen_messenger), true);
                }
                break;

            case WHATSAPP:
                if (_activity.getPackageManager().getLaunchIntentForPackage("com.whatsapp") != null)
                {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("http://api.whatsapp.com/send?phone=" + phoneText));
                    i.setPackage("com.whatsapp");
                    _activity.startActivity(i);
                }
                else
                {
                    UIElementWorker w = new UIElementWorker(_activity);
                    w.toast(_activity.getResources().getString(R.string.err_toopen_messenger), true);
                }
                break;

            case VIBER:
                if (_activity.getPackageManager().getLaunchIntentForPackage("com.viber.voip") != null)
                {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setPackage("com.viber.voip");
                    // Uri.encode percent-escapes characters such as '+', so "+79001234567" is sent
                    // as "%2B79001234567".
                    i.setData(Uri.parse("viber://add?number=" + Uri.encode(phoneText)));
                    _activity.startActivity(i);
                }
                else
                {
                    UIElementWorker w = new UIElementWorker(_activity);
                    w.toast(_activity.getResources().getString(R.string.err_toopen_messenger), true);
                }
                break;
        }
    }
}
