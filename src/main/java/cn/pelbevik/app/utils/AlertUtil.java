/*
 * Shows short toasts centred on the screen. One shows the default toast and cancels it through a
 * Timer after 3000 ms. The other replaces the toast view with a padded black TextView showing
 * white text.
 */
package cn.pelbevik.app.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class AlertUtil {
	
	public static void showToast(Context mContext,String msg){
		final Toast mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
		// The timer task cancels the toast and then the timer itself, so the timer's thread does
		// not stay alive after it fires.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				mToast.cancel();
				timer.cancel();
			}
		}, 3000);
	}
	
    public static void showOwnerToast(Context mContext, String msg){
        final Toast mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        // Only the message text is drawn, in the custom view set below; the text passed to
        // makeText is replaced by this view.
        TextView mTextView = new TextView(mContext);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setText(msg);
        mTextView.setPadding(10, 10, 10, 10);
        mTextView.setBackgroundColor(Color.BLACK);
        mTextView.setTextColor(Color.WHITE);
        mToast.setView(mTextView); 
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }
}
