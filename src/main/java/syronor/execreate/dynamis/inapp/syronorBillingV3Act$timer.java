/*
 * A Handler that drives the payment retry loop using message code 0 only. Each handled message
 * adds a tick, calls registerPayment, and schedules the next message one second later. Past 30
 * ticks it also calls timeOut. scheduleTick removes any pending message before sending, so only
 * one tick waits at a time.
 */
package syronor.execreate.dynamis.inapp;

import android.os.Handler;
import android.os.Message;

// Ticks about once a second: retries the payment registration and times out after 30 ticks
public class syronorBillingV3Act$timer extends Handler
{
	final syronorBillingV3Act activity;
	/**
	 * Only set in the constructor and incremented, so ticks add up across pause and resume.
	 */
	int tickCount;

	public syronorBillingV3Act$timer(syronorBillingV3Act activity)
	  {
	    this.activity = activity;
	    this.tickCount = 0;
	  }

	  public final void cancelTick()
	  {
	    removeMessages(0);
	  }

	  public final void scheduleTick(long paramLong)
	  {
	    removeMessages(0);
	    sendMessageDelayed(obtainMessage(0), paramLong);
	  }

	  @Override
	  public void handleMessage(Message paramMessage)
	  {
	    this.tickCount += 1;

	    this.activity.registerPayment();
	    // The 31st tick is the first to call timeOut; counting from a first tick at delay 0, that
	    // is about 30 seconds later if no pause intervenes.
	    if (this.tickCount > 30) {
	      this.activity.timeOut();
	    }
	    if (this != null)
	      scheduleTick(1000L);
	  }
}
