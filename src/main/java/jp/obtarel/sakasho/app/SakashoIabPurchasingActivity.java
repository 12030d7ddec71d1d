/*
 * Hosts an in-app billing purchase flow. onCreate closes at once when billing is unavailable, and
 * otherwise hands the activity to BillingUtils. onActivityResult forwards the result to
 * BillingUtils and falls back to the default handling when BillingUtils does not claim it.
 * onDestroy cancels the pending purchase if no result ever arrived, and the
 * purchasingResultHandled flag links these three steps.
 */
package jp.obtarel.sakasho.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.obtarel.sakasho.core.SakashoSystem;

import unnamed.BillingUtils;

public class SakashoIabPurchasingActivity extends Activity {
	
	private static final String TAG = SakashoIabPurchasingActivity.class.getSimpleName();
	
	private volatile boolean purchasingResultHandled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SakashoSystem.getLogger();
        super.onCreate(savedInstanceState);

        purchasingResultHandled = false;  // リセット

        if (!BillingUtils.isBillingAvailable()) {
        	SakashoSystem.getLogger();
        	purchasingResultHandled = true;
        	finish();  // 課金が利用できないので終了する
        } else {
        	BillingUtils.setUpActivity(this);
        }
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SakashoSystem.getLogger();
        new StringBuilder("onActivityResult(").append(requestCode).append(", ").append(resultCode).append(", ")
                .append(data).append(")");
        
        // The flag is set before the result goes to BillingUtils, so onDestroy never cancels once
        // any result has arrived, even one BillingUtils does not claim.
        purchasingResultHandled = true;
        
        // Pass on the activity result to the helper for handling
        if (BillingUtils.handleActivityResult(requestCode, resultCode, data)) {
            SakashoSystem.getLogger();
        } else {
            SakashoSystem.getLogger();
            super.onActivityResult(requestCode, resultCode, data);
        }
	}
	
	@Override
	protected void onDestroy() {
		SakashoSystem.getLogger();
        
        if (!purchasingResultHandled) {
        	// 購入結果が処理されないまま終了した場合、保留中の購入をキャンセルする
        	SakashoSystem.getLogger();
        	BillingUtils.cancelPendingPurchase();
        }
        
        super.onDestroy();
    }
}
