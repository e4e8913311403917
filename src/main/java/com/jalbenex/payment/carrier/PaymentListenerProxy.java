/*
 * Holds the app's listener, which init sets after construction, and forwards each onBack to it
 * when one is present. UiHelper.closeAll runs on every onBack, even when no listener has been set.
 */
package com.jalbenex.payment.carrier;

import android.content.Context;
import android.os.Bundle;

import com.jalbenex.payment.PaymentListener;
import com.jalbenex.payment.ui.UiHelper;

/**
 * Forwards payment results to the registered listener.
 */
public final class PaymentListenerProxy implements PaymentListener {
  private PaymentListener delegate;

  private Context mContext;

  public PaymentListenerProxy() {
  }

  public final void init(Context context, PaymentListener delegate) {
    this.delegate = delegate;
    this.mContext = context;
  }

  @Override
  public final void onBack(int paymentStage, Bundle extras) {
    if (delegate != null) {
      delegate.onBack(paymentStage, extras);
    }
    UiHelper.closeAll();
  }
}
